/*
 * Hosts one navigator view inside a FrameLayout and passes pager scroll and selection events on to
 * it. The setTitles and setBadgeTitles methods each build a CommonNavigator whose adapter creates
 * scaling title views and an optional CommonPagerIndicator. The badge methods wrap each title in a
 * badge view. Each method then installs the navigator through setNavigator, which releases the old
 * navigator, replaces the child views and prepares the new one. Events reach the navigator from a
 * pager listener added by bindViewPager, or from the public onPage methods when callers drive
 * scrolling by hand.
 */
package net.lucode.hackware.magicindicator;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import app.indicator.util.DataPageChangeListener;
import app.indicator.util.DensityUtils;
import app.indicator.util.PageChangeListener;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeAnchor;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeRule;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.CommonPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ScaleTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView;

/**
 * FrameLayout that shows one navigator view and forwards page events to it. Field navigator is the
 * current navigator; viewPager is the pager that title clicks switch.
 */
public class MagicIndicator extends FrameLayout {
    /**
     * Last navigator built by either setBadgeTitles overload. It stays set after setTitles or
     * setNavigator installs something else, so it need not be the navigator shown.
     */
    public CommonNavigator badgeNavigator;
    /**
     * Null until bindViewPager or setViewPager runs. Title clicks read it at click time, so a
     * pager set after the titles are built still works.
     */
    private ViewPager viewPager;
    /**
     * Only setNavigator assigns this field, and every forwarded event is dropped while it is null.
     */
    private PageChangeListener navigator;

    /**
     * Null until the first setBadgeTitles call, then replaced by a new list on each call. It gains
     * one entry per getTitleView call, so it stays empty until the navigator asks the adapter for
     * views.
     */
    private ArrayList<BadgePagerTitleView> badgeTitleViews;

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Same as the setBadgeTitles overload below, with no click callback.
     */
    public void setBadgeTitles(String[] titles, int selectedColor, int normalColor, int textSize, int minTextSize, boolean isBold, int indicatorDrawable, int drawableWidth, int drawableHeight, boolean isAdjust, int recommendPadding) {
        setBadgeTitles(titles, selectedColor, normalColor, textSize, minTextSize, isBold, indicatorDrawable, drawableWidth, drawableHeight, isAdjust, recommendPadding, null);
    }

