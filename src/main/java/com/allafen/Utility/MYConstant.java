package com.allafen.Utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

/**
 * Text styles of the old screens and their forward screen transition.
 */
public class MYConstant {
    private final Context mContext;

    public MYConstant(Context context) {
        mContext = context;
    }

    public void setFontStyleBold(TextView textView) {
        textView.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Takes any row view; only a TextView gets the regular face.
     */
    public void setTextRegular(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(Typeface.DEFAULT);
        }
    }

    public static void forwordTransition(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
