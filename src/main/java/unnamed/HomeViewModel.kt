package unnamed

import android.app.Application
import android.app.DownloadManager
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.allafen.model.remote.EpisodeModel
import com.allafen.network.retrofit.ApiClient
import com.allafen.repo.HomeContentRepo
import com.allafen.util.getDownloadedEpisodes
import com.allafen.util.getMyFeed
import com.allafen.util.sync.SyncHelper
import com.allafen.viewmodel.BaseViewModel

/**
 * The home pages' data: the signed-in user's feed, kept in the session and synced from the server,
 * and their downloaded episodes.
 */
class HomeViewModel(application: Application) : BaseViewModel(application) {

    private val repo = HomeContentRepo(ApiClient.retrofitMoshi.create(ContentApi::class.java))

    private val feedData = MutableLiveData<List<EpisodeModel>>()
    private val downloadsData = MutableLiveData<List<EpisodeModel>>()
    private val editModeData = MutableLiveData(false)

    fun feed(): LiveData<List<EpisodeModel>> = feedData

    fun downloads(): LiveData<List<EpisodeModel>> = downloadsData

    fun editMode(): LiveData<Boolean> = editModeData

    /** Shows the stored feed at once, then syncs it from the server. */
    fun loadFeed() {
        feedData.value = getMyFeed().toList()
        refreshFeed()
    }

    /** Syncs the feed from the server; loading shows while it runs. */
    fun refreshFeed() {
        val header = authHeader() ?: return
        SyncHelper.syncFeed(context, header, repo, viewModelScope, object : SyncHelper.SyncListener {
            override fun onSyncStarted() {
                loadingState.value = true
            }

            override fun onSyncFinished(success: Boolean, message: String?) {
                loadingState.value = false
                feedData.value = getMyFeed().toList()
            }
        })
    }

    fun refreshDownloads() {
        downloadsData.value = getDownloadedEpisodes()
    }

    /** Drops the episode's download: its record, the manager's entry and the file. */
    fun deleteDownload(episode: EpisodeModel) {
        val record = DownloadRepository.remove(episode.id) ?: return
        if (record.downloadManagerId != -1L) {
            (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).remove(record.downloadManagerId)
        }
        record.fileName.fileFromDownloadsOrCache()?.delete()
        refreshDownloads()
    }
}
