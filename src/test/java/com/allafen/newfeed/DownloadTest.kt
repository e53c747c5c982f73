/*
 * Drives an episode's download from its details screen against the test backend and checks it end
 * to end. The first case checks the stored record, the progress broadcasts and the saved file
 * against what the backend serves, then checks that the player plays the local file. The second
 * case first removes the episode's audio on the backend, using another account's session, so the
 * download must end failed and offer its button again. Each test starts from a synced feed.
 */
package com.allafen.newfeed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.net.Uri
import android.support.v4.media.session.MediaControllerCompat
import android.view.View
import com.allafen.R
import com.allafen.activity.EpisodeDetailsPlayerActivity
import com.allafen.model.remote.AuthHeader
import com.allafen.player.ScreenTest
import com.allafen.services.download.DownloadService.DownloadStatus
import com.allafen.util.findInMyFeed
import com.allafen.util.getMyFeed
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import unnamed.DownloadRepository
import unnamed.fileFromDownloadsOrCache

/** Downloading an episode from its details screen; the phone (stubs/phone) runs the download service and its download manager. */
class DownloadTest : ScreenTest() {

    /**
     * The last MediaPlayer created in this test, caught by the create listener set in syncedFeed;
     * null until a player is created, and replaced by any later one.
     */
    private var player: MediaPlayer? = null

    @Before
    fun syncedFeed() {
        syncFeed()
        // Set before any screen opens, so the player created when playback starts is caught.
        ShadowMediaPlayer.setCreateListener { mediaPlayer, _ -> player = mediaPlayer }
    }

    /** The app's stores outlive a test in this process: the downloads go with the test. */
    @After
    fun dropDownloads() = getMyFeed().forEach { DownloadRepository.remove(it.id) }

    /** Opens the details of the feed's episode [id] and taps its download. */
    private fun download(id: Long): EpisodeDetailsPlayerActivity {
        // The !! fails the test at once if the synced feed has no episode with this id.
        val details = open(Robolectric.buildActivity(EpisodeDetailsPlayerActivity::class.java,
            EpisodeDetailsPlayerActivity.createIntent(app, findInMyFeed(id)!!)))
        // The tap only starts the download, so callers wait on views or the repository to see it
        // finish.
        details.findViewById<View>(R.id.btnDownload).performClick()
        return details
    }

    @Test
    fun theDetailsScreenDownloadsTheEpisodeAndThePlayerPlaysTheFile() {
        val progress = mutableListOf<Int>()
        // Registered before the tap so that no progress broadcast is missed; an intent without the
        // extra adds -1.
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                progress += intent.getIntExtra("EXTRA_DOWNLOAD_PROGRESS", -1)
            }
        }, IntentFilter("ACTION_DOWNLOAD_PROGRESS"))
        val details = download(21)
        // The downloaded icon showing is the screen's sign that the download is done; the record
        // and file checks below need that.
        idleUntil { details.findViewById<View>(R.id.imgDownloaded).visibility == View.VISIBLE }

        val record = DownloadRepository.findByEpisodeId(21)!!
        assertEquals(DownloadStatus.SUCCESSFUL, record.downloadStatus)
        // Only the last broadcast must be 100; last() throws if no broadcast arrived.
        assertEquals(100, progress.last())
        val file = record.fileName.fileFromDownloadsOrCache()!!
        // Fetches the same URL straight from the backend, so the saved bytes can be compared with
        // what it serves.
        val served = OkHttpClient().newCall(Request.Builder().url(findInMyFeed(21)!!.audioUrl).build()).execute().use { it.body!!.bytes() }
        assertArrayEquals(served, file.readBytes())

        // The data source the player should get once it plays the local file instead of the remote
        // URL.
        val local = DataSource.toDataSource(app, Uri.fromFile(file))
        // Play is tapped only once the screen has a media controller.
        idleUntil { MediaControllerCompat.getMediaController(details) != null }
        details.findViewById<View>(R.id.btnPlay).performClick()
        idleUntil { player?.isPlaying == true }
        assertEquals(local, shadowOf(player).dataSource)
    }

    @Test
    fun aDownloadTheServerRefusesEndsFailedAndCanBeAskedAgain() {
        // Ben, who sent Ana the voice message 25, deletes it: its audio is gone from the server.
        val body = FormBody.Builder().add("email", "ben@example.com").add("password", "secret123").build()
        // Signs in as the sending account through the backend's sign-in endpoint and keeps its
        // client, uid and access-token response headers as a session.
        val ben = OkHttpClient().newCall(Request.Builder().url(backend.url() + "/api/auth/sign_in").post(body).build()).execute()
            .use { AuthHeader(clientData = it.header("client"), uid = it.header("uid"), accessToken = it.header("access-token")) }
        val delete = Request.Builder().url(backend.url() + "/api/records/25/delete_recipients_or_record").delete()
        // The delete carries that session's headers, so the backend treats it as the sender's own
        // action.
        ben.headers.forEach { (k, v) -> delete.header(k, v) }
        // Only the response is closed; its status is not checked.
        OkHttpClient().newCall(delete.build()).execute().close()

        val details = download(25)
        // Waits for the FAILED status first, then for the download button to show again, which is
        // how the screen offers a new try.
        idleUntil { DownloadRepository.findByEpisodeId(25)?.downloadStatus == DownloadStatus.FAILED }
        idleUntil { details.findViewById<View>(R.id.btnDownload).visibility == View.VISIBLE }
        // A failed download leaves no file in the downloads or the cache under the record's file
        // name.
        assertEquals(null, DownloadRepository.findByEpisodeId(25)!!.fileName.fileFromDownloadsOrCache())
    }
}
