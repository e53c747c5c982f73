/*
 * Collects an admin's podcast details (title, description, target group, start and publish date
 * and time, cover image) and pushes each edit straight into the activity-scoped
 * PostPodcastViewModel, which also serves as the upload contract. onViewCreated wires the input
 * listeners, and observeViewModel reacts to the group list, the selected group id, the enabled
 * flag and image updates. The submit button's visibility is recomputed by updateSubmitState from
 * the trimmed title and the selected group id, where negative ids mean no usable group.
 * showLoading and hideLoading detach the inputs while an upload runs and then restore them.
 */
package com.allafen.fragment.upload

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.TimePicker
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import com.allafen.model.local.AudioArchiveModel
import com.allafen.model.remote.GroupModel
import com.allafen.util.getUser
import com.allafen.viewmodel.record.PostPodcastViewModel
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import com.allafen.fragment.BaseFragment
import com.allafen.databinding.FragmentPodcastAdminDetailsBinding
import unnamed.GroupsAdapter
import unnamed.PodcastUpload
import com.allafen.util.view.ViewUtils

class PodcastAdminDetailsFragment : BaseFragment() {

    private lateinit var binding: FragmentPodcastAdminDetailsBinding

    private lateinit var groupsAdapter: GroupsAdapter

    /**
     * activityViewModels gives this fragment the same view model instance as its host activity, so
     * state set here is visible to other fragments of that activity.
     */
    private val viewModel by activityViewModels<PostPodcastViewModel>()

    /**
     * Holds the last result of updateSubmitState: true only when the title is not blank and the
     * selected group id is above -1.
     */
    private var publishEnabled = false

    override fun getViewModel(): androidx.lifecycle.ViewModel {
        return viewModel
    }

    /**
     * Returns the same view model, so image requests and image state go through
     * PostPodcastViewModel.
     */
    override fun getUploadContract(): PodcastUpload.UploadContract {
        return viewModel
    }

    /**
     * If this runs after onViewCreated, setText fires the TextWatchers, which copy the values into
     * the view model and recompute the submit state.
     */
    override fun bindArchive(archived: AudioArchiveModel) {
        binding.titleInput.setText(archived.title)
        binding.descriptionInput.setText(archived.description)
    }

    override fun getRootView(): View {
        return binding.root
    }

