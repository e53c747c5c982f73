package com.allafen.oldplayer

import android.media.MediaPlayer
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.allafen.AppTest
import com.allafen.R
import com.allafen.StoryboardApplication
import com.allafen.activity.MainActivity
import com.allafen.activity.MyMusicPlayerActivity
import com.allafen.util.loadAuthHeader
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.net.HttpURLConnection
import java.net.URL

/** The old player's tests: the phone (stubs/phone) runs the player service and plays the audio. */
abstract class PlayerTest : AppTest() {
    val app: StoryboardApplication get() = ApplicationProvider.getApplicationContext()
    var player: MediaPlayer? = null

    @Before
    fun watchThePlayer() {
        ShadowMediaPlayer.setCreateListener { p, _ -> player = p }
    }

    fun audioUrl(episodeId: Int) = backend.url() + "/media/audio/$episodeId.wav"

    /** Taps play on the feed's row of [episode] and opens the player screen it starts, prepared. */
    fun playFromFeed(episode: String): MyMusicPlayerActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = main.findViewById<RecyclerView>(R.id.recyclerview_feeds)
        idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 6000)
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tv_title).text == episode }
        row.findViewById<View>(R.id.rel_play).performClick()
        val screen = Robolectric.buildActivity(MyMusicPlayerActivity::class.java, nextStarted(main)).setup().get()
        idleUntil { player?.let { shadowOf(it).isPrepared } == true }
        return screen
    }

    fun tap(screen: android.app.Activity, id: Int) = screen.findViewById<View>(id).performClick()

    /** The episode as the stand-in serves it to the signed-in user, or null when it is not theirs. */
    fun episode(id: Int): JsonObject? {
        val c = URL(backend.url() + "/api/podcasts/$id").openConnection() as HttpURLConnection
        loadAuthHeader()!!.headers.forEach { (k, v) -> c.setRequestProperty(k, v) }
        return if (c.responseCode == 200) JsonParser.parseString(c.inputStream.bufferedReader().readText()).asJsonObject else null
    }
}
