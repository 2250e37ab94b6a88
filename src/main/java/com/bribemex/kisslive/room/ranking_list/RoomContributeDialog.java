/*
 * Builds a bottom dialog with two swipeable pages, a contribution list fragment and a popularity
 * list fragment, under a tab indicator showing their two titles. init looks up views by id, fills
 * in the indicator titles, hands both fragments to a pager adapter, keeps both pages alive
 * offscreen and registers a page listener. The listener swaps the root background between page 0
 * and the other page, and asks the popularity fragment for its first page when page 1 is selected.
 * The indicator is bound to the pager last. Every view lookup is null-checked, so a view missing
 * from the layout only skips its step.
 */
package com.bribemex.kisslive.room.ranking_list;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.dranovel.simple_network_engine.other.DebugLog;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.interfaces.Layout;
import com.bribemex.kisslive.room.ranking_list.contribute.RoomContributePagerFragment;
import com.bribemex.kisslive.room.ranking_list.popularity.RoomPopularityPagerFragment;
import com.bribemex.kisslive.ui.adapter.BaseFragmentPagerAdapter;
import com.bribemex.kisslive.ui.widget.dialog.BaseBottomAnimTransparentDialog;
import com.bribemex.kisslive.util.ViewUtil;
import com.linkdev.rtlviewpager.views.RtlViewPager;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;

import org.jetbrains.annotations.NotNull;

/**
 * description : 房间排行榜弹窗
 */
@Layout(R.layout.dialog_room_contribute)
public final class RoomContributeDialog extends BaseBottomAnimTransparentDialog {

    /**
     * Position 0 gets the contribution background and any other position gets the popularity one.
     * If root_bg is not found, nothing changes.
     */
    private void changeBg(int position) {
        if (position == 0) {
            ConstraintLayout rootBg = getView().findViewById(R.id.root_bg);
            if (rootBg != null) rootBg.setBackgroundResource(R.mipmap.room_list_dialog_bg);
        } else {
            ConstraintLayout rootBg = getView().findViewById(R.id.root_bg);
            if (rootBg != null)
                rootBg.setBackgroundResource(R.mipmap.room_list_pop_dialog_bg);
        }
    }

    @Override
    protected void init() {
        DebugLog.e("ONIYPGOGYPXR", "_");
        DebugLog.e("ONIYPGOGYPXR", "RoomContributeDialog : init -->");
        // Title order must match the fragment order built below, because the indicator is bound to
        // the same pager: index 0 is contribution and index 1 is popularity.
        MagicIndicator indicator = getView().findViewById(R.id.indicator);
        if (indicator != null)
            indicator.setTitles(
                    new String[]{getResources().getString(R.string.title_contribute_list),
                            getResources().getString(R.string.title_popularity_list)},
                    getResources().getColor(R.color.white),
                    getResources().getColor(R.color.color_ffffffff),
                    16,
                    13,
                    true, R.drawable.shape_white_circle,
                    ViewUtil.convertDIP2PX(getContext(), 4), ViewUtil.convertDIP2PX(getContext(), 4),
                    true);

        // List order sets page index: the contribution fragment is page 0 and the popularity
        // fragment is page 1, which changeBg and onPageSelected both depend on.
        ArrayList<Fragment> list = new ArrayList<>();
        list.add(new RoomContributePagerFragment());//贡献榜
        // Kept in a local variable so the page listener can call loadFirstPageData on this same
        // instance.
        RoomPopularityPagerFragment popularityPagerFragment = new RoomPopularityPagerFragment();
        list.add(popularityPagerFragment);//房间热度

        // The child fragment manager makes both pages nested fragments of this dialog.
        BaseFragmentPagerAdapter pagerAdapter = new BaseFragmentPagerAdapter(getChildFragmentManager(), list);

        RtlViewPager viewPager = getView().findViewById(R.id.viewPager);
        if (viewPager != null)
            viewPager.setAdapter(pagerAdapter);
        RtlViewPager viewPager1 = getView().findViewById(R.id.viewPager);
        // With a limit of 2 and only two pages, both fragments stay attached once created, so
        // swiping back and forth does not recreate either.
        if (viewPager1 != null) viewPager1.setOffscreenPageLimit(2);

        RtlViewPager vp = getView().findViewById(R.id.viewPager);
        if (vp != null)
            vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Called repeatedly while a drag is under way, so the background follows the
                    // swipe instead of changing only after it settles.
                    changeBg(position);
                }

                @Override
                public void onPageSelected(int position) {
                    DebugLog.e("ONIYPGOGYPXR", "_");
                    DebugLog.e("ONIYPGOGYPXR", "房间排行榜弹窗 : position = " + position + " onPageSelected -->");
                    // Page 1 is the popularity page. Its first-page request is sent on every
                    // selection of page 1, not only the first one.
                    if (position == 1) {
                        popularityPagerFragment.loadFirstPageData();
                    }
                    changeBg(position);
                }
            });
        // The indicator is bound after the adapter is set, so the pager already holds both pages
        // when the indicator attaches.
        MagicIndicator magicIndicator = getView().findViewById(R.id.indicator);
        if (magicIndicator != null)
            magicIndicator.bindViewPager((RtlViewPager) getView().findViewById(R.id.viewPager));
    }
}
