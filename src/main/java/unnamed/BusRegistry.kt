package unnamed

import java.util.Collections
import java.util.WeakHashMap

/**
 * The screens registered for the app's events. EventBus itself refuses a subscriber without @Subscribe
 * methods, as the recording screens are, so they are kept here.
 */
object BusRegistry {
    private val registered: MutableSet<Any> = Collections.newSetFromMap(WeakHashMap())

    fun isRegistered(subscriber: Any): Boolean = subscriber in registered

    fun register(subscriber: Any) {
        registered.add(subscriber)
    }
}
