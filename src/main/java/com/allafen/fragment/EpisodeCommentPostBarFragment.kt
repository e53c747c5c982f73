/*
 * Runs the comment entry bar for an episode: it reads the text field, decides whether the send
 * button shows, collects mentions from the text, and passes submissions to the activity-scoped
 * EpisodeCommentsViewModel. Every text change goes through onInputChanged, which updates hasText,
 * the send button and the mentions list. The view model drives the submitting state, clears the
 * field after a successful post and supplies the users for @ and + suggestions. Reply methods
 * store the parent id in the view model before filling the field. Blank input resets that id to
 * -1.
 */
package com.allafen.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.allafen.R
import com.allafen.model.remote.CommentModel
import com.allafen.model.remote.CommentReplyModel
import com.allafen.model.remote.UserSearchModel
import com.allafen.util.getUser
import com.allafen.viewmodel.EpisodeCommentsViewModel
import com.allafen.fragment.BaseFragment
import com.allafen.databinding.EpisodeCommentPostBarBinding
import com.allafen.util.view.ViewUtils
import com.teamwork.autocomplete.MultiAutoComplete
import com.teamwork.autocomplete.adapter.AutoCompleteTypeAdapter
import com.teamwork.autocomplete.tokenizer.PrefixTokenizer
import unnamed.MentionParser
import unnamed.UserTokenFilterAt
import unnamed.UserTokenFilterPlus
import unnamed.UserViewBinder

class EpisodeCommentPostBarFragment : BaseFragment() {
    /**
     * Scoped to the activity, so other fragments in the same activity share this instance and its
     * reply parent id.
     */
    val viewModel: EpisodeCommentsViewModel by activityViewModels()
    lateinit var listener: PostListener
    private lateinit var binding: EpisodeCommentPostBarBinding
    private lateinit var customMultiAutoComplete: MultiAutoComplete
    /**
     * Rebuilt on each handled text change, so at submit time it matches the text as last parsed.
     */
    private val mentions = arrayListOf<String>()
    private var hasText = false

    // When set, the next text change is ignored once
    var skipTextChange = false

    fun setPostListener(listener: PostListener) {
        this.listener = listener
    }

    /**
     * Recomputes the send button and mentions in case the text changed while the fragment was
     * paused.
     */
    override fun onResume() {
        super.onResume()
        refreshFromInput()
    }

    override fun getLayoutRoot(): View = binding.root

    override fun inflateLayout(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) {
        binding = EpisodeCommentPostBarBinding.inflate(inflater, container, false)
        super.inflateLayout(inflater, container, savedInstanceState)
    }

