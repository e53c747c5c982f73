/*
 * Hosts the feed fragment in a bare FragmentActivity against the test backend, signed in as one
 * user. It reads the list's titles by binding every adapter position into a fresh view holder. The
 * test checks the first load, then follows one more group directly on the backend. It then fires
 * the swipe layout's refresh listener and waits for the list to grow to four titles and for the
 * spinner to stop.
 */
package com.allafen.newfeed

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.allafen.AppTest
import com.allafen.R
import com.allafen.fragment.home.FeedFragment
import com.allafen.util.loadAuthHeader
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric

/** The newer feed page, hosted in a plain FragmentActivity (nothing in the app hosts it). */
class NewFeedTest : AppTest() {

    @Before
    fun signedIn() {
        signIn("ana@example.com")
    }

    @Suppress("UNCHECKED_CAST")
    private fun titles(list: RecyclerView): List<String> {
        // The unchecked cast lets any adapter be driven through createViewHolder and
        // bindViewHolder whatever its holder type.
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Binding every position covers rows the list has not laid out, and sorting the titles
        // makes the comparison independent of feed order.
        return (0 until adapter.itemCount).map {
            val holder = adapter.createViewHolder(list, adapter.getItemViewType(it))
            adapter.bindViewHolder(holder, it)
            holder.itemView.findViewById<TextView>(R.id.txtTitle).text.toString()
        }.sorted()
    }

    /** Ana follows group [id] on the backend, as another of her devices would. */
    private fun follow(id: Long) {
        val request = Request.Builder().url(backend.url() + "/api/group_subscriptions")
            .post(FormBody.Builder().add("organization_group_id", id.toString()).build())
        // Needs the session stored by signIn; the request then acts as that user.
        loadAuthHeader()!!.headers.forEach { (k, v) -> request.header(k, v) }
        // check fails the test if the backend refuses the follow.
        OkHttpClient().newCall(request.build()).execute().use { check(it.isSuccessful) }
    }

    @Test
    fun theFeedListsTheEpisodesAndAPullRefreshesIt() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, FeedFragment()).commitNow()
        val list = host.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { titles(list).isNotEmpty() }
        assertEquals(listOf("Monday Headlines", "Note for Ana", "Welcome to Riverside"), titles(list))

        follow(12)
        val pull = host.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        // The pull as the swipe layout hands it to its listener.
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(pull) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Waiting for the spinner to stop as well keeps the assertion from running while the
        // refresh is still going.
        idleUntil { titles(list).size == 4 && !pull.isRefreshing }
        assertEquals(listOf("Gadgets of the Month", "Monday Headlines", "Note for Ana", "Welcome to Riverside"), titles(list))
    }
}
