/*
 * Login screen that hides the action bar and shows two tabs through a pager: existing-user login
 * first, then first-time signup. An isFromOTP intent extra set to true makes it open on the signup
 * tab instead of the first one.
 */
package com.allafen.authentication_activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.allafen.R;
import com.allafen.adaptor.TabAdapter;
import com.allafen.fragment.LoginFragment;
import com.allafen.fragment.SignupFragment;

public class Login extends AppCompatActivity {
    TextView txtHeader;
    Login activity;
    Context mContext;
    private TabAdapter adapter;
    private Toolbar toolbar;
    private TextView txtSignup;
    private Button btnSignIn;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    String email = "";
    Boolean isFromOTP = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        activity = this;
        mContext = this;
        getSupportActionBar().hide();

        // The extra defaults to false, so the field only changes when a caller passes true, as the
        // email check does for a pending verification.
        if (getIntent().getBooleanExtra("isFromOTP",false)) {
            isFromOTP = getIntent().getBooleanExtra("isFromOTP",false);
        }
        initXML();
    }

    private void initXML() {
        txtHeader = (TextView) findViewById(R.id.txt_header);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout1);
        // Initializing adapter
        adapter = new TabAdapter(getSupportFragmentManager());
 
        // Adding Fragments
        adapter.addFragment(new LoginFragment(), "Existing User?");
        // The order of adding sets the page indexes, login at 0 and signup at 1, and the jump
        // below relies on that.
        adapter.addFragment(new SignupFragment(), "First Time User?");
 
        // Adding adapter to pager
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);
 
        // Adding tabs
        tabLayout.setupWithViewPager(viewPager);
 
        // This runs after the adapter is attached, so page 1 exists. Without the extra the pager
        // stays on page 0.
        if (isFromOTP) {
            viewPager.setCurrentItem(1);
        };

    }

}
