/*
 * Exercises ActivityCommentList for episode 21 with Ana signed in. It covers listing comments with
 * their replies, posting, replying, tagging someone, playing an audio comment, deleting, and
 * refusing an empty comment or one whose session has ended. Each test opens the screen through
 * open, which waits for the list to load, then acts through the add-comment dialog or a row's
 * buttons. It checks both the screen and, through storedComments, what the backend holds, reusing
 * the header from signedIn so direct calls see the same account as the app.
 */
package com.allafen.comments

import android.app.AlertDialog
import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.view.inputmethod.CompletionInfo
import android.widget.ExpandableListView
import android.widget.SeekBar
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.allafen.AppTest
import com.allafen.R
import com.allafen.activity.ActivityCommentList
import com.allafen.model.remote.AuthHeader
import com.teamwork.autocomplete.view.MultiAutoCompleteEditText
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import com.allafen.activity.record_flows.RecordAudioCommentActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import javax.sound.sampled.AudioFileFormat
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioInputStream
import javax.sound.sampled.AudioSystem

class CommentListTest : AppTest() {

    /**
     * One client shared by the test's direct calls to the backend.
     */
    private val http = OkHttpClient()
    /**
     * Kept so a test can drive the screen's lifecycle after open, as the audio test does to close
     * the screen.
     */
    private lateinit var controller: ActivityController<ActivityCommentList>
    private lateinit var header: AuthHeader

    /** Ana signs in against the stand-in; the session is kept as the app keeps it. */
    @Before
    fun signedIn() {
        header = signIn("ana@example.com")
    }

    /** The episode's comments as the stand-in holds them. */
    private fun storedComments(episode: Int): JSONArray {
        // Reads the same listing for the episode, sending the stored session's headers. Before any
        // post it has one entry even though the screen also shows a reply, so replies are not
        // counted as entries.
        val request = Request.Builder().url("${backend.url()}/api/podcasts/$episode/podcast_listener_comment")
        header.headers.forEach { (k, v) -> request.header(k, v) }
        return JSONArray(http.newCall(request.build()).execute().body!!.string())
    }

    private fun open(episode: Int): ActivityCommentList {
        val intent = Intent(ApplicationProvider.getApplicationContext(), ActivityCommentList::class.java)
            .putExtra("epi_id", episode.toString())
        controller = Robolectric.buildActivity(ActivityCommentList::class.java, intent).setup()
        val screen = controller.get()
        // The list is ready once the add-comment view is visible and the adapter is set; before
        // that, rows would find nothing.
        idleUntil { screen.findViewById<View>(R.id.tv_add_comment).visibility == View.VISIBLE && list(screen).adapter != null }
        return screen
    }

    private fun list(screen: ActivityCommentList) = screen.findViewById<ExpandableListView>(R.id.rv_comment_list)

    /** The list's rows, comments and their replies, as laid out on the screen. */
    private fun rows(screen: ActivityCommentList): List<View> {
        val list = list(screen)
        // The list is measured and laid out on a 1080 by 4000 area so that it creates its row
        // views. Only rows that fit are returned, in display order, with replies under their
        // comment.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Comment rows and reply rows use different text ids, so each row is read through whichever of
     * the two it has.
     */
    private fun rowTexts(screen: ActivityCommentList) = rows(screen).map {
        (it.findViewById<TextView>(R.id.tv_comment_text) ?: it.findViewById(R.id.tv_comment_reply_text)).text.toString().trim()
    }

    /** Opens the add-comment dialog (or a reply's, through [opener]) and types [text]. */
    private fun write(screen: ActivityCommentList, text: String, opener: View = screen.findViewById(R.id.tv_add_comment)): MultiAutoCompleteEditText {
        opener.performClick()
        // The dialog opens through the main looper, so the looper is idled before the field is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val field = ShadowDialog.getLatestDialog().findViewById<MultiAutoCompleteEditText>(R.id.et_comment)
        // append keeps what the field already holds, such as a mention that has just been
        // completed.
        field.append(text)
        return field
    }

    /**
     * Taps submit on the most recent dialog, which is the one that write opened.
     */
    private fun submit() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.comment_submit).performClick()

    @Test
    fun commentsShowWithTheirReplies() {
        val screen = open(21)
        assertEquals(listOf("Lovely start!", "Thanks Ana!"), rowTexts(screen))
        // Ana may delete her comment but not Ben's reply.
        assertEquals(View.VISIBLE, rows(screen)[0].findViewById<View>(R.id.imgComment).visibility)
        assertEquals(View.GONE, rows(screen)[1].findViewById<View>(R.id.imgCommentReply).visibility)
    }

    @Test
    fun postingAddsTheCommentOnTheServerAndInTheList() {
        val screen = open(21)
        write(screen, "Great episode")
        submit()
        // The list has refreshed once it holds two groups. The new comment shows first, while the
        // backend stores it after the existing one.
        idleUntil { list(screen).expandableListAdapter.groupCount == 2 }
        assertEquals("Great episode", rowTexts(screen)[0])
        assertEquals(2, storedComments(21).length())
    }

