/*
 * Shows two pages of VisitorsFragment in a right-to-left-capable pager under a two-title
 * MagicIndicator, and reports user behaviour through AppApi.uploadBehavior. The fragment with flag
 * "1" sits at position 0 under the "visitors" title, and flag "2" sits at position 1 under "view
 * records". initData builds the pages and the page listener; initView sets up the titles and links
 * the indicator to the same pager view. A view event is sent when the screen is set up, and two
 * click events are sent each time a page is selected.
 */
package com.bribemex.kisslive.ui.activity

import android.graphics.Color
import androidx.viewpager.widget.ViewPager
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.adapter.BaseFragmentPagerAdapter
import com.bribemex.kisslive.ui.fragment.VisitorsFragment
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.util.ViewUtil
import com.linkdev.rtlviewpager.views.RtlViewPager
import net.lucode.hackware.magicindicator.MagicIndicator

@Layout(R.layout.activity_visitors)
class VisitorsActivity : BaseActivity() {

    override fun initData() {
        // List order defines pager positions, and it must match the title order passed to
        // setTitles in initView.
        val data = ArrayList<VisitorsFragment>()
        data.add(VisitorsFragment().apply {
            flag = "1"
        })
        data.add(VisitorsFragment().apply {
            flag = "2"
        })

        findViewById<RtlViewPager>(R.id.viewPager)?.adapter = BaseFragmentPagerAdapter(supportFragmentManager,data)
        // The listener is attached without the null-safe call used on the line above, so it
        // expects the viewPager view to exist in the layout.
        findViewById<RtlViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int,
            ) {

            }

            // ViewPager fires this only when the selection changes, so the first page shown on
            // open sends no event. Each switch sends two behaviour records: one under the "谁看过我"
            // page name and one under "我的页面".
            override fun onPageSelected(position: Int) {
                when(position){
                    0 -> {
                        AppApi.uploadBehavior("谁看过我",null,"点击","visitor Record 访客记录")
                        AppApi.uploadBehavior("我的页面",null,"点击","Visitor Record 访客记录","切换访客页面")
                    }
                    1 -> {
                        AppApi.uploadBehavior("谁看过我",null,"点击","view record  我的足迹")
                        AppApi.uploadBehavior("我的页面",null,"点击","Visitor Record 访客记录","切换足迹页面")
                    }
                }
            }
        })
    }

    override fun initView() {
        setupSystemBar()
        val systemHolder = findViewById<SystemBarPlaceHolder>(R.id.systemHolder)
        systemHolder?.initHeight()
        // Records a view event each time initView runs.
        AppApi.uploadBehavior("谁看过我",null,"浏览")
        findViewById<MagicIndicator>(R.id.indicator)?.setTitles(
            arrayOf(
                resources.getString(R.string.visitors),
                resources.getString(R.string.view_records)
            ), Color.parseColor("#000000"), Color.parseColor("#ABAEB3"),
            16, 14, true, R.drawable.shape_292929_2,
            ViewUtil.convertDIP2PX(mContext, 6), ViewUtil.convertDIP2PX(mContext, 3), true
        )
        // The indicator follows the pager's position, so tapping a title or swiping keeps the two
        // in step.
        findViewById<MagicIndicator>(R.id.indicator)?.bindViewPager(findViewById<RtlViewPager>(R.id.viewPager))


        findViewById<TouchDownImageView>(R.id.backIv)?.setOnClickListener {
            finish()
        }
    }
}
