/*
 * Supplies the intro ViewPager with one page per IntroSlides value, in declaration order. Each
 * page is inflated from its layout resource, and its button is wired by slide type. The first
 * page's button advances through IntroSlidesActivity, and the second page's button opens
 * SelectSignupLoginActivity. The inflated view doubles as the page key for destroyItem and
 * isViewFromObject.
 */
package com.allafen.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.viewpager.widget.PagerAdapter
import com.allafen.R
import com.allafen.activity.authentication.IntroSlidesActivity
import com.allafen.activity.authentication.SelectSignupLoginActivity

class IntroSlidesPagerAdapter(
    private val context: Context,
    private var scale: Double
) : PagerAdapter() {

    private val inflater = LayoutInflater.from(context)

    companion object {
        // Declaration order sets both page order and page count; each entry pairs a title string
        // with a page layout.
        enum class IntroSlides(@StringRes val titleResId: Int, @LayoutRes val layoutResId: Int) {
            RED(R.string.red, R.layout.view_intro_page_1),
            BLUE(R.string.blue, R.layout.view_intro_page_2);
        }
    }

    private fun onFirstNextClicked(view: View) {
        (context as IntroSlidesActivity).showNextSlide()
    }

    private fun onSecondNextClicked(view: View) {
        val intent = SelectSignupLoginActivity.createIntent(context)
        context.startActivity(intent)
    }

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        // The position indexes values() directly, so it must be below getCount.
        val slideType = IntroSlides.values()[position]

        // Inflated without attaching so it can be added to the collection explicitly below.
        val layout = inflater.inflate(slideType.layoutResId, collection, false) as ViewGroup

        when (slideType) {
            IntroSlides.RED -> {
                val btnNext = layout.findViewById<Button>(R.id.btnNext1)
                btnNext.setOnClickListener(::onFirstNextClicked)
            }
            IntroSlides.BLUE -> {
                val btnNext = layout.findViewById<Button>(R.id.btnNext2)
                btnNext.setOnClickListener(::onSecondNextClicked)
            }
            else -> Unit
        }

        collection.addView(layout)
        // The returned view becomes the page's key object, matched by identity in
        // isViewFromObject.
        return layout
    }

    override fun destroyItem(container: ViewGroup, position: Int, other: Any) {
        // The key is the same view added in instantiateItem, so it is removed directly.
        container.removeView(other as View)
    }

    override fun isViewFromObject(view: View, other: Any): Boolean {
        return view === other
    }

    override fun getCount(): Int {
        return IntroSlides.values().size
    }

    override fun getPageTitle(position: Int): CharSequence {
        // The title comes from the same enum entry as the page layout, so titles and pages stay
        // aligned.
        val slideType = IntroSlides.values()[position]
        return context.getString(slideType.titleResId)
    }
}
