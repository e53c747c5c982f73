/*
 * Robolectric tests of downloading a feed episode for the account signed in before each test.
 * downloadFirstEpisode drives MainActivity through the app's storage notice and the phone's
 * prompt, taps download on the first feed row, and returns only once SessionManager's download
 * list for that email has an entry. Each test starts from that state and then checks one of these:
 * the saved file against the bytes the backend serves, the Downloads tab, deletion, playback, or a
 * repeat download. The list helper lays a RecyclerView out before any row is read, and page finds
 * a fragment by its class.
 */
package com.allafen.downloads

import android.app.AlertDialog
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.allafen.AppTest
import com.allafen.R
import com.allafen.Utility.Preferences
import com.allafen.Utility.SessionManager
import com.allafen.activity.MainActivity
import com.allafen.activity.MyMusicPlayerActivity
import com.allafen.fragment.DownloadFragment
import com.allafen.fragment.FeedsFragment
import com.allafen.modal.FeedsModal
import com.google.android.material.bottomnavigation.BottomNavigationView
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File

class DownloadsTest : AppTest() {

    /**
     * A getter, so each use asks ApplicationProvider again rather than holding a context from
     * construction.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Used only to fetch the served audio so its bytes can be compared with the saved file.
     */
    private val http = OkHttpClient()

    @Before
    fun signedIn() {
        signIn("ana@example.com")
    }

    /**
     * Rows are read with getChildAt, so the list is measured and laid out first; without this no
     * child views exist.
     */
    private fun list(page: Fragment) = page.requireView().findViewById<RecyclerView>(R.id.recyclerview_feeds).also {
        it.measure(0, 0)
        // A 4000-pixel height leaves room for more than one row to be bound.
        it.layout(0, 0, 1080, 4000)
    }

    /**
     * first throws NoSuchElementException if no attached fragment has that class, which fails the
     * test.
     */
    private fun page(main: MainActivity, type: Class<out Fragment>) = main.supportFragmentManager.fragments.first { type.isInstance(it) }

    /**
     * orEmpty maps a null list to an empty one, so isEmpty, isNotEmpty and single can run before
     * anything is recorded.
     */
    private fun recorded(): List<FeedsModal> = SessionManager().getFeedsDownload(app, "ana@example.com").orEmpty()

    /**
     * Opens Ana's home, lets the app write to storage as it first asks (its notice, then the phone's prompt), and
     * taps download on the feed's first episode ("Note for Ana", 25); waits until the app has recorded it.
     */
    private fun downloadFirstEpisode(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The app's own notice comes first; the looper is idled so the next dialog exists before
        // the test taps its positive button.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnAllow).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val feed = page(main, FeedsFragment::class.java)
        // Wait for the adapter to have rows; otherwise getChildAt(0) would return null.
        idleUntil { (list(feed).adapter?.itemCount ?: 0) > 0 }
        list(feed).getChildAt(0).findViewById<View>(R.id.rel_download).performClick()
        // Callers rely on this wait to call recorded().single() right away.
        idleUntil { recorded().isNotEmpty() }
        return main
    }

    private fun downloadsTab(main: MainActivity): RecyclerView {
        // Selecting action_item3 switches to the downloads page; its list is read only after that
        // fragment is resumed.
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.action_item3
        idleUntil { main.supportFragmentManager.fragments.any { it is DownloadFragment && it.isResumed } }
        return list(page(main, DownloadFragment::class.java))
    }

    @Test
    fun downloadedEpisodeIsOnDiskAndInTheDownloadsTab() {
        val main = downloadFirstEpisode()
        // single fails unless exactly one download was recorded.
        val file = File(recorded().single().offlinePath)
        // The file must sit directly in the app's internal files directory, not in a subfolder.
        assertEquals(main.filesDir, file.parentFile)
        // 25 is the first episode's number from the helper's comment; the saved copy must match
        // these bytes exactly.
        val served = http.newCall(Request.Builder().url(backend.url() + "/media/audio/25.wav").build()).execute().body!!.bytes()
        assertArrayEquals(served, file.readBytes())
        assertEquals("Download Completed", main.findViewById<TextView>(R.id.status_text).text.toString())
        // The completion notice is looked up by notification id 2.
        val notice = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(2)
        assertEquals("Downloading Completed", notice.extras.getString(Notification.EXTRA_TEXT))
        val rows = downloadsTab(main)
        assertEquals(1, rows.adapter!!.itemCount)
        assertEquals("Note for Ana", rows.getChildAt(0).findViewById<TextView>(R.id.tv_title).text.toString())
    }

    /** At each start the data store's migration takes the default preferences in and empties them; the download stays listed. */
    @Test
    fun aDownloadStaysListedWhenTheStartsMigrationEmptiesTheDefaultPreferences() {
        val main = downloadFirstEpisode()
        // Clearing the default preferences stands for that migration; the tab must still show one
        // row.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit()
        assertEquals(1, downloadsTab(main).adapter!!.itemCount)
    }

    @Test
    fun deletingADownloadRemovesItsFileAndEntry() {
        val main = downloadFirstEpisode()
        val file = File(recorded().single().offlinePath)
        val rows = downloadsTab(main)
        // The delete icon opens a confirmation; its positive button is tapped and the looper idled
        // before checking.
        rows.getChildAt(0).findViewById<View>(R.id.img_delete).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The list is fetched again through page so the count reflects the adapter after deletion.
        assertEquals(0, list(page(main, DownloadFragment::class.java)).adapter!!.itemCount)
        assertTrue(recorded().isEmpty())
        assertFalse(file.exists())
    }

    @Test
    fun openingADownloadPlaysTheLocalFile() {
        val main = downloadFirstEpisode()
        val path = recorded().single().offlinePath
        // Tapping the row itself, not a child view, opens the player.
        downloadsTab(main).getChildAt(0).performClick()
        val player = nextStarted(main)
        assertEquals(MyMusicPlayerActivity::class.java.name, player.component!!.className)
        assertTrue(player.getBooleanExtra("isAudioDownloaded", false))
        assertEquals(path, (player.getSerializableExtra("song") as FeedsModal).offlinePath)
        // The played path is also kept under Preferences.KEY_URL.
        assertEquals(path, Preferences.getData(app, Preferences.KEY_URL))
    }

    @Test
    fun downloadingAnEpisodeAgainPlaysTheCopyAlreadyOnTheDevice() {
        val main = downloadFirstEpisode()
        val path = recorded().single().offlinePath
        val feed = page(main, FeedsFragment::class.java)
        idleUntil { (list(feed).adapter?.itemCount ?: 0) > 0 }
        // The same first row is tapped a second time.
        list(feed).getChildAt(0).findViewById<View>(R.id.rel_download).performClick()
        val player = nextStarted(main)
        assertEquals(path, (player.getSerializableExtra("song") as FeedsModal).offlinePath)
        assertEquals(1, recorded().size)
        // One recorded entry and one .wav file show that no second copy was saved.
        assertEquals(1, main.filesDir.listFiles { f -> f.name.endsWith(".wav") }!!.size)
    }
}
