// Stand-in for the phone's download manager, of which Robolectric keeps only the requests: an
// enqueued request is fetched over HTTP into its destination on a thread of its own, its status and
// bytes kept where the manager's queries read them, and its completion broadcast.
package stubs.phone

import android.app.DownloadManager
import android.content.Intent
import android.os.Handler
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDownloadManager
import java.io.File
import java.net.URL
import kotlin.concurrent.thread

@Implements(DownloadManager::class)
class PhoneDownloads : ShadowDownloadManager() {

    @Implementation
    override fun enqueue(request: DownloadManager.Request): Long {
        val id = super.enqueue(request)
        val download = Shadow.extract<ShadowRequest>(request)
        download.status = DownloadManager.STATUS_PENDING
        thread {
            val fetched = runCatching {
                val connection = URL(download.uri.toString()).openConnection()
                download.totalSize = connection.contentLengthLong
                download.status = DownloadManager.STATUS_RUNNING
                connection.getInputStream().use { input ->
                    File(download.destination.path!!).outputStream().use { output ->
                        val buffer = ByteArray(4096)
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            download.bytesSoFar += read
                        }
                    }
                }
            }.isSuccess
            download.status = if (fetched) DownloadManager.STATUS_SUCCESSFUL else DownloadManager.STATUS_FAILED
            Handler(Looper.getMainLooper()).post {
                RuntimeEnvironment.getApplication().sendBroadcast(
                    Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id)
                )
            }
        }
        return id
    }
}
