/*
 * Lets the user choose recipients for an audio message by searching users and tapping them, with
 * all state held in the activity-scoped PostAudioMessageViewModel. A submitted query goes to the
 * view model, and its LiveData streams feed two adapters: one for search results and recent
 * recipients, and one for search hits alongside the current selection. Taps in either adapter
 * toggle a user in the view model, whose tagged-users stream refreshes both adapters and the done
 * button. Done uploads the message, while back navigation saves a draft and closes the activity.
 */
package com.allafen.fragment.upload

import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.allafen.R
import com.allafen.adapter.SelectedRecipientsAdapter
import com.allafen.adapter.UserSelectAdapter
import com.allafen.databinding.FragmentAudioMessageRecipientsBinding
import com.allafen.fragment.BaseFragment
import com.allafen.model.local.AudioArchiveModel
import com.allafen.model.remote.UserSearchModel
import com.allafen.ui.CommentItemDecoration
import com.allafen.util.view.ContextTinter
import com.allafen.viewmodel.record.PostAudioMessageViewModel
import com.allafen.viewmodel.record.RecordingFlowViewModel
import unnamed.StringUtils

class AudioMessageRecipientsFragment : BaseFragment() {
    companion object {
        fun newInstance() = AudioMessageRecipientsFragment()
    }

    lateinit var binding: FragmentAudioMessageRecipientsBinding

    private val recordingFlowViewModel: RecordingFlowViewModel by activityViewModels()
    override val postAudioMessageViewModel: PostAudioMessageViewModel by activityViewModels()

    /**
     * Tapping a user here changes no adapter directly; the list only redraws when the tagged-users
     * LiveData emits back.
     */
    private val userSelectListener = object : UserSelectAdapter.Listener {
        override fun onUserSelected(user: UserSearchModel) {
            getViewModel().toggleTaggedUser(user)
        }
    }

    private val recipientsAdapter = UserSelectAdapter(userSelectListener)

    private val searchUserListener = object : SelectedRecipientsAdapter.Listener {
        override fun onUserSelected(user: UserSearchModel) {
            getViewModel().toggleTaggedUser(user)
        }
    }

    private val selectedRecipientsAdapter = SelectedRecipientsAdapter(searchUserListener)

    private val queryTextListener = object : SearchView.OnQueryTextListener {
        // Searching runs only on submit, and a null query is sent as an empty string.
        override fun onQueryTextSubmit(query: String?): Boolean {
            getViewModel().searchUsers(query ?: "")
            return true
        }

        // Returning true consumes each keystroke without searching.
        override fun onQueryTextChange(newText: String?): Boolean {
            return true
        }
    }

    private fun observeSearchResults(list: List<UserSearchModel>?) {
        // A null emission is ignored, so the adapter keeps its previous list.
        list ?: return

        recipientsAdapter.setSearchResults(list)
    }

    private fun observeRecentRecipients(list: List<UserSearchModel>?) {
        list ?: return

        recipientsAdapter.setRecentRecipients(list)
    }

    /**
     * Chooses which adapter the RecyclerView shows by swapping its adapter. For example, three
     * hits show selectedRecipientsAdapter, zero hits with query "ab" show the empty view, and zero
     * hits with a blank query go back to recipientsAdapter.
     */
    private fun updateSearchVisibility(list: List<UserSearchModel>?) {
        list ?: return

        selectedRecipientsAdapter.setSearchResults(list)

        val hasResults = list.isNotEmpty()

        if (hasResults) {
            binding.recyclerView.visibility = View.VISIBLE
            binding.emptyView.visibility = View.GONE
            binding.recyclerView.adapter = selectedRecipientsAdapter
        } else {
            if (!StringUtils.isBlank(binding.searchView.query.toString())) {
                binding.recyclerView.visibility = View.GONE
                binding.emptyView.visibility = View.VISIBLE
            } else {
                binding.recyclerView.visibility = View.VISIBLE
                binding.emptyView.visibility = View.GONE
                binding.recyclerView.adapter = recipientsAdapter
            }
        }
    }

    /**
     * Both adapters get the same tagged list so their selection marks agree. For example, two
     * tagged users set the text to "2 recipients selected" and show the button, while an empty
     * list hides it.
     */
    private fun updateSelectedRecipients(list: List<UserSearchModel>?) {
        list ?: return

        recipientsAdapter.setSelectedRecipients(list)
        selectedRecipientsAdapter.setSelectedRecipients(list)

        binding.doneButton.text = "${list.size} recipients selected"

        setDoneButtonVisible(list.isNotEmpty())
    }

    private fun onNavigationClick(view: View) {
        // The draft is saved before the host activity is finished.
        getViewModel().saveDraft()
        activity?.finish()
    }

    private fun onClearMenuClick(item: MenuItem): Boolean {
        // Returning true marks the menu click as handled.
        getViewModel().clearTaggedUsers()
        return true
    }

    private fun onDoneClick(view: View) {
        getViewModel().uploadMessage()
    }

    override fun createContentView(): View {
        return binding.root
    }

    /**
     * Archive events need no handling on this screen.
     */
    override fun onArchive(media: AudioArchiveModel) {
    }

    override fun setupViews() {
        binding.toolbarLayout.toolbar.title = "Add recipients"
        binding.toolbarLayout.toolbar.setNavigationOnClickListener { onNavigationClick(it) }
        binding.toolbarLayout.toolbar.menu.findItem(R.id.menu_item_clear).setOnMenuItemClickListener {
            onClearMenuClick(it)
        }
        binding.searchView.setOnQueryTextListener(queryTextListener)
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.itemAnimator = DefaultItemAnimator()
        binding.recyclerView.addItemDecoration(CommentItemDecoration(requireContext()))
        binding.recyclerView.adapter = recipientsAdapter
        binding.doneButton.setOnClickListener { onDoneClick(it) }
    }

    /**
     * The binding is assigned before super.inflateView runs, because createContentView and
     * setupViews read the lateinit binding.
     */
    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) {
        binding = FragmentAudioMessageRecipientsBinding.inflate(inflater, container, false)
        super.inflateView(inflater, container, savedInstanceState)
    }

    /**
     * Observers are tied to viewLifecycleOwner, so updates stop once the view is destroyed.
     */
    override fun observeViewModels() {
        super.observeViewModels()
        getViewModel().getUsersLive().observe(viewLifecycleOwner, this::observeSearchResults)
        getViewModel().getRecentUsersLive().observe(viewLifecycleOwner, this::observeRecentRecipients)
        getViewModel().getSearchResultsLive().observe(viewLifecycleOwner, this::updateSearchVisibility)
        getViewModel().getTaggedUsersLive().observe(viewLifecycleOwner, this::updateSelectedRecipients)
    }

    override fun onPause() {
        super.onPause()
        // The done button is hidden while paused and re-evaluated in onResume.
        ContextTinter.hide(binding.doneButton)
    }

    override fun onResume() {
        super.onResume()
        // The visibility is rebuilt from the current tagged-users value, and a null value counts
        // as no selection, so the button stays hidden.
        setDoneButtonVisible(getViewModel().getTaggedUsersLive().value?.isNotEmpty() == true)
    }

    override fun getViewModel() = postAudioMessageViewModel

    /**
     * Showing and hiding go through ContextTinter rather than setting visibility directly.
     */
    fun setDoneButtonVisible(visible: Boolean) {
        if (visible) {
            ContextTinter.show(binding.doneButton)
        } else {
            ContextTinter.hide(binding.doneButton)
        }
    }
}
