/*
 * Hosts three ranking tabs (day, week, month) in a view pager, with a magic-indicator title strip
 * bound to it. Each page is a RoomContributeFragment whose "type" argument chooses the ranking.
 * Selecting a page asks that fragment to lazy-load its data and reports the tab to AppApi as a
 * behavior event. The first page is loaded through a posted main-thread call, because no selection
 * event arrives for it.
 */
package com.bribemex.kisslive.room.ranking_list.contribute

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.viewpager.widget.ViewPager
import app.indicator.util.DataPageChangeListener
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
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

@Layout(R.layout.fragment_room_contribute)
class RoomContributePagerFragment : BaseFragment() {

    /**
     * Used only to defer the first tab's load until after initView has returned.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun initView(rootView: View?) {
        val commonNavigator = CommonNavigator(context)
        commonNavigator.scrollPivotX = 0.35f
        // The three tabs share the strip's width (as wide as their words, "30 days" lay off the screen).
        commonNavigator.isAdjustMode = true
        commonNavigator.setChildMargin(ScreenUtil.dip2px(8f))
        val navigatorAdapter: CommonNavigatorAdapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // Must match the three titles and the three fragments built below. A larger count
                // would index past the titles array.
                return 3
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val titles = arrayOf(
                    resources.getString(R.string.top_contributors_1d),
                    resources.getString(R.string.top_contributors_7d),
                    resources.getString(R.string.top_contributors_30d)
                )
                val textView = SimplePagerTitleView(context)
                textView.text = titles[index]
                // A title that is wider than its share of the strip wraps (its period on a line of its own).
                textView.setSingleLine(false)
                textView.maxLines = 3
                textView.textSize = 12f
                textView.normalColor = Color.parseColor("#E1CCB3")
                textView.selectedColor = Color.parseColor("#4E120E")
                if (context != null) {
                    textView.normalBg = ContextCompat.getDrawable(context, R.mipmap.room_list_indicator_normal)
                    textView.selectBg = ContextCompat.getDrawable(context, R.mipmap.room_list_indicator_selected)
                }
                // Tapping a title moves the pager to that tab, which in turn fires onPageSelected.
                textView.setOnClickListener { requireView().findViewById<RtlViewPager>(R.id.viewPager).currentItem = index }
                textView.paint.isFakeBoldText = true
                return textView
            }

            override fun getIndicator(context: Context?): DataPageChangeListener {
                return WrapPagerIndicator(context)
            }
        }
        commonNavigator.adapter = navigatorAdapter
        requireView().findViewById<MagicIndicator>(R.id.indicator).navigator = commonNavigator
        val fragments = ArrayList<BaseFragment>()
        // RoomContributeFragment.initData copies this "type" value into its presenter. Page order
        // is day, week, month, matching the title order and the behavior labels.
        fragments.add(RoomContributeFragment().apply { arguments = bundleOf("type" to "day") })
        fragments.add(RoomContributeFragment().apply { arguments = bundleOf("type" to "week") })
        fragments.add(RoomContributeFragment().apply { arguments = bundleOf("type" to "month") })


        val fragmentAdapter = BaseFragmentPagerAdapter(childFragmentManager, fragments)
        requireView().findViewById<RtlViewPager>(R.id.viewPager)?.setAdapter(fragmentAdapter)
        // With a limit of 2, none of the three pages is dropped, so each keeps its loaded list and
        // its lazy-load status when the user switches tabs.
        requireView().findViewById<RtlViewPager>(R.id.viewPager)?.offscreenPageLimit = 2
        requireView().findViewById<RtlViewPager>(R.id.viewPager)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                (fragments[position] as? LazyDataLoading)?.lazyLoadData()

                // Positions 0 to 2 map to the day, week and month labels, and the room id is sent
                // along with the event.
                AppApi.uploadBehavior("聊天室页面", "", "点击", "贡献榜", when (position) {
                    0 -> "日榜"
                    1 -> "周榜"
                    2 -> "月榜"
                    else -> "总榜"
                }, "", RoomDataCenter.getInstance().roomId)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        requireView().findViewById<MagicIndicator>(R.id.indicator)?.bindViewPager(requireView().findViewById<RtlViewPager>(R.id.viewPager))

        // ViewPager does not report the initial page through onPageSelected, so the first tab is
        // loaded here. Posting the call runs it after initView returns, since lazyLoadData needs
        // the child fragment's view.
        handler.post {
            (fragments[0] as? LazyDataLoading)?.lazyLoadData()
        }
    }

    override fun initData() {
    }
}
