/*
 * Binds one EpisodeModel into an ItemEpisodeBinding row and sends the row's taps to Listener. bind
 * fills the text and picture, works out whether this episode is the one playing from the session's
 * metadata and state, and works out the download views through DownloadStatusHelper. It sets the
 * click listeners again on every bind, so a recycled row reports the episode it now shows.
 */
package unnamed

import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.allafen.databinding.ItemEpisodeBinding
import com.allafen.model.local.DownloadRecord
import com.allafen.model.local.LastPlayModel
import com.allafen.model.remote.EpisodeModel
import com.allafen.util.date.DateHelper

/**
 * An episode's row in a list: its picture, title, organization and date; play, or pause while it is
 * the episode playing; its download (the button, the progress, or done); options for admins.
 */
class EpisodeViewHolder(
    private val binding: ItemEpisodeBinding,
    private val listener: Listener
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * What a row's taps ask of its screen. Screens name the same taps differently; each tap is told
     * under each of its names, and a screen answers the names it uses.
     */
    interface Listener {
        /**
         * Every method has an empty body, so a screen overrides only the names it answers. A
         * screen that overrides both names of a tap gets both calls.
         */
        fun onEpisodeClicked(episode: EpisodeModel) {}
        fun onOpenDetails(episode: EpisodeModel) {}
        fun onPlayClicked(episode: EpisodeModel) {}
        fun onPlayFromGroup(episode: EpisodeModel) {}
        fun onPlayPauseClicked(episode: EpisodeModel) {}
        fun onTogglePlayback(episode: EpisodeModel) {}
        fun onDownloadClicked(episode: EpisodeModel) {}
        fun onDownload(episode: EpisodeModel) {}
        fun onOptionsClicked(episode: EpisodeModel) {}
        fun onDelete(episode: EpisodeModel) {}
    }

    /**
     * This runs on each rebind, so every visibility is set both ways and nothing is left over from
     * the row's last episode.
     */
    fun bind(
        episodeModel: EpisodeModel,
        downloadModel: DownloadRecord?,
        historyModel: LastPlayModel?,
        metadataCompat: MediaMetadataCompat?,
        playbackState: PlaybackStateCompat?,
        forPlayer: Boolean,
        isAdmins: Boolean
    ) {
        binding.txtTitle.text = episodeModel.name
        binding.txtSubtitle.text = episodeModel.organizationName
        binding.txtDate.text = DateHelper.formatDate(episodeModel.createdAt, DateHelper.DATE_FORMAT)
        ImageLoader.load(binding.root.context, episodeModel.imageUrl, binding.imgEpisode)

        // The row counts as playing only when the session's episode id matches and its state is
        // PLAYING. For example, when another episode is playing, or the state is null, this row
        // shows play.
        val playing = metadataCompat?.episodeId() == episodeModel.id &&
            playbackState?.state == PlaybackStateCompat.STATE_PLAYING
        binding.btnPlay.visibility = if (playing) View.GONE else View.VISIBLE
        binding.btnPause.visibility = if (playing) View.VISIBLE else View.GONE

        // A record that is neither downloaded nor downloading, including a null one, leaves only
        // the download button showing.
        val downloaded = DownloadStatusHelper.isDownloaded(downloadModel)
        val downloading = DownloadStatusHelper.isDownloading(downloadModel)
        binding.txtDownloaded.visibility = if (downloaded) View.VISIBLE else View.GONE
        binding.progressDownload.visibility = if (downloading) View.VISIBLE else View.GONE
        binding.btnDownload.visibility = if (downloaded || downloading) View.GONE else View.VISIBLE
        // Admins alone see the options button.
        binding.btnOptions.visibility = if (isAdmins) View.VISIBLE else View.GONE

        // A tap on the row is reported under both of its names.
        binding.root.setOnClickListener {
            listener.onEpisodeClicked(episodeModel)
            listener.onOpenDetails(episodeModel)
        }
        binding.btnPlay.setOnClickListener {
            listener.onPlayClicked(episodeModel)
            listener.onPlayFromGroup(episodeModel)
        }
        binding.btnPause.setOnClickListener {
            listener.onPlayPauseClicked(episodeModel)
            listener.onTogglePlayback(episodeModel)
        }
        binding.btnDownload.setOnClickListener {
            listener.onDownloadClicked(episodeModel)
            listener.onDownload(episodeModel)
        }
        // The options tap has a single name.
        binding.btnOptions.setOnClickListener { listener.onOptionsClicked(episodeModel) }
    }
}
