/*
 * Hosts the popularity ranking's day, week and month tabs in a view pager with a tab strip above
 * it. Each tab is a RoomPopularityFragment that gets its ranking type through the "type" argument.
 * Data loads lazily. Selecting a page asks that tab to load if it has not yet, and records a
 * behaviour event. loadFirstPageData must be called from outside to start the first tab, because
 * the pager opens on page 0 and the listener only reacts to later page changes.
 */
package com.bribemex.kisslive.room.ranking_list.popularity

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.nim.common.util.sys.ScreenUtil
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.ranking_list.LazyDataLoading
import com.bribemex.kisslive.ui.adapter.BaseFragmentPagerAdapter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.linkdev.rtlviewpager.views.RtlViewPager
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import app.indicator.util.DataPageChangeListener
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

/**
 * 人气榜 (父界面)
 */
@Layout(R.layout.fragment_room_contribute)
class RoomPopularityPagerFragment : BaseFragment(){
    override fun initData() {
        
    }

    override fun initView(view: View?) {
        //Indicator
        val commonNavigator = CommonNavigator(context)
        commonNavigator.scrollPivotX = 0.35f
        // The three tabs share the strip's width, as on the contribution page.
        commonNavigator.isAdjustMode = true
        // Tab spacing is 8 dp, converted to pixels for the navigator.
        commonNavigator.childMargin = ScreenUtil.dip2px(8f)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {

            override fun getCount(): Int {
                // This count must match the three titles and the three fragments below; an index
                // above 2 would fail in the title array.
                return 3
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val simplePagerTitleView = SimplePagerTitleView(context)
                // Title order follows the pager order: index 0 is the day list, 1 the week list
                // and 2 the month list.
                simplePagerTitleView.text = arrayOf(resources.getString(R.string.top_contributors_1d), resources.getString(R.string.top_contributors_7d), resources.getString(R.string.top_contributors_30d))[index]
                // Titles may wrap onto up to three lines instead of being cut to one.
                simplePagerTitleView.setSingleLine(false)
                simplePagerTitleView.maxLines = 3
                simplePagerTitleView.textSize = 12f
                simplePagerTitleView.normalColor = Color.parseColor("#ABAEB3")
                simplePagerTitleView.selectedColor = Color.parseColor("#864669")
                if (context != null) {
                    simplePagerTitleView.normalBg = ContextCompat.getDrawable(context, R.mipmap.room_list_indicator_normal)
                    simplePagerTitleView.selectBg = ContextCompat.getDrawable(context, R.mipmap.room_list_indicator_selected)
                }
                // Tapping a title moves the pager to that page, and that change then runs
                // onPageSelected like a swipe does.
                simplePagerTitleView.setOnClickListener {
                    requireView().findViewById<RtlViewPager>(R.id.viewPager).currentItem = index
                }
                simplePagerTitleView.paint.isFakeBoldText = true
                return simplePagerTitleView
            }

            // The wrap indicator draws a filled shape behind the selected title.
            override fun getIndicator(context: Context?): DataPageChangeListener {
                val wrapPagerIndicator = WrapPagerIndicator(context)
                wrapPagerIndicator.fillColor = Color.parseColor("#FFCE04")
                return wrapPagerIndicator
            }
        }
        requireView().findViewById<MagicIndicator>(R.id.indicator).navigator = commonNavigator
        //ViewPager
        val fragmentList = arrayListOf<BaseFragment>()
        // Each fragment copies its "type" argument into its presenter in initData, so these
        // strings are what the ranking request sends.
        val RoomPopularityFragment_day = RoomPopularityFragment()
        val Bundle1 = Bundle()
        Bundle1.putString("type", "day")
        RoomPopularityFragment_day.arguments = Bundle1

        val RoomPopularityFragment_week = RoomPopularityFragment()
        val Bundle2 = Bundle()
        Bundle2.putString("type", "week")
        RoomPopularityFragment_week.arguments = Bundle2

        val RoomPopularityFragment_month = RoomPopularityFragment()
        val Bundle3 = Bundle()
        Bundle3.putString("type", "month")
        RoomPopularityFragment_month.arguments = Bundle3

        fragmentList.add(RoomPopularityFragment_day)
        fragmentList.add(RoomPopularityFragment_week)
        fragmentList.add(RoomPopularityFragment_month)
        // The adapter serves pages straight from this list, so page positions match list indices.
        val pagerAdapter = BaseFragmentPagerAdapter<BaseFragment>(childFragmentManager, fragmentList)
        requireView().findViewById<RtlViewPager>(R.id.viewPager)?.adapter = pagerAdapter
        // A limit of 3 keeps all three pages alive once created, so a tab keeps its loaded list
        // and load status when the user switches away.
        requireView().findViewById<RtlViewPager>(R.id.viewPager)?.offscreenPageLimit = 3
        requireView().findViewById<RtlViewPager>(R.id.viewPager)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Selecting a page starts a load only for a tab that has not loaded yet or whose first
            // load failed; later selections only report the behaviour.
            override fun onPageSelected(position: Int) {
                val fragment = fragmentList[position]
                //懒加载数据
                if (fragment is LazyDataLoading) {
                    fragment.lazyLoadData()
                }
                // Reports a click on the popularity ranking with the tab's label; with three pages
                // the else label is never used.
                AppApi.uploadBehavior("聊天室页面",
                        "",
                        "点击",
                        "人气榜", when(position){
                        0 ->  "日榜"
                        1 ->  "周榜"
                        2 ->  "月榜"
                        else -> {  "总榜"}
                    }, "",
                        RoomDataCenter.getInstance().roomId)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        //绑定ViewPager
        requireView().findViewById<MagicIndicator>(R.id.indicator)?.bindViewPager(requireView().findViewById<RtlViewPager>(R.id.viewPager))

    }

    /**
     * 首次加载第1个Fragment数据
     */
    fun loadFirstPageData(){
        // Any exception, such as requireView failing before the view exists, is caught, so calling
        // too early does nothing.
        try {
            if(requireView().findViewById<RtlViewPager>(R.id.viewPager) != null){
                val adapter = requireView().findViewById<RtlViewPager>(R.id.viewPager)?.adapter
                if (adapter is BaseFragmentPagerAdapter<*>){
                    // getItem(0) is the day tab; if the adapter returns null the method stops
                    // here.
                    val fragment = (requireView().findViewById<RtlViewPager>(R.id.viewPager)?.adapter as BaseFragmentPagerAdapter<*>).getItem(0) ?: return
                    //满足条件刷新数据
                    val lazyDataLoading = fragment as? LazyDataLoading
                    // The as? cast yields null for a fragment without lazy loading, so nothing
                    // happens; a tab that has already loaded ignores the call.
                    lazyDataLoading?.lazyLoadData()
                }

            }
        }catch (ignored: Exception){

        }
    }
}
