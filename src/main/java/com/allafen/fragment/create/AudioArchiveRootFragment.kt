/*
 * Hosts the two archive pages in a ViewPager2 and keeps a TabLayout in step with it in both
 * directions. When the view model's first non-null data shows that only one list has items, it
 * switches once to that list's tab. The listener it hands to the pages turns an open request into
 * navigation to a recorder screen chosen by the item's type, or into a no-internet dialog when
 * offline. It turns a delete request into a confirmation dialog whose positive button removes the
 * item through the shared view model.
 */
package com.allafen.fragment.create

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.allafen.R
import com.allafen.activity.record_flows.RecordAudioCommentActivity
import com.allafen.activity.record_flows.RecordAudioMessageActivity
import com.allafen.activity.record_flows.RecordPodcastActivity
import com.allafen.fragment.create.AudioArchivePageFragment.Companion.PageType
import com.allafen.model.local.AudioArchiveModel
import com.allafen.viewmodel.AudioArchiveViewModel
import com.allafen.adaptor.AudioArchiveAdapter
import com.allafen.adaptor.ViewPagerAdapter as AudioArchivePagerAdapter
import com.allafen.activity.abstracts.BaseActivity2
import com.allafen.fragment.BaseFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.allafen.databinding.FragmentAudioArchiveRootBinding
import unnamed.NetworkUtils

class AudioArchiveRootFragment: BaseFragment() {

    val viewModel: AudioArchiveViewModel by activityViewModels()
    /**
     * Requires the host activity to be a BaseActivity2.
     */
    private val pagerAdapter by lazy { AudioArchivePagerAdapter(requireActivity() as BaseActivity2) }
    private lateinit var binding: FragmentAudioArchiveRootBinding

    override fun getContentView(): View = binding.root

    override fun initBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) {
        binding = FragmentAudioArchiveRootBinding.inflate(inflater, container, false)
        super.initBinding(inflater, container, savedInstanceState)
    }

    override fun setupViews() {
        // The adapter is built once per fragment instance, so this guard adds the two pages only
        // once even if setupViews runs again. Page 0 is SENT and page 1 is DRAFTS, the same order
        // the tab switch in onActivityCreated relies on.
        if (pagerAdapter.itemCount == 0) {
            pagerAdapter.addFragment(AudioArchivePageFragment.newInstance(listener, PageType.SENT))
            pagerAdapter.addFragment(AudioArchivePageFragment.newInstance(listener,PageType.DRAFTS))
        }
        // With only two pages, a limit of one keeps both pages built, so each keeps observing
        // while the other is shown.
        binding.viewPager.offscreenPageLimit = 1
        binding.viewPager.adapter = pagerAdapter
        // Swiping the pager selects the matching tab. Selecting a tab that is already selected
        // goes to onTabReselected, which does nothing, so the two listeners do not loop.
        binding.viewPager.registerOnPageChangeCallback(object: ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                binding.tabLayout.selectTab(binding.tabLayout.getTabAt(position))
            }
        })
        binding.tabLayout.addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) { tab ?: return
                binding.viewPager.setCurrentItem(tab.position, true)
            }
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
    }

    override fun onActivityCreated() {
        super.onActivityCreated()
        // The load is started before the observer is attached. Both pages see the same result
        // because the view model is scoped to the activity.
        viewModel.refresh()
        viewModel.getArchiveListLiveData().observe(viewLifecycleOwner) {
            if (it == null) return@observe
            // After the first switch, later updates never move the user away from the tab they
            // chose.
            if (!pendingTabSync) return@observe
            val first = it.first.isNotEmpty()
            val second = it.second.isNotEmpty()
            // If both lists are empty or both have items, nothing changes and the flag stays set,
            // so a later update can still switch. For example, with no sent items and three
            // drafts, first is false and second is true, which gives index 1 and the drafts tab.
            if (first == second) return@observe
            // Only one list has items: switch once to the tab holding them
            val index = if (first) 0 else 1
            binding.viewPager.setCurrentItem(index, true)
            binding.tabLayout.selectTab(binding.tabLayout.getTabAt(index))
            pendingTabSync = false
        }
    }

    /** The archive pages' listener; a page that the system recreates takes it from here. */
    val listener = object: AudioArchiveAdapter.Listener {
        // Called from the pages' adapters, so the recorder and the dialogs open from this fragment
        // whichever page raised the request.
        override fun onOpenRequested(model: AudioArchiveModel) {
            openRecorder(model)
        }
        override fun onDeleteRequested(model: AudioArchiveModel) {
            showDeleteDialog(model)
        }
    }

    /**
     * Nothing is removed until the user confirms; the negative button only closes the dialog.
     */
    private fun showDeleteDialog(model: AudioArchiveModel) {
        MaterialAlertDialogBuilder(requireContext()).apply {
            setTitle(R.string.archive_delete_confirm_title)
            setMessage(getString(R.string.archive_delete_confirm_message, model.title))
            setPositiveButton(R.string.archive_delete_confirm_positive) { _, _ ->
                viewModel.removeArchive(model)
            }
            setNegativeButton(R.string.archive_delete_confirm_negative) { _, _ -> }
            show()
        }
    }

    private fun openRecorder(model: AudioArchiveModel) {
        // While offline, no navigation happens and only the no-internet dialog is shown.
        if (NetworkUtils.isOnline()) {
            val id = model.archiveId.toLong()
            // Types are compared ignoring case, so "message" also opens the message recorder. Any
            // other type, including an unknown one, opens the podcast recorder.
            when {
                model.type.equals("Message", true) ->
                    viewModel.navigateTo(RecordAudioMessageActivity::class.java, id)

                model.type.equals("Voice Comment", true) ->
                    viewModel.navigateTo(RecordAudioCommentActivity::class.java, id)

                else ->
                    viewModel.navigateTo(RecordPodcastActivity::class.java, id)
            }
        } else showNoInternetDialog()
    }

    private fun showNoInternetDialog() {
        // The dialog cannot be cancelled by back or by an outside tap, and its retry button is
        // hidden, so the Ok button is the only way to close it.
        val dialog = Dialog(requireContext(), R.style.Theme_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val inflate = layoutInflater.inflate(R.layout.dialog_no_internet, null)
        dialog.setContentView(inflate)
        dialog.setCancelable(false)
        inflate.findViewById<TextView>(R.id.tvMessage).text = resources.getString(R.string.no_internet_on_resend)
        inflate.findViewById<Button>(R.id.btnRetry).visibility = View.GONE
        inflate.findViewById<View>(R.id.btnOk).setOnClickListener { dialog.dismiss() }
        dialog.setOnDismissListener {}
        dialog.show()
    }

    /**
     * Starts true for each new fragment instance and is cleared after the first automatic tab
     * switch.
     */
    private var pendingTabSync: Boolean = true
}
