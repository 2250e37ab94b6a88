package app.indicator.util;

import java.util.List;

import indicatormodel.PageItem;

/**
 * Scroll callbacks that also receive the current page item list.
 */
public interface DataPageChangeListener {

    void onItemsChanged(List<PageItem> list);
    void onPageScrollStateChanged(int state);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);
}
