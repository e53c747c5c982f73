package unnamed

import android.content.Context
import com.allafen.Utility.ConnectivityUtil
import com.allafen.services.AppController

/** Whether the device has a connected network (NetworkState is the same helper). */
object NetworkUtils {
    fun isConnected(context: Context): Boolean = ConnectivityUtil.isInternetConnected(context)

    fun isOnline(): Boolean = isConnected(AppController.getContext())
}
