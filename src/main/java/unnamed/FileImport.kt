package unnamed

/** Audio brought into a flow from a file. */
object FileImport {
    /** A view model that takes an imported file. */
    interface Callback
}
