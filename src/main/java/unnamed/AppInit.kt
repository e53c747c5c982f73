package unnamed

import com.allafen.StoryboardApplication

/** The application's start-up work (StoryboardApplication.initModules): whether it is done, and a wait for it. */
object AppInit {
    fun isReady() = StoryboardApplication.instance.initStateLive.value == true

    /** Blocks the calling (background) thread until the start-up work is done. */
    fun initialize() {
        while (!isReady()) Thread.sleep(20)
    }
}
