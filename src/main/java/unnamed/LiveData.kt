package unnamed

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/** A value that observers read as state: each observer gets the latest value. */
open class StateLiveData<T> : MutableLiveData<T> {
    constructor() : super()
    constructor(initial: T?) : super(initial)

    fun update(value: T) = setValue(value)
}

/** A value that is handed on once: only a value set after construction reaches an observer, once. */
open class EventLiveData<T> : MutableLiveData<T> {
    constructor() : super()
    constructor(initial: T?) : super(initial)

    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner) { if (pending.compareAndSet(true, false)) observer.onChanged(it) }
    }

    override fun setValue(value: T?) {
        pending.set(true)
        super.setValue(value)
    }
}