    @Test
    fun aCommentTheServerRefusesIsReported() {
        val screen = open(21)
        write(screen, "Great episode")
        // Ana's session ends (she signs out on another phone) before she sends it.
        val signOut = Request.Builder().url("${backend.url()}/api/auth/sign_out").delete()
        header.headers.forEach { (k, v) -> signOut.header(k, v) }
        http.newCall(signOut.build()).execute().close()
        submit()
        idleUntil { ShadowToast.getTextOfLatestToast() == "Comment could not be posted" }
        // The refused comment is not added: the list keeps its single group.
        assertEquals(1, list(screen).expandableListAdapter.groupCount)
    }

    @Test
    fun replyIsPostedUnderItsComment() {
        val screen = open(21)
        // The opener is the reply control on the first comment's row, so the dialog posts a reply
        // to that comment.
        write(screen, "Welcome back", rows(screen)[0].findViewById(R.id.tvReply))
        submit()
        // Done when the first group has two children, the seeded reply and the new one. rowTexts
        // then lists the comment followed by both replies.
        idleUntil { list(screen).expandableListAdapter.getChildrenCount(0) == 2 }
        assertEquals(listOf("Lovely start!", "Thanks Ana!", "Welcome back"), rowTexts(screen))
    }

    @Test
    fun mentionChosenFromSuggestionsIsSentAsTagged() {
        val screen = open(21)
        val field = write(screen, "@be")
        // "@be" is expected to match exactly one person in the suggestions.
        idleUntil { field.adapter.count == 1 }
        field.showDropDown()
        field.onCommitCompletion(CompletionInfo(0, 0, null))
        field.append("see this")
        assertEquals("@ben@example.com see this", field.text.toString())
        submit()
        idleUntil { storedComments(21).length() == 2 }
        // The new comment is the second stored entry, and it carries Ben's user id, 2, as
        // tagged_to.
        assertEquals("2", storedComments(21).getJSONObject(1).getString("tagged_to"))
    }

    @Test
    fun audioCommentPlaysFromItsRow() {
        // Five seconds of silence, 8 kHz 8-bit mono.
        val wav = ByteArrayOutputStream().also {
            // 40000 one-byte frames at 8000 frames a second make five seconds, which is the max of
            // 5 that the seek bar later shows.
            AudioSystem.write(AudioInputStream(ByteArray(40000).inputStream(), AudioFormat(8000f, 8, 1, false, false), 40000), AudioFileFormat.Type.WAVE, it)
        }.toByteArray()
        val voice = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("uploadFile", "note.wav", wav.toRequestBody("audio/wav".toMediaType())).build()
        // The voice comment is uploaded directly to the backend before the screen opens, so it is
        // the first row.
        val request = Request.Builder().url("${backend.url()}/api/podcasts/21/listener_comment").post(voice)
        header.headersWithoutContentType.forEach { (k, v) -> request.header(k, v) }
        http.newCall(request.build()).execute()
        var player: MediaPlayer? = null
        // Captures the MediaPlayer that the screen creates, so its state can be checked after the
        // screen is gone.
        ShadowMediaPlayer.setCreateListener { p, _ -> player = p }
        val screen = open(21)
        rows(screen)[0].findViewById<View>(R.id.imgPlay).performClick()
        // The pause icon replacing the play icon marks playback as started.
        idleUntil { rows(screen)[0].findViewById<View>(R.id.imgPause).visibility == View.VISIBLE }
        assertEquals(5, rows(screen)[0].findViewById<SeekBar>(R.id.seekbar).max)
        // Leaving the screen stops the comment's audio.
        controller.pause().stop().destroy()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
    }

    @Test
    fun deletingOnesCommentRemovesIt() {
        val screen = open(21)
        rows(screen)[0].findViewById<View>(R.id.imgComment).performClick()
        // Confirms the delete prompt with its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { screen.findViewById<View>(R.id.ll_no_comment).visibility == View.VISIBLE }
        // With no comments left, the empty-state view replaces the list.
        assertEquals(View.GONE, list(screen).visibility)
        assertEquals(0, storedComments(21).length())
    }

    @Test
    fun emptyCommentIsRefused() {
        val screen = open(21)
        val field = write(screen, "")
        submit()
        // The field's error is set and the dialog stays open, and the backend still holds only the
        // seeded comment.
        assertEquals("Enter comment", field.error)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(1, storedComments(21).length())
    }

    @Test
    fun recordButtonOpensTheVoiceCommentFlowForTheEpisode() {
        val screen = open(21)
        screen.findViewById<View>(R.id.tv_add_comment).performClick()
        // The record entry sits in the add-comment dialog, which is opened here without typing.
        shadowOf(Looper.getMainLooper()).idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvRecord).performClick()
        val started = shadowOf(screen).nextStartedActivity
        assertEquals(RecordAudioCommentActivity::class.java.name, started.component!!.className)
        // The episode id, given as the string "21", reaches the record flow as a long. The -1
        // default makes a missing extra fail.
        assertEquals(21L, started.getLongExtra("EXTRA_EPISODE_ID", -1))
    }
}
