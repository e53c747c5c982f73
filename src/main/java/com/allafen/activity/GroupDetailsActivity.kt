/*
 * Shows one group's name and image, a follow or unfollow toggle, a refreshable list of its
 * episodes and a mini player bar that follows current playback. The group id arrives as an intent
 * extra and is injected into the view model. The view model's group, episode and subscription live
 * data then drive the display methods. Playback callbacks from the base activity feed metadata and
 * state into the episode adapter and the mini player, and episode list or state changes reload the
 * episodes. The shared refreshing flag picks which loading indicator is shown and hidden, and
 * hasChanges picks the result code set on close.
 */
package com.allafen.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.allafen.R
import com.allafen.activity.abstracts.AbstractMediaAwareActivity
import com.allafen.adapter.GroupEpisodesAdapter
import com.allafen.modal.FeedsModal
import com.allafen.model.remote.EpisodeModel
import com.allafen.model.remote.GroupModel
import com.allafen.util.findEpisode
import com.allafen.util.getUser as getSessionUser
import com.allafen.viewmodel.GroupDetailsViewModel

import com.allafen.databinding.ActivityGroupDetailsBinding
import unnamed.AppBarHelper
import com.allafen.ui.CommentItemDecoration
import unnamed.EpisodeViewHolder
import com.allafen.viewmodel.AppViewModelFactory as GroupDetailsViewModelFactory
import unnamed.ImageLoader
import unnamed.MediaMetadataUtils
import com.allafen.support.utils.OnSwipeTouchListener as SwipeTouchListener

class GroupDetailsActivity : AbstractMediaAwareActivity() {

    companion object Factory {
        /**
         * Key for the group id extra; onInterpretIntent reads it back and falls back to -1 when it
         * is missing.
         */
        private const val EXTRA_GROUP_ID = "EXTRA_GROUP_ID"

        /**
         * Only the group's id travels in the intent, so the group details themselves are loaded by
         * the view model rather than passed in.
         */
        fun createIntent(context: Context, groupModel: GroupModel): Intent {
            return Intent(context, GroupDetailsActivity::class.java).apply {
                putExtra(EXTRA_GROUP_ID, groupModel.id)
            }
        }
    }

    // region Members

    private var hasChanges = false
    /**
     * Set by onSwipeRefresh and cleared by hideLoadingIndicator; while true, loading shows on the
     * swipe spinner rather than the progress bar.
     */
    private var refreshing: Boolean = false

    /**
     * Row actions go to base activity helpers; play starts the episode within this group, so
     * viewModel.groupId must already be injected by onInterpretIntent.
     */
    private val episodesAdapter: GroupEpisodesAdapter = GroupEpisodesAdapter(object : EpisodeViewHolder.Listener {

        override fun onEpisodeClicked(episode: EpisodeModel) {
            openEpisodeDetailsPlayer(episode)
        }

        override fun onPlayPauseClicked(episode: EpisodeModel) {
            togglePlayback()
        }

        override fun onOptionsClicked(episode: EpisodeModel) {

        }

        override fun onPlayClicked(episode: EpisodeModel) {
            playEpisodeFromGroup(episode, viewModel.groupId)
        }

        override fun onDownloadClicked(episode: EpisodeModel) {
            requestDownload(episode)
        }
    })

    /**
     * Inflated lazily on first use, for example by getRootView, so every view access goes through
     * this one binding instance.
     */
    val binding: ActivityGroupDetailsBinding by lazy {
        ActivityGroupDetailsBinding.inflate(LayoutInflater.from(this))
    }

    /**
     * Built with the application-based factory; ViewModelProvider keeps handing this activity the
     * same instance across configuration changes.
     */
    override val viewModel: GroupDetailsViewModel by lazy {
        val application = application
        val factory = GroupDetailsViewModelFactory(application)
        ViewModelProvider(this, factory).get(GroupDetailsViewModel::class.java)
    }

    // endregion Members

    // region Base Activity Overrides

    override fun getRootView(): View {
        return binding.root
    }

