/*
 * Pages a list of RoomGameListFragment instances, with all paging behavior inherited from the
 * shared base.
 */
package com.bribemex.kisslive.ui.adapter;

import androidx.fragment.app.FragmentManager;

import com.bribemex.kisslive.ui.fragment.RoomGameListFragment;

import java.util.List;

public class RoomGameFragmentPagerAdapter extends BaseFragmentPagerAdapter<RoomGameListFragment> {

    public RoomGameFragmentPagerAdapter(FragmentManager fm, List<RoomGameListFragment> fragments) {
        super(fm, fragments);
    }
}
