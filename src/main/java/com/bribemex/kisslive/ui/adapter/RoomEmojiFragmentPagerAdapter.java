/*
 * Pages a list of RoomEmojiFragment instances through the shared fragment pager base.
 */
package com.bribemex.kisslive.ui.adapter;

import androidx.fragment.app.FragmentManager;

import com.bribemex.kisslive.ui.fragment.RoomEmojiFragment;

import java.util.List;

public class RoomEmojiFragmentPagerAdapter extends BaseFragmentPagerAdapter<RoomEmojiFragment> {
    public RoomEmojiFragmentPagerAdapter(FragmentManager fm, List<RoomEmojiFragment> fragments) {
        super(fm, fragments);
    }
}
