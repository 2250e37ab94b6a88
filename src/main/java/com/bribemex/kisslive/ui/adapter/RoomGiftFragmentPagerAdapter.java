/*
 * Pages a list of RoomGiftFragment instances through the shared fragment pager base.
 */
package com.bribemex.kisslive.ui.adapter;

import androidx.fragment.app.FragmentManager;

import com.bribemex.kisslive.ui.fragment.RoomGiftFragment;

import java.util.List;

public class RoomGiftFragmentPagerAdapter extends BaseFragmentPagerAdapter<RoomGiftFragment> {
    public RoomGiftFragmentPagerAdapter(FragmentManager fm, List<RoomGiftFragment> fragments) {
        super(fm, fragments);
    }
}
