package unnamed

import android.media.AudioManager

/**
 * What a player reports back to the playback service: audio focus changes (another app's sound
 * pauses the episode, and a short interruption resumes it after) and landed seeks.
 */
class PlaybackCallbacks(private val controls: PlaybackControls) : AudioManager.OnAudioFocusChangeListener {

    /** Set when a transient focus loss paused playback, so that regaining focus resumes it. */
    private var resumeOnFocusGain = false

    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS -> {
                resumeOnFocusGain = false
                controls.pause()
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT,
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                resumeOnFocusGain = true
                controls.pause()
            }
            AudioManager.AUDIOFOCUS_GAIN -> {
                if (resumeOnFocusGain) {
                    resumeOnFocusGain = false
                    controls.resume()
                }
            }
        }
    }

    fun onSeekComplete(position: Long) {
        controls.onSeekPosition(position)
    }
}
