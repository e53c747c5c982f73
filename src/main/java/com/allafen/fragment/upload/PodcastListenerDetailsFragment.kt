/*
 * Collects a podcast title and description, copying each edit into the activity-scoped
 * PostPodcastViewModel. The save button is shown only while both fields hold non-blank text. The
 * base class calls inflateLayout first, then onViewCreated, and uses enableInputs, disableInputs
 * and populateFields to lock or fill the form. Validation reruns after every edit, on resume and
 * when inputs are re-enabled, so the save button follows the current text.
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
import com.allafen.viewmodel.record.PostPodcastViewModel
import com.allafen.fragment.BaseFragment
import com.allafen.databinding.FragmentPodcastListenerDetailsBinding
import com.allafen.util.view.disable
import com.allafen.util.view.enable
import com.allafen.util.view.hide
import com.allafen.util.view.show

class PodcastListenerDetailsFragment : BaseFragment() {

    /**
     * Set in inflateLayout. Every handler here reads it, so none may run before that, or the
     * lateinit access throws.
     */
    private lateinit var binding: FragmentPodcastListenerDetailsBinding
    override fun getRootView(): View = binding.root

    private var formValid: Boolean = false
    /**
     * Scoped to the host activity, so other fragments of the same activity share this state.
     */
    private val viewModel: PostPodcastViewModel by activityViewModels()

    override val viewModelPostPodcast: PostPodcastViewModel get() = viewModel

    companion object {
        fun newInstance() = PodcastListenerDetailsFragment()
    }

    override fun onCreate() {
        super.onCreate()
        viewModel.initialize()
    }

    override fun onResume() {
        super.onResume()
        validateForm()
    }

    override fun onViewCreated() {

        binding.toolbarInclude.toolbar.title = "Add podcast details"
        binding.toolbarInclude.toolbar.setNavigationOnClickListener(::onCloseClicked)

        binding.titleInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // The untrimmed text is pushed on each change, so the view model holds exactly
                // what the field shows.
                viewModel.setTitle(s.toString())
                validateForm()
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        binding.descriptionInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                viewModel.setDescription(s.toString())
                validateForm()
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        // The save button starts the listener upload, while the upload button calls
        // saveAndComplete instead.
        binding.saveButton.setOnClickListener(this::onSaveClicked)
        binding.uploadButton.setOnClickListener {
            viewModel.saveAndComplete()
        }

        validateForm()
    }

    override fun inflateLayout(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) {
        binding = FragmentPodcastListenerDetailsBinding.inflate(inflater, container, false)
        super.inflateLayout(inflater, container, savedInstanceState)
    }

    override fun enableInputs() {
        super.enableInputs()
        binding.titleInput.enable()
        binding.descriptionInput.enable()
        // disableInputs hid the save button unconditionally, so revalidating here shows it again
        // only if both fields are still filled.
        validateForm()
    }

    override fun disableInputs() {
        super.disableInputs()
        binding.titleInput.disable()
        binding.descriptionInput.disable()
        binding.saveButton.hide()
    }

    override fun populateFields(archived: AudioArchiveModel) {
        // setText fires the watchers above, so filling the form from an archive also updates the
        // view model and revalidates.
        binding.titleInput.setText(archived.title)
        binding.descriptionInput.setText(archived.description)
    }

    private fun setButtonVisible(mVisible: Boolean) {
        if (mVisible) binding.saveButton.show()
        else binding.saveButton.hide()
    }

    private fun isNonBlank(input: String?): Boolean {
        return !input.isNullOrBlank()
    }

    private fun validateForm() {
        // Text that is blank after trimming counts as empty. For example, title "Ep 1" with
        // description "  " gives false and hides the save button.
        formValid = isNonBlank(binding.titleInput.text?.trim()?.toString()) &&
                isNonBlank(binding.descriptionInput.text?.trim()?.toString())
        setButtonVisible(formValid)
    }

    private fun onCloseClicked(view: View) {
        // The draft is saved before the activity finishes.
        viewModel.saveDraft()
        requireActivity().finish()
    }

    private fun onSaveClicked(view: View) {
        viewModel.uploadPodcastAsListener()
    }
}
