/*
 * Base for the record-flow tests: each test first gets the microphone and pictures helpers
 * installed, and subclasses get backend queries and a scripted record-and-crop. get and getObjects
 * send the auth header that a sign-in saved, so a test signs in before calling them. recordAndCrop
 * drives record, stop, done, trim and done on the given activity, waiting before each tap for the
 * screen to reach that stage.
 */
package com.allafen.flows

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.allafen.AppTest
import com.allafen.R
import com.allafen.fragment.record.RecordAudioCropFragment
import com.allafen.fragment.record.RecordAudioFragment
import com.allafen.viewmodel.record.RecordAudioCropViewModel
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Before
import stubs.phone.PhoneMicrophone
import stubs.phone.PhonePictures
import unnamed.Record

/** The record flows' tests: a signed-in user, the phone's microphone and pictures, and the record and crop steps as a user goes through them. */
abstract class FlowTest : AppTest() {

    @Before
    fun phone() {
        PhoneMicrophone.install()
        PhonePictures.install(ApplicationProvider.getApplicationContext())
    }

    /** What the backend answers the signed-in user for GET /api/[path]. */
    fun get(path: String): String {
        // Each !! throws NullPointerException when no header is stored, or when one of its three
        // fields is missing, as before any sign-in.
        val header = com.allafen.util.loadAuthHeader()!!
        val request = Request.Builder().url(backend.url() + "/api/" + path)
            .header("access-token", header.accessToken!!).header("client", header.clientData!!).header("uid", header.uid!!).build()
        return OkHttpClient().newCall(request).execute().use { it.body!!.string() }
    }

    fun getObjects(path: String, key: String = "data"): List<JSONObject> {
        val body = get(path)
        // Takes either reply shape: a bare JSON array, or an object holding the array under key,
        // so both [..] and {"data":[..]} give the same list.
        val array = if (body.trimStart().startsWith("[")) JSONArray(body) else JSONObject(body).getJSONArray(key)
        return (0 until array.length()).map { array.getJSONObject(it) }
    }

    /** The bytes of a file that the backend serves. */
    fun download(url: String): ByteArray = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body!!.bytes() }

    /**
     * check throws IllegalStateException when performClick returns false, meaning no click
     * listener ran, so a dead button fails the test at the tap.
     */
    fun tap(activity: AppCompatActivity, id: Int) = check(activity.findViewById<View>(id).performClick())

    private fun tapDone(activity: AppCompatActivity) =
        check(activity.findViewById<Toolbar>(R.id.appBar).menu.performIdentifierAction(R.id.menu_item_done, 0))

    /**
     * One down, one move and one up at y = 10, all stamped with the same time, so the marker jumps
     * from from to to in a single move.
     */
    private fun drag(marker: View, from: Float, to: Float) {
        val time = SystemClock.uptimeMillis()
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to from, MotionEvent.ACTION_MOVE to to, MotionEvent.ACTION_UP to to)) {
            marker.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, 10f, 0))
        }
    }

    /** Records a second or so on the flow's record step, crops it to its middle half and saves it. */
    fun recordAndCrop(activity: AppCompatActivity) {
        idleUntil { activity.supportFragmentManager.fragments.any { it is RecordAudioFragment } }
        tap(activity, R.id.pauseButton)
        idleUntil { Record.instance.outputFile().length() >= 44100 * 2 }
        tap(activity, R.id.stopButton)
        tapDone(activity)
        // Waits for the crop fragment to be resumed, not merely added, before its view model and
        // views are read.
        idleUntil { activity.supportFragmentManager.fragments.any { it is RecordAudioCropFragment && it.isResumed } }
        val crop = ViewModelProvider(activity).get(RecordAudioCropViewModel::class.java)
        idleUntil { (crop.durationLive.value ?: 0L) > 0 }
        // With a width of 400, the start marker moves from 0 to 100 and the end marker from 400 to
        // 300, leaving the middle half.
        val width = activity.findViewById<View>(R.id.interactiveEditor).width.toFloat()
        drag(activity.findViewById(R.id.startMarker), 0f, width / 4)
        drag(activity.findViewById(R.id.endMarker), width, width * 3 / 4)
        tapDone(activity)
    }
}
