package unnamed

import com.allafen.services.AppController
import java.io.File

/** Where the finished recordings of each flow are kept. */
object StorageDirs {
    fun comment() = dir("comments")

    fun message() = dir("messages")

    fun podcast() = dir("podcasts")

    private fun dir(name: String) = File(AppController.getContext().filesDir, "recordings/$name").apply { mkdirs() }
}
