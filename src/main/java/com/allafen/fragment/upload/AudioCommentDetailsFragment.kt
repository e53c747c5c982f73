/*
 * Runs the screen where the user writes a text comment for a recorded audio clip, sharing
 * PostAudioCommentViewModel with its host activity. Every edit goes through a TextWatcher into
 * onCommentChanged, which shows or hides the post button and turns mentions into tagged user ids
 * for the view model. After that, the text itself is stored on the view model. Once the users list
 * loads, it feeds two autocomplete adapters for the '@' and '+' prefixes. syncCommentText repeats
 * the same check on the trimmed text during setup, on pause and when views are re-enabled.
 */
package com.allafen.fragment.upload

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.activityViewModels

import com.allafen.model.local.AudioArchiveModel
import com.allafen.model.remote.UserSearchModel
import com.allafen.viewmodel.record.PostAudioCommentViewModel

import java.util.ArrayList

import com.allafen.databinding.AudioCommentDetailsBinding
import com.allafen.fragment.BaseFragment
import com.allafen.util.view.ViewUtils
import com.allafen.util.view.disable
import com.allafen.util.view.enable
import com.allafen.util.view.hide as makeGone
import com.allafen.util.view.show as makeVisible
import com.teamwork.autocomplete.MultiAutoComplete
import com.teamwork.autocomplete.adapter.AutoCompleteTypeAdapter
import com.teamwork.autocomplete.tokenizer.PrefixTokenizer
import unnamed.MentionParser
import unnamed.UserTokenFilterAt
import unnamed.UserTokenFilterPlus
import unnamed.UserViewBinder

internal class AudioCommentDetailsFragment : BaseFragment() {

    /**
     * activityViewModels gives this fragment the same view model instance as its activity, so the
     * comment and tagged ids outlive this view.
     */
    private val viewModel: PostAudioCommentViewModel by activityViewModels()

    // When set, the next text change is ignored once
    var suppressWatcher = false
    private var hasComment = false
    /**
     * -1 marks that there is no draft; it is reset to -1 whenever the comment becomes blank.
     */
    private var draftId: Long = -1L

    private lateinit var binding: AudioCommentDetailsBinding
    private lateinit var customMultiAutoComplete: MultiAutoComplete
    /**
     * Holds the ids from the latest parse only, because it is cleared and refilled on every
     * change.
     */
    private val tokens: ArrayList<String> = arrayListOf()

    companion object {

        fun create(): AudioCommentDetailsFragment {
            return AudioCommentDetailsFragment()
        }
    }

    override fun onPause() {
        super.onPause()
        syncCommentText()
    }

    override fun provideRootView(): View {
        return binding.root
    }

    override fun setupViews() {
        binding.toolbarLayout.toolbar.apply {
            title = "Post audio comment"
            // The recording is deleted before the activity finishes, so leaving through navigation
            // throws it away.
            setNavigationOnClickListener {
                viewModel.deleteRecording()
                requireActivity().finish()
            }
        }
        binding.txeComment.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // The flag is used up by the skipped edit, so only one change is ignored, and that
                // change never reaches the view model.
                if (suppressWatcher) {
                    suppressWatcher = false
                    return
                }
                val text = s.toString()
                // The tagged ids are pushed before setComment, and this text is untrimmed, unlike
                // the text passed by syncCommentText.
                onCommentChanged(text)
                viewModel.setComment(text)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        binding.btnPost.setOnClickListener {
            postComment()
        }
        syncCommentText()
    }

    override fun inflateViews(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) {
        binding = AudioCommentDetailsBinding.inflate(inflater, container, false)

        super.inflateViews(inflater, container, savedInstanceState)
    }

    override fun setupObservers() {
        super.setupObservers()

        // The fetch runs each time observers are set up, and each emission of users builds the
        // autocomplete again.
        viewModel.fetchUsersList()

        viewModel.users.observe(viewLifecycleOwner) { list ->
            setupAutoComplete(list)
        }
    }

    override fun disableViews() {
        super.disableViews()

        binding.txeComment.disable()
        // enableViews does not show the button directly; syncCommentText decides from the text
        // whether it comes back.
        binding.btnPost.makeGone()
    }

    override fun enableViews() {
        super.enableViews()

        binding.txeComment.enable()

        syncCommentText()
    }

    override fun restoreArchive(archived: AudioArchiveModel) {
        // setText fires the watcher, so the restored title updates the button and tags unless
        // suppressWatcher was set first.
        binding.txeComment.setText(archived.title)
    }

    override fun provideViewModel(): PostAudioCommentViewModel {
        return viewModel
    }

    private fun parseMentions(text: String) {
        val pair = MentionParser.parse(text)

        tokens.clear()
        tokens.addAll(pair.second)

        // The view model receives the shared list instance, which the next parse clears and
        // refills.
        viewModel.setTaggedUserIds(tokens)
    }

    private fun setupAutoComplete(data: List<UserSearchModel>) {
        binding.txeComment.apply {
            // Suggestions appear after a single character following the prefix.
            threshold = 1
            setOnDismissListener {
                // Reopen the suggestions if the popup is still meant to be showing
                if (binding.txeComment.isPopupShowing) {
                    val ctx = requireContext()
                    ViewUtils.showKeyboard(ctx, binding.txeComment)
                    showDropDown()
                }
            }
        }
        // Both adapters share the same data and binder and differ only in their token filter.
        val plusAdapter = AutoCompleteTypeAdapter.Build.from(UserViewBinder(), UserTokenFilterPlus()).also { adapter ->
            adapter.setItems(data)
        }

        val atAdapter = AutoCompleteTypeAdapter.Build.from(UserViewBinder(), UserTokenFilterAt()).also { adapter ->
            adapter.setItems(data)
        }

        customMultiAutoComplete = MultiAutoComplete.Builder()
            .tokenizer(PrefixTokenizer('@', '+'))
            .addTypeAdapter(plusAdapter)
            .addTypeAdapter(atAdapter)
            .build().also {
                // Each new users list replaces the previous MultiAutoComplete with a fresh one
                // attached to the same field.
                it.onViewAttached(binding.txeComment)
            }
    }

    private fun onCommentChanged(text: String?) {
        // For example, "  " counts as blank: the button is hidden and draftId drops back to -1.
        if (text.isNullOrBlank().not()) {
            hasComment = true
        } else {
            hasComment = false
            draftId = -1L
        }

        setButtonVisible(hasComment)

        // Mentions are parsed even for blank text, so the tagged ids are recomputed on every
        // change.
        parseMentions(text!!)
    }

    private fun setButtonVisible(visible: Boolean) {
        if (visible) {
            binding.btnPost.makeVisible()
        } else {
            binding.btnPost.makeGone()
        }
    }

    private fun postComment() {
        viewModel.uploadComment()
    }

    private fun syncCommentText() {
        // Trimming means "hi @" is parsed the same as " hi @ ".
        val trimmed = binding.txeComment.text?.trim()?.toString()
        onCommentChanged(trimmed)
    }
}
