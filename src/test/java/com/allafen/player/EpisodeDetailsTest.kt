/*
 * Drives the episode details screen against the test backend after a feed sync. It covers playback
 * through the media session, the position and remaining-time labels, resuming from a saved point,
 * feedback ratings and the comment list. Opening a screen waits until its view model has finished
 * loading and has users, so later assertions see the loaded data. Playback goes through the
 * MediaControllerCompat attached to the activity, which must exist before play is tapped, while
 * fake time on the main looper moves playback on. Comment changes are checked both on screen and
 * in the backend's stored comments for episode 21.
 */
package com.allafen.player

import android.net.Uri
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.allafen.R
import com.allafen.activity.EpisodeDetailsPlayerActivity
import com.allafen.activity.FeedbackActivity
import com.allafen.activity.record_flows.RecordAudioCommentActivity
import com.allafen.util.data.ListenHistoryHelper
import com.allafen.util.findInMyFeed
import com.allafen.util.savePlayingEpisodeId
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/** The episode details screen: playing the episode, and its comments. Episode 21 has Ana's comment 31 and Ben's reply. */
class EpisodeDetailsTest : ScreenTest() {

    @Before
    fun syncedFeed() = syncFeed()

    /** Opens the details of the feed's episode [id], as a row of a list does, and waits for its comments. */
    private fun openDetails(id: Long): EpisodeDetailsPlayerActivity {
        // createIntent takes the feed item itself, so the episode must be in the synced feed.
        val intent = EpisodeDetailsPlayerActivity.createIntent(app, findInMyFeed(id)!!)
        val details = open(Robolectric.buildActivity(EpisodeDetailsPlayerActivity::class.java, intent))
        // The users are read only once loading is false; waiting for a non-empty list means they
        // have arrived as well.
        idleUntil { details.viewModel.loadingState.value == false && details.viewModel.getUsers().value!!.isNotEmpty() }
        return details
    }

    /**
     * Reads each comment row's text in list order, replies included.
     */
    private fun comments(details: EpisodeDetailsPlayerActivity) = rows(details.findViewById(R.id.rvComments), R.id.txtComment)

    private fun commentRow(details: EpisodeDetailsPlayerActivity, text: String): View {
        val list = details.findViewById<RecyclerView>(R.id.rvComments)
        // Finds the row by the position of its text among the comment rows.
        return row(list, comments(details).indexOf(text))
    }

    private fun post(details: EpisodeDetailsPlayerActivity, text: String) {
        val input = details.findViewById<EditText>(R.id.txeMessage)
        // Appends to what the box already holds, so the mention a reply button puts in stays in
        // front of the text.
        input.setText(input.text.toString() + text)
        details.findViewById<View>(R.id.btnSend).performClick()
        // The send counts as done when the box clears and loading stops.
        idleUntil { input.text.isEmpty() && details.viewModel.loadingState.value == false }
    }

    /** The stand-in's comments on episode 21. */
    private fun stored(): List<JSONObject> = JSONArray(backendGet("podcasts/21/podcast_listener_comment")).let { a ->
        (0 until a.length()).map { a.getJSONObject(it) }
    }

