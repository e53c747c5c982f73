/*
 * Shows a description passed in the intent. Each space-separated word that contains a colon
 * becomes a clickable span that shows a toast, and every other word is appended unchanged. Tapping
 * outside does not close the screen; only the close button finishes it, and a missing extra shows
 * NA.
 */
package com.allafen.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.allafen.R;
import com.allafen.Utility.StringUtil;

public class Description extends Activity {

    TextView descriptionTxt;
    Button close;
    String strDescription = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_description);
        setFinishOnTouchOutside(false);
        descriptionTxt = findViewById(R.id.description_txt);
        close = findViewById(R.id.description_close_btn);
        if (getIntent().getStringExtra("description") != null) {
            strDescription = getIntent().getStringExtra("description");

            // Splitting only on single spaces keeps newlines inside words and turns each extra
            // space into an empty word, which the plain branch appends as a lone space: "a  b"
            // splits into "a", "" and "b" and is rebuilt as "a  b " with a trailing space.
            String[] postBody = strDescription.split(" ");
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            String text = "";
            if (postBody != null && postBody.length > 0) {

                for (int i = 0; i < postBody.length; i++) {
                    String word = postBody[i];
                    if (word.contains(":")) {
                        if (word.contains(("\n"))) {
                            // The whole original word is appended once, and each line piece that
                            // contains ':' is spanned at its own position. For the word "x\ny:z",
                            // the text "x\ny:z" is appended and the span covers "y:z".
                            String[] description = word.split("\n");
                            int lineStart = ssb.length();
                            ssb.append("" + postBody[i]);
                            for (int j = 0; j < description.length; j++) {
                                if (description[j].contains(":")) {
                                    text = text + description[j];
                                    ssb.setSpan(new ClickableSpan() {
                                        public void onClick(View view) {
                                            Toast.makeText(getApplicationContext(), "Terms of services Clicked", Toast.LENGTH_SHORT).show();
                                        }
                                    }, lineStart, lineStart + description[j].length(), 0);
                                }
                                // The + 1 steps over the newline removed by split, so lineStart
                                // stays the offset of the next piece within ssb.
                                lineStart += description[j].length() + 1;
                            }

                        } else {
                            text = text + word;
                            ssb.append("" + postBody[i]);
                            // The span covers the word just appended: after "see " and "Terms:"
                            // the builder holds 10 characters, so the span runs from 4 to 10.
                            ssb.setSpan(new ClickableSpan() {
                                public void onClick(View view) {
                                    Toast.makeText(getApplicationContext(), "Terms of services Clicked", Toast.LENGTH_SHORT).show();
                                }
                            }, ssb.length() - word.length(), ssb.length(), 0);
                        }

                        // Every word, clickable or not, is followed by one space, so the built
                        // text always ends with a trailing space.
                        ssb.append(" ");
                    } else {
                        text = text + word;
                        ssb.append(word + " ");
                    }
                }
            }
            descriptionTxt.setText(ssb, TextView.BufferType.SPANNABLE);
            // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan
            // objects, and their onClick would never run.
            descriptionTxt.setMovementMethod(LinkMovementMethod.getInstance());
            if (descriptionTxt != null && descriptionTxt.getText().length() > 1) {
                SpannableString spannable = new SpannableString(descriptionTxt.getText());
                StringUtil.stripUnderlines(spannable);
            }
        } else {
            descriptionTxt.setText("NA");
        }
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * A URLSpan that keeps the link colour but draws no underline; super.updateDrawState turns the
     * underline on, so it is switched off after that call.
     */
    public static class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            super.updateDrawState(textPaint);
            textPaint.setUnderlineText(false);
        }
    }
}
