/*
 * Serves a ViewPager2 from fragment instances stored in the order addFragment received them;
 * createFragment returns the stored instance for a position, and the page count is the list size.
 */
package com.allafen.adaptor;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

public class CreatePagerAdapter extends FragmentStateAdapter {
    ArrayList<Fragment> mList = new ArrayList<>();

    public CreatePagerAdapter(AppCompatActivity activity) {
        super(activity);
    }

    @Override
    public Fragment createFragment(int position) {
        Fragment fragment = mList.get(position);
        return fragment;
    }

    public void addFragment(Fragment fragment){
        mList.add(fragment);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
