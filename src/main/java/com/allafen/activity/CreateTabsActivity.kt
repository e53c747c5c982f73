/*
 * A three-page screen (audio message, record, archive) built on a ViewPager2 that is kept in step
 * with a bottom navigation bar. Tapping a tab moves the pager, and a page change checks the
 * matching menu item; both paths call updateTitle for the toolbar text. When the view model's
 * navigation LiveData names a record activity, that activity is started with request code 5678.
 * Its result either closes this screen or switches to the archive tab. Image-pick and camera
 * results are passed on to the message page through AudioFragment.getInstance().
 */
package com.allafen.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.allafen.R
import com.allafen.activity.abstracts.BaseActivity2
import com.allafen.activity.record_flows.RecordAudioCommentActivity
import com.allafen.activity.record_flows.RecordAudioMessageActivity
import com.allafen.activity.record_flows.RecordPodcastActivity
import com.allafen.fragment.create.AudioArchiveRootFragment
import com.allafen.viewmodel.AudioArchiveViewModel
import com.allafen.databinding.ActivityCreateTabsBinding
import com.allafen.viewmodel.AppViewModelFactory
import id.zelory.compressor.Compressor
import java.io.IOException
import com.allafen.fragment.AudioFragment as AudioMessageFragment
import com.allafen.fragment.RecordFragment as PodcastFragment
import com.allafen.adaptor.ViewPagerAdapter as TabsPagerAdapter

class CreateTabsActivity : BaseActivity2() {

    override val viewModel: AudioArchiveViewModel by lazy {
        ViewModelProvider(this, AppViewModelFactory(this.application)).get(AudioArchiveViewModel::class.java)
    }

    val binding: ActivityCreateTabsBinding by lazy { ActivityCreateTabsBinding.inflate(LayoutInflater.from(this)) }
    override fun getRootView(): View
        = binding.root


    /**
     * setupViews adds the pages in the order message, podcast, archive. That order is what makes
     * indexes 0, 1 and 2 line up with the tab ids, the menu item order and the titles in
     * updateTitle.
     */
    val pagerAdapter = TabsPagerAdapter(this)


    override fun setupToolbar() {
        super.setupToolbar()
        binding.toolbarLayout.toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    override fun setupViews() {
        super.setupViews()

        setupToolbar()

        pagerAdapter.addFragment(AudioMessageFragment())
        pagerAdapter.addFragment(PodcastFragment())
        pagerAdapter.addFragment(AudioArchiveRootFragment())

        binding.viewPager.adapter = pagerAdapter
        // With three pages, a limit of 2 keeps every page alive whichever one is shown.
        binding.viewPager.offscreenPageLimit = 2

        binding.bottomNavigation.setOnNavigationItemSelectedListener {

            when (it.itemId) {
                R.id.tab_message -> {
                    binding.viewPager.currentItem = 0
                    updateTitle(0)
                }
                R.id.tab_podcast -> {
                    binding.viewPager.currentItem = 1
                    updateTitle(1)
                }
                R.id.tab_archive -> {
                    binding.viewPager.currentItem = 2
                    updateTitle(2)
                }
            }

            // Returning false stops the navigation view from marking the tapped item itself; the
            // item is checked in onPageSelected once the pager has moved.
            return@setOnNavigationItemSelectedListener false
        }

        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Relies on the menu items being in the same order as the pager pages.
                binding.bottomNavigation.menu.getItem(position).isChecked = true
                updateTitle(position)
            }
        })

        // Opens on the record page (index 1) without animation.
        binding.viewPager.setCurrentItem(1, false)
        updateTitle(1)

    }

    override fun observeViewModel() {
        super.observeViewModel()

        viewModel.getNavigationLiveData().observe(this) {
            // Null values are ignored.
            it ?: return@observe
            launchRecordActivity(it)
        }
    }

    /**
     * Maps the requested class to its createIntent, passing the Long as gradeId. Any other class
     * starts nothing. All three use request code 5678, so onActivityResult handles them in one
     * branch.
     */
    fun launchRecordActivity(recordActivityData: Pair<Class<*>, Long>) {

        val type = recordActivityData.first

        val gradeId = recordActivityData.second


        if (type == RecordAudioMessageActivity::class.java) {

            startActivityForResult(
                RecordAudioMessageActivity.createIntent(this, gradeId),
                5678
            )
        } else if (type == RecordAudioCommentActivity::class.java) {

            startActivityForResult(
                RecordAudioCommentActivity.createIntent(this, gradeId),
                5678
            )
        } else if (type == RecordPodcastActivity::class.java) {

            startActivityForResult(
                RecordPodcastActivity.createIntent(this, gradeId),
                5678
            )
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The archive list is refreshed after every result, whatever the request code or result
        // code.
        viewModel.refreshAudioList()

        when (requestCode) {

            // Result of a record flow started above
            5678 -> {

                // A successful record flow closes this screen; the return skips the tab checks
                // below.
                if (resultCode == Activity.RESULT_OK) {
                    finish()
                    return
                }

                // Go to the archive tab
                if (resultCode == 321) {
                    binding.viewPager.setCurrentItem(2, true)
                    updateTitle(2)
                }
                // Upload failed: show an error and go to the archive tab
                if (resultCode == 654) {
                    Toast.makeText(this, R.string.upload_error_toast, Toast.LENGTH_LONG).show()
                    binding.viewPager.setCurrentItem(2, true)
                    updateTitle(2)
                }
                // Any other result code, such as RESULT_CANCELED, leaves the current tab
                // unchanged.
                return
            }
            // The message page's picture (AudioFragment), handed to it as CreateTabActivity does
            CreateTabActivity.REQUEST_IMAGE -> if (resultCode == RESULT_OK) try {
                // Reads the DATA column of the first row to turn the picked content URI into a
                // file path. A null intent, URI or cursor throws and ends in the catch below,
                // which shows a toast.
                contentResolver.query(data!!.data!!, arrayOf(MediaStore.Images.Media.DATA), null, null, null)!!.use {
                    it.moveToFirst()
                    AudioMessageFragment.getInstance().setImageFromActivity(Uri.parse(it.getString(0)))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(this, R.string.somethingwent, Toast.LENGTH_SHORT).show()
            }
            CreateTabActivity.REQUEST_IMAGE_CPATURE -> if (resultCode == RESULT_OK) try {
                // Replaces the shared photo file with a compressed copy before handing it to the
                // message page; only IOException is caught here.
                CreateTabActivity.mPhotoFile = Compressor(this).compressToFile(CreateTabActivity.mPhotoFile)
                AudioMessageFragment.getInstance().setImageFromActivity(Uri.fromFile(CreateTabActivity.mPhotoFile))
            } catch (e: IOException) {
                e.printStackTrace()
                Toast.makeText(this, R.string.somethingwent, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Positions outside 0 to 2 leave the title as it was.
     */
    fun updateTitle(position: Int) {

        when (position) {
            0 -> binding.toolbarLayout.toolbar.title = "Audio message"
            1 -> binding.toolbarLayout.toolbar.title = "Record"
            2 -> binding.toolbarLayout.toolbar.title = "Audio archive"
        }
    }

    companion object {
        /**
         * The intent carries no extras.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, CreateTabsActivity::class.java)
        }
    }
}
