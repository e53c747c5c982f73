package com.allafen.adaptor;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages are the fragments added through addFragment. The order they are added is the page order,
 * and the page count is how many were added.
 */
public class ViewPagerAdapter extends FragmentStateAdapter {

    // Fragments shown as pages, in order.
    private final List<Fragment> mfragmentList = new ArrayList<>();

    // Constructor
    public ViewPagerAdapter(AppCompatActivity fa) {
        super(fa);
    }

    // return the Fragment
    // associated with a specified position.
    @Override
    public Fragment createFragment(int position) {
        // Hands back the stored instance rather than creating one. position must be below
        // getItemCount.
        return mfragmentList.get(position);
    }

    // return the number of pages to display
    @Override
    public int getItemCount() {
        return mfragmentList.size();
    }

    // This function adds the Fragment to the list.
    public void addFragment(Fragment fragment)
    {
        mfragmentList.add(fragment);
    }
}
