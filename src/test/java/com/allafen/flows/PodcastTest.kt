/*
 * Drives the podcast activity through record, crop and details, then checks what the backend kept.
 * describe signs in, runs the shared recordAndCrop and fills the title and description. The
 * admin-account tests then choose a group from the suggestions and two dates before tapping
 * submit, while the listener-account tests tap save. Upload checks read the view model's audio
 * file before posting and compare it byte for byte with the file the backend serves, and the draft
 * test reopens the activity with the view model's archiveId.
 */
package com.allafen.flows

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.allafen.R
import com.allafen.activity.record_flows.RecordPodcastActivity
import com.allafen.fragment.AudioArchiveFragment
import com.allafen.util.getMyFeed
import com.allafen.viewmodel.record.PostPodcastViewModel
import com.allafen.viewmodel.record.RecordAudioCropViewModel
import java.util.Calendar
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.MediaMetadataUtils
import unnamed.PlayerWrapper

/** The podcast flow: record, crop, describe it (an admin also picks a group and dates), publish it. */
class PodcastTest : FlowTest() {

    private val context: Context get() = ApplicationProvider.getApplicationContext()

    /**
     * setup moves the activity through create, start and resume before it is returned.
     */
    private fun open(intent: Intent) = Robolectric.buildActivity(RecordPodcastActivity::class.java, intent).setup().get()

    /**
     * ViewModelProvider hands back the activity's existing PostPodcastViewModel, so the test reads
     * the same state the screen uses.
     */
    private fun podcast(activity: RecordPodcastActivity) = ViewModelProvider(activity).get(PostPodcastViewModel::class.java)

    /** Signs [email] in, records and crops a podcast and types its title and description. */
    private fun describe(email: String, title: String): RecordPodcastActivity {
        signIn(email)
        val activity = open(RecordPodcastActivity.createIntent(context))
        recordAndCrop(activity)
        // The details fields appear only after the crop step is done, hence the wait.
        idleUntil { activity.findViewById<EditText>(R.id.titleInput) != null }
        activity.findViewById<EditText>(R.id.titleInput).setText(title)
        activity.findViewById<EditText>(R.id.descriptionInput).setText("Ten minutes on the week")
        return activity
    }

    /** Picks [daysFromNow] in the date dialog that tapping [field] opens. */
    private fun pickDate(activity: RecordPodcastActivity, field: Int, daysFromNow: Int) {
        tap(activity, field)
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, daysFromNow) }
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Calendar.MONTH is zero-based, as updateDate expects, so the month passes through
        // unchanged. Adding the days first also rolls the month and year, so 30 days from the 15th
        // lands in the next month.
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Running the main looper lets the dialog's date callback reach the screen before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun visible(activity: RecordPodcastActivity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun anAdminsPodcastWithAGroupAndDatesIsPublishedInThatGroup() {
        val activity = describe("ben@example.com", "Weekly briefing")
        val group = activity.findViewById<AutoCompleteTextView>(R.id.sacGroup)
        // More than one suggestion means the group list has loaded.
        idleUntil { group.adapter != null && group.adapter.count > 1 }
        group.setText("Morning News")
        // Typing the full name is enough once the view model maps it to group id 11.
        idleUntil { podcast(activity).getSelectedGroupIdLiveData().value == 11L }
        tap(activity, R.id.toggleCheckbox)
        // -1 picks yesterday in the first date field, and 30 picks a month or so ahead in the
        // publish field.
        pickDate(activity, R.id.dateField, -1)
        pickDate(activity, R.id.publishDateField, 30)
        // Read before submit, so the comparison uses the file as sent.
        val sent = podcast(activity).audioFile!!.readBytes()
        tap(activity, R.id.submitButton)
        idleUntil { activity.supportFragmentManager.fragments.any { it is AudioArchiveFragment } }

        // single fails unless exactly one episode of group 11 has this name.
        val episode = getObjects("podcasts/podcast_based_on_group?organization_group_id=11").single { it.getString("name") == "Weekly briefing" }
        assertEquals("Ten minutes on the week", episode.getString("description"))
        // Only checks that expired_on came back non-null, not its value.
        assertEquals(false, episode.isNull("expired_on"))
        assertArrayEquals(sent, download(episode.getJSONObject("audio").getString("url")))
    }

    @Test
    fun anAdminsPodcastIsRefusedUntilAGroupIsPickedFromTheSuggestions() {
        val activity = describe("ben@example.com", "Weekly briefing")
        val group = activity.findViewById<AutoCompleteTextView>(R.id.sacGroup)
        idleUntil { group.adapter != null && group.adapter.count > 1 }
        // Before any group is picked, submit is not visible.
        assertEquals(false, visible(activity, R.id.submitButton))
        group.setText("Morn")
        idleUntil { group.adapter.count == 1 }
        // Clicking the one matching suggestion's row, rather than typing, is what the test expects
        // to show submit.
        group.adapter.getView(0, null, group.parent as ViewGroup).performClick()
        idleUntil { visible(activity, R.id.submitButton) }
    }

    @Test
    fun aListenersPodcastIsPosted() {
        val activity = describe("ana@example.com", "Idea for the team")
        val sent = podcast(activity).audioFile!!.readBytes()
        tap(activity, R.id.saveButton)
        idleUntil { activity.supportFragmentManager.fragments.any { it is AudioArchiveFragment } }

        val record = getObjects("podcasts").single { it.getString("name") == "Idea for the team" }
        assertEquals("Ten minutes on the week", record.getString("description"))
        assertArrayEquals(sent, download(record.getJSONObject("audio").getString("url")))
    }

    /** The MP3 that the crop step wrote plays, once posted, in the player of the poster's feed, its length that of the crop. */
    @Test
    fun aPostedPodcastPlaysWithItsLength() {
        val activity = describe("ana@example.com", "Idea for the team")
        tap(activity, R.id.saveButton)
        idleUntil { activity.supportFragmentManager.fragments.any { it is AudioArchiveFragment } }
        syncFeed()
        val player = PlayerWrapper(context, null)
        player.setSource(context, MediaMetadataUtils.toMetadata(getMyFeed().single { it.name == "Idea for the team" }))
        idleUntil { player.getDuration() > 0 }
        // The crop view model is still held by the activity, so its duration is that of the
        // trimmed clip.
        val cropped = ViewModelProvider(activity).get(RecordAudioCropViewModel::class.java).durationLive.value!!
        // Allows a difference of up to 5 in the unit both durations use.
        assertEquals(cropped.toDouble(), player.getDuration().toDouble(), 5.0)
    }

    @Test
    fun aListenersPodcastWithoutTitleIsRefused() {
        val activity = describe("ana@example.com", "  ")
        // assertNotEquals lets both GONE and INVISIBLE pass.
        assertNotEquals(View.VISIBLE, activity.findViewById<View>(R.id.saveButton).visibility)
    }

    @Test
    fun aDraftLeftByBackIsRestoredWhenReopened() {
        val activity = describe("ana@example.com", "Idea for the team")
        val archiveId = podcast(activity).archiveId
        // Leaving by back is what keeps the draft under archiveId for the reopen below.
        activity.onBackPressed()

        val reopened = open(RecordPodcastActivity.createIntent(context, archiveId))
        idleUntil { reopened.findViewById<EditText>(R.id.titleInput)?.text?.toString() == "Idea for the team" }
        assertEquals("Ten minutes on the week", reopened.findViewById<EditText>(R.id.descriptionInput).text.toString())
    }
}
