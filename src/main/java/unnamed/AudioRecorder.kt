package unnamed

/** The recorder's side of a flow's view model. */
object AudioRecorder {
    /** A view model that takes the recorder's recording. */
    interface Listener
}