    override fun onSetListeners() {
        super.onSetListeners()
        binding.appBar.apply {
            setNavigationOnClickListener { onCloseClicked() }
        }

        AppBarHelper(this, binding.appBarRoot, binding.appBar)

        // region Initialize episodes recycler

        binding.swipeRefresh.setOnRefreshListener { onSwipeRefresh() }
        // Colors the swipe spinner cycles through while a pull-to-refresh is running.
        binding.swipeRefresh.setColorSchemeResources(
                R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark
        )

        binding.recyclerEpisodes.layoutManager = LinearLayoutManager(this)
        binding.recyclerEpisodes.adapter = episodesAdapter
        binding.recyclerEpisodes.addItemDecoration(CommentItemDecoration(this))

        // endregion Initialize episodes recycler

        binding.btnFollow.setOnClickListener { onFollowClicked() }
        binding.btnUnfollow.setOnClickListener { onUnfollowClicked() }
        binding.inclMiniPlayer.btnPlay.setOnClickListener { onPlayClicked() }
        binding.inclMiniPlayer.btnPause.setOnClickListener { onPauseClicked() }
        binding.inclMiniPlayer.layoutMiniPlayer.setOnClickListener { onOpenPlayerClicked() }
        // Swiping up on the mini player opens the full player, the same as tapping it; the other
        // swipe directions do nothing, and onTouch just defers to the base listener.
        binding.inclMiniPlayer.layoutMiniPlayer.setOnTouchListener(object : SwipeTouchListener(this) {

            override fun onSwipeTop() {
                startActivity(EpisodeDetailsPlayerActivity.createIntent(this@GroupDetailsActivity, true))
            }

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                return super.onTouch(v, event)
            }

            override fun onSwipeLeft() {}

            override fun onSwipeRight() {}

            override fun onSwipeBottom() {}
        })
    }

    override fun onInterpretIntent(intent: Intent) {
        super.onInterpretIntent(intent)

        // The id must be injected before refresh so that the load targets this group; a missing
        // extra injects -1.
        viewModel.inject(intent.getLongExtra(EXTRA_GROUP_ID, -1L))
        viewModel.refresh()
    }

    override fun onObserveViewModel() {
        super.onObserveViewModel()
        // Each observer is bound to this activity's lifecycle, so updates arrive only while it is
        // started.
        viewModel.groupData.observe(this, Observer(this::onGroupLoaded))
        viewModel.episodes.observe(this, Observer(this::onEpisodesLoaded))
        viewModel.subscribedData.observe(this, Observer(this::onFollowStateChanged))
    }

    override fun onShowError() {
        // Errors clear the loading indicator the same way success does, so a failed
        // pull-to-refresh also resets refreshing.
        super.onShowError()
        hideLoadingIndicator()
    }

    override fun onShowProgress() {
        super.onShowProgress()
        // For a pull-to-refresh the swipe spinner is kept running instead of also showing the
        // central progress bar.
        if (refreshing) {
            binding.swipeRefresh.isRefreshing = true
        } else {
            binding.progressBar.visibility = View.VISIBLE
        }
    }

    override fun hideProgress() {
        super.hideProgress()
        hideLoadingIndicator()
    }

    /**
     * Hides only the indicator that onShowProgress showed; resetting refreshing here makes the
     * next load that is not a swipe fall back to the progress bar.
     */
    private fun hideLoadingIndicator() {
        if (refreshing) {
            binding.swipeRefresh.isRefreshing = false
            refreshing = false
        } else {
            binding.progressBar.visibility = View.GONE
        }
    }

    override fun onEpisodeListChanged() {
        super.onEpisodeListChanged()
        // A change to the episode list reloads only this group's episodes, not the group header.
        viewModel.loadEpisodes()
    }

    override fun onEpisodeStateChanged() {
        super.onEpisodeStateChanged()
        // A state change on any episode, such as a download, likewise reloads the episode list.
        viewModel.loadEpisodes()
    }

    override fun onPlaybackChanged(mediaMetadata: MediaMetadataCompat?, playing: Boolean) {
        super.onPlaybackChanged(mediaMetadata, playing)
        // The adapter gets the metadata so rows can mark the current episode; any playback change
        // sets hasChanges, so closing afterwards returns RESULT_OK.
        episodesAdapter.setMediaMetadata(mediaMetadata)
        hasChanges = true

        // Artwork and title are refreshed only while playing; otherwise the bar keeps what it last
        // showed.
        if (playing) {
            val imageUrl = MediaMetadataUtils.getImageUrl(mediaMetadata)
            ImageLoader.load(this@GroupDetailsActivity, imageUrl, binding.inclMiniPlayer.imgPodcast)
            val title = MediaMetadataUtils.getTitle(mediaMetadata)
            binding.inclMiniPlayer.txtTitle.text = title
        }
    }

    override fun onPlaybackStateUpdated(playbackState: PlaybackStateCompat, mediaMetadata: MediaMetadataCompat) {
        super.onPlaybackStateUpdated(playbackState, mediaMetadata)
        episodesAdapter.setPlaybackState(playbackState)
        // NONE, STOPPED and ERROR hide the whole bar. PAUSED shows the play button, PLAYING shows
        // the pause button, and any other state, such as buffering or connecting, shows only the
        // buffering spinner.
        when (playbackState.state) {
            PlaybackStateCompat.STATE_NONE, PlaybackStateCompat.STATE_STOPPED,
            PlaybackStateCompat.STATE_ERROR -> {
                binding.inclMiniPlayer.layoutMiniPlayer.visibility = View.GONE
            }
            else -> {
                binding.inclMiniPlayer.layoutMiniPlayer.visibility = View.VISIBLE
                when (playbackState.state) {
                    PlaybackStateCompat.STATE_NONE, PlaybackStateCompat.STATE_STOPPED -> {
                        binding.inclMiniPlayer.layoutMiniPlayer.visibility = View.GONE
                    }
                    PlaybackStateCompat.STATE_PAUSED -> {
                        binding.inclMiniPlayer.btnPlay.visibility = View.VISIBLE
                        binding.inclMiniPlayer.btnPause.visibility = View.GONE
                        binding.inclMiniPlayer.progressBuffering.visibility = View.GONE
                    }
                    PlaybackStateCompat.STATE_PLAYING -> {
                        binding.inclMiniPlayer.btnPlay.visibility = View.GONE
                        binding.inclMiniPlayer.btnPause.visibility = View.VISIBLE
                        binding.inclMiniPlayer.progressBuffering.visibility = View.GONE
                    }
                    else -> {
                        binding.inclMiniPlayer.btnPlay.visibility = View.GONE
                        binding.inclMiniPlayer.btnPause.visibility = View.GONE
                        binding.inclMiniPlayer.progressBuffering.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    // endregion Base Activity Overrides

    // region Helper Methods

    private fun onGroupLoaded(group: GroupModel?) {
        showGroup(group)
    }

    private fun onEpisodesLoaded(episodes: List<EpisodeModel>?) {
        showEpisodes(episodes!!)
    }

    private fun onFollowStateChanged(subscribed: Boolean?) {
        // A null subscription value is ignored, so the buttons stay as last shown.
        if (subscribed == null) return
        else showFollowState(subscribed)
    }

    // endregion Helper Methods

    // region UI Event Methods

    private fun onCloseClicked() {
        // Tells the caller whether playback or follow state changed while this screen was open:
        // RESULT_OK when hasChanges is set, otherwise RESULT_CANCELED.
        if (hasChanges) {
            setResult(Activity.RESULT_OK)
        } else {
            setResult(Activity.RESULT_CANCELED)
        }
        finish()
    }

    private fun onSwipeRefresh() {
        // The flag must be set before refresh so that onShowProgress and hideLoadingIndicator use
        // the swipe spinner.
        refreshing = true
        viewModel.refresh()
    }

    private fun onFollowClicked() {
        // Marks a change so that closing returns RESULT_OK; the buttons switch when subscribedData
        // emits.
        hasChanges = true
        viewModel.subscribe()
    }

    private fun onUnfollowClicked() {
        hasChanges = true
        viewModel.unsubscribe()
    }

    private fun onPlayClicked() {
        // Both mini player buttons toggle playback; only the button that matches the current state
        // is visible.
        togglePlayback()
    }

    private fun onPauseClicked() {
        togglePlayback()
    }

    private fun onOpenPlayerClicked() {
        startActivity(EpisodeDetailsPlayerActivity.createIntent(this, true))
    }

    /** GroupFeedAdapter's play: the row's episode plays from this group. */
    fun playPodcastFromPlayButton(progressView: View, playButton: View, feed: FeedsModal, position: Int) {
        // Looks up a stored episode by the feed row's id and plays it within this group; if
        // nothing matches, nothing plays.
        findEpisode(feed.id.toLong())?.let { playEpisodeFromGroup(it, viewModel.groupId) }
    }

    /** GroupFeedAdapter's download of the row's episode. */
    fun downloadNow(progressView: View, downloadButton: View, feed: FeedsModal, position: Int) {
        // Uses the same lookup by the row's id; when no episode matches, no download is requested.
        findEpisode(feed.id.toLong())?.let { requestDownload(it) }
    }

    // endregion UI Event Methods

    // region Display Methods

    private fun showGroup(group: GroupModel?) {
        // A null group is ignored, so the header keeps its previous content.
        if (group == null) return
        else {
            binding.appBar.apply {
                title = group.name
            }
            binding.txtGroupName.text = group.name
            ImageLoader.load(this, group.imageUrl, binding.imgGroup)

            // Uses the follow state from the loaded group; later subscribedData emissions replace
            // it.
            showFollowState(group.isSubscribed)
        }
    }

    private fun showEpisodes(episodes: List<EpisodeModel>) {
        // Without a session user, neither the list data nor the empty-state views are updated.
        val user = getSessionUser()?.data ?: return
        episodesAdapter.setData(episodes, user)
        // An empty list swaps the recycler for the empty message, and a non-empty list swaps them
        // back.
        if (episodes.isEmpty()) {
            binding.txtEmpty.visibility = View.VISIBLE
            binding.recyclerEpisodes.visibility = View.GONE
        } else {
            binding.txtEmpty.visibility = View.GONE
            binding.recyclerEpisodes.visibility = View.VISIBLE
        }
    }

    private fun showFollowState(isFollowing: Boolean) {
        if (isFollowing) {
            binding.btnUnfollow.visibility = View.VISIBLE
            binding.btnFollow.visibility = View.GONE
        } else {
            binding.btnUnfollow.visibility = View.GONE
            binding.btnFollow.visibility = View.VISIBLE
        }
    }

    // endregion Display Methods
}
