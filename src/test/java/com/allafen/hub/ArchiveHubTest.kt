/*
 * Checks the create hub's archive tab against rows put straight into AudioArchiveDatabase. store
 * writes a 64-byte file under StorageDirs.message(), inserts a Message row with status "1" for
 * sent or "0" for draft, and returns the row as read back, so tests have its generated archiveId.
 * page reads a page's list by asking the pager adapter for the fragment at a position, and titles
 * reads only the rows laid out in it. Tests then long-press to delete, recreate the activity, or
 * click a draft to check the flow it starts.
 */
package com.allafen.hub

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import com.allafen.R
import com.allafen.activity.CreateTabsActivity
import com.allafen.activity.record_flows.RecordAudioMessageActivity
import com.allafen.adaptor.ViewPagerAdapter
import com.allafen.flows.FlowTest
import com.allafen.fragment.create.AudioArchivePageFragment
import com.allafen.fragment.create.AudioArchiveRootFragment
import com.allafen.model.local.AudioArchiveDatabase
import com.allafen.model.local.AudioArchiveModel
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.StorageDirs

/** The create hub's archive: sent messages and drafts from the archive store, deleting one, resuming a draft. */
class ArchiveHubTest : FlowTest() {

    private val context: Context get() = ApplicationProvider.getApplicationContext()

    /**
     * These are the status values the archive store keeps for sent messages and drafts, compared
     * as strings.
     */
    private val sent = "1"
    private val draft = "0"

    @Before
    fun signedIn() {
        signIn("ana@example.com")
    }

    /** A recorded message kept in the archive store, as the message flow keeps one. */
    private fun store(title: String, status: String): AudioArchiveModel {
        val file = File(StorageDirs.message(), "$title.mp3").apply { writeBytes(ByteArray(64)) }
        val id = AudioArchiveDatabase.instance.insert(
            AudioArchiveModel(title = title, description = "About $title", file = file.name, type = "Message", status = status)
        )
        // Read back so the caller gets the id and file name as stored.
        return AudioArchiveDatabase.instance.getArchive(id)!!
    }

    private fun openArchive(): CreateTabsActivity {
        val activity = Robolectric.buildActivity(CreateTabsActivity::class.java, CreateTabsActivity.createIntent(context)).setup().get()
        // Selecting the archive tab shows the sent and drafts pages.
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.tab_archive
        return activity
    }

    /** The list of the archive's page at [position]: 0 sent, 1 drafts. */
    private fun page(activity: CreateTabsActivity, position: Int): RecyclerView {
        // single fails unless exactly one archive root fragment is attached.
        val root = activity.supportFragmentManager.fragments.filterIsInstance<AudioArchiveRootFragment>().single()
        val pager = root.requireView().findViewById<ViewPager2>(R.id.viewPager)
        // Uses the fragment that createFragment returns for position and needs its view created,
        // since requireView throws if it is not.
        return (pager.adapter as ViewPagerAdapter).createFragment(position).requireView().findViewById(R.id.recyclerView)
    }