    override fun setupViews() {
        // Only afterTextChanged does any work; the other two callbacks are left empty.
        binding.txeMessage.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (skipTextChange) {
                    skipTextChange = false
                    return
                }

                onInputChanged(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        binding.btnSend.setOnClickListener { submitComment() }
        binding.btnCancel.setOnClickListener { listener.onCancel() }
        showUserAvatar()
        refreshFromInput()
    }

    override fun observeViewModel() {
        super.observeViewModel()
        // Disables the field and hides send while posting, then restores both when posting ends.
        viewModel.progressData.observe(viewLifecycleOwner) {
            when (it) {
                true -> showSubmitting()
                false -> hideSubmitting()
            }
        }

        // Only a true value clears the field; a failed post leaves the text so it can be sent
        // again.
        viewModel.getCommentPosted().observe(viewLifecycleOwner) { postSucceeded ->
            if (postSucceeded) clearInput()
        }

        viewModel.getUsers().observe(viewLifecycleOwner) {
            setUserSuggestions(it)
        }
    }

    override fun showSubmitting() {
        super.showSubmitting()
        ViewUtils.disableView(binding.txeMessage)
        ViewUtils.hideView(binding.btnSend)
        ViewUtils.activateView(binding.btnCancel)
    }

    /**
     * showSubmitting hid the send button unconditionally, so refreshFromInput puts back the
     * visibility that matches the current text.
     */
    override fun hideSubmitting() {
        super.hideSubmitting()
        ViewUtils.enableView(binding.txeMessage)
        refreshFromInput()
        ViewUtils.deactivateView(binding.btnCancel)
    }

    fun showUserAvatar() {
        // Shows "?" when there is no user or no avatar initial.
        binding.avatar.root.text = getUser()?.data?.avatarInitial ?: "?"
    }

    /**
     * Keeps only the second element of the parser's result and replaces the list rather than
     * appending to it.
     */
    fun parseMentions(input: String) {
        val mentionsPair = MentionParser.parse(input)
        val mentionList = mentionsPair.second
        mentions.clear()
        mentions.addAll(mentionList)
    }

    /**
     * setText also fires the watcher, and blank text resets the reply parent id to -1.
     */
    fun clearInput() {
        binding.txeMessage.setText("")
        refreshFromInput()
    }

    /**
     * Returns true only when the field had focus and that focus was cleared.
     */
    fun clearInputFocus(): Boolean {
        if (binding.txeMessage.hasFocus()) {
            binding.txeMessage.clearFocus()
            return true
        }

        return false
    }

    /**
     * Runs on every users emission, so the adapters and the MultiAutoComplete are rebuilt and
     * attached again each time. A threshold of 1 starts suggestions after one typed character.
     */
    fun setUserSuggestions(users: List<UserSearchModel>) {
        binding.txeMessage.threshold = 1
        binding.txeMessage.setOnDismissListener {
            if (binding.txeMessage.isPopupShowing) {
                ViewUtils.showKeyboard(requireContext(), binding.txeMessage)
                binding.txeMessage.showDropDown()
            }
        }

        val atBuilder = AutoCompleteTypeAdapter.Build.from(
            UserViewBinder(),
            UserTokenFilterPlus()
        )
        atBuilder.setItems(users)

        val plusBuilder = AutoCompleteTypeAdapter.Build.from(
            UserViewBinder(),
            UserTokenFilterAt()
        )
        plusBuilder.setItems(users)

        // The tokenizer splits tokens on '@' and '+', and each of the two type adapters uses its
        // own token filter.
        customMultiAutoComplete = MultiAutoComplete.Builder()
            .tokenizer(PrefixTokenizer('@', '+'))
            .addTypeAdapter(atBuilder)
            .addTypeAdapter(plusBuilder)
            .build()

        customMultiAutoComplete.onViewAttached(binding.txeMessage)
    }

    fun setSendButtonVisible(visible: Boolean) {
        if (visible) ViewUtils.showView(binding.btnSend)
        else ViewUtils.hideView(binding.btnSend)
    }

    fun replyToComment(comment: CommentModel) {
        // Does nothing when the comment has no email, so the reply target stays unchanged.
        val email = comment.email ?: return
        viewModel.setReplyParentId(comment.id)
        prefillReply(email)
    }

    fun replyToReply(reply: CommentReplyModel) {
        val email = reply.email ?: return
        viewModel.setReplyParentId(reply.id)
        prefillReply(email)
    }

    /**
     * The prefilled text is not blank, so the text change it triggers keeps the parent id that the
     * caller set just before.
     */
    fun prefillReply(email: String) {
        val replyText = getString(R.string.comment_reply_starter_template, email)
        binding.txeMessage.setText(replyText)
        binding.txeMessage.apply {
            requestFocus()
            // Puts the cursor at the end of the text so that typing continues after the template.
            setSelection(binding.txeMessage.text.length)
        }
    }

    /**
     * Sends trimmed text together with the mentions parsed on the last handled change.
     */
    fun submitComment() {
        val input = binding.txeMessage.text?.trim()?.toString() ?: return
        viewModel.submit(input, mentions)
    }

    fun refreshFromInput() {
        val input = binding.txeMessage.text?.trim()?.toString()
        onInputChanged(input)
    }

    fun onInputChanged(input: String?) {
        if (input.isNullOrBlank()) {
            hasText = false
            // Clearing the text also drops any pending reply target.
            viewModel.setReplyParentId(-1L)
        } else hasText = true

        setSendButtonVisible(hasText)
        parseMentions(input!!)
    }

    companion object {
        interface PostListener {
            fun onCancel()
        }
    }
}
