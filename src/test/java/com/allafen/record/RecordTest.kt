/*
 * Hosts the record and crop fragments in a bare AppCompatActivity, with the flow view model in
 * comment mode, and feeds sound through Microphone. Tests tap the screens' buttons and toolbar,
 * and wait through speak until the recorder's output file has grown by exactly the bytes fed. They
 * then check the finished WAV with readWav, the crop model's live values, the MP3 the crop writes,
 * or the PCM that preview hands to AudioTrack. The take is Record.instance's output file
 * throughout, shared by the recorder, the flow model and the crop screen.
 */
package com.allafen.record

import android.content.DialogInterface
import android.media.AudioFormat
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.allafen.AppTest
import com.allafen.R
import com.allafen.fragment.record.RecordAudioCropFragment
import com.allafen.fragment.record.RecordAudioFragment
import com.allafen.util.audio.AudioClipPlayer
import com.allafen.viewmodel.AppViewModelFactory
import com.allafen.viewmodel.record.RecordAudioCropViewModel
import com.allafen.viewmodel.record.RecordingFlowViewModel
import de.sciss.jump3r.Main
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowDialog
import unnamed.Record
import unnamed.RecordConfig
import unnamed.WavHeaderWriter

/** The record and crop screens of the record flows, hosted as the flow activities host them. */
class RecordTest : AppTest() {

    private lateinit var mic: Microphone
    private lateinit var activity: AppCompatActivity
    private lateinit var flow: RecordingFlowViewModel

    @Before
    fun host() {
        // The constructor installs this instance as ShadowAudioRecord's source, so it must run
        // before any screen starts recording.
        mic = Microphone()
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Scoped to the activity, so the fragments shown later share this same flow model.
        flow = ViewModelProvider(activity, AppViewModelFactory(activity.application)).get(RecordingFlowViewModel::class.java)
        flow.changeMode(RecordingFlowViewModel.Companion.Mode.COMMENT)
    }

    private fun show(fragment: Fragment) {
        activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
    }

    private fun tap(id: Int) = activity.findViewById<View>(id).performClick()

    private fun tapDone() = activity.findViewById<Toolbar>(R.id.appBar).menu.performIdentifierAction(R.id.menu_item_done, 0)

    /** Lets the microphone hear [samples] and waits until the recorder has written them. */
    private fun speak(samples: ShortArray) {
        // 16-bit mono, so each sample adds two bytes: 44100 samples grow the file by 88200.
        val expected = Record.instance.outputFile().length() + samples.size * 2
        mic.feed(samples)
        idleUntil { Record.instance.outputFile().length() == expected }
    }

    @Test
    fun recordingThenStoppingLeavesTheWavOfWhatWasHeard() {
        show(RecordAudioFragment.newInstance())
        // The pause button is the one that starts recording here, and later resumes it.
        tap(R.id.pauseButton)
        val heard = Microphone.tone(44100)
        speak(heard)
        tap(R.id.stopButton)
        assertTrue(tapDone())
        idleUntil { flow.saved.value == true }
        // Before done the file holds only raw PCM, as the append test's length checks show; after
        // saving, readWav expects a full header in front of the samples.
        assertArrayEquals(heard, readWav(Record.instance.outputFile()))
    }

    @Test
    fun pauseAndResumeAppend() {
        show(RecordAudioFragment.newInstance())
        tap(R.id.pauseButton)
        val first = Microphone.tone(22050)
        speak(first)
        tap(R.id.stopButton)
        // A shifted phase makes the second take differ from the first, so a repeated or lost half
        // shows up in the comparison.
        val second = Microphone.tone(22050, phase = 100)
        mic.feed(second)
        // The recorder is stopped, so these queued samples must stay unread; the sleep gives a
        // running reader time to pick them up, so an unchanged length shows nothing was read.
        Thread.sleep(100)
        assertEquals(first.size * 2L, Record.instance.outputFile().length())
        tap(R.id.pauseButton)
        // After resuming, the samples left queued in Microphone are read and appended.
        idleUntil { Record.instance.outputFile().length() == (first.size + second.size) * 2L }
        tap(R.id.stopButton)
        tapDone()
        idleUntil { flow.saved.value == true }
        assertArrayEquals(first + second, readWav(Record.instance.outputFile()))
    }

