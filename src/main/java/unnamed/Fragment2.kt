package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel

/**
 * A fragment whose host tells it when the host itself pauses and resumes (AbstractMediaAwareActivity
 * does). onCreateView hands inflateView the inflater and returns the view that getView gives; once the
 * view is there, bindClickListeners then observeViewModel run.
 */
abstract class Fragment2 : Fragment() {

    /** The screen's view model, or null for a screen without one. */
    open val viewModel: ViewModel? get() = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        inflateView(inflater, container, savedInstanceState)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
        observeViewModel()
    }

    open fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) {}

    open fun bindClickListeners() {}

    open fun observeViewModel() {}

    /** The host activity has paused. */
    open fun onHostPaused() {}

    /** The host activity has resumed. */
    open fun onHostResumed() {}
}
