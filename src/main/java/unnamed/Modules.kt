/*
 * Start-up stages whose init calls each only write a debug log line, naming the package, the
 * store's keyVersion or the stage.
 */
package unnamed

import android.app.Application
import com.allafen.util.Logger
import com.allafen.util.data.AppDataStoreHelper

/** Start-up stages of the application; each reports when it has run. */
object BootstrapModule {
    fun init(app: Application) = Logger.debug("bootstrap: %s", app.packageName)
}

object CoreModule {
    fun init(app: Application) = Logger.debug("core ready")
}

object StoreModule {
    /**
     * Takes the store as well as the application, but reads only keyVersion, for the log message.
     */
    fun init(app: Application, store: AppDataStoreHelper) = Logger.debug("store ready: %s", store.keyVersion)
}

object ServiceModule {
    fun init(app: Application) = Logger.debug("services ready")
}

object ToolsModule {
    fun init(app: Application) = Logger.debug("tools ready")
}

object ExtrasModule {
    fun init(app: Application) = Logger.debug("extras ready")
}

object UiModule {
    fun init(app: Application) = Logger.debug("ui ready")
}
