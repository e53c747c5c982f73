/*
 * Shows text capped at three lines, with a dimmed " ...see more" suffix when it overflows, and
 * animates its height open and shut on click. setExpandableText stores the text and flags a
 * remeasure. The next onLayout measures the full-text height, decides from the third line's end
 * whether the text overflows, and rewrites the text with the suffix. A click runs toggleExpansion,
 * which drives layoutParams.height through one shared ValueAnimator; that animator's start and end
 * listeners swap maxLines and the text and flip isCollapsed. Every rebuilt text also gets
 * clickable timestamp spans that pass the parsed time to the OnLinkClickListener.
 */
package com.allafen.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.util.Linkify
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import com.allafen.R
import com.allafen.util.view.Palette
import com.allafen.util.Logger as AppLogger
import androidx.appcompat.widget.AppCompatTextView
import com.allafen.util.view.ContextTinter
import com.allafen.util.Logger
import unnamed.SpanTouchHelper
import unnamed.TimeFormatter

class ExpandableTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    /**
     * Source for every rebuild of the shown text; assigning it directly, rather than through
     * setExpandableText, leaves textLength and the remeasure flag unchanged.
     */
    var fullText: CharSequence? = null
    /**
     * Length of fullText, used both as the overflow limit in checkIsExpandable and as the end of
     * the range the suffix replaces.
     */
    private var textLength = 0
    private var linkListener: OnLinkClickListener? = null
    /**
     * Set by setExpandableText and cleared by the next onLayout, so height measurement and suffix
     * insertion happen once per new text.
     */
    private var needsMeasure = false
    /**
     * Holds the full, unclipped text height from textViewHeight; getTargetHeight returns it while
     * isCollapsed is true.
     */
    private var collapsedHeight = 0
    private var isExpandable = false
    private var lastHeight = -1
    private var isCollapsed = true
    private var isAnimating = false
    private val disabled = false
    /**
     * One instance both receives touches and is applied to every rebuilt text in updateText.
     */
    private val touchListener = SpanTouchHelper.TouchListener()

    /**
     * Runs after the properties declared above it, so touchListener already exists when initView
     * registers it.
     */
    init {
        initView()
    }

    /*  ExpandableTextView is a TextView with 2 states: collapsed and expanded.
        The collapsed state is limited to 3 lines; when the text is longer, the final line ends with
        a dimmed " ...see more" suffix, indicating that the text can be expanded.
        The expanded state is unlimited in line height and shows the full text.
        Clicking the view animates its height between the two states. */

    private fun setTextNoCaching(seq: CharSequence) {
        super.setText(seq, TextView.BufferType.NORMAL)
    }

    /**
     * Rebuilds from fullText each time, so an earlier suffix or span never accumulates. Timestamps
     * are linked after the suffix is applied, so only the text still shown gets links.
     */
    private fun updateText(appendText: Boolean = false) {
        val text = fullText ?: return

        val spannedText = SpannableStringBuilder(text)
        if (appendText) appendSeeMore(spannedText)
        addTimestampLinks(spannedText)

        touchListener.apply(spannedText)
        setTextNoCaching(spannedText)
    }

    private fun addTimestampLinks(spannableText: SpannableStringBuilder) {
        // Matches colon-separated digit groups such as 1:05 or 1:02:33; a match that TimeFormatter
        // answers with -1 gets no span.
        val timestampExp = ("((\\d+:)+(\\d+))").toRegex()
        val matches = timestampExp.findAll(spannableText.toString())

        matches.forEach {
            val timecode = it.value
            val ms = TimeFormatter.parseTimestamp(timecode)

            if (ms != -1L) {

                val clickSpan = object : ClickableSpan() {
                    override fun onClick(view: View) {
                        linkListener?.onLinkClick(ms)
                    }
                }
                // IntRange.last is inclusive while the span end is exclusive, hence the + 1.
                spannableText.setSpan(clickSpan, it.range.first, it.range.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

    }

    private fun restoreWrapHeight() {
        val params = this.layoutParams
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        this.layoutParams = params
    }

    /**
     * A click during an animation reverses the running animation instead of starting a new one
     * from the current height.
     */
    private fun toggleExpansion() {
        if (isAnimating) {
            reverseAnimation()

        } else {
            mAnimator.setIntValues(this.height, this.getTargetHeight())
            startHeightAnimator()
        }
    }

    private fun setAnimatedHeight(height: Int) {
        val params = this.layoutParams
        params.height = height
        this.layoutParams = params
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // Captured before the flag is cleared, so the suffix is added only on the layout pass that
        // follows new text.
        val remeasured = needsMeasure
        if (needsMeasure) {
            collapsedHeight = textViewHeight
            checkIsExpandable()
            needsMeasure = false
        }

        // Text that fits in three lines is reset to the plain text on every layout pass.
        if (!isExpandable) {
            setFullText()
            return

        } else if (!isAnimating && isCollapsed && remeasured) {
            updateText(appendText = true)
        }

    }

    /**
     * While collapsed, the target is the full measured height; otherwise it is the bottom of the
     * third line (index 2) plus layout and compound padding.
     */
    private fun getTargetHeight(): Int {

        if (isCollapsed) {
            return collapsedHeight
        } else {
            return layout.getLineBottom(2) + layout.bottomPadding + paddingHeight
        }
    }

    /**
     * Flipping isCollapsed first makes onAnimationEnd settle the reversed run into the opposite
     * state.
     */
    private fun reverseAnimation() {
        isCollapsed = !isCollapsed
        mAnimator.reverse()
    }

    private fun startHeightAnimator() {
        mAnimator.start()
    }

    private fun checkIsExpandable() {
        if (layout == null) return

        try {
            val endIndex = layout.getLineEnd(2)

            // Overflow exists when the third line ends before the text does: with 300 characters
            // and a third line ending at 140, the view becomes expandable. An end index of 0 means
            // no text was laid out. Only overflowing text is made clickable, so short text never
            // reaches toggleExpansion.
            isExpandable = (endIndex != 0 && endIndex < textLength)

            isClickable = isExpandable

        } catch (e: Exception) {
            AppLogger.error("ExpandableTextView::checkIsExpandable error with description:\n$fullText")
            Logger.logException(e)
            isClickable = false
            isExpandable = false
        }

    }

    private val textViewHeight: Int
        get() {
            // Lays out the whole text at the content width, ignoring maxLines, with
            // include-padding on, giving the height the fully expanded view needs.
            val measuredStaticLayout = StaticLayout(fullText, paint, measuredWidth - compoundPaddingLeft - compoundPaddingRight, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true)

            return measuredStaticLayout.height + paddingHeight
        }

    private val paddingHeight: Int
        get() = this.compoundPaddingTop + this.compoundPaddingBottom

    fun setExpandableText(text: CharSequence) {
        fullText = text
        textLength = text.length
        needsMeasure = true

        super.setText(text)
    }

    private fun setFullText() {
        updateText(appendText = false)
    }

    fun setListener(listener: OnLinkClickListener) {
        linkListener = listener
    }

    private fun initView() {
        maxLines = 3
        this.setOnTouchListener(touchListener)
        this.setOnClickListener { toggleExpansion() }
        setupAnimator()
        this.autoLinkMask = Linkify.WEB_URLS
        this.setLinkTextColor(ContextTinter.getColor(resources, R.color.v2_purple, null))

    }

    private fun setupAnimator() {
        mAnimator = ValueAnimator.ofInt(-1, -1)
                .setDuration(250)  // placeholder values, replaced before each start
        mAnimator.interpolator = AccelerateDecelerateInterpolator()
        mAnimator.addUpdateListener { animator -> setAnimatedHeight(animator.animatedValue as Int) }
        mAnimator.addListener(object : AnimatorListenerAdapter() {
            // When opening from the collapsed state, the line cap and suffix are dropped before
            // the height grows, so the revealed lines already exist.
            override fun onAnimationStart(animation: Animator) {
                if (isCollapsed) {
                    setMaxLines(Integer.MAX_VALUE)
                    setFullText()
                }
                isAnimating = true
            }

            override fun onAnimationEnd(animation: Animator) {
                // True here when the run began from the expanded state, so the view returns to
                // three lines with the suffix. Otherwise it has just opened and goes back to
                // wrap_content, so later content is not clipped to the last animated height.
                if (isAnimatingToExpand()) {
                    setMaxLines(3)
                    updateText(appendText = true)
                } else {
                    restoreWrapHeight()
                }
                // Records the resting state: collapsed after a closing run, expanded after an
                // opening one.
                isCollapsed = isAnimatingToExpand()
                isAnimating = false
            }

        })

    }

    private fun isAnimatingToExpand() = (isAnimating && !isCollapsed)

    private lateinit var mAnimator: ValueAnimator

    private fun appendSeeMore(spannableString: SpannableStringBuilder) {
        if (!isExpandable) return

        val dimmedWhiteColor = Palette.WHITISH
        val baseString = " ...see more"

        val lowIndex = layout.getLineStart(2)
        val originalHighIndex = layout.getLineEnd(2)

        val bufferRange = 12  // length of the appended " ...see more" suffix
        val thresholdLow = originalHighIndex - bufferRange
        // Example: a third line spanning 100..160 gives thresholdLow 148 and a search window of
        // 100..148. A third line shorter than 12 characters, say 100..108, clamps the window to
        // empty at 100.
        val limitedLowIndex = Math.min(originalHighIndex, Math.max(thresholdLow, lowIndex))

        val finalLineString = spannableString.subSequence(lowIndex, limitedLowIndex).toString()

        // cut at the last whitespace before the suffix position
        val whitespaceMatches = Regex("\\s").findAll(finalLineString)

        // With the window 100..148 and its last whitespace 40 characters in, the cut lands at 140;
        // with no whitespace it falls at the window end.
        val finalIndex =
                if (whitespaceMatches.any()) {
                    lowIndex + whitespaceMatches.last().range.first }
                else {
                    limitedLowIndex
                }

        // Everything from the cut to the end of the text is replaced, so the result ends at
        // finalIndex + 12.
        spannableString.replace(finalIndex, textLength, baseString)

        // add dimmed-white characters to our base string
        spannableString.setSpan(ForegroundColorSpan(dimmedWhiteColor), finalIndex, finalIndex + baseString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

    }



    companion object {
        interface OnLinkClickListener {
            fun onLinkClick(time: Long)
        }
    }
}
