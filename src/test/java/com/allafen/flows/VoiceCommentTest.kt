/*
 * Drives the audio comment activity for an episode id through record, crop and comment text, then
 * checks the backend's comment list or the local archive store. writeComment waits for the view
 * model's user list before typing, so text with a mention is entered only once users are known.
 * Each test signs in first, as get and getObjects need the saved auth header.
 */
package com.allafen.flows

import android.content.Context
import android.content.Intent
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.allafen.R
import com.allafen.activity.record_flows.RecordAudioCommentActivity
import com.allafen.fragment.AudioArchiveFragment
import com.allafen.model.local.AudioArchiveDatabase
import com.allafen.viewmodel.record.PostAudioCommentViewModel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The voice comment flow: record, crop, write the comment, post it under the episode. */
class VoiceCommentTest : FlowTest() {

    private val context: Context get() = ApplicationProvider.getApplicationContext()

    private fun open(intent: Intent) = Robolectric.buildActivity(RecordAudioCommentActivity::class.java, intent).setup().get()

    /** Records and crops a comment on [episodeId] and types [text] into the comment field. */
    private fun writeComment(episodeId: Long, text: String): RecordAudioCommentActivity {
        // The reopen test uses the two-argument createIntent with an archiveId instead.
        val activity = open(RecordAudioCommentActivity.createIntent(context, episodeId, -1))
        recordAndCrop(activity)
        idleUntil { activity.findViewById<EditText>(R.id.txeComment) != null }
        val comments = ViewModelProvider(activity).get(PostAudioCommentViewModel::class.java)
        // Waits for the view model's user list to be non-empty before typing.
        idleUntil { comments.users.value!!.isNotEmpty() }
        activity.findViewById<EditText>(R.id.txeComment).setText(text)
        return activity
    }

    private fun comments(activity: RecordAudioCommentActivity) = ViewModelProvider(activity).get(PostAudioCommentViewModel::class.java)

    @Test
    fun aRecordedCroppedCommentUploadsUnderTheEpisodeWithItsTextAndTags() {
        signIn("ana@example.com")
        val activity = writeComment(22, "Great news @ben@example.com")
        // Bytes are read before the post, for comparing with the uploaded file.
        val sent = comments(activity).audioFile!!.readBytes()
        tap(activity, R.id.btnPost)
        idleUntil { activity.supportFragmentManager.fragments.any { it is AudioArchiveFragment } }

        // single fails unless exactly one comment on episode 22 carries this text.
        val comment = getObjects("podcasts/22/podcast_listener_comment").single { it.getString("comment") == "Great news @ben@example.com" }
        // The mention in the text is expected back as tagged_to "2".
        assertEquals("2", comment.getString("tagged_to"))
        assertArrayEquals(sent, download(comment.getJSONObject("audio_comment").getString("url")))
    }

    @Test
    fun aCommentLeftAfterItsCropIsListedWithTheNextPosted() {
        signIn("ana@example.com")
        // This first comment's activity is left unposted after its crop.
        writeComment(22, "Left at the details step")
        val activity = writeComment(22, "Posted after it")
        tap(activity, R.id.btnPost)
        // Passes once the list shows exactly one row after the second post.
        idleUntil { activity.findViewById<RecyclerView>(R.id.groups_recyclerView)?.childCount == 1 }
    }

    @Test
    fun aDraftLeftByBackIsRestoredWhenReopened() {
        signIn("ana@example.com")
        val activity = writeComment(22, "Half a thought")
        val archiveId = comments(activity).archiveId
        activity.onBackPressed()
        // Back must finish the activity, not only pop a fragment.
        assertTrue(activity.isFinishing)

        val reopened = open(RecordAudioCommentActivity.createIntent(context, archiveId))
        idleUntil { reopened.findViewById<EditText>(R.id.txeComment)?.text?.toString() == "Half a thought" }
        // The draft kept the episode id it was opened for.
        assertEquals(22L, AudioArchiveDatabase.instance.getArchive(archiveId)!!.episodeId!!.toLong())
    }

    @Test
    fun anUploadErrorKeepsTheDraft() {
        signIn("ana@example.com")
        val activity = writeComment(9999, "On a missing episode")
        val archiveId = comments(activity).archiveId
        tap(activity, R.id.btnPost)
        // A failed post still ends the activity, and its result code, 654, is checked below.
        idleUntil { activity.isFinishing }

        assertEquals(654, shadowOf(activity).resultCode)
        val draft = AudioArchiveDatabase.instance.getArchive(archiveId)!!
        assertEquals("On a missing episode", draft.title)
        // The recorded file stays on disk next to the draft's row.
        assertTrue(java.io.File(comments(activity).audioFile!!.path).exists())
    }
}
