/*
 * Shows one archive list, sent or drafts, from the pair that the shared view model publishes; the
 * page type kept in the arguments picks which half of the pair is shown. The adapter listener
 * comes from newInstance, or from the root fragment when the system recreates the page. The base
 * class calls initBinding to inflate the layout, setupViews to attach the adapter, and
 * onActivityCreated to start observing, so the list only fills once the view exists.
 */
package com.allafen.fragment.create

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.allafen.model.local.AudioArchiveModel
import com.allafen.util.getUser
import com.allafen.viewmodel.AudioArchiveViewModel
import com.allafen.adaptor.AudioArchiveAdapter
import com.allafen.fragment.BaseFragment
import com.allafen.databinding.FragmentAudioArchivePageBinding

class AudioArchivePageFragment: BaseFragment() {

    /**
     * Scoped to the activity, so this page, the other page and the root fragment all read the same
     * instance and one load feeds every page.
     */
    val viewModel: AudioArchiveViewModel by activityViewModels()
    /**
     * Lazy so it is built only after onCreate has the listener.
     */
    private val adapter by lazy { AudioArchiveAdapter(adapterListener) }
    private lateinit var binding: FragmentAudioArchivePageBinding
    /**
     * Set by newInstance. A page that the system recreates with its default constructor takes the
     * listener of the archive's root fragment, which the same fragment manager holds.
     */
    private lateinit var adapterListener: AudioArchiveAdapter.Listener
    /** Kept in the arguments, so a recreated page shows the same list. */
    private val pageType: PageType get() = PageType.valueOf(requireArguments().getString(ARG_PAGE_TYPE)!!)

    companion object {

        // SENT reads the first list of the archive pair and DRAFTS the second.
        enum class PageType {
            SENT,
            DRAFTS
        }

        private const val ARG_PAGE_TYPE = "pageType"

        // The listener lives only in a field and is lost when the system recreates the page, which
        // onCreate then handles; the type goes into the arguments so it survives.
        fun newInstance(listener: AudioArchiveAdapter.Listener, type: PageType): AudioArchivePageFragment {
            return AudioArchivePageFragment().also {
                it.adapterListener = listener
                it.arguments = Bundle().apply { putString(ARG_PAGE_TYPE, type.name) }
            }
        }
    }

    override fun onCreate() {
        if (!::adapterListener.isInitialized) {
            // firstNotNullOf throws NoSuchElementException if no AudioArchiveRootFragment is among
            // the manager's fragments.
            adapterListener = parentFragmentManager.fragments.firstNotNullOf { (it as? AudioArchiveRootFragment)?.listener }
        }
    }

    override fun getContentView(): View = binding.root

    override fun initBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) {
        binding = FragmentAudioArchivePageBinding.inflate(inflater, container, false)
        super.initBinding(inflater, container, savedInstanceState)
    }

    override fun setupViews() {
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.adapter = adapter
    }

    override fun onActivityCreated() {
        super.onActivityCreated()
        // Tied to the view's lifecycle, so updates stop when the view is destroyed and the
        // observer is replaced when a new view is built.
        viewModel.getArchiveListLiveData().observe(viewLifecycleOwner) {
            if (it == null) return@observe
            when (pageType) {
                PageType.SENT -> showList(it.first)
                PageType.DRAFTS -> showList(it.second)
            }
        }
    }

    private fun showList(list: List<AudioArchiveModel>) {
        // When there is no user or no user data, the adapter and both views keep their current
        // state.
        val user = getUser()
        user?.data?.let { account ->
            adapter.setItems(list, account)
            // An empty list hides the recycler and shows the empty view, so the page never appears
            // blank.
            if (list.isNotEmpty()) {
                binding.recyclerView.visibility = View.VISIBLE
                binding.emptyView.visibility = View.GONE
        } else {
                binding.recyclerView.visibility = View.GONE
                binding.emptyView.visibility = View.VISIBLE
            }
        }
    }
}
