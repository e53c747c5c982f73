/*
 * Shows the intro slides in a ViewPager with a page indicator and leads to
 * SelectSignupLoginActivity, either through the toolbar skip item or when scroll events settle on
 * position 1. The screen's diagonal size in inches is worked out from the display metrics and
 * passed to the slide adapter. onCreate sets the content view before setupPager runs, because
 * setupPager finds the toolbar with findViewById. Results for updateRequestCode that come back
 * cancelled are logged.
 */
package com.allafen.activity.authentication

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.MaterialToolbar
import com.allafen.R
import com.allafen.adapter.IntroSlidesPagerAdapter
import com.allafen.databinding.ActivityIntroSlidesBinding
import com.allafen.util.Logger
import androidx.appcompat.app.AppCompatActivity
import kotlin.math.pow
import kotlin.math.sqrt

class IntroSlidesActivity : AppCompatActivity() {

    companion object Launcher {
        fun createIntent(context: Context): Intent {
            return Intent(context, IntroSlidesActivity::class.java)
        }

        /**
         * Mutable and static; onActivityResult compares incoming request codes with its current
         * value.
         */
        @JvmStatic var updateRequestCode = 1414
    }

    private val viewBinding by lazy {
        ActivityIntroSlidesBinding.inflate(layoutInflater)
    }

    /**
     * Assigned in setupPager; reading it before then throws.
     */
    private lateinit var pagerAdapter: IntroSlidesPagerAdapter

    /**
     * Set once skipIntro runs, so later scroll events cannot open the signup/login screen a second
     * time.
     */
    private var skipRequested = false
    private var swipeCount = 0

    private fun setupPager() {

        findViewById<MaterialToolbar>(R.id.app_bar).setOnMenuItemClickListener {
            // The skip item opens signup/login. Any other id is logged and returns false, so that
            // click is not consumed.
            if(it.itemId == R.id.menu_item_skip){
                openSignupLogin()
                return@setOnMenuItemClickListener true
            }else{
                Logger.recordException(IllegalArgumentException("unexpected menu item id"))
                return@setOnMenuItemClickListener false
            }
        }

        // screen diagonal in inches
        val displayMetrics = DisplayMetrics()
        this.windowManager.defaultDisplay.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels
        val height = displayMetrics.heightPixels
        // For example, 1080×1920 pixels at 420 dpi on both axes gives about 2.57 × 4.57 inches, so
        // the diagonal is sqrt(6.61 + 20.9), about 5.2 inches.
        val widthInches = width / displayMetrics.xdpi.toDouble()
        val heightInches = height / displayMetrics.ydpi.toDouble()
        val diagonalInches = sqrt(widthInches.pow(2) + heightInches.pow(2))

        pagerAdapter = IntroSlidesPagerAdapter(this, diagonalInches)

        viewBinding.pager.adapter = pagerAdapter
        viewBinding.indicator.setViewPager(viewBinding.pager)

        viewBinding.pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // a repeated scroll event resting on the last slide leaves the intro
                if(position == 1 && positionOffset == 0f && !skipRequested){
                    // The first resting event only moves swipeCount from 0 to 1; a second one in a
                    // row calls skipIntro. Any other scroll event resets the count to 0, so one
                    // settle is not enough.
                    if(swipeCount != 0){
                        skipIntro()
                    }
                    swipeCount += 1
                }else{
                    swipeCount = 0
                }
            }

            override fun onPageScrollStateChanged(state: Int) { }

            override fun onPageSelected(position: Int) { }
        })
    }

    /**
     * finish() removes the intro from the back stack, so pressing back from signup/login does not
     * return here.
     */
    private fun openSignupLogin(){
        startActivity(SelectSignupLoginActivity.createIntent(this))
        finish()
    }

    private fun skipIntro(){
        skipRequested = true
        openSignupLogin()
    }

    public fun showNextSlide(){
        // Moves the pager to position 1, the same position the scroll listener watches.
        viewBinding.pager.setCurrentItem(1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == updateRequestCode) {
            // Only RESULT_CANCELED for this request code is logged; every result is still passed
            // on to super.
            if (resultCode == RESULT_CANCELED) {
                Logger.recordException(IllegalStateException("Update flow failed! Result code: $resultCode"))
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setupPager, whose findViewById lookup needs the inflated layout.
        setContentView(viewBinding.root)
        setupPager()
    }

}
