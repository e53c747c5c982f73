/*
 * Screen tests for group pages, built on ScreenTest's helpers. openGroup goes from the home's
 * Groups tab to a group's details: it clicks the named row, takes the intent that click started,
 * builds that activity itself, then waits for the episode list. Later steps follow the same
 * pattern, taking each started intent with nextStarted and opening it. subscribed checks follow
 * state straight from the backend's organization_groups reply.
 */
package com.allafen.groups

import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.allafen.R
import com.allafen.activity.EpisodeDetailsPlayerActivity
import com.allafen.activity.GroupDetailsActivity
import com.allafen.activity.MainActivity
import com.allafen.player.ScreenTest
import com.allafen.util.findInMyFeed
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class GroupsTest : ScreenTest() {

    /** Opens the Groups tab, taps the group [name] and opens the screen that the tap starts. */
    private fun openGroup(name: String): GroupDetailsActivity {
        val main = open(Robolectric.buildActivity(MainActivity::class.java))
        // action_item4 is the bottom-navigation item that shows the groups list.
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.action_item4
        val groups = main.findViewById<RecyclerView>(R.id.groups_recyclerView)
        // Waits until both groups are listed in this order, so the index lookup below sees the
        // loaded list.
        idleUntil { rows(groups, R.id.group_name) == listOf("Morning News", "Tech Talk") }
        row(groups, rows(groups, R.id.group_name).indexOf(name)).performClick()
        // The click only records the intent; building it here is what opens the details screen.
        val group = open(Robolectric.buildActivity(GroupDetailsActivity::class.java, nextStarted(main)))
        idleUntil { group.findViewById<RecyclerView>(R.id.recyclerEpisodes).adapter!!.itemCount > 0 }
        return group
    }

    /** Whether the stand-in has Ana subscribed to group [id]. */
    private fun subscribed(id: Long): Boolean {
        val groups = JSONObject(backendGet("organization_groups")).getJSONArray("data")
        // first throws NoSuchElementException when no group has this id, and the flag is compared
        // as the string "true".
        return (0 until groups.length()).map { groups.getJSONObject(it) }.first { it.getLong("id") == id }.getString("is_subscribe") == "true"
    }

    @Test
    fun theGroupsTabOpensAGroupWithItsEpisodes() {
        val group = openGroup("Tech Talk")
        assertEquals("Tech Talk", group.findViewById<TextView>(R.id.txtGroupName).text.toString())
        assertEquals(listOf("Gadgets of the Month"), rows(group.findViewById(R.id.recyclerEpisodes), R.id.txtTitle))
    }

    @Test
    fun theGroupShowsItsPicture() {
        val group = openGroup("Tech Talk")
        idleUntil { group.findViewById<ImageView>(R.id.imgGroup).drawable != null }
    }

    /** Once the group's episodes are in, its loading indicator goes. */
    @Test
    fun theGroupsProgressGoesOnceItsEpisodesAreIn() {
        val group = openGroup("Tech Talk")
        // Waits for loadingState to read false before the bar's visibility is checked.
        idleUntil { group.viewModel.loadingState.value == false }
        assertEquals(View.GONE, group.findViewById<View>(R.id.progressBar).visibility)
    }

    /** The details show the episode's length (45 s), the group's stored copy read back. */
    @Test
    fun anEpisodeRowOpensItsDetails() {
        val group = openGroup("Tech Talk")
        row(group.findViewById(R.id.recyclerEpisodes), 0).performClick()
        val intent = nextStarted(group)
        assertEquals(EpisodeDetailsPlayerActivity::class.java.name, intent.component!!.className)
        // The default of -1 makes a missing extra fail rather than match.
        assertEquals(23L, intent.getLongExtra("EXTRA_EPISODE_ID", -1))
        val details = open(Robolectric.buildActivity(EpisodeDetailsPlayerActivity::class.java, intent))
        // Before any playback, the remaining time equals the full length, so a 45-second episode
        // shows -0:45.
        assertEquals("-0:45", details.findViewById<TextView>(R.id.txtRemaining).text.toString())
    }

    /** On a new phone's first run, Play on a group episode's details finds it in the feed the home has just loaded. */
    @Test
    fun aGroupEpisodePlaysFromItsDetailsOnTheFirstRun() {
        val group = openGroup("Morning News")
        row(group.findViewById(R.id.recyclerEpisodes), 0).performClick()
        val details = open(Robolectric.buildActivity(EpisodeDetailsPlayerActivity::class.java, nextStarted(group)))
        // Play is tapped only after a media controller is attached to the activity.
        idleUntil { MediaControllerCompat.getMediaController(details) != null }
        details.findViewById<View>(R.id.btnPlay).performClick()
        idleUntil { details.findViewById<View>(R.id.btnPause).visibility == View.VISIBLE }
    }

    /** After a group's episode, Monday Headlines played from its details and stopped plays again on Play. */
    @Test
    fun anEpisodePlayedAfterAGroupsEpisodePlaysAgainAfterAStop() {
        syncFeed()
        val group = openGroup("Tech Talk")
        // The row's own Play button is tapped, not the row, and the intent it starts is opened as
        // a player.
        row(group.findViewById(R.id.recyclerEpisodes), 0).findViewById<View>(R.id.btnPlay).performClick()
        val player = open(Robolectric.buildActivity(EpisodeDetailsPlayerActivity::class.java, nextStarted(group)))
        idleUntil { player.findViewById<View>(R.id.btnPause).visibility == View.VISIBLE }
        // Episode 22 is taken from the feed synced at the start of the test.
        val intent = EpisodeDetailsPlayerActivity.createIntent(app, findInMyFeed(22)!!)
        val details = open(Robolectric.buildActivity(EpisodeDetailsPlayerActivity::class.java, intent))
        idleUntil { MediaControllerCompat.getMediaController(details) != null }
        val session = MediaControllerCompat.getMediaController(details)
        val play = details.findViewById<View>(R.id.btnPlay)
        // Read each time it is called, so it follows the session's current state.
        val playing = { session.playbackState?.state == PlaybackStateCompat.STATE_PLAYING }
        play.performClick()
        idleUntil { playing() && details.findViewById<View>(R.id.btnPause).visibility == View.VISIBLE }
        // Stops through the session's transport controls rather than the screen, then waits for
        // Play to come back.
        session.transportControls.stop()
        idleUntil { play.visibility == View.VISIBLE }
        play.performClick()
        idleUntil { playing() }
        // The second Play must resume episode 22's title, not the group episode played first.
        assertEquals("Monday Headlines", session.metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
    }

    @Test
    fun followThenUnfollowChangesTheSubscription() {
        val group = openGroup("Tech Talk")
        val follow = group.findViewById<View>(R.id.btnFollow)
        val unfollow = group.findViewById<View>(R.id.btnUnfollow)
        follow.performClick()
        idleUntil { unfollow.visibility == View.VISIBLE }
        // 12 is the group id this test checks after following Tech Talk.
        assertEquals(true, subscribed(12))
        unfollow.performClick()
        idleUntil { follow.visibility == View.VISIBLE }
        assertEquals(false, subscribed(12))
    }
}
