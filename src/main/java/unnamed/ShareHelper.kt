package unnamed

import android.app.Activity
import android.content.Intent
import com.allafen.R
import com.allafen.model.remote.EpisodeModel

/** Shares an episode's name and its public page (else its audio) through the apps that send text. */
object ShareHelper {
    fun share(activity: Activity, episode: EpisodeModel) {
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, episode.name)
            .putExtra(Intent.EXTRA_TEXT, listOf(episode.name, episode.publicUrl ?: episode.audioUrl).joinToString("\n"))
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.episode_share_title)))
    }
}
