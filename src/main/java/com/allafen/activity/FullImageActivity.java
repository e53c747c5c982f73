/*
 * Shows one image full screen, loaded from the value stored under Preferences KEY_IMAGE, so the
 * caller must store it there before starting this screen; the back text closes it.
 */
package com.allafen.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.allafen.R;
import com.allafen.Utility.Preferences;
import com.allafen.Utility.UIUtils;

public class FullImageActivity extends AppCompatActivity {
    ImageView img_purchase_order;
    Context context = this;
    TextView back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ful_image);
        getSupportActionBar().hide();
        img_purchase_order=(ImageView) findViewById(R.id.img_purchase_order);
        back=(TextView) findViewById(R.id.back);
        // With an empty stored value nothing is loaded, and the image view keeps whatever the
        // layout gives it.
        if(!Preferences.getData(context,Preferences.KEY_IMAGE).equals("")) {
            UIUtils.setBitmapCover(img_purchase_order, Preferences.getData(this, Preferences.KEY_IMAGE));
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
