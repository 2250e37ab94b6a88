/*
 * Callback contract for pager scroll, state and selection events, plus a notification carrying the
 * new item position list.
 */
package app.indicator.util;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

public interface DataPageChangeListener {

    void onItemsChanged(List<PositionData> list);
    void onPageScrollStateChanged(int state);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);
}