    /** Playing from the details screen, then its forward and rewind, which move by 30 s within the episode. */
    @Test
    fun playingFromTheDetailsPlaysTheEpisodeThroughTheService() {
        // Gives the episode a length of 600 000 ms, so two 30 s forwards stay well inside it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(findInMyFeed(21)!!.audioUrl)),
            ShadowMediaPlayer.MediaInfo(600_000, 0))
        val details = openDetails(21)
        idleUntil { MediaControllerCompat.getMediaController(details) != null }
        details.findViewById<View>(R.id.btnPlay).performClick()
        val session = MediaControllerCompat.getMediaController(details)
        // Waits for the session to report playing before reading its metadata.
        idleUntil { session.playbackState?.state == PlaybackStateCompat.STATE_PLAYING }
        assertEquals("Welcome to Riverside", session.metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
        idleUntil { details.findViewById<View>(R.id.btnPause).visibility == View.VISIBLE }

        // Runs pending main-looper work before reading, so the session's position includes the
        // last seek.
        val position = { shadowOf(Looper.getMainLooper()).idle(); session.playbackState.position }
        repeat(2) { details.findViewById<View>(R.id.btnForward).performClick() }
        // Two forwards from near the start land at or past 60 s.
        assertTrue(position() >= 60_000)
        details.findViewById<View>(R.id.btnRewind).performClick()
        // One rewind moves back 30 s, to below 60 s but not under 30 s.
        assertTrue(position() in 30_000 until 60_000)
        // The seeks keep the same episode in the session.
        assertEquals("Welcome to Riverside", session.metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
    }

    /** While the voice note (10 s) plays its labels run on; a pause offers Play again, the labels at the place. */
    @Test
    fun theDetailsFollowThePlayingAndOfferPlayAfterAPause() {
        val details = openDetails(25)
        idleUntil { MediaControllerCompat.getMediaController(details) != null }
        details.findViewById<View>(R.id.btnPlay).performClick()
        idleUntil { details.findViewById<View>(R.id.btnPause).visibility == View.VISIBLE }
        val session = MediaControllerCompat.getMediaController(details)
        // Compares the labels with the session position in whole seconds on the 10 s note; e.g. at
        // 3 s they must read 0:03 and -0:07.
        val labelsTellThePlace = {
            val s = session.playbackState.position / 1000
            assertTrue(s >= 3)
            assertEquals(listOf("0:%02d".format(s), "-0:%02d".format(10 - s)),
                listOf(R.id.txtPosition, R.id.txtRemaining).map { details.findViewById<TextView>(it).text.toString() })
        }
        // Three seconds of play come before the first check, which the bound of at least 3 s
        // needs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        labelsTellThePlace()
        details.findViewById<View>(R.id.btnPause).performClick()
        // After the pause, further idling must leave the labels at the session's paused position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.btnPlay).visibility)
        labelsTellThePlace()
    }

    /** Opens the details of Monday Headlines (22, 1:30), paused at 0:15 in an earlier run, with episode [lastPlayed] the one last played. */
    private fun openMondayHeadlinesPausedAt15s(lastPlayed: Long): EpisodeDetailsPlayerActivity {
        // Records which episode was last played before the details open; the two tests below
        // differ only in this value.
        savePlayingEpisodeId(lastPlayed)
        // Saves a listen position of 15 000 ms for episode 22.
        ListenHistoryHelper.setModelTime(22, 15_000)
        val details = openDetails(22)
        idleUntil { MediaControllerCompat.getMediaController(details) != null }
        return details
    }

    /** Play on the details of Monday Headlines (1:30), paused at 0:15 in an earlier run, goes on from there at the speed chosen before. */
    @Test
    fun playFromASavedPointGoesOnFromThereAtTheSpeedChosen() {
        val details = openMondayHeadlinesPausedAt15s(lastPlayed = 22)
        // Picks 1.5x before play is tapped.
        details.onSpeedSelected(1.5f)
        details.findViewById<View>(R.id.btnPlay).performClick()
        idleUntil { details.findViewById<View>(R.id.btnPause).visibility == View.VISIBLE }
        // Six seconds at 1.5x add about 9 s to the 15 s start, so the label reads 24 to 26 s; the
        // remaining label is what is left of the 90 s episode, e.g. 25 gives -1:05.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        val labels = listOf(R.id.txtPosition, R.id.txtRemaining).map { details.findViewById<TextView>(it).text.toString() }
        val s = labels[0].substringAfter(':').toInt()
        assertTrue(labels.toString(), s in 24..26)
        assertEquals("-1:%02d".format(30 - s), labels[1])
    }

    /** Play on the details of Monday Headlines, paused at 0:15, while another episode is the one last played, goes on from there. */
    @Test
    fun playWhileAnotherEpisodeWasLastPlayedGoesOnFromTheSavedPoint() {
        val details = openMondayHeadlinesPausedAt15s(lastPlayed = 21)
        details.findViewById<View>(R.id.btnPlay).performClick()
        idleUntil { details.findViewById<View>(R.id.btnPause).visibility == View.VISIBLE }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val position = details.findViewById<TextView>(R.id.txtPosition).text.toString()
        // Two seconds at normal speed from 15 s give 16 to 18 s.
        assertTrue(position, position.substringAfter(':').toInt() in 16..18)
    }

    /** Ben, signed in on the phone after Ana paused Monday Headlines at 0:15, plays it from its start. */
    @Test
    fun anotherAccountPlaysFromItsOwnPlaceNotTheFormerOnes() {
        // The saved time is set before the account changes; the new account must not pick it up.
        ListenHistoryHelper.setModelTime(22, 15_000)
        signIn("ben@example.com")
        // Syncs again, so the feed is the new account's.
        syncFeed()
        val details = openDetails(22)
        idleUntil { MediaControllerCompat.getMediaController(details) != null }
        details.findViewById<View>(R.id.btnPlay).performClick()
        idleUntil { details.findViewById<View>(R.id.btnPause).visibility == View.VISIBLE }
        val position = details.findViewById<TextView>(R.id.txtPosition).text.toString()
        // Under 15 s means play did not start from the earlier account's saved point.
        assertTrue(position, position.substringAfter(':').toInt() < 15)
    }

    /** A rating sent from the details' feedback screen shows in the details' stars on return. */
    @Test
    fun aRatingSentFromTheDetailsShowsThereOnReturn() {
        val controller = Robolectric.buildActivity(EpisodeDetailsPlayerActivity::class.java, EpisodeDetailsPlayerActivity.createIntent(app, findInMyFeed(21)!!))
        val details = open(controller)
        details.findViewById<View>(R.id.btnFeedback).performClick()
        val feedback = open(Robolectric.buildActivity(FeedbackActivity::class.java, nextStarted(details)))
        // Stops the details screen while feedback is in front of it.
        controller.pause().stop()
        feedback.findViewById<RatingBar>(R.id.rating).rating = 4f
        feedback.findViewById<EditText>(R.id.et_message).setText("Clear and short")
        feedback.findViewById<View>(R.id.feedback_submit_btn).performClick()
        idleUntil { feedback.isFinishing }
        // The same details instance, restarted and resumed, must show the new rating.
        controller.restart().resume()
        assertEquals(4f, details.findViewById<RatingBar>(R.id.ratingBar).rating)
    }

    @Test
    fun theStandInsCommentsShowWithTheirReplies() {
        // A reply shows directly after the comment it answers.
        assertEquals(listOf("Lovely start!", "Thanks Ana!"), comments(openDetails(21)))
    }

    @Test
    fun aPostedMentionReachesTheStandInTagged() {
        val details = openDetails(21)
        post(details, "Have a listen @ben@example.com")
        val posted = stored().first { it.getString("comment") == "Have a listen @ben@example.com" }
        // The backend stores the mentioned account's id, 2, in tagged_to.
        assertEquals("2", posted.getString("tagged_to"))
        assertTrue("Have a listen @ben@example.com" in comments(details))
    }

    @Test
    fun aReplyLandsUnderItsComment() {
        val details = openDetails(21)
        // The reply button sets the post bar to answer this comment.
        commentRow(details, "Lovely start!").findViewById<View>(R.id.btnReply).performClick()
        post(details, "and thanks Ben")
        val replies = stored().first { it.getLong("id") == 31L }.getJSONArray("comment_replies")
        // Index 1 because the existing reply comes first; the new reply starts with the mention
        // the button put in.
        assertEquals("@ana@example.com and thanks Ben", replies.getJSONObject(1).getString("comment"))
        assertEquals(listOf("Lovely start!", "Thanks Ana!", "@ana@example.com and thanks Ben"), comments(details))
    }

    @Test
    fun deletingOnesCommentRemovesIt() {
        val details = openDetails(21)
        commentRow(details, "Lovely start!").findViewById<View>(R.id.btnDelete).performClick()
        // Deleting the top-level comment takes its reply with it, leaving the backend with no
        // comments for the episode.
        idleUntil { comments(details).isEmpty() }
        assertEquals(emptyList<JSONObject>(), stored())
        // With no comments left, the empty placeholder shows.
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.emptyComments).visibility)
    }

    @Test
    fun thePostBarsRecordButtonOpensTheVoiceCommentFlow() {
        val details = openDetails(21)
        // The post bar's btnCancel starts the voice-comment flow, carrying the episode id as
        // EXTRA_EPISODE_ID.
        details.findViewById<View>(R.id.btnCancel).performClick()
        val flow = nextStarted(details)
        assertEquals(RecordAudioCommentActivity::class.java.name, flow.component!!.className)
        assertEquals(21L, flow.getLongExtra("EXTRA_EPISODE_ID", -1))
    }

    @Test
    fun anEmptyCommentIsRefused() {
        val details = openDetails(21)
        details.findViewById<EditText>(R.id.txeMessage).setText("   ")
        // Text of only spaces hides the send button.
        assertEquals(View.GONE, details.findViewById<View>(R.id.btnSend).visibility)
    }
}
