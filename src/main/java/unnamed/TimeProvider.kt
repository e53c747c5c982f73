package unnamed

/** The wall clock, in milliseconds. */
object TimeProvider {
    fun now(): Long = System.currentTimeMillis()
}
