package com.allafen.util

import android.app.Activity

object ActivityUtils {
    /** Finishes the activity and every activity below it in its task. */
    @JvmStatic
    fun clearTask(activity: Activity) {
        activity.finishAffinity()
    }
}
