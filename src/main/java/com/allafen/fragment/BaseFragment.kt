package com.allafen.fragment

import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.allafen.model.local.AudioArchiveModel
import com.allafen.viewmodel.BaseViewModel
import unnamed.MediaAwareFragment

/**
 * The one base of the app's fragments. A screen overrides the hooks it needs, under whichever of the
 * names below it uses:
 * - onCreateView runs the binding hooks (initBinding, inflateBinding, inflateLayout, inflateView,
 *   inflateViews, createBinding), then returns the first view that getContentView, getRootView,
 *   getLayoutRoot, createView, createContentView or provideRootView gives;
 * - onCreate(Bundle) calls onCreate(); onViewCreated(View, Bundle) calls onViewCreated(), setupViews,
 *   bindViews, setupListeners, the observer hooks (observeViewModel, observeViewModels, observeData,
 *   setupObservers), then onActivityCreated().
 * The view models that the screen names (getViewModel, sessionViewModel, provideViewModel,
 * postAudioMessageViewModel, viewModelPostPodcast, getUploadContract) drive the rest: a BaseViewModel's
 * loading shows and hides the loading; a [Form] gives the archived recording that the form hooks
 * (bindArchive, bindArchivedAudio, populateFields, restoreArchive, onArchive, then loadImage) fill the
 * form from, and its loading locks the inputs (showLoading, disableInputs, disableViews and back).
 * In an AbstractMediaAwareActivity (which sets the activity's media controller) the player's changes come through onMediaMetadataChanged and
 * onPlaybackStateChanged, and a change to the downloads reloads the data (reloadData).
 */
abstract class BaseFragment : Fragment(), MediaAwareFragment {

    /** What a form screen's view model gives this base: the archived recording it edits, and its loading. */
    interface Form {
        val recordingData: LiveData<AudioArchiveModel?>
        val loadingData: LiveData<Boolean>
    }

    open fun getViewModel(): ViewModel? = null

    open fun sessionViewModel(): ViewModel? = null

    open fun provideViewModel(): ViewModel? = null

    open val postAudioMessageViewModel: ViewModel? get() = null

    open val viewModelPostPodcast: ViewModel? get() = null

    open fun getUploadContract(): Any? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onCreate()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        initBinding(inflater, container, savedInstanceState)
        inflateBinding(inflater, container, savedInstanceState)
        inflateLayout(inflater, container, savedInstanceState)
        inflateView(inflater, container, savedInstanceState)
        inflateViews(inflater, container, savedInstanceState)
        createBinding(inflater, container, savedInstanceState)
        return getContentView() ?: getRootView() ?: getLayoutRoot() ?: createView() ?: createContentView()
            ?: provideRootView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewCreated()
        setupViews()
        bindViews()
        setupListeners()
        observeViewModel()
        observeViewModels()
        observeData()
        setupObservers()
        observeBase()
        onActivityCreated()
    }

    open fun onCreate() {}

    open fun initBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) {}

    open fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) {}

    open fun inflateLayout(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) {}

    open fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) {}

    open fun inflateViews(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) {}

    open fun createBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) {}

    open fun getContentView(): View? = null

    open fun getRootView(): View? = null

    open fun getLayoutRoot(): View? = null

    open fun createView(): View? = null

    open fun createContentView(): View? = null

    open fun provideRootView(): View? = null

    open fun onViewCreated() {}

    open fun setupViews() {}

    open fun bindViews() {}

    open fun setupListeners() {}

    open fun observeViewModel() {}

    open fun observeViewModels() {}

    open fun observeData() {}

    open fun setupObservers() {}

    open fun onActivityCreated() {}

    open fun reloadData() {}

    open fun showLoading() {}

    open fun hideLoading() {}

    open fun showSubmitting() {}

    open fun hideSubmitting() {}

    open fun enableInputs() {}

    open fun disableInputs() {}

    open fun enableViews() {}

    open fun disableViews() {}

    open fun bindArchive(archived: AudioArchiveModel) {}

    open fun bindArchivedAudio(archived: AudioArchiveModel) {}

    open fun populateFields(archived: AudioArchiveModel) {}

    open fun restoreArchive(archived: AudioArchiveModel) {}

    open fun onArchive(media: AudioArchiveModel) {}

    open fun loadImage() {}

    /** The player's episode changed; isPlaying tells whether the player is playing now. */
    open fun onMediaMetadataChanged(metaData: MediaMetadataCompat?, isPlaying: Boolean) {}

    override fun onMetadataChanged(metadata: MediaMetadataCompat?, uniqueMediaChanged: Boolean) {
        val state = activity?.let { MediaControllerCompat.getMediaController(it) }?.playbackState?.state
        onMediaMetadataChanged(metadata, state == PlaybackStateCompat.STATE_PLAYING)
    }

    override fun onPlaybackStateChanged(state: PlaybackStateCompat, metadata: MediaMetadataCompat) {}

    override fun onDownloadsChanged() {
        reloadData()
    }

    private fun observeBase() {
        val models = listOf(
            getViewModel(), sessionViewModel(), provideViewModel(), postAudioMessageViewModel,
            viewModelPostPodcast, getUploadContract()
        )
        models.filterIsInstance<BaseViewModel>().firstOrNull()?.loadingState?.observe(viewLifecycleOwner) {
            when (it) {
                true -> showLoading()
                false -> hideLoading()
                null -> {}
            }
        }
        val form = models.filterIsInstance<Form>().firstOrNull() ?: return
        form.recordingData.observe(viewLifecycleOwner) { archived ->
            archived ?: return@observe
            bindArchive(archived)
            bindArchivedAudio(archived)
            populateFields(archived)
            restoreArchive(archived)
            onArchive(archived)
            loadImage()
        }
        form.loadingData.observe(viewLifecycleOwner) {
            when (it) {
                true -> { showLoading(); disableInputs(); disableViews() }
                false -> { hideLoading(); enableInputs(); enableViews() }
                null -> {}
            }
        }
    }
}
