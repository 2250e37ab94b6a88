/*
 * Serves a ViewPager its pages from a caller-supplied list of fragments, one page per entry in
 * list order. Subclasses only fix the fragment type, and the list reference is shared with the
 * caller rather than copied.
 */
package com.bribemex.kisslive.ui.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class BaseFragmentPagerAdapter<T extends Fragment> extends FragmentPagerAdapter {

    /**
     * Read directly by getCount and getItem, so any change the caller makes to this list shows up
     * once the pager is told its data changed.
     */
    protected List<T> fragmentList;

    public BaseFragmentPagerAdapter(FragmentManager fm, List<T> fragments) {
        super(fm);
        fragmentList = fragments;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // An exception thrown while the superclass finishes the pending fragment transaction is
        // printed and swallowed instead of reaching the ViewPager.
        try {
            super.finishUpdate(container);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so getItem is never asked for a position.
        return fragmentList == null ? 0 : fragmentList.size();
    }

    @Override
    public T getItem(int position) {
        // No bounds or null check: position must be below getCount.
        return fragmentList.get(position);
    }

    // POSITION_NONE: pages are always recreated on notifyDataSetChanged
    @Override
    public int getItemPosition(Object object) {
        return -2;
    }
}
