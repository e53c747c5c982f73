package unnamed

import android.app.ActivityManager

/**
 * Whether one of the app's screens is in front, read from the process importance that the system
 * keeps for this process.
 */
object AppLifecycle {
    fun isInForeground(): Boolean {
        val info = ActivityManager.RunningAppProcessInfo()
        ActivityManager.getMyMemoryState(info)
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
    }
}
