package com.allafen.player

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.allafen.AppTest
import com.allafen.StoryboardApplication
import com.allafen.activity.abstracts.AbstractMediaAwareActivity
import com.allafen.util.loadAuthHeader
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Before
import org.robolectric.android.controller.ActivityController

/**
 * Base of the tests of the screens that are told of the player (AbstractMediaAwareActivity): Ana signed in
 * against the stand-in, and the screens opened closed after each test so that they let go of the player's session.
 */
abstract class ScreenTest : AppTest() {

    private val screens = mutableListOf<ActivityController<out Activity>>()

    val app: StoryboardApplication get() = ApplicationProvider.getApplicationContext()

    @Before
    fun signedIn() {
        signIn("ana@example.com")
    }

    /** The screens close, and the player state they share goes. */
    @After
    fun closeScreens() {
        screens.reversed().forEach { it.pause().stop().destroy() }
        AbstractMediaAwareActivity.sharedMetadata = null
        AbstractMediaAwareActivity.sharedPlaybackState = null
    }

    fun <T : Activity> open(controller: ActivityController<T>): T = controller.also { screens += it }.setup().get()

    /** The texts that [list]'s rows show in [textId]. */
    @Suppress("UNCHECKED_CAST")
    fun rows(list: RecyclerView, textId: Int): List<String> {
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (0 until adapter.itemCount).map {
            val holder = adapter.createViewHolder(list, adapter.getItemViewType(it))
            adapter.bindViewHolder(holder, it)
            holder.itemView.findViewById<TextView>(textId).text.toString()
        }
    }

    /** The row of [list] at [index], laid out with all the others on a tall enough screen. */
    fun row(list: RecyclerView, index: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        return list.findViewHolderForAdapterPosition(index)!!.itemView
    }

    /** A GET of the stand-in's [path] as Ana. */
    fun backendGet(path: String): String {
        val request = Request.Builder().url(backend.url() + "/api/" + path)
        loadAuthHeader()!!.headers.forEach { (k, v) -> request.header(k, v) }
        return OkHttpClient().newCall(request.build()).execute().use { it.body!!.string() }
    }
}