    override fun inflateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) {
        // Binding is assigned before super.inflateView, so getRootView, which reads the lateinit
        // binding, does not throw if it is called from there.
        binding = FragmentPodcastAdminDetailsBinding.inflate(inflater, container, false)
        super.inflateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated() {
        binding.toolbarLayout.toolbar.title = "Add recording details"
        // Back navigation saves a draft before finishing the activity, so leaving the screen keeps
        // the entered details.
        binding.toolbarLayout.toolbar.setNavigationOnClickListener {
            viewModel.saveDraft()
            requireActivity().finish()
        }

        binding.titleInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(sequence: CharSequence, p1: Int, p2: Int, p3: Int) {}
            // Every edit stores the full title, then rechecks whether submit should show.
            override fun afterTextChanged(editable: Editable) {
                viewModel.setTitle(editable.toString())
                updateSubmitState()
            }
        })

        binding.descriptionInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(sequence: CharSequence, p1: Int, p2: Int, p3: Int) {}
            override fun afterTextChanged(editable: Editable) {
                viewModel.setDescription(editable.toString())
                updateSubmitState()
            }
        })

        binding.sacGroup.setOnDismissListener { }

        binding.toggleCheckbox.setOnClickListener {
            viewModel.toggleChecked()
        }

        binding.dateField.setOnClickListener {
            showDatePicker()
        }

        binding.timeField.setOnClickListener {
            showTimePicker()
        }

        binding.publishDateField.setOnClickListener {
            showPublishDatePicker()
        }

        binding.publishTimeField.setOnClickListener {
            showPublishTimePicker()
        }

        binding.imageView.setOnClickListener {
            getUploadContract().requestImage()
        }

        binding.removeImageButton.setOnClickListener {
            clearImage()
        }

        binding.submitButton.setOnClickListener {
            viewModel.uploadPodcastAsAdmin()
        }

        // Sets the initial state: with an empty title the submit button starts hidden.
        updateSubmitState()
    }

    override fun observeViewModel() {
        super.observeViewModel()

        // Groups are requested before observing. A null list is ignored, an empty list hides the
        // group picker, and any other list rebuilds the adapter.
        viewModel.loadGroups()
        viewModel.getVisibleGroups().observe(viewLifecycleOwner) {
            it ?: return@observe
            if (it.isEmpty()) {
                binding.groupLayout.isVisible = false
            } else {
                binding.groupLayout.isVisible = true
                setupGroupAdapter(it)
            }
        }
        // Each change of the selected id updates the field text or error and then the submit
        // state.
        viewModel.getSelectedGroupIdLiveData().observe(viewLifecycleOwner) {
            updateGroupSelection(it)
        }
        viewModel.getEnabled().observe(viewLifecycleOwner) {
            it ?: return@observe
            setExpandedState(it)
        }
        // Only a true emission reloads the image; false is ignored.
        getUploadContract().imageUpdated.observe(viewLifecycleOwner) {
            if (it) {
                loadImage()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs again on resume so the submit button matches the current title and group.
        updateSubmitState()

        // Without user data the group list is not refreshed. The label passed here matches the one
        // given to GroupsAdapter in setupGroupAdapter.
        val userData = getUser()?.data ?: return
        viewModel.updateGroups("Publish to all users", userData)
    }

    override fun showLoading() {
        super.showLoading()

        // Inputs are detached and the remove-image and submit buttons hidden while loading, so
        // details cannot change mid-upload.
        ViewUtils.detach(binding.titleInput)
        ViewUtils.detach(binding.descriptionInput)
        ViewUtils.detach(binding.sacGroup)
        ViewUtils.detach(binding.expandIcon)
        ViewUtils.detach(binding.dateField)
        ViewUtils.detach(binding.timeField)
        ViewUtils.detach(binding.publishDateField)
        ViewUtils.detach(binding.publishTimeField)

        ViewUtils.hide(binding.removeImageButton)
        ViewUtils.hide(binding.submitButton)
        binding.progress.isVisible = true
    }

    override fun hideLoading() {
        super.hideLoading()

        ViewUtils.attach(binding.titleInput)
        ViewUtils.attach(binding.descriptionInput)
        ViewUtils.attach(binding.sacGroup)
        ViewUtils.attach(binding.expandIcon)
        ViewUtils.attach(binding.dateField)
        ViewUtils.attach(binding.timeField)
        ViewUtils.attach(binding.publishDateField)
        ViewUtils.attach(binding.publishTimeField)

        // Submit is not shown directly here; updateSubmitState decides, so it stays hidden if the
        // title or group is still missing.
        ViewUtils.show(binding.removeImageButton)
        binding.progress.isVisible = false
        updateSubmitState()
    }

    /**
     * Each callback writes the selection to both the view model and the adapter. Cleared (-2) and
     * invalid (-3) ids both fail the id > -1 check in updateSubmitState, so submit is hidden.
     */
    private val groupSelectionListener = object : GroupsAdapter.Callbacks.Listener {
        override fun onGroupSelected(groupModel: GroupModel) {
            viewModel.selectGroup(groupModel)
            groupsAdapter.setSelectedGroupId(groupModel.id)
            // Clearing focus and hiding the keyboard closes typing in the group field once a group
            // is chosen.
            binding.sacGroup.clearFocus()
            ViewUtils.hideKeyboard(requireContext(), binding.sacGroup)
        }

        override fun onGroupCleared() {
            viewModel.clearSelectedGroup()
            // -2: no group selected
            groupsAdapter.setSelectedGroupId(-2L)
        }

        override fun onGroupInvalid() {
            viewModel.setSelectedGroupInvalid()
            // -3: typed text matches no group
            groupsAdapter.setSelectedGroupId(-3L)
        }
    }

    /**
     * Both publish pickers open on the current day; the time pickers open at the current hour with
     * minute 0 and in 12-hour mode (is24HourView false).
     */
    private fun showPublishDatePicker() {
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)
        DatePickerDialog(requireContext(), onPublishDateSet, year, month, day).show()
    }

    private fun showPublishTimePicker() {
        val c = Calendar.getInstance()
        val hour = c.get(Calendar.HOUR_OF_DAY)
        TimePickerDialog(requireContext(), onPublishTimeSet, hour, 0, false).show()
    }

    private fun showDatePicker() {
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)
        DatePickerDialog(requireContext(), onDateSet, year, month, day).show()
    }

    private fun showTimePicker() {
        val c = Calendar.getInstance()
        val hour = c.get(Calendar.HOUR_OF_DAY)
        TimePickerDialog(requireContext(), onTimeSet, hour, 0, false).show()
    }

    private fun setupGroupAdapter(groups: List<GroupModel>) {
        // With no selection yet the adapter is seeded with -1, which updateSubmitState treats as
        // unset.
        val selection = viewModel.getSelectedGroupIdLiveData().value ?: -1L
        groupsAdapter = GroupsAdapter(requireContext(), groups, "Publish to all users", selection, groupSelectionListener)
        binding.sacGroup.setAdapter(groupsAdapter)
    }

    private fun setPublishVisible(visible: Boolean) {
        if (visible) ViewUtils.show(binding.submitButton)
        else ViewUtils.hide(binding.submitButton)
    }

    private fun clearImage() {
        viewModel.clearImage()
    }

    /**
     * The enabled flag drives this: expanded shows the content and rotates the icon to 270
     * degrees, collapsed hides it and rotates to 90.
     */
    private fun setExpandedState(expanded: Boolean) {
        if (expanded) {
            binding.expandableContent.isVisible = true
            binding.expandIcon.animate().apply {
                rotation(270f)
            }.start()
        } else {
            binding.expandableContent.isVisible = false
            binding.expandIcon.animate().apply {
                rotation(90f)
            }.start()
        }
    }

    private fun updateSubmitState() {
        // Trimming makes a title of only spaces count as blank; text null gives a null string,
        // which the extension below treats as blank.
        val s1 = binding.titleInput.text?.trim()?.toString()
        val id = viewModel.getSelectedGroupIdLiveData().value ?: -1L
        // Example: title "Ep 1" with group id 5 shows submit; the same title with id -2 hides it.
        val selectionSet = id > -1

        publishEnabled = (s1.isNotBlank() && selectionSet)
        setPublishVisible(publishEnabled)
    }

    /**
     * Null counts as blank, so a missing title disables submit.
     */
    private fun String?.isNotBlank(): Boolean = isNullOrBlank().not()

    override fun loadImage() {
        val imageUri = getUploadContract().imageUri ?: return
        binding.imageView.setImageURI(imageUri)
    }

    /**
     * -2 clears any error, and -3 shows an error while leaving the typed text in place. Any other
     * id is looked up and its group name written into the field.
     */
    private fun updateGroupSelection(id: Long) {
        when (id) {
            -2L -> {
                binding.groupLayout.error = null
            }
            -3L -> {
                binding.groupLayout.error = "No matching group found"
            }
            else -> {
                binding.groupLayout.error = null
                val group = viewModel.findGroupById(id)
                binding.sacGroup.setText(group.name)
            }
        }
        updateSubmitState()
    }

    /**
     * DatePicker months start at 0, hence m + 1. For example, m = 0 and d = 5 give "5/1/" plus the
     * year, which parses to local midnight of that day. A parse failure leaves the field and view
     * model unchanged. The text uses the device's date format, and the milliseconds go to
     * setStartTime.
     */
    private val onDateSet = object : DatePickerDialog.OnDateSetListener {
        override fun onDateSet(datePicker: DatePicker, y: Int, m: Int, d: Int) {
            val dateString = "$d/${m + 1}/$y"
            val sdf = SimpleDateFormat("d/M/yyyy")
            val date = try {
                sdf.parse(dateString)
            } catch (e: ParseException) {
                null
            }
            date ?: return

            val format = DateFormat.getDateFormat(context)
            val formatted = format.format(date)
            binding.dateField.setText(formatted)
            viewModel.setStartTime(date.time)
        }
    }

    /**
     * Converts 24-hour input for display: hour 0 shows as 12 AM, 12 as 12 PM, 13 as 1 PM, and
     * minute 5 shows as "05". The view model receives the raw 24-hour hour and minute.
     */
    private val onTimeSet = object : TimePickerDialog.OnTimeSetListener {
        override fun onTimeSet(timePicker: TimePicker, hour: Int, minute: Int) {
            val formatter = DecimalFormat("00")
            val minuteString = formatter.format(minute)
            val suffix = if (hour < 12) "AM" else "PM"
            val integer = if (hour > 12) hour - 12 else if (hour == 0) 12 else hour
            binding.timeField.setText("$integer:$minuteString $suffix")
            viewModel.setStartDuration(hour, minute)
        }
    }

    /**
     * Same parsing as onDateSet, but the result fills the publish date field and goes to
     * setEndTime.
     */
    private val onPublishDateSet = object : DatePickerDialog.OnDateSetListener {
        override fun onDateSet(datePicker: DatePicker, y: Int, m: Int, d: Int) {
            val dateString = "$d/${m + 1}/$y"
            val sdf = SimpleDateFormat("d/M/yyyy")
            val date = try {
                sdf.parse(dateString)
            } catch (e: ParseException) {
                null
            }
            date ?: return

            val format = DateFormat.getDateFormat(context)
            val formatted = format.format(date)
            binding.publishDateField.setText(formatted)
            viewModel.setEndTime(date.time)
        }
    }

    /**
     * Same 12-hour display as onTimeSet, but the raw hour and minute go to setEndDuration.
     */
    private val onPublishTimeSet = object : TimePickerDialog.OnTimeSetListener {
        override fun onTimeSet(timePicker: TimePicker, hour: Int, minute: Int) {
            val formatter = DecimalFormat("00")
            val minuteString = formatter.format(minute)
            val suffix = if (hour < 12) "AM" else "PM"
            val integer = if (hour > 12) hour - 12 else if (hour == 0) 12 else hour
            binding.publishTimeField.setText("$integer:$minuteString $suffix")
            viewModel.setEndDuration(hour, minute)
        }
    }

    companion object {

        /**
         * Takes no arguments; all state comes from the shared activity view model.
         */
        fun newInstance(): PodcastAdminDetailsFragment {
            return PodcastAdminDetailsFragment()
        }
    }
}
