package unnamed

import com.allafen.services.AppController
import java.io.File

/** The take of the record step: one WAV file that the recorder writes and the crop step reads. */
class Record private constructor() {

    fun outputFile(): File = File(AppController.getContext().filesDir, "recording.wav")

    companion object {
        val instance = Record()
    }
}