    @Test
    fun backWhileRecordingAsksAndDiscardingDropsTheTake() {
        val screen = RecordAudioFragment.newInstance()
        show(screen)
        tap(R.id.pauseButton)
        speak(Microphone.tone(4410))
        screen.handleBackPressed()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the dialog's listener, which discards the take and finishes the activity.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(Record.instance.outputFile().exists())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aTakeLeftFromBeforeCanBeLoaded() {
        // A file left from an earlier take, present before the screen opens.
        Record.instance.outputFile().writeBytes(ByteArray(100))
        show(RecordAudioFragment.newInstance())
        flow.refreshRecordingAvailable()
        // The offer to load that file is a dialog shown asynchronously.
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Record.instance.outputFile(), flow.recordingFile.value)
        assertEquals(true, flow.saved.value)
    }

    private fun drag(marker: View, from: Float, to: Float) {
        val time = SystemClock.uptimeMillis()
        // Down, move and up all carry the same timestamp and a fixed y of 10; only x changes.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to from, MotionEvent.ACTION_MOVE to to, MotionEvent.ACTION_UP to to)) {
            marker.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, 10f, 0))
        }
    }

    /** Records [samples] on the record screen, finishes the take and opens the crop screen with both marks dragged to the middle half. */
    private fun recordAndCropToTheMiddleHalf(samples: ShortArray): RecordAudioCropViewModel {
        show(RecordAudioFragment.newInstance())
        tap(R.id.pauseButton)
        speak(samples)
        tap(R.id.stopButton)
        tapDone()
        idleUntil { flow.saved.value == true }

        show(RecordAudioCropFragment.newInstance())
        val crop = ViewModelProvider(activity).get(RecordAudioCropViewModel::class.java)
        idleUntil { (crop.durationLive.value ?: 0L) > 0 }
        // The width is read after layout. The start mark is dragged to a quarter and the end mark
        // from the right edge to three quarters, which selects the middle half.
        val width = activity.findViewById<View>(R.id.interactiveEditor).width.toFloat()
        drag(activity.findViewById(R.id.startMarker), 0f, width / 4)
        drag(activity.findViewById(R.id.endMarker), width, width * 3 / 4)
        return crop
    }

    @Test
    fun croppingBetweenTwoMarksWritesThatSpan() {
        val crop = recordAndCropToTheMiddleHalf(Microphone.tone(44100))
        // 44100 samples at 44100 Hz last 1000 ms, so the middle half is 500 ms.
        assertEquals(500L, crop.durationLive.value)
        assertTrue(tapDone())
        idleUntil { crop.savedFileStateLive.value != null }

        val mp3 = crop.savedFileStateLive.value!!
        val decoded = File(activity.cacheDir, "decoded.wav")
        // Decodes the written MP3 with jump3r into a WAV; 0 means the decoder succeeded, and 22050
        // samples are half of the recorded second.
        assertEquals(0, Main().run(arrayOf("--silent", "--decode", mp3.path, decoded.path)))
        assertEquals(22050, readWav(decoded).size)
    }

    /** A take of 7 million frames (2 ¾ minutes), where column × frames in the waveform passes Int, shows on the crop screen. */
    @Test
    fun aLongTakeShowsOnTheCropScreen() {
        val take = Record.instance.outputFile()
        // 14,000,000 bytes of 16-bit samples, which is 7,000,000 frames.
        RandomAccessFile(take, "rw").use { it.setLength(7_000_000 * 2L) }
        WavHeaderWriter(take.path, RecordConfig(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)).writeHeader()
        flow.setRecordingFile(take)
        show(RecordAudioCropFragment.newInstance())
        val crop = ViewModelProvider(activity).get(RecordAudioCropViewModel::class.java)
        idleUntil { (crop.durationLive.value ?: 0L) > 0 }
        // 7,000,000 frames at 44100 Hz are 158.73 s, or 158,730 ms.
        assertEquals(158_730L, crop.durationLive.value)
    }

    @Test
    fun previewPlaysTheSpanBetweenTheMarks() {
        val heard = Microphone.tone(44100)
        val played = java.io.ByteArrayOutputStream()
        // Collects every byte handed to AudioTrack; the lock keeps these writes and the final read
        // from interleaving.
        ShadowAudioTrack.addAudioDataListener { _, bytes, _ -> synchronized(played) { played.write(bytes) } }
        val crop = recordAndCropToTheMiddleHalf(heard)
        val states = mutableListOf<AudioClipPlayer.PlaybackState>()
        crop.playbackStateLive.observeForever { states += it }
        tap(R.id.playButton)
        // Waits for playback to have started and then ended, not merely for the initial stopped
        // state.
        idleUntil { AudioClipPlayer.PlaybackState.PLAYING in states && states.last() == AudioClipPlayer.PlaybackState.STOPPED }
        val samples = ShortArray(played.size() / 2)
        ByteBuffer.wrap(played.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples)
        // The span between the marks is samples 11025 to 33075 of 44100, from a quarter to three
        // quarters.
        assertArrayEquals(heard.copyOfRange(11025, 33075), samples)
    }
}
