/*
 * Walks the Create flows end to end with Ana signed in. It records and trims a take, names it,
 * sends it to chosen recipients, attaches a camera or gallery picture to an audio message,
 * proposes an idea, and uses the archive that keeps messages the server refused. Tests drive the
 * real screens one after another, starting each from the intent the previous one started, and hand
 * activity results across by hand where one screen waits on another. What reached the server is
 * checked through feed and get, which call the backend with the header from signInAna, and the
 * archive is read through AudioArchiveModel. unsentMessage makes a refused message by swapping in
 * an expired token for the upload and putting the real header back afterwards.
 */
package com.allafen.create

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import com.allafen.AppTest
import com.allafen.R
import com.allafen.activity.ActivitySendAdminActivity
import com.allafen.activity.AudioTrimmerActivity
import com.allafen.activity.ChooseRecipientActivity
import com.allafen.activity.CreateTabActivity
import com.allafen.activity.CreateTabsActivity
import com.allafen.activity.MainActivity
import com.allafen.activity.RecentRecipientActivity
import com.allafen.activity.UserListActivity
import com.allafen.database.AudioArchiveModel
import com.allafen.fragment.AudioFragment
import com.allafen.fragment.CreateFragment
import com.allafen.model.remote.AuthHeader
import com.allafen.util.setAuthHeader
import com.allafen.viewmodel.record.RecordAudioCropViewModel
import java.io.File
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.phone.PhoneMicrophone
import stubs.phone.PhonePictures
import unnamed.Record

/** The Create tabs: an audio message or a recording, trimmed, sent to recipients, and the archive of what was sent. */
class CreateTest : AppTest() {

    /**
     * One client shared by the test's direct calls to the backend.
     */
    private val http = OkHttpClient()
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Ana's session, kept to sign direct calls and to restore after a test swaps in an expired
     * token. recentRecipientsComeFromTheStandIn replaces it with Ben's.
     */
    private lateinit var header: AuthHeader

    @Before
    fun signInAna() {
        // The chosen picture is kept in a static of the app, so a test's choice would reach the next.
        AudioFragment.imageUri1 = null
        PhoneMicrophone.install()
        PhonePictures.install(app)
        header = signIn("ana@example.com")
    }


    /**
     * Returns the body unread, so callers can take it as a string for JSON or as bytes for an
     * audio file.
     */
    private fun get(url: String) = http.newCall(Request.Builder().url(url)
        .apply { header.headers.forEach { (k, v) -> header(k, v) } }.build()).execute().body!!

    /** Ana's feed as the stand-in holds it: what she sent is in it. */
    private fun feed(): List<JSONObject> {
        // The podcasts listing's data array, turned into a list of objects so tests can search it
        // by name.
        val data = JSONObject(get("${backend.url()}/api/podcasts").string()).getJSONArray("data")
        return (0 until data.length()).map { data.getJSONObject(it) }
    }

    /**
     * Builds a screen and runs its setup lifecycle. Robolectric only records the activities a
     * screen starts and does not open them, so each next screen is started here from its intent.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent): T = Robolectric.buildActivity(type, intent).setup().get()

    /**
     * performClick returns true only when a listener handled the click, so a missing handler fails
     * here rather than later.
     */
    private fun tap(screen: Activity, id: Int) = assertTrue(screen.findViewById<View>(id).performClick())

