/*
 * Callback contract for pager scroll, state and selection events, bracketed by prepare and release
 * hooks.
 */
package app.indicator.util;

public interface PageChangeListener {

    void onPrepare();

    void onRelease();

    void onPageScrollStateChanged(int state);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);
}
