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
            public void onPageScrollStateChanged(int i) {
                magicIndicator.onPageScrollStateChanged(i);
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
                magicIndicator.onPageScrolled(i, v, i1);
            }

            @Override
            public void onPageSelected(int i) {
                magicIndicator.onPageSelected(i);
            }
        });
    }
}