    private fun titles(list: RecyclerView) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_title).text.toString() }

    @Test
    fun sentAndDraftsFromTheStoreShowOnTheirPages() {
        store("Monday news", sent)
        store("Half an idea", draft)
        store("Tuesday news", sent)
        val activity = openArchive()
        // Two sent rows means the page has loaded.
        idleUntil { titles(page(activity, 0)).size == 2 }
        // Sent messages are expected newest first: Tuesday news was stored last and is listed
        // first.
        assertEquals(listOf("Tuesday news", "Monday news"), titles(page(activity, 0)))
        assertEquals(listOf("Half an idea"), titles(page(activity, 1)))
    }

    @Test
    fun holdingADraftAndConfirmingDeletesIt() {
        store("Keep me", draft)
        val gone = store("Drop me", draft)
        val activity = openArchive()
        idleUntil { titles(page(activity, 1)).size == 2 }
        val drafts = page(activity, 1)
        // Holding the row brings up the confirm dialog, whose positive button is pressed next.
        drafts.getChildAt(titles(drafts).indexOf("Drop me")).performLongClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { titles(page(activity, 1)) == listOf("Keep me") }
        // The row is gone from the store, not only from the list.
        assertEquals(listOf("Keep me"), AudioArchiveDatabase.instance.getAll().map { it.title })
        // Its recorded file is removed from disk too.
        assertFalse(File(StorageDirs.message(), gone.file!!).exists())
    }

    @Test
    fun aDraftWithoutAFileIsDeletedAndTheListRefreshes() {
        // A draft row with no file name and no file on disk.
        AudioArchiveDatabase.instance.insert(AudioArchiveModel(title = "No file", type = "Message", status = draft))
        val activity = openArchive()
        idleUntil { titles(page(activity, 1)).size == 1 }
        page(activity, 1).getChildAt(0).performLongClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The empty notice sits in the list's parent, so the lookup starts there.
        idleUntil { (page(activity, 1).parent as View).findViewById<View>(R.id.emptyView).visibility == View.VISIBLE }
        assertEquals(emptyList<AudioArchiveModel>(), AudioArchiveDatabase.instance.getAll())
    }

    @Test
    fun thePagesComeBackWhenTheSystemRecreatesTheScreen() {
        store("Monday news", sent)
        val controller = Robolectric.buildActivity(CreateTabsActivity::class.java, CreateTabsActivity.createIntent(context)).setup()
        controller.get().findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.tab_archive
        // recreate destroys and rebuilds the activity, so pages are looked up again on
        // controller.get().
        controller.recreate()
        // mapNotNull skips page fragments that have no view.
        val pages = { controller.get().supportFragmentManager.fragments.filterIsInstance<AudioArchivePageFragment>()
            .mapNotNull { it.view?.findViewById<RecyclerView>(R.id.recyclerView) } }
        idleUntil { pages().any { titles(it).isNotEmpty() } }
        // single fails unless exactly one rebuilt page lists something.
        val list = pages().single { titles(it).isNotEmpty() }
        assertEquals(listOf("Monday news"), titles(list))
        list.getChildAt(0).performLongClick()
        // The dialog's title shows that the long-press handler still works after recreation.
        assertEquals(context.getString(R.string.archive_delete_confirm_title),
            ShadowDialog.getLatestDialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString())
    }

    @Test
    fun openingADraftResumesItsFlowWithTheDraft() {
        val draftModel = store("Half an idea", draft)
        val activity = openArchive()
        idleUntil { titles(page(activity, 1)).size == 1 }
        page(activity, 1).getChildAt(0).performClick()
        val started = nextStarted(activity)
        assertEquals(RecordAudioMessageActivity::class.java.name, started.component!!.className)
        // The draft's archiveId travels as a long extra, and the default of -1 makes a missing
        // extra fail.
        assertEquals(draftModel.archiveId.toLong(), started.getLongExtra("EXTRA_MESSAGE_ARCHIVED_ID", -1))

        val flow = Robolectric.buildActivity(RecordAudioMessageActivity::class.java, started).setup().get()
        // The flow loads the draft by that id and fills in the title and the description that
        // store wrote.
        idleUntil { flow.findViewById<EditText>(R.id.titleInput)?.text?.toString() == "Half an idea" }
        assertEquals("About Half an idea", flow.findViewById<EditText>(R.id.descriptionInput).text.toString())
    }

    @Test
    fun offlineADraftDoesNotOpen() {
        store("Half an idea", draft)
        val activity = openArchive()
        idleUntil { titles(page(activity, 1)).size == 1 }
        // Clearing the active network info makes the phone look offline to ConnectivityManager.
        shadowOf(context.getSystemService(android.net.ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        page(activity, 1).getChildAt(0).performClick()
        assertEquals(context.getString(R.string.no_internet_on_resend),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvMessage).text.toString())
        // No activity was started.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }
}
