package unnamed

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.allafen.services.AppController
import java.io.File

/**
 * Writing downloads to shared storage needs the storage permission up to Android 9; from Android 10
 * the app's own folders need none.
 */
object StoragePermissions {
    private const val REQUEST_CODE = 1

    fun isGranted(activity: Activity): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
            ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
            PackageManager.PERMISSION_GRANTED

    /** Asks for the permission; withAudio asks for the microphone too. */
    fun request(activity: Activity, withAudio: Boolean) {
        val permissions = listOfNotNull(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            if (withAudio) Manifest.permission.RECORD_AUDIO else null
        )
        ActivityCompat.requestPermissions(activity, permissions.toTypedArray(), REQUEST_CODE)
    }
}

/** The downloaded file of this name in the app's downloads folder, else in its cache; null if neither has it. */
fun String.fileFromDownloadsOrCache(): File? {
    if (isEmpty()) return null
    val context = AppController.getContext()
    return listOfNotNull(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), context.cacheDir)
        .map { File(it, this) }
        .firstOrNull { it.exists() }
}
