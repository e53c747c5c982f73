/*
 * Sets up app-wide helpers and modules when the process starts, and reports through a LiveData
 * flag when that setup is finished. onCreate first stores the instance in the companion's lateinit
 * fields, then initModules runs a fixed sequence. The cache and storage helpers are set up on the
 * calling thread, then the session is set up with three of them. The remaining modules are set up
 * on a Default-dispatcher coroutine, and the UI module last on the main thread. Only after that
 * does initState become true, so observers of initStateLive can wait for it before relying on the
 * background setup.
 */
package com.allafen

import android.content.Context
import androidx.lifecycle.LiveData
import com.allafen.services.AppController
import com.allafen.util.init as initSession
import com.allafen.util.data.AppDataStoreHelper
import com.allafen.util.data.EncryptedCacheHelper
import com.allafen.util.data.FirebaseCacheHelper
import com.allafen.util.data.ListenHistoryHelper
import com.allafen.util.data.SessionCacheHelper
import com.allafen.util.data.SettingsHelper
import com.allafen.util.firebase.FirestoreHelper
import com.allafen.util.firebase.MessagingHelper
import com.allafen.util.view.Palette
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.BootstrapModule
import unnamed.CoreModule
import unnamed.DownloadRepository
import unnamed.ExtrasModule
import unnamed.ImageLoader
import com.allafen.util.Logger
import unnamed.ServiceModule
import unnamed.StateLiveData
import unnamed.StoreModule
import unnamed.ToolsModule
import unnamed.UiModule

class StoryboardApplication : AppController() {

    /**
     * Starts false and is set true only at the very end of initModules; initStateLive exposes the
     * same object through the read-only LiveData type.
     */
    val initState = StateLiveData(false)
    val initStateLive: LiveData<Boolean> = initState


    fun initModules() {

        BootstrapModule.init(this)
        Logger.log("Starting init...")



        EncryptedCacheHelper.init(this)
        CoreModule.init(this)
        FirebaseCacheHelper.init(this)
        SessionCacheHelper.init(this)
        AppDataStoreHelper.init(this)

        // Receives AppDataStoreHelper, SessionCacheHelper and FirebaseCacheHelper, so it must stay
        // after their init calls above.
        initSession(
            this,
            AppDataStoreHelper,
            SessionCacheHelper,
            FirebaseCacheHelper
        )
        SettingsHelper.init(this)
        // Both take AppDataStoreHelper, so they depend on its init above having run first.
        StoreModule.init(this, AppDataStoreHelper)
        ListenHistoryHelper.init(this, AppDataStoreHelper)




        // This scope is not tied to any lifecycle, and its body runs off the main thread, so these
        // modules may not be ready yet when onCreate returns.
        CoroutineScope(Dispatchers.Default).launch {

            DownloadRepository.init(this@StoryboardApplication)
            ServiceModule.init(this@StoryboardApplication)
            ToolsModule.init(this@StoryboardApplication)
            FirestoreHelper.configure()
            MessagingHelper.init(this@StoryboardApplication)
            ExtrasModule.init(this@StoryboardApplication)
            ImageLoader.init(this@StoryboardApplication)
            Palette.init(this@StoryboardApplication)

            // Finish on the main thread and report that init is done
            withContext(Dispatchers.Main) {

                UiModule.init(this@StoryboardApplication)

                Logger.log("...Init done")
               initState.update(true)
            }


        }
    }

    override fun onCreate() {
        super.onCreate()
        // Set before initModules runs; reading either lateinit field before this point throws
        // UninitializedPropertyAccessException.
        instance = this
        appContext = this
        initModules()
    }


    companion object {
        lateinit var instance: StoryboardApplication
        lateinit var appContext: Context
    }

}
