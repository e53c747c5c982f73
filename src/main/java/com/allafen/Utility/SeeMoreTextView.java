/*
 * A text view that shortens long text to a prefix followed by a clickable "see more" label and,
 * once tapped, shows the full text followed by a "see less" label. setContent builds both versions
 * up front as spannables that share one click span, and toggle or expandText only swaps which one
 * is shown. The length limit and labels are read only inside setContent, so setters called
 * afterwards take effect at the next setContent.
 */
package com.allafen.Utility;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.allafen.R;

public class SeeMoreTextView extends AppCompatTextView {

    private String orignalContent;
    private SpannableString collapsedTextSpannable;
    private SpannableString expandedTextSpannable;

    private String collapsedTextWithSeeMoreButton;
    private String expandedTextWithSeeMoreButton;
    private Integer textMaxLength = 2000;
    /**
     * Holds a color resource id, not a color value; it is resolved through getResources() each
     * time the span is drawn.
     */
    private Integer seeMoreTextColor = R.color.colorPrimary;
    /**
     * Kept across setContent calls, so new content appears in whichever state was last shown.
     */
    private Boolean isExpanded = false;
    private String seeMore = "Read More";
    private String seeLess = "Read Less";

    public SeeMoreTextView(Context context) {
        super(context);
    }

    public SeeMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeeMoreTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    ClickableSpan clickableSpan = new ToggleClickableSpan();

    public void setTextMaxLength(Integer length) {
        textMaxLength = length;
    }

    public void setSeeMoreTextColor(Integer color) {
        seeMoreTextColor = color;
    }

    public void expandText(Boolean value) {
        if (value == true) {
            this.isExpanded = true;
            this.setText(this.expandedTextSpannable);
        } else {
            this.isExpanded = false;
            this.setText(this.collapsedTextSpannable);
        }
    }

    public void setSeeMoreText(String seeMore, String seeLess) {
        this.seeMore = seeMore; this.seeLess = seeLess;
    }

    public Boolean isExpanded() {
        return this.isExpanded;
    }

    public void toggle() {

        if (this.isExpanded) {
            this.isExpanded = false;
            this.setText(this.collapsedTextSpannable);
        } else {
            this.isExpanded = true;
            this.setText(this.expandedTextSpannable);
        }
    }

    public void setContent(String text) {
        this.orignalContent = text;

        // Clicks on a ClickableSpan are dispatched only when the view uses LinkMovementMethod.
        this.setMovementMethod(LinkMovementMethod.getInstance());

        // Text exactly textMaxLength long is also collapsed; in that case the collapsed form holds
        // the whole text plus the label.
        if (this.orignalContent.length() >= textMaxLength) {
            collapsedTextWithSeeMoreButton = this.orignalContent.substring(0, textMaxLength) + "... " + seeMore;
            expandedTextWithSeeMoreButton = this.orignalContent  + " " + seeLess;

            // The collapsed label spans start at textMaxLength + 4 to skip the four characters of
            // "... ". With a limit of 10 and "Read More", the collapsed string is 23 characters
            // and the label covers positions 14 to 23. The expanded label starts one past the
            // original text, after its single space.
            collapsedTextSpannable = new SpannableString(collapsedTextWithSeeMoreButton);
            expandedTextSpannable = new SpannableString(expandedTextWithSeeMoreButton);

            //collapsed
            collapsedTextSpannable.setSpan(clickableSpan, textMaxLength + 4, this.collapsedTextWithSeeMoreButton.length(), 0);
            collapsedTextSpannable.setSpan(new StyleSpan(Typeface.ITALIC), textMaxLength + 4, this.collapsedTextWithSeeMoreButton.length(), 0);
            collapsedTextSpannable.setSpan(new RelativeSizeSpan(0.9f), textMaxLength + 4, this.collapsedTextWithSeeMoreButton.length(), 0);


            // expanded
            expandedTextSpannable.setSpan(clickableSpan, this.orignalContent.length() + 1, this.expandedTextWithSeeMoreButton.length(), 0);
            expandedTextSpannable.setSpan(new StyleSpan(Typeface.ITALIC), this.orignalContent.length() + 1, this.expandedTextWithSeeMoreButton.length(), 0);
            expandedTextSpannable.setSpan(new RelativeSizeSpan(0.9f), this.orignalContent.length() + 1, this.expandedTextWithSeeMoreButton.length(), 0);

            if (isExpanded) {
                this.setText(this.expandedTextSpannable);
            } else {
                this.setText(this.collapsedTextSpannable);
            }
        } else {
            // Short text gets no label, and both fields point at one plain spannable, so toggling
            // changes nothing visible.
            collapsedTextSpannable = new SpannableString(this.orignalContent);
            expandedTextSpannable = collapsedTextSpannable;
            this.setText(this.orignalContent);
        }
    }

    /**
     * An inner class, so a click can call the view's toggle and each draw reads the current
     * seeMoreTextColor.
     */
    class ToggleClickableSpan extends ClickableSpan {
        @Override
        public void onClick(View v) {
            toggle();
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(getResources().getColor(seeMoreTextColor));
        }
    }
}