    /** Allow on the phone's permission prompt that the app has just asked for. */
    private fun allow() {
        // The prompt appears after a looper pass. Idling again after allowing lets the app carry
        // on with the permission granted.
        shadowOf(Looper.getMainLooper()).idle()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Done is a toolbar menu item; the assertion fails if no item with that id handles the action.
     */
    private fun tapDone(screen: Activity) =
        assertTrue(screen.findViewById<Toolbar>(R.id.appBar).menu.performIdentifierAction(R.id.menu_item_done, 0))

    /** The list's rows as laid out on a screen. */
    private fun rows(list: RecyclerView): List<View> {
        // Measured and laid out on a 1080 by 4000 area so that the list creates its row views.
        // Only rows that fit are returned.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    private fun drag(marker: View, from: Float, to: Float) {
        val time = SystemClock.uptimeMillis()
        // Sends a down at from, a single move to to, and an up at to, all with the same time and
        // at y 10, so the marker sees one drag.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to from, MotionEvent.ACTION_MOVE to to, MotionEvent.ACTION_UP to to)) {
            marker.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, 10f, 0))
        }
    }

    /** Records a second or so on the trimmer, keeps its middle half and returns the screen that it opens next. */
    private fun recordAndTrim(trimmer: AudioTrimmerActivity): Intent {
        tap(trimmer, R.id.pauseButton)
        // Waits until the recording file holds at least 88200 bytes before stopping. The first
        // done then moves on to the crop view.
        idleUntil { Record.instance.outputFile().length() >= 44100 * 2 }
        tap(trimmer, R.id.stopButton)
        tapDone(trimmer)

        // The crop markers exist only once the crop view is up.
        idleUntil { trimmer.findViewById<View>(R.id.startMarker) != null }
        val crop = ViewModelProvider(trimmer).get(RecordAudioCropViewModel::class.java)
        // The crop view model reports the full length once the take is loaded, and that length is
        // the baseline for the trim.
        idleUntil { (crop.durationLive.value ?: 0L) > 0 }
        val whole = crop.durationLive.value!!
        val width = trimmer.findViewById<View>(R.id.interactiveEditor).width.toFloat()
        // Dragging the start marker to a quarter of the editor width and the end marker to three
        // quarters keeps the middle half. With a width of 1000 the markers end at 250 and 750, so
        // a length of 4000 becomes 2000, within 1.
        drag(trimmer.findViewById(R.id.startMarker), 0f, width / 4)
        drag(trimmer.findViewById(R.id.endMarker), width, width * 3 / 4)
        assertEquals(whole / 2.0, crop.durationLive.value!!.toDouble(), 1.0)
        // The second done saves the trimmed file and starts the send screen, whose intent is
        // returned.
        tapDone(trimmer)
        return nextStarted(trimmer)
    }

    /** Fills in the title dialog of a send screen and saves it. */
    private fun saveTitle(title: String) {
        // The title dialog is the latest dialog. The description is always the same, and the save
        // click must have a handler.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_title).setText(title)
        dialog.findViewById<EditText>(R.id.et_desc).setText("For the next episode")
        assertTrue(dialog.findViewById<View>(R.id.tv_save_enter_title_desc).performClick())
    }

    /** A trimmed take, where the trimmer leaves it. */
    private fun take(): File = File(Environment.getExternalStorageDirectory(), "media/audio/music/Recording-Message-1.mp3")
        .apply { parentFile!!.mkdirs(); writeBytes(ByteArray(4000) { it.toByte() }) }

    /**
     * Opens the recipient chooser on the given file through the mFilename extra, as the send
     * screen's intent does.
     */
    private fun chooser(take: File) = start(ChooseRecipientActivity::class.java,
        Intent(app, ChooseRecipientActivity::class.java).putExtra("mFilename", take.path))

    /** A message to Ben whose upload the server refused [tries] times (the session had expired), so the archive keeps it unsent. */
    private fun unsentMessage(title: String, tries: Int = 1): File {
        val take = take()
        val choose = chooser(take)
        // Searching for "ben" opens a popup of matching users; the test waits until its list
        // exists.
        choose.findViewById<TextView>(R.id.tv_user_search).apply { text = "ben" }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.recycler_state) != null }
        val popup = ShadowDialog.getLatestDialog()
        // Exactly one match is expected. It is selected, and the popup is closed with done.
        rows(popup.findViewById(R.id.recycler_state)).single().findViewById<View>(R.id.ll_state).performClick()
        popup.findViewById<View>(R.id.tv_done).performClick()

        // The upload goes out with an expired access token, so the server refuses it and the app
        // keeps the take in its archive.
        setAuthHeader(AuthHeader(header.clientData, header.uid, "expired"))
        repeat(tries) {
            // Clearing toasts before each try makes the wait below see this try's toast rather
            // than the previous one's.
            ShadowToast.reset()
            tap(choose, R.id.btn_next)
            saveTitle(title)
            idleUntil { ShadowToast.getTextOfLatestToast()?.startsWith("Something went wrong but we have saved your audio file") == true }
        }
        // Restores the valid session so that later calls in the test succeed.
        setAuthHeader(header)
        return take
    }

    private fun openArchive(): RecyclerView {
        // With isFromRecordingTab set, the tabs show the list that the test reads as the archive.
        // The test waits for it because it is not there right after setup.
        val tabs = start(CreateTabActivity::class.java, Intent(app, CreateTabActivity::class.java).putExtra("isFromRecordingTab", true))
        idleUntil { tabs.findViewById<RecyclerView>(R.id.groups_recyclerView) != null }
        return tabs.findViewById(R.id.groups_recyclerView)
    }

    /**
     * Reads the archive entries straight from the app's store, each with a title and a status.
     */
    private fun archived() = AudioArchiveModel(app).getJsonForList(app)

    @Test
    fun recordTrimAndSendToTwoRecipients() {
        val tabs = Robolectric.buildActivity(CreateTabActivity::class.java).setup().get()
        // The record-and-send button is not there right after setup, so the test waits for it
        // before tapping.
        idleUntil { tabs.findViewById<View>(R.id.tv_record_and_send) != null }
        tap(tabs, R.id.tv_record_and_send)
        allow()
        // The trimmer is built from the intent that the tabs started after the permission was
        // allowed.
        val trimmer = start(AudioTrimmerActivity::class.java, nextStarted(tabs))

        val sendIntent = recordAndTrim(trimmer)
        // The trimmed file's bytes, kept to compare with what the server stores.
        val trimmed = File(sendIntent.getStringExtra("mFilename")!!).readBytes()
        val sendScreen = start(ActivitySendAdminActivity::class.java, sendIntent)
        // Choosing to send to users and then next leads to the recipient chooser.
        tap(sendScreen, R.id.tv_send_to_user)
        tap(sendScreen, R.id.btn_send_user)
        val choose = start(ChooseRecipientActivity::class.java, nextStarted(sendScreen))

        tap(choose, R.id.btnChooseRecipent)
        val userListIntent = nextStarted(choose)
        val userList = start(UserListActivity::class.java, userListIntent)
        val users = userList.findViewById<RecyclerView>(R.id.recyclerUserList)
        idleUntil { users.adapter != null }
        // The user list shows the other three accounts in this order, and the first two, Ben and
        // Cara, are selected.
        assertEquals(listOf("ben@example.com", "cara@example.com", "sam@example.com"), rows(users).map { text(it, R.id.tv_state_name) })
        rows(users).take(2).forEach { it.findViewById<View>(R.id.ll_state).performClick() }
        tap(userList, R.id.btnDone)
        // The list screen and the chooser are separately built activities, so the list's result is
        // delivered to the chooser by hand.
        shadowOf(choose).receiveResult(userListIntent, Activity.RESULT_OK, shadowOf(userList).resultIntent)

        tap(choose, R.id.btn_next)
        saveTitle("Question for the show")
        assertEquals(MainActivity::class.java.name, nextStarted(choose).component!!.className)

        val sent = feed().single { it.getString("name") == "Question for the show" }
        // Ben and Cara are stored as tagged users 2 and 3, and the stored audio is exactly the
        // trimmed file.
        assertEquals("[2,3]", sent.getJSONArray("tag_users").toString())
        assertArrayEquals(trimmed, get(sent.getJSONObject("audio").getString("url")).bytes())

        // The sent message is archived too and shows as sent.
        val archive = rows(openArchive())
        assertEquals(listOf("Question for the show"), archive.map { text(it, R.id.tv_title) })
        assertEquals(View.VISIBLE, archive[0].findViewById<View>(R.id.llSent).visibility)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun anAudioMessageTakesACompressedPhotoFromTheCamera() {
        val tabs = start(CreateTabActivity::class.java, Intent(app, CreateTabActivity::class.java))
        tap(tabs, R.id.rel_audio)
        idleUntil { tabs.findViewById<View>(R.id.tv_send_message) != null }
        // The message button asks for a permission first. Allowing it brings up the picture
        // dialog.
        tap(tabs, R.id.tv_send_message)
        allow()
        val dialog = ShadowDialog.getLatestDialog()
        // imgUpdate opens a choice list, and item 0 is the camera.
        dialog.findViewById<View>(R.id.imgUpdate).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)

        // The phone's camera writes its picture where it was asked to.
        val capture = shadowOf(tabs).nextStartedActivityForResult
        // The camera is started for a result under REQUEST_IMAGE_CPATURE.
        assertEquals(CreateTabActivity.REQUEST_IMAGE_CPATURE, capture.requestCode)
        assertNotNull(PhonePictures.answer(tabs, capture.intent))

        // Shown is the compressor's copy, sampled down to half the camera's size.
        fun size(path: String) = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            .also { BitmapFactory.decodeFile(path, it) }.let { it.outWidth to it.outHeight }
        // Native graphics mode lets BitmapFactory read real image sizes, and inJustDecodeBounds
        // reads only the width and height.
        val (width, height) = size(CreateTabActivity.mCameraImgPath)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.btnProceed).visibility)
        // The shown copy is half the camera picture on each side, rounded down: 1000 by 750 gives
        // 500 by 375, and a width of 1001 would give 500.
        assertEquals(width / 2 to height / 2, size(AudioFragment.imageUri1.path!!))

        // Proceeding asks for another permission before the trimmer opens in audio-message mode.
        dialog.findViewById<View>(R.id.btnProceed).performClick()
        allow()
        val next = nextStarted(tabs)
        assertEquals(AudioTrimmerActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("isFromAudioMessage", false))
    }

    /** The hub (CreateTabsActivity) hosts the message page too: a gallery picture, then a camera one, reach it there. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theHubsMessagePageTakesAGalleryAndACameraPicture() {
        val hub = start(CreateTabsActivity::class.java, CreateTabsActivity.createIntent(app))
        // The hub's message button is not there right after setup, so the test waits for it.
        idleUntil { hub.findViewById<View>(R.id.tv_send_message) != null }
        tap(hub, R.id.tv_send_message)
        allow()
        val dialog = ShadowDialog.getLatestDialog()
        // Opens the picture choice, picks the item (0 camera, 1 gallery), answers the started
        // request and returns the path kept as the chosen picture.
        fun choose(item: Int): String {
            dialog.findViewById<View>(R.id.imgUpdate).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, item, 0)
            assertNotNull(PhonePictures.answer(hub, shadowOf(hub).nextStartedActivityForResult.intent))
            assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.btnProceed).visibility)
            return AudioFragment.imageUri1.path!!
        }
        // A gallery pick keeps the gallery picture's own path.
        assertEquals(PhonePictures.galleryPicture().path, choose(1))
        dialog.findViewById<View>(R.id.imgUpdate).performClick()
        // The gallery picture is removed through the picture dialog before the camera is tried.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnRemove).performClick()
        val taken = choose(0)
        // On the hub, a camera pick is kept under mPhotoFile's path.
        assertEquals(CreateTabActivity.mPhotoFile.path, taken)
    }

    @Test
    fun aMessageThatFailedIsResentFromTheArchive() {
        // The take's bytes are read before the resend, because a successful send deletes the file.
        val take = unsentMessage("Try again")
        val bytes = take.readBytes()
        assertTrue(feed().none { it.getString("name") == "Try again" })

        val archive = openArchive()
        // Tapping a row opens its dialog, which offers resend and remove.
        rows(archive).single().findViewById<View>(R.id.llMaster).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnResend).performClick()
        // Status "1" marks the entry as sent once the resend has gone through.
        idleUntil { archived().single().status == "1" }

        val sent = feed().single { it.getString("name") == "Try again" }
        // The resend keeps the recipient chosen before, Ben (2), and the same audio.
        assertEquals("[2]", sent.getJSONArray("tag_users").toString())
        assertArrayEquals(bytes, get(sent.getJSONObject("audio").getString("url")).bytes())
        assertFalse(take.exists())
    }

    @Test
    fun aResentMessageOpensFromTheArchiveAgain() {
        unsentMessage("Try again")
        val archive = openArchive()
        rows(archive).single().findViewById<View>(R.id.llMaster).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnResend).performClick()
        idleUntil { archived().single().status == "1" }

        rows(archive).single().findViewById<View>(R.id.llMaster).performClick()
        // The dialog of an entry that has been sent hides resend.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnResend).visibility)
    }

    @Test
    fun aMessageRetriedAfterARefusalIsArchivedOnce() {
        unsentMessage("Try twice", tries = 2)
        // Two refused tries of the same message leave one archive entry, not two.
        assertEquals(listOf("Try twice"), archived().map { it.title })
    }

    @Test
    fun aRecordingTheServerRefusesStaysOnItsSendScreen() {
        val sendScreen = start(ActivitySendAdminActivity::class.java,
            Intent(app, ActivitySendAdminActivity::class.java).putExtra("mFilename", take().path))
        // With an expired token the send to admin fails. The screen shows the saved-file toast and
        // stays open.
        setAuthHeader(AuthHeader(header.clientData, header.uid, "expired"))
        tap(sendScreen, R.id.btn_send_admin)
        saveTitle("Refused")
        idleUntil { ShadowToast.getTextOfLatestToast()?.startsWith("Something went wrong but we have saved your audio file") == true }
        assertFalse(sendScreen.isFinishing)
    }

    @Test
    fun deletingFromTheArchiveRemovesTheRowAndTheFile() {
        val take = unsentMessage("Never mind")
        val archive = openArchive()
        rows(archive).single().findViewById<View>(R.id.llMaster).performClick()
        // Removing deletes the archive entry and the take file, and the list empties.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnRemove).performClick()

        assertTrue(archived().isEmpty())
        assertFalse(take.exists())
        assertEquals(0, rows(archive).size)
    }

    @Test
    fun anEmptyTitleIsRefused() {
        val sendScreen = start(ActivitySendAdminActivity::class.java,
            Intent(app, ActivitySendAdminActivity::class.java).putExtra("mFilename", take().path))
        tap(sendScreen, R.id.btn_send_admin)
        // An empty title is caught in the dialog: its field shows the error, the dialog stays
        // open, and no record from user 1 reaches the feed.
        saveTitle("")
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Enter a title.", dialog.findViewById<EditText>(R.id.et_title).error)
        assertTrue(dialog.isShowing)
        assertTrue(feed().none { it.getString("kind") == "record" && it.getInt("user_id") == 1 })
    }

    @Test
    fun recentRecipientsComeFromTheStandIn() {
        // Signs in as Ben instead, replacing Ana's session for this test. His recent recipients
        // are expected to be Ana alone.
        header = signIn("ben@example.com")
        val choose = chooser(take())
        tap(choose, R.id.btn_recipient)
        val recentIntent = nextStarted(choose)
        val recent = start(RecentRecipientActivity::class.java, recentIntent)
        val list = recent.findViewById<RecyclerView>(R.id.recyclerUserList)
        idleUntil { list.adapter != null }
        val row = rows(list).single()
        assertEquals("ana@example.com", text(row, R.id.tv_state_name))
        row.findViewById<View>(R.id.ll_state).performClick()
        tap(recent, R.id.btnDone)

        // As with the user list, the recent list's result is delivered to the chooser by hand, and
        // the chooser then lists Ana.
        shadowOf(choose).receiveResult(recentIntent, Activity.RESULT_OK, shadowOf(recent).resultIntent)
        assertEquals(listOf("ana@example.com"), rows(choose.findViewById(R.id.recyclerUserList)).map { text(it, R.id.tv_state_name) })
    }

    /** An idea from the Propose tab (reached by a swipe and by its button) and from the create page, which nothing hosts; an empty one is refused. */
    @Test
    fun anIdeaIsProposedWhereverItsPagesAreHosted() {
        val tabs = start(CreateTabActivity::class.java, Intent(app, CreateTabActivity::class.java))
        // Page index 3, the fourth page, is the Propose tab.
        tabs.findViewById<ViewPager2>(R.id.dashboardPager).currentItem = 3
        assertEquals("Propose a Podcast", tabs.findViewById<TextView>(R.id.tv_title).text.toString())
        // After the swipe, the tab buttons are tapped too, ending on Propose.
        tap(tabs, R.id.rel_record)
        tap(tabs, R.id.rel_propose)
        val createPage = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // CreateFragment is placed in a bare activity's content view, since no screen hosts it.
        // commitNow adds it before the loop looks for its views.
        createPage.supportFragmentManager.beginTransaction().replace(android.R.id.content, CreateFragment.newInstance()).commitNow()
        // The same checks run on the tabs' quick-idea opener and on the fragment's share-idea
        // opener.
        for ((host, opener) in listOf(tabs to R.id.tv_write_quick, createPage to R.id.tv_share_idea)) {
            idleUntil { host.findViewById<View>(opener) != null }
            tap(host, opener)
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = ShadowDialog.getLatestDialog()
            // Saving with no text sets the field's error and sends nothing. Saving with text
            // brings the thank-you toast.
            dialog.findViewById<View>(R.id.tv_save_share_idea).performClick()
            assertEquals("Enter your idea.", dialog.findViewById<EditText>(R.id.et_share_idea).error)
            dialog.findViewById<EditText>(R.id.et_share_idea).setText("A show about the river")
            dialog.findViewById<View>(R.id.tv_save_share_idea).performClick()
            idleUntil { ShadowToast.getTextOfLatestToast() == "Thanks! Your idea was shared with Riverside Radio." }
            // Toasts are cleared so that the second host's wait needs a toast of its own.
            ShadowToast.reset()
        }
    }
}
