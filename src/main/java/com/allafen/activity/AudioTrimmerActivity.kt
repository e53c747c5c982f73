package com.allafen.activity

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.allafen.fragment.record.RecordAudioCropFragment
import com.allafen.fragment.record.RecordAudioFragment
import com.allafen.viewmodel.AppViewModelFactory
import com.allafen.viewmodel.record.RecordAudioCropViewModel
import com.allafen.viewmodel.record.RecordingFlowViewModel
import java.io.File

/**
 * Records and trims an audio clip, started from the Create tabs ("isFromAudioMessage") and from the
 * player ("isFromSendReply"): the record flow's record step, then its crop step. The trimmed clip is
 * kept in the folder the audio archive reads, and goes on with this screen's extras: a reply to its
 * recipients, anything else to the send screen.
 */
class AudioTrimmerActivity : AppCompatActivity() {

    private val flow by viewModels<RecordingFlowViewModel> { AppViewModelFactory(application) }
    private val crop by viewModels<RecordAudioCropViewModel>()
    private var recordStep: RecordAudioFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        flow.changeMode(RecordingFlowViewModel.Companion.Mode.MESSAGE)
        crop.setOpMode(RecordingFlowViewModel.Companion.Mode.MESSAGE)
        recordStep = RecordAudioFragment.newInstance().also(::show)
        // The take is saved: on to the crop step.
        flow.saved.observe(this) { if (it == true && recordStep != null) { recordStep = null; show(RecordAudioCropFragment.newInstance()) } }
        crop.savedFileStateLive.observe(this) { it?.let(::send) }
        flow.refreshRecordingAvailable()
    }

    private fun show(step: Fragment) {
        supportFragmentManager.beginTransaction().replace(android.R.id.content, step).commit()
    }

    private fun send(trimmed: File) {
        val kept = File(Environment.getExternalStorageDirectory(), "media/audio/music/" + trimmed.name)
        trimmed.copyTo(kept, overwrite = true)
        trimmed.delete()
        val reply = intent.getBooleanExtra("isFromSendReply", false)
        startActivity(Intent(this, if (reply) ChooseRecipientActivity::class.java else ActivitySendAdminActivity::class.java)
            .putExtras(intent).putExtra("mFilename", kept.path))
        finish()
    }

    override fun onBackPressed() {
        recordStep?.handleBackPressed() ?: super.onBackPressed()
    }
}
