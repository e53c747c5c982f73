/*
 * Screen tests for the main activity's home, groups tab and session handling. openHome signs in,
 * builds MainActivity and waits for the feed to list something. rows then reads a list by binding
 * every adapter position into a fresh view holder, so it sees items whether or not they are laid
 * out. Activity changes are checked through the intents from nextStarted rather than by launching
 * them. One test changes the account's group membership directly on the backend to see how the
 * filtered feed reacts.
 */
package com.allafen.home

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.allafen.AppTest
import com.allafen.R
import com.allafen.activity.CreateTabActivity
import com.allafen.activity.MainActivity
import com.allafen.activity.MyMusicPlayerActivity
import com.allafen.authentication_activity.NewEmailActivity
import com.allafen.fragment.FeedsFragment
import com.allafen.modal.FeedsModal
import com.allafen.model.remote.AuthHeader
import com.allafen.model.remote.UserDataResponse
import com.allafen.util.getUser
import com.allafen.util.loadAuthHeader
import com.allafen.util.setAuthHeader
import com.allafen.util.setUser
import com.google.android.material.bottomnavigation.BottomNavigationView
import androidx.test.core.app.ApplicationProvider
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class HomeTest : AppTest() {

    private fun openHome(): MainActivity {
        signIn("ana@example.com")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { titles(main).isNotEmpty() }
        return main
    }

    /** The texts that the rows of [listId] show in [textId]. */
    @Suppress("UNCHECKED_CAST")
    private fun rows(main: MainActivity, listId: Int, textId: Int): List<String> {
        val list = main.findViewById<RecyclerView>(listId)
        // The unchecked cast lets createViewHolder and bindViewHolder take the adapter's own
        // holder type.
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (0 until adapter.itemCount).map {
            val holder = adapter.createViewHolder(list, adapter.getItemViewType(it))
            // Binding is what puts the item's text into the new holder's views.
            adapter.bindViewHolder(holder, it)
            holder.itemView.findViewById<TextView>(textId).text.toString()
        }
    }

    /** The episode names the feed shows. */
    private fun titles(main: MainActivity) = rows(main, R.id.recyclerview_feeds, R.id.tv_title)

    @Test
    fun afterSignInTheHomeShowsTheOrganisationAndTheFeed() {
        val main = openHome()
        assertEquals("Riverside Radio", main.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(listOf("Note for Ana", "Monday Headlines", "Welcome to Riverside"), titles(main))
    }

    @Test
    fun searchBoxFiltersTheFeed() {
        val main = openHome()
        // Checked right after, with no wait; false sets the query without submitting it.
        main.findViewById<SearchView>(R.id.search_view_home).setQuery("headlines", false)
        assertEquals(listOf("Monday Headlines"), titles(main))
    }

    @Test
    fun groupFilterKeepsOneGroupsEpisodes() {
        val main = openHome()
        main.findViewById<View>(R.id.img_filter_inactive).performClick()
        // The filter opens a popup window, and Robolectric's shadow application returns the latest
        // one.
        val groups = shadowOf(main.application).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.rv_group)
        idleUntil { groups.childCount > 0 }
        assertEquals("Morning News", groups.getChildAt(0).findViewById<TextView>(R.id.tv_group_name).text.toString())
        groups.getChildAt(0).performClick()
        // Picking the first group, Morning News, leaves only Monday Headlines.
        idleUntil { titles(main) == listOf("Monday Headlines") }
        // The active filter icon shows once a group is picked.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.img_filter_active).visibility)
    }

    @Test
    fun aGroupFilterThatKeepsNothingAfterARefreshShowsTheEmptyNotice() {
        val main = openHome()
        main.findViewById<View>(R.id.img_filter_inactive).performClick()
        val groups = shadowOf(main.application).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.rv_group)
        idleUntil { groups.childCount > 0 }
        groups.getChildAt(0).performClick()
        idleUntil { titles(main) == listOf("Monday Headlines") }
        // Ana leaves Morning News (from another phone), then pulls the feed down.
        val leave = Request.Builder().url(backend.url() + "/api/group_subscriptions/11").delete()
        // Copies every saved auth header onto the DELETE, so the backend treats it as the
        // signed-in account.
        loadAuthHeader()!!.headers.forEach { (k, v) -> leave.header(k, v) }
        // The reply is closed without being checked.
        OkHttpClient().newCall(leave.build()).execute().close()
        val feed = main.supportFragmentManager.fragments.first { it is FeedsFragment } as FeedsFragment
        // Calls the refresh handler directly instead of a pull gesture.
        feed.onRefresh()
        idleUntil { feed.requireView().findViewById<View>(R.id.btnNoData).visibility == View.VISIBLE }
        // The filter is still on, so nothing is listed once the account is out of the group.
        assertEquals(emptyList<String>(), titles(main))
    }

    @Test
    fun aLinkToAnEpisodeOpensItInThePlayer() {
        signIn("ana@example.com")
        // The intent carries episode id 22 as a string.
        val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.newIntent(ApplicationProvider.getApplicationContext(), "22")).setup().get()
        val player = nextStarted(main)
        assertEquals(MyMusicPlayerActivity::class.java.name, player.component!!.className)
        // The player gets the episode as a serializable FeedsModal extra named song.
        assertEquals("Monday Headlines", (player.getSerializableExtra("song") as FeedsModal).name)
    }

    @Test
    fun bottomNavigationOpensTheGroupsPageAndCreateOpensTheCreateScreen() {
        val main = openHome()
        val navigation = main.findViewById<BottomNavigationView>(R.id.navigation)
        navigation.selectedItemId = R.id.action_item4
        // The title changes as soon as the item is selected, while the list needs the wait below.
        assertEquals("Groups", main.findViewById<TextView>(R.id.tv_title).text.toString())
        idleUntil { rows(main, R.id.groups_recyclerView, R.id.group_name) == listOf("Morning News", "Tech Talk") }
        // Create starts a separate activity rather than switching tab.
        navigation.selectedItemId = R.id.action_create
        assertEquals(CreateTabActivity::class.java.name, nextStarted(main).component!!.className)
    }

    @Test
    fun aRejectedSessionLogsOutToTheEmailScreen() {
        // A header the backend does not accept, plus an empty user, so the app starts as if signed
        // in.
        setAuthHeader(AuthHeader(clientData = "old", uid = "ana@example.com", accessToken = "expired"))
        setUser(UserDataResponse())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(NewEmailActivity::class.java.name, nextStarted(main).component!!.className)
        // The stored user is cleared as part of the logout.
        assertNull(getUser())
    }
}
