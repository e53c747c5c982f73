package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.lifecycle.LiveData
import com.allafen.R
import java.io.File
import java.io.FileNotFoundException

/**
 * A picture for a recording, taken with the camera (request 101) or chosen from the gallery (102): the
 * host starts it with startShare and hands the result on with handleCapturedImage or handlePickedImage;
 * the picture arrives at the listener as a file of the app's own.
 */
object ImagePicking {
    const val REQUEST_CAPTURE = 101
    const val REQUEST_PICK = 102

    interface Listener {
        fun onImagePicked(imageFile: File)
        fun onImageUriPicked(imageFileUri: Uri)
        fun onImageCaptured(imageFile: File)
    }

    /** What holds the picture: the file the camera writes to, and the requests for a picture. */
    interface DialogController : Listener {
        val captureFile: File?
        val shareRequested: LiveData<Boolean>
        fun clearImage()
    }

    /** A screen that picks pictures for a [DialogController]. */
    interface Support {
        val shareHelper: DialogController
        val shareListener: Listener
    }

    /** The file the camera writes the picture to. */
    fun captureFile(context: Context): File = File(File(context.cacheDir, "images").apply { mkdirs() }, "capture.jpg")

    /** Asks whether to take a picture or choose one; the answer comes back to the host's onActivityResult. */
    fun startShare(activity: Activity, listener: Listener) {
        val items = arrayOf(activity.getString(R.string.lbl_take_camera_picture), activity.getString(R.string.lbl_choose_from_gallery))
        AlertDialog.Builder(activity)
            .setTitle(R.string.lbl_set_profile_photo)
            .setItems(items) { _, which ->
                if (which == 0) {
                    val target = FileProvider.getUriForFile(activity, "com.allafen.fileprovider", captureFile(activity))
                    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        .putExtra(MediaStore.EXTRA_OUTPUT, target)
                        .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    activity.startActivityForResult(intent, REQUEST_CAPTURE)
                } else {
                    activity.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK)
                }
            }
            .show()
    }

    /** The chosen picture, copied into the app's files; its address only if it can't be read. */
    fun handlePickedImage(activity: Activity, data: Intent, listener: Listener) {
        val uri = data.data ?: return
        val copy = File(imagesDir(activity), "picked-${System.currentTimeMillis()}.jpg")
        val input = try {
            activity.contentResolver.openInputStream(uri)
        } catch (e: FileNotFoundException) {
            null
        } catch (e: SecurityException) {
            null
        }
        if (input == null) {
            listener.onImageUriPicked(uri)
            return
        }
        input.use { source -> copy.outputStream().use { source.copyTo(it) } }
        listener.onImagePicked(copy)
    }

    /** The picture that the camera wrote to [captureFile], copied out of it; nothing if it wrote none. */
    fun handleCapturedImage(activity: Activity, listener: Listener, captureFile: File?) {
        if (captureFile == null || captureFile.length() == 0L) return
        val copy = File(imagesDir(activity), "captured-${System.currentTimeMillis()}.jpg")
        captureFile.copyTo(copy, overwrite = true)
        captureFile.delete()
        listener.onImageCaptured(copy)
    }

    private fun imagesDir(context: Context) = File(context.filesDir, "images").apply { mkdirs() }
}
