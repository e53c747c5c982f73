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
     * Scoped to the activity, so both pages and the root fragment read the same
     * archiveListLiveData.
     */
    val viewModel: AudioArchiveViewModel by activityViewModels()
    /**
     * Lazy so it is built only after newInstance has set adapterListener.
     */
    private val adapter by lazy { AudioArchiveAdapter(adapterListener) }
    private lateinit var binding: FragmentAudioArchivePageBinding
    /**
     * Set only by newInstance and not kept in the arguments, so this fragment must be created
     * through newInstance.
     */
    private lateinit var adapterListener: AudioArchiveAdapter.Listener
    private lateinit var pageType: PageType

    companion object {

        enum class PageType {
            SENT,
            DRAFTS
        }

        fun newInstance(listener: AudioArchiveAdapter.Listener, type: PageType): AudioArchivePageFragment {
            return AudioArchivePageFragment().also {
                it.adapterListener = listener
                it.pageType = type
            }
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
        viewModel.getArchiveListLiveData().observe(viewLifecycleOwner) {
            if (it == null) return@observe
            // The pair holds sent items first and drafts second.
            when (pageType) {
                PageType.SENT -> showList(it.first)
                PageType.DRAFTS -> showList(it.second)
            }
        }
    }

    private fun showList(list: List<AudioArchiveModel>) {
        val user = getUser()
        // Without a signed-in account nothing is bound, and both views keep their current
        // visibility.
        user?.data?.let { account ->
            adapter.setItems(list, account)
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
