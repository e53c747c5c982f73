/*
 * Shows the downloaded episodes in a list backed by the activity-scoped HomeViewModel, and
 * forwards each item action to the hosting activity when that activity is an
 * AbstractMediaAwareActivity. The view model's downloads LiveData feeds updateDownloads, which
 * hands the episodes and the current user's data to the adapter and shows or hides the empty view.
 * Its editMode LiveData switches the adapter's edit mode. Pull-to-refresh and reloadData both ask
 * the view model to refresh downloads, and a delete goes through a confirmation dialog before the
 * view model removes the download.
 */
package com.allafen.fragment.home

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.allafen.R
import com.allafen.activity.abstracts.AbstractMediaAwareActivity
import com.allafen.model.remote.EpisodeModel
import com.allafen.util.getGroupEpisodes
import com.allafen.util.getUser
import com.allafen.fragment.BaseFragment
import unnamed.CommentItemDecoration
import unnamed.DownloadEpisodesAdapter
import unnamed.EpisodesAdapter
import com.allafen.databinding.FragmentDownloadBinding
import unnamed.HomeViewModel

class DownloadFragment : BaseFragment() {

    /**
     * Set in inflateBinding; createView and setupViews read it, and as a lateinit it throws if
     * they run before it is assigned.
     */
    private lateinit var binding: FragmentDownloadBinding

    /**
     * Row callbacks; each action except delete needs a live host activity and silently does
     * nothing when the fragment is detached or hosted elsewhere.
     */
    private val adapter = DownloadEpisodesAdapter(object : EpisodesAdapter.Companion.Listener {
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

        override fun onPlayFromGroup(episode: EpisodeModel) {

            val activity = activity ?: return
            if (activity !is AbstractMediaAwareActivity) return
            // An episode with no organizationGroupId is looked up under -1L, so a null group falls
            // through to playing the single episode unless getGroupEpisodes returns entries for
            // -1L.
            val orgGroupId: Long = episode.organizationGroupId?:-1L
            val groupEpisodes = getGroupEpisodes(orgGroupId)
            // With no other episodes in the group, plain playback plus details replaces group
            // playback.
            if (groupEpisodes.isNullOrEmpty()) {
                activity.playEpisodeAndOpenDetails(episode)
            } else {
                activity.playEpisodeFromGroup(episode, orgGroupId)
            }
        }

        override fun onDelete(episode: EpisodeModel) {
            showDeleteDialog(episode)
        }

        override fun onTogglePlayback(episode: EpisodeModel) {
            val activity = activity ?: return
            if (activity is AbstractMediaAwareActivity) {
                activity.togglePlayback()
            }
        }
    })
    private val viewModel: HomeViewModel by activityViewModels()

    override fun createView(): View {
        return binding.root
    }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) {
        binding = FragmentDownloadBinding.inflate(inflater, container, false)
        // The binding is assigned before the base call so that whatever the base class triggers
        // next can already reach it.
        super.inflateBinding(inflater, container, savedInstanceState)
    }

    override fun setupViews() {
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            itemAnimator = DefaultItemAnimator()
            addItemDecoration(CommentItemDecoration(requireContext()))
            adapter = this@DownloadFragment.adapter
        }

        binding.refreshLayout.setOnRefreshListener {
            sessionViewModel().refreshDownloads()
            // The spinner is stopped at once rather than waiting for the refresh result, so it
            // only flashes.
            binding.refreshLayout.isRefreshing = false
        }

        binding.refreshLayout.setColorSchemeResources(
            R.color.colorPrimary,
            android.R.color.holo_green_dark,
            android.R.color.holo_orange_dark,
            android.R.color.holo_blue_dark
        )
    }

    override fun observeData() {
        super.observeData()
        // Both observers are bound to the view lifecycle, so they stop when the view is destroyed
        // and are re-registered with a new view.
        sessionViewModel().downloads().observe(viewLifecycleOwner) { updatedDownloads -> updateDownloads(updatedDownloads) }
        sessionViewModel().editMode().observe(viewLifecycleOwner) { editDownloads -> setEditMode(editDownloads) }
    }

    override fun reloadData() {
        super.reloadData()
        sessionViewModel().refreshDownloads()
    }

    override fun sessionViewModel() = viewModel

    private fun showDeleteDialog(episode: EpisodeModel) {
        val alertDialog = AlertDialog.Builder(requireContext())
            .setMessage(R.string.dialog_delete_download_message)
            .setCancelable(true)
            .setPositiveButton(R.string.dialog_delete_download_confirm) { dialog, _ ->
                sessionViewModel().deleteDownload(episode)
                // Cancelling after the delete request only closes the dialog; the list changes
                // when the downloads LiveData emits again.
                dialog.cancel()
            }
            .setNegativeButton(R.string.dialog_delete_download_cancel) { dialog, _ ->
                dialog.cancel()
            }.create()
        alertDialog.show()
    }

    private fun updateDownloads(episodes: List<EpisodeModel>) {
        // With no signed-in user's data the method returns early, leaving both the adapter and the
        // empty view as they were.
        val modelData = getUser()?.data ?: return
        adapter.setData(episodes, modelData)

        // An empty list shows the empty view over the list; the list itself stays visible here.
        if (episodes.isNotEmpty()) {
            binding.emptyView.visibility = View.GONE
        } else {
            binding.emptyView.visibility = View.VISIBLE
        }
    }

    private fun setEditMode(isEditMode: Boolean) {
        adapter.setEditMode(isEditMode)
    }

    companion object

}
