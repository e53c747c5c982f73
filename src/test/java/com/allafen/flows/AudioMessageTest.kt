/*
 * Robolectric tests, using native graphics, of the audio message flow in
 * RecordAudioMessageActivity. describe signs in, opens the activity, records and crops, and fills
 * in the title and description. pickPicture then goes through the picture's chooser to the
 * gallery. Submitting opens AudioMessageRecipientsFragment, where rows are toggled before Done.
 * State is read from the activity's PostAudioMessageViewModel (audioFile, imageUri, archiveId),
 * and the sent result is checked in the backend's "podcasts" objects. Calls follow that order:
 * describe, optionally pickPicture, submit, wait for the recipients screen, tap recipients, then
 * Done.
 */
package com.allafen.flows

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.CheckedTextView
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.allafen.R
import com.allafen.activity.record_flows.RecordAudioMessageActivity
import com.allafen.fragment.AudioArchiveFragment
import com.allafen.fragment.upload.AudioMessageRecipientsFragment
import com.allafen.viewmodel.record.PostAudioMessageViewModel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stubs.phone.PhonePictures

/** The audio message flow: record, crop, name it with a picture, choose the recipients, send it. Real graphics, to show the picture. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AudioMessageTest : FlowTest() {

    private val context: Context get() = ApplicationProvider.getApplicationContext()

    /**
     * setup() moves the activity through create, start and resume before it is returned.
     */
    private fun open(intent: Intent) = Robolectric.buildActivity(RecordAudioMessageActivity::class.java, intent).setup().get()

    /**
     * ViewModelProvider on the activity yields the instance the activity itself uses, so the test
     * sees the flow's live state.
     */
    private fun message(activity: RecordAudioMessageActivity) = ViewModelProvider(activity).get(PostAudioMessageViewModel::class.java)

    /** Records and crops a message and fills in its details. */
    private fun describe(title: String, description: String): RecordAudioMessageActivity {
        signIn("ana@example.com")
        val activity = open(RecordAudioMessageActivity.createIntent(context))
        recordAndCrop(activity)
        // The details form appears only after cropping, so the inputs are looked up once they
        // exist.
        idleUntil { activity.findViewById<EditText>(R.id.titleInput) != null }
        activity.findViewById<EditText>(R.id.titleInput).setText(title)
        activity.findViewById<EditText>(R.id.descriptionInput).setText(description)
        return activity
    }

    /** Picks the phone's picture from its gallery through the picture's chooser. */
    private fun pickPicture(activity: RecordAudioMessageActivity) {
        tap(activity, R.id.imageView)
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The cast fails the test if the latest dialog is not an androidx AlertDialog.
        val chooser = ShadowDialog.getLatestDialog() as AlertDialog
        // Item position 1 is the gallery choice; the view argument may be null here.
        chooser.listView.performItemClick(null, 1, 1)
        val request = shadowOf(activity).nextStartedActivityForResult
        // The chooser must ask for content with ACTION_GET_CONTENT; PhonePictures.answer then
        // returns the gallery picture to that request.
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        assertNotNull(PhonePictures.answer(activity, request.intent))
        // Setting imageUri on the view model can finish later than the result delivery, hence the
        // wait.
        idleUntil { message(activity).imageUri != null }
    }

    private fun showsRecipients(activity: RecordAudioMessageActivity) =
        activity.supportFragmentManager.fragments.any { it is AudioMessageRecipientsFragment && it.isResumed }

    private fun tapRecipient(activity: RecordAudioMessageActivity, email: String) {
        var row: View? = null
        idleUntil {
            val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
            // Rows are matched by their shown email; the cast throws if a row is not a
            // CheckedTextView. row is assigned inside the lambda so the match is still available
            // after the wait.
            row = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { (it as CheckedTextView).text == email }
            row != null
        }
        row!!.performClick()
    }

    @Test
    fun aMessageWithTitlePictureAndTwoRecipientsIsSentWithAllOfThem() {
        val activity = describe("Team update", "Notes for the week")
        pickPicture(activity)
        // The recorded bytes are taken before submitting so they can be compared with the uploaded
        // audio.
        val sent = message(activity).audioFile!!.readBytes()
        tap(activity, R.id.submitButton)
        idleUntil { showsRecipients(activity) }
        tapRecipient(activity, "ben@example.com")
        tapRecipient(activity, "cara@example.com")
        tap(activity, R.id.doneButton)
        idleUntil { activity.supportFragmentManager.fragments.any { it is AudioArchiveFragment } }

        val record = getObjects("podcasts").single { it.getString("name") == "Team update" }
        assertEquals("Notes for the week", record.getString("description"))
        // Recipients are stored as one comma-joined string in the order they were tapped.
        assertEquals("ben@example.com,cara@example.com", record.getString("tag_users_email"))
        // The image URL is relative and gets the backend's base; the audio URL below is used as it
        // is.
        assertArrayEquals(PhonePictures.galleryPicture().readBytes(), download(backend.url() + record.getJSONObject("image").getString("url")))
        assertArrayEquals(sent, download(record.getJSONObject("audio").getString("url")))
    }

    @Test
    fun aDraftLeftAtItsDetailsIsListedWithTheNextSent() {
        // This first draft is left unsent at its details, with an empty description.
        describe("Left at the details", "")
        val activity = describe("Team update", "Notes for the week")
        tap(activity, R.id.submitButton)
        idleUntil { showsRecipients(activity) }
        tapRecipient(activity, "ben@example.com")
        tap(activity, R.id.doneButton)
        // Passing needs exactly one row in the groups list after the second message is sent.
        idleUntil { activity.findViewById<RecyclerView>(R.id.groups_recyclerView)?.childCount == 1 }
    }

    @Test
    fun noTitleIsRefused() {
        val activity = describe("", "Notes for the week")
        // An empty title keeps the submit button from being visible.
        assertNotEquals(View.VISIBLE, activity.findViewById<View>(R.id.submitButton).visibility)
    }

    @Test
    fun noRecipientIsRefused() {
        val activity = describe("Team update", "Notes for the week")
        tap(activity, R.id.submitButton)
        idleUntil { showsRecipients(activity) }
        tapRecipient(activity, "ben@example.com")
        // A second tap on the same row clears it, leaving no recipient, so Done stays hidden.
        tapRecipient(activity, "ben@example.com")
        assertNotEquals(View.VISIBLE, activity.findViewById<View>(R.id.doneButton).visibility)
    }

    @Test
    fun chosenRecipientsCanStillBeSentAfterThePhonePausesTheScreen() {
        val activity = describe("Team update", "Notes for the week")
        tap(activity, R.id.submitButton)
        idleUntil { showsRecipients(activity) }
        tapRecipient(activity, "ben@example.com")
        val recipients = activity.supportFragmentManager.fragments.single { it is AudioMessageRecipientsFragment }
        // Capping the fragment at STARTED pauses it, and raising the cap back to RESUMED resumes
        // it; the chosen recipient must survive that.
        activity.supportFragmentManager.beginTransaction().setMaxLifecycle(recipients, Lifecycle.State.STARTED).commitNow()
        activity.supportFragmentManager.beginTransaction().setMaxLifecycle(recipients, Lifecycle.State.RESUMED).commitNow()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.doneButton).visibility)
    }

    @Test
    fun aPictureTheGalleryCannotOpenIsKeptByItsAddress() {
        val activity = describe("Team update", "Notes for the week")
        // The gallery file is deleted before it is picked, so it cannot be opened.
        PhonePictures.galleryPicture().delete()
        pickPicture(activity)
        assertEquals("content", message(activity).imageUri!!.scheme)
    }

    @Test
    fun aDraftLeftByBackIsRestoredWhenReopened() {
        val activity = describe("Team update", "Notes for the week")
        pickPicture(activity)
        // archiveId is read before Back so the draft can be reopened by it.
        val archiveId = message(activity).archiveId
        activity.onBackPressed()

        val reopened = open(RecordAudioMessageActivity.createIntent(context, archiveId))
        idleUntil { reopened.findViewById<EditText>(R.id.titleInput)?.text?.toString() == "Team update" }
        assertEquals("Notes for the week", reopened.findViewById<EditText>(R.id.descriptionInput).text.toString())
        // Both activities' view models must hold the same picture URI.
        assertEquals(message(activity).imageUri, message(reopened).imageUri)
    }
}
