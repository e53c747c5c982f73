/*
 * Opens the feedback screen for episode 22 with a preset rating. It checks that a message is sent
 * and the screen closes, or that a blank one is refused.
 */
package com.allafen.settings

import android.widget.EditText
import android.widget.RatingBar
import androidx.test.core.app.ApplicationProvider
import com.allafen.AppTest
import com.allafen.R
import com.allafen.activity.FeedbackActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class EpisodeFeedbackTest : AppTest() {

    private fun open(rating: Int): FeedbackActivity {
        signIn("ana@example.com")
        val intent = FeedbackActivity.createIntent(ApplicationProvider.getApplicationContext(), 22L, rating)
        return Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup().get()
    }

    @Test
    fun ratingAndMessageAreSentForTheEpisode() {
        val screen = open(4)
        // The rating passed in the intent is shown on the bar before any input.
        assertEquals(4f, screen.findViewById<RatingBar>(R.id.rating).rating)
        screen.findViewById<EditText>(R.id.et_message).setText("Clear and short")
        screen.findViewById<android.view.View>(R.id.feedback_submit_btn).performClick()
        // Sending is asynchronous, and the screen finishes only once the submission completes.
        idleUntil { screen.isFinishing }
        assertEquals("Feedback has been Submitted", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun emptyMessageIsRefused() {
        val screen = open(3)
        // A message of only spaces counts as empty: it is refused at once, and the screen stays
        // open.
        screen.findViewById<EditText>(R.id.et_message).setText("   ")
        screen.findViewById<android.view.View>(R.id.feedback_submit_btn).performClick()
        assertEquals("Please enter your message", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
    }
}