    /**
     * Builds badge-wrapped titles and makes the result the current navigator, also kept in
     * badgeNavigator. List badgeTitleViews is reset here, and each title view the adapter creates is
     * added to it.
     */
    public void setBadgeTitles(final String[] titles, final int selectedColor, final int normalColor, final int textSize, final int minTextSize, final boolean isBold, final int indicatorDrawable, final int drawableWidth, final int drawableHeight, final boolean isAdjust, final int recommendPadding, OnTitleClickListener onTitleClick) {
        //初始化
        badgeTitleViews = new ArrayList<>();

        // A new navigator on every call, so the identity check in setNavigator never returns early
        // here and the previous navigator is always released.
        badgeNavigator = new CommonNavigator(getContext());
        badgeNavigator.setAdjustMode(isAdjust);
        badgeNavigator.setAdapter(new CommonNavigatorAdapter() {

            //左右滚动时的indicator样式
            @Override
            public DataPageChangeListener getIndicator(Context context) {
                // Zero means no indicator. The early return skips the resource lookup that
                // setTitles would do with the same value.
                if (indicatorDrawable == 0) {
                    return null;
                }
                CommonPagerIndicator indicator = new CommonPagerIndicator(getContext());
                Drawable drawable = getContext().getResources().getDrawable(indicatorDrawable);
                indicator.setIndicatorDrawable(drawable);
                indicator.setMode(CommonPagerIndicator.MODE_EXACTLY);
                // Width and height are passed through without conversion, unlike recommendPadding,
                // which goes through DensityUtils.dpToPx.
                indicator.setDrawableWidth(drawableWidth);
                indicator.setDrawableHeight(drawableHeight);
                return indicator;
            }

            //tab的样式
            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                BadgePagerTitleView badgeTitleView = new BadgePagerTitleView(context);
                ScaleTransitionPagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                // Position indexes titles directly, and getCount returns titles.length, which
                // keeps the adapter's positions inside the array.
                simplePagerTitleView.setText(titles[position]);
                int padding = DensityUtils.dpToPx(context, recommendPadding);
                // Padding is horizontal only; top and bottom stay 0.
                simplePagerTitleView.setPadding(padding, 0, padding, 0);
                // Size is given explicitly in dp. setTitles instead uses the single-argument setTextSize.
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                simplePagerTitleView.setIncludeFontPadding(false);
                simplePagerTitleView.setNormalColor(normalColor);
                simplePagerTitleView.setSelectedColor(selectedColor);
                // Float ratio of the two sizes: textSize 18 with minTextSize 14 gives about 0.78.
                // Because the division is floating-point, a textSize of 0 yields infinity or NaN
                // instead of throwing.
                simplePagerTitleView.setMinScale((float) minTextSize / textSize);
                if (isBold) {
                    simplePagerTitleView.getPaint().setFakeBoldText(true);
                }
                simplePagerTitleView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks do nothing until a pager is set by bindViewPager or setViewPager. The callback runs
                        // before the page is switched.
                        if (MagicIndicator.this.viewPager != null) {
                            if (onTitleClick != null) {
                                onTitleClick.onTitleClick(position);
                            }
                            MagicIndicator.this.viewPager.setCurrentItem(position);
                        }
                    }
                });
                // The scaling title sits inside the badge wrapper. The wrapper is what the
                // navigator receives and what the list keeps.
                badgeTitleView.setInnerPagerTitleView(simplePagerTitleView);
                badgeTitleView.setAutoCancelBadge(false);// 点击后是否销毁徽章
                // Horizontal rule: right edge of the title content, shifted by 3 dp through
                // DensityUtils.dpToPx. The vertical rule two lines down uses the content top with
                // no shift.
                BadgeRule badgeRule = new BadgeRule(BadgeAnchor.CONTENT_RIGHT, DensityUtils.dpToPx(context, 3.0)); // 最后一个参数是偏移量
                badgeTitleView.setXBadgeRule(badgeRule);
                badgeTitleView.setYBadgeRule(new BadgeRule(BadgeAnchor.CONTENT_TOP, 0));
                // Added in call order. The list index equals position only if the navigator
                // creates each view once and in order.
                MagicIndicator.this.badgeTitleViews.add(badgeTitleView);
                return badgeTitleView;
            }

            @Override
            public int getCount() {
                // An empty array gives zero tabs, and a null array throws once the navigator asks
                // for the count.
                return titles.length;
            }
        });
        // Installed last, so the adapter is fully set before setNavigator adds the view and
        // prepares it.
        setNavigator(badgeNavigator);
    }

    /**
     * Same as the setTitles overload below, with no click callback.
     */
    public void setTitles(String[] titles, int selectedColor, int normalColor, int textSize, int minTextSize, boolean isBold, int indicatorDrawable, int drawableWidth, int drawableHeight, boolean isAdjust) {
        setTitles(titles, selectedColor, normalColor, textSize, minTextSize, isBold, indicatorDrawable, drawableWidth, drawableHeight, isAdjust, null);
    }

    /**
     * Plain titles with no badge, no padding and no zero check. indicatorDrawable must be a real
     * resource id. Fields badgeNavigator and badgeTitleViews are not touched, so they keep whatever
     * setBadgeTitles set last.
     */
    public void setTitles(final String[] titles, final int selectedColor, final int normalColor, final int textSize, final int minTextSize, final boolean isBold, final int indicatorDrawable, final int drawableWidth, final int drawableHeight, final boolean isAdjust, OnTitleClickListener onTitleClick) {
        // Kept only in the navigator field once setNavigator runs. No other field references it.
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdjustMode(isAdjust);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            //左右滚动时的indicator样式
            @Override
            public DataPageChangeListener getIndicator(Context context) {
                // There is no early return for 0 here, so an indicator is built and the resource
                // is looked up every time.
                CommonPagerIndicator indicator = new CommonPagerIndicator(getContext());
                Drawable drawable = getContext().getResources().getDrawable(indicatorDrawable);
                indicator.setIndicatorDrawable(drawable);
                indicator.setMode(CommonPagerIndicator.MODE_EXACTLY);
                indicator.setDrawableWidth(drawableWidth);
                indicator.setDrawableHeight(drawableHeight);
                return indicator;
            }

            //tab的样式
            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                ScaleTransitionPagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setText(titles[position]);
                // TextView.setTextSize(float) treats the value as sp, while the badge overloads
                // pass dip. The same textSize can therefore render at a different size when the
                // system font scale is not 1.
                simplePagerTitleView.setTextSize(textSize);
                simplePagerTitleView.setIncludeFontPadding(false);
                simplePagerTitleView.setNormalColor(normalColor);
                simplePagerTitleView.setSelectedColor(selectedColor);
                // Same float ratio as in setBadgeTitles, applied here to sp-sized text.
                simplePagerTitleView.setMinScale((float) minTextSize / textSize);
                if (isBold) {
                    simplePagerTitleView.getPaint().setFakeBoldText(true);
                }
                simplePagerTitleView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MagicIndicator.this.viewPager != null) {
                            if (onTitleClick != null) {
                                onTitleClick.onTitleClick(position);
                            }
                            MagicIndicator.this.viewPager.setCurrentItem(position);
                        }
                    }
                });
                // The title view itself is the tab, with no wrapper around it.
                return simplePagerTitleView;
            }

            @Override
            public int getCount() {
                return titles.length;
            }
        });
        setNavigator(commonNavigator);
    }

    /**
     * Variant that takes the indicator as a Drawable, with null meaning none, plus a starting
     * index. Like the resource-id overload, it resets badgeTitleViews and replaces badgeNavigator.
     */
    public void setBadgeTitles(String[] titles, int selectedColor, int normalColor, int textSize, int minTextSize, boolean isBold, Drawable indicatorDrawable, int drawableWidth, int drawableHeight, boolean isAdjust, int recommendPadding, OnTitleClickListener onTitleClick, int currentIndex) {
        //初始化
        badgeTitleViews = new ArrayList<>();

        badgeNavigator = new CommonNavigator(getContext());
        badgeNavigator.setAdjustMode(isAdjust);
        // Set before the adapter and before setNavigator runs. currentIndex is not checked against
        // titles.length here.
        badgeNavigator.setCurrentIndex(currentIndex);
        badgeNavigator.setAdapter(new CommonNavigatorAdapter() {

            //左右滚动时的indicator样式
            @Override
            public DataPageChangeListener getIndicator(Context context) {
                // The captured Drawable is used as given, with no resource lookup, so every
                // indicator this adapter returns shares the same instance.
                if (indicatorDrawable == null) {
                    return null;
                }
                CommonPagerIndicator indicator = new CommonPagerIndicator(getContext());
                indicator.setIndicatorDrawable(indicatorDrawable);
                indicator.setMode(CommonPagerIndicator.MODE_EXACTLY);
                indicator.setDrawableWidth(drawableWidth);
                indicator.setDrawableHeight(drawableHeight);
                return indicator;
            }

            //tab的样式
            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                BadgePagerTitleView badgeTitleView = new BadgePagerTitleView(context);
                ScaleTransitionPagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setText(titles[position]);
                int padding = DensityUtils.dpToPx(context, recommendPadding);
                simplePagerTitleView.setPadding(padding, 0, padding, 0);
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                simplePagerTitleView.setIncludeFontPadding(false);
                simplePagerTitleView.setNormalColor(normalColor);
                simplePagerTitleView.setSelectedColor(selectedColor);
                simplePagerTitleView.setMinScale((float) minTextSize / textSize);
                if (isBold) {
                    simplePagerTitleView.getPaint().setFakeBoldText(true);
                }
                simplePagerTitleView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MagicIndicator.this.viewPager != null) {
                            if (onTitleClick != null) {
                                onTitleClick.onTitleClick(position);
                            }
                            MagicIndicator.this.viewPager.setCurrentItem(position);
                        }
                    }
                });
                badgeTitleView.setInnerPagerTitleView(simplePagerTitleView);
                badgeTitleView.setAutoCancelBadge(false);// 点击后是否销毁徽章
                BadgeRule badgeRule = new BadgeRule(BadgeAnchor.CONTENT_RIGHT, DensityUtils.dpToPx(context, 3.0)); // 最后一个参数是偏移量
                badgeTitleView.setXBadgeRule(badgeRule);
                badgeTitleView.setYBadgeRule(new BadgeRule(BadgeAnchor.CONTENT_TOP, 0));
                MagicIndicator.this.badgeTitleViews.add(badgeTitleView);
                return badgeTitleView;
            }

            @Override
            public int getCount() {
                return titles.length;
            }
        });
        setNavigator(badgeNavigator);
    }

    /**
     * Returns whatever setNavigator installed last, or null if it never ran or was given null.
     */
    public PageChangeListener getNavigator() {
        return navigator;
    }

    /**
     * Each call adds another listener to the pager, and none is removed here. Calling it twice on
     * one pager delivers every event twice. Field navigator is read when each event arrives, so a later
     * setNavigator call still receives events.
     */
    public void bindViewPager(ViewPager viewPager) {
        // Replaces the pager used by title clicks. A pager bound earlier keeps its listener and
        // keeps driving the navigator.
        this.viewPager = viewPager;
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Events that arrive before any navigator is set are dropped, not queued.
                if (MagicIndicator.this.navigator != null) {
                    MagicIndicator.this.navigator.onPageScrollStateChanged(state);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (MagicIndicator.this.navigator != null) {
                    MagicIndicator.this.navigator.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (MagicIndicator.this.navigator != null) {
                    MagicIndicator.this.navigator.onPageSelected(position);
                }
            }
        });
    }


    //无ViewPager，手动触发滚动
    public void onPageScrollStateChanged(int state) {
        // No-op while no navigator is set. The same holds for onPageScrolled and onPageSelected.
        if (navigator != null) {
            navigator.onPageScrollStateChanged(state);
        }
    }

    //无ViewPager，手动触发滚动
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (navigator != null) {
            navigator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    //无ViewPager，手动触发滚动
    public void onPageSelected(int position) {
        if (navigator != null) {
            navigator.onPageSelected(position);
        }
    }

    /**
     * Installs a navigator as this layout's only child view, releasing the previous navigator
     * first.
     */
    public void setNavigator(PageChangeListener pageChangeListener) {

        // The same instance returns early, so it is neither released nor prepared again. Passing
        // null when no navigator is set also ends here.
        if (navigator == pageChangeListener) { //要显示的navigator没变化，不需要重复显示
            return;
        }
        if (navigator != null) {
            // Release comes before the field changes and before views are removed, so the old
            // navigator is still attached while it cleans up.
            navigator.onRelease();
        }
        navigator = pageChangeListener;
        // Every child is removed, not just the old navigator. With null or a non-View listener,
        // the layout is left empty.
        removeAllViews();
        // A listener that is not a View is still stored and receives events, but it is never added
        // as a child and never gets onPrepare.
        if (navigator instanceof View) {
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView((View) navigator, lp);
            // Called after addView, so the navigator is already attached to this layout when it
            // prepares.
            navigator.onPrepare();
        }
    }

    /**
     * index is the adapter position of the tapped title, from 0 to titles.length - 1.
     */
    public interface OnTitleClickListener {
        void onTitleClick(int index);
    }

    /**
     * Unlike bindViewPager, this only sets the pager for title clicks. No page events are forwarded, so the
     * indicator must be driven through onPageScrollStateChanged, onPageScrolled and onPageSelected.
     */
    public void setViewPager(ViewPager viewPager) {
        // Any listener added by an earlier bindViewPager stays, so that pager can still forward
        // events.
        this.viewPager = viewPager;
    }
}
