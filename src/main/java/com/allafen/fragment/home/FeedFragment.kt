/*
 * Shows the episode feed from the activity-scoped HomeViewModel and passes player state to the
 * adapter so that rows can reflect the current episode. The feed loads on every onStart and on
 * reloadData, and refreshFeed runs on pull-to-refresh. The refreshing flag, set by the swipe
 * listener and cleared in hideLoading, decides whether showLoading and hideLoading drive the swipe
 * spinner or the separate loading view. Feed emissions reach updateFeed, which fills the adapter
 * and switches between the list and the empty view. Item actions go to the hosting activity when
 * it is an AbstractMediaAwareActivity.
 */
package com.allafen.fragment.home

import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.allafen.R
import com.allafen.activity.abstracts.AbstractMediaAwareActivity
import com.allafen.adapter.FeedEpisodesAdapter
import com.allafen.model.remote.EpisodeModel
import com.allafen.util.getUser
import com.allafen.fragment.BaseFragment
import com.allafen.ui.CommentItemDecoration
import unnamed.EpisodeViewHolder
import com.allafen.databinding.FragmentFeedBinding
import unnamed.HomeViewModel

class FeedFragment : BaseFragment() {

    private lateinit var binding: FragmentFeedBinding

    private val viewModel: HomeViewModel by activityViewModels()
    /**
     * True only between a swipe and the next hideLoading, so a load started any other way uses
     * loadingView.
     */
    private var refreshing: Boolean = false

    private var adapter = FeedEpisodesAdapter(object : EpisodeViewHolder.Listener {
        override fun onOpenDetails(episode: EpisodeModel) {
            val activity = activity ?: return
            if (activity is AbstractMediaAwareActivity) {
                activity.openEpisodeDetailsPlayer(episode)
            }
        }

        override fun onDownload(episode: EpisodeModel) {
            val activity = activity ?: return
            if (activity is AbstractMediaAwareActivity) {
                activity.requestDownload(episode)
            }
        }

        // Unlike the download list, the feed never plays by group; it always plays the single
        // episode and opens its details.
        override fun onPlayFromGroup(episode: EpisodeModel) {
            val activity = activity ?: return
            if (activity is AbstractMediaAwareActivity) {
                activity.playEpisodeAndOpenDetails(episode)
            }
        }

        override fun onDelete(episode: EpisodeModel) {

        }

        override fun onTogglePlayback(episode: EpisodeModel) {
            val activity = activity ?: return
            if (activity is AbstractMediaAwareActivity) {
                activity.togglePlayback()
            }
        }
    })

    /**
     * Loading in onStart reloads the feed each time the fragment becomes visible again, not only
     * on first creation.
     */
    override fun onStart() {
        super.onStart()
        sessionViewModel().loadFeed()
    }

    override fun createView(): View = binding.root

    override fun setupViews() {
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
        binding.recyclerView.addItemDecoration(CommentItemDecoration(requireContext()))

        binding.refreshLayout.setOnRefreshListener {
            refreshing = true
            sessionViewModel().refreshFeed()
        }

        binding.refreshLayout.setColorSchemeResources(
            R.color.colorPrimary,
            android.R.color.holo_green_dark,
            android.R.color.holo_orange_dark,
            android.R.color.holo_blue_dark
        )
    }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) {
        binding = FragmentFeedBinding.inflate(inflater, container, false)
        super.inflateBinding(inflater, container, savedInstanceState)
    }

    override fun observeData() {
        super.observeData()
        sessionViewModel().feed().observe(viewLifecycleOwner) { updatedFeed -> updateFeed(updatedFeed) }
    }

    // A pull-to-refresh uses the swipe spinner instead of the loading view
    override fun showLoading() {
        super.showLoading()
        if (refreshing) {
            binding.refreshLayout.isRefreshing = true
        } else {
            binding.loadingView.visibility = View.VISIBLE
        }
    }

    override fun hideLoading() {
        super.hideLoading()
        if (refreshing) {
            binding.refreshLayout.isRefreshing = false
            // The flag is cleared so that the next load, unless it is another swipe, falls back to
            // loadingView.
            refreshing = false
        } else {
            binding.loadingView.visibility = View.GONE
        }
    }

    override fun reloadData() {
        super.reloadData()
        sessionViewModel().loadFeed()
    }

    override fun onMediaMetadataChanged(metaData: MediaMetadataCompat?, isPlaying: Boolean) {
        super.onMediaMetadataChanged(metaData, isPlaying)
        // Metadata reaches the adapter only while playing, so on pause the adapter keeps the last
        // playing episode's metadata.
        if (isPlaying) {
            adapter.setMediaMetadata(metaData)
        }
    }

    override fun onPlaybackStateChanged(state: PlaybackStateCompat, metadata: MediaMetadataCompat) {
        super.onPlaybackStateChanged(state, metadata)
        // Playback state goes to the adapter on every change, whether or not the player is
        // playing.
        adapter.setPlaybackState(state)
    }

    override fun sessionViewModel() = viewModel

    private fun updateFeed(episodes: List<EpisodeModel>) {
        // Without user data the adapter is not updated and the list and empty-view visibility stay
        // unchanged.
        val modelData = getUser()?.data ?: return

        adapter.setData(episodes, modelData)

        // The list and the empty view are swapped outright, so exactly one of them is visible
        // after each update.
        if (episodes.isNotEmpty()) {
            binding.recyclerView.visibility = View.VISIBLE
            binding.emptyView.visibility = View.GONE
        } else {
            binding.recyclerView.visibility = View.GONE
            binding.emptyView.visibility = View.VISIBLE
        }
    }

    companion object

}
