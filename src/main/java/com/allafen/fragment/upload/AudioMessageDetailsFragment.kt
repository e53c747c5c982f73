/*
 * Collects a title and description for a recorded audio message and decides when it may be
 * submitted. Each edit is pushed into the activity-scoped PostAudioMessageViewModel and then
 * re-validated, and validation shows or hides the submit button. Observers reload the chosen image
 * when the post actions report an update, and notify the recording flow once the save state
 * becomes true. The lateinit binding must be assigned in inflateBinding before any other override
 * reads it.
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
import com.allafen.viewmodel.record.PostAudioMessageViewModel
import com.allafen.viewmodel.record.RecordingFlowViewModel
import com.allafen.fragment.BaseFragment
import com.allafen.util.view.ContextTinter
import com.allafen.databinding.FragmentAudioMessageDetailsBinding
import unnamed.PostContract

class AudioMessageDetailsFragment() : BaseFragment() {

    companion object {
        fun newInstance() = AudioMessageDetailsFragment()
    }

    private lateinit var binding: FragmentAudioMessageDetailsBinding

    /**
     * Both view models are scoped to the activity, so their state is shared with any other
     * fragment in the same activity.
     */
    val recordingFlowViewModel by activityViewModels<RecordingFlowViewModel>()
    override val postAudioMessageViewModel: PostAudioMessageViewModel by activityViewModels()

    /**
     * Holds the result of the most recent validateInputs run.
     */
    private var isFormValid: Boolean = false

    // The post view model also serves as the post actions
    val postActions: PostContract.PostActions get() = postAudioMessageViewModel

    private fun onImageUpdated(imageUpdated: Boolean) {
        if (imageUpdated) {
            loadImageUri()
        }
    }

    private fun onReadyToPost(readyToPost: Boolean?) {
        // Comparing against true treats both null and false as not ready.
        if (true == readyToPost) {
            recordingFlowViewModel.notifySaved()
        }
    }

    private fun onBackClicked(view: View) {
        // Back saves a draft before finishing the activity, so leaving keeps what was typed.
        postAudioMessageViewModel.saveDraft()
        activity?.finish()
    }

    private fun onImageClicked(view: View) {
        postActions.requestImage()
    }

    private fun onSubmitClicked(view: View) {
        postAudioMessageViewModel.saveDraft()
    }

    override fun onResume() {
        super.onResume()
        // Re-validates on resume so the button matches whatever text the fields hold now.
        validateInputs()
    }

    override fun getContentView(): View {
        return binding.root
    }

    override fun setupViews() {
        with(binding) {
            appBar.toolbar.setTitle("Name audio message")
            appBar.toolbar.setNavigationOnClickListener(::onBackClicked)

            titleInput.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) {
                    postAudioMessageViewModel.setTitle(s.toString())
                    validateInputs()
                }
            })

            descriptionInput.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) {
                    postAudioMessageViewModel.setDescription(s.toString())
                    validateInputs()
                }
            })

            imageView.setOnClickListener { onImageClicked(it) }
            submitButton.setOnClickListener { onSubmitClicked(it) }
        }
        // Runs once after the listeners are attached, so empty fields start with the submit button
        // hidden.
        validateInputs()
    }

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) {
        // attachToRoot is false, and the binding is assigned before super runs so getContentView
        // can already return its root.
        binding = FragmentAudioMessageDetailsBinding.inflate(inflater, container, false)
        super.inflateBinding(inflater, container, savedInstanceState)
    }

    override fun setupObservers() {
        super.setupObservers()
        postAudioMessageViewModel.refresh()
        postActions.getImageUpdated().observe(viewLifecycleOwner, ::onImageUpdated)
        postAudioMessageViewModel.saved.observe(viewLifecycleOwner, ::onReadyToPost)
    }

    // Locks the form while it must not be edited
    override fun disableInputs() {
        super.disableInputs()
        // Disabling hides the submit button outright, whatever the current field contents.
        ContextTinter.clearTint(binding.titleInput)
        ContextTinter.clearTint(binding.descriptionInput)
        ContextTinter.clearTintButton(binding.imageView)
        ContextTinter.hideButton(binding.submitButton)
    }

    // Unlocks the form and re-evaluates whether it can be submitted
    override fun enableInputs() {
        super.enableInputs()
        ContextTinter.applyTint(binding.titleInput)
        ContextTinter.applyTint(binding.descriptionInput)
        ContextTinter.applyTintButton(binding.imageView)
        // The button is not shown directly here; validation decides, so an incomplete form stays
        // without a submit button.
        validateInputs()
    }

    override fun bindArchivedAudio(archived: AudioArchiveModel) {
        with(binding) {
            // A null value becomes an empty field. With the watchers from setupViews attached,
            // setText also pushes the value back into the view model and re-validates.
            titleInput.setText(archived.title ?: "")
            descriptionInput.setText(archived.description ?: "")
        }
    }

    fun loadImageUri() {
        // With no image URI the current picture stays as it is.
        val uri = postActions.imageUri ?: return
        with(binding) {
            imageView.setImageURI(uri)
        }
    }

    fun setSubmitButtonVisible(visible: Boolean) {
        with(binding) {
            if (visible) {
                ContextTinter.showButton(submitButton)
            } else {
                ContextTinter.hideButton(submitButton)
            }
        }
    }

    fun validateInputs() {
        // Text is trimmed first, so a title of only spaces counts as missing.
        val title = binding.titleInput.text?.trim()?.toString()
        val hasTitle = isNonBlank(title)

        val description = binding.descriptionInput.text?.trim()?.toString()
        val hasDescription = isNonBlank(description)

        // Both fields are required. A title "Hi" with an empty description gives false, and the
        // button stays hidden.
        val valid = hasTitle && hasDescription
        isFormValid = valid
        setSubmitButtonVisible(valid)
    }

    fun isNonBlank(value: String?): Boolean {
        val v = value
        // Returns false for null and for whitespace-only strings such as "   ".
        return (v != null && !v.isBlank())
    }
}
