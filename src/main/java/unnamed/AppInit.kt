package unnamed

import com.allafen.util.data.AppDataStoreHelper
import com.allafen.util.data.SessionCacheHelper

/** The start-up work that the splash waits for: the stored data brought to its latest version. */
object AppInit {
    @Volatile
    private var ready = false

    fun isReady() = ready

    fun initialize() {
        AppDataStoreHelper.migrateVersion()
        SessionCacheHelper.migrateVersion()
        ready = true
    }
}
