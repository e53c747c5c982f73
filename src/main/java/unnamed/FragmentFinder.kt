package unnamed

import androidx.fragment.app.FragmentActivity

object FragmentFinder {
    /** The activity's first fragment of type T, or null. */
    inline fun <reified T> findFragment(activity: FragmentActivity): T? =
        activity.supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull()
}
