package unnamed

import android.app.Activity

/**
 * The app's one screen-to-screen transition, applied after a screen starts the next one.
 */
object ActivityTransitions {
    @JvmStatic
    fun applyTransition(activity: Activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }
}
