package app.indicator.util;

import androidx.viewpager.widget.ViewPager;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class MagicIndicatorBinder {

    /**
     * Binds the ViewPager.
     * @param magicIndicator
     *  The MagicIndicator which needs to be bound.
     * @param viewPager
     *  The ViewPager which will be bound to the indicator.
     */
    public static void bindToViewPager(final MagicIndicator magicIndicator, ViewPager viewPager) {
        // Each event is forwarded unchanged. The listener is never removed, so binding the same
        // pair twice delivers every event twice.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }
        });
    }
}
