/*
 * Shows a two-page pager holding a blocked list and a shielded list, with a titled indicator bound
 * to it. initData builds the adapter with BlackListFragment at index 0 and ShieldListFragment at
 * index 1. It also attaches a listener that reports a behavior event for the page the user
 * selects. initView reports a page-view event, sets the indicator titles and binds the indicator
 * to the same pager. The title order must match the fragment order, or the tabs will label the
 * wrong lists.
 */
package com.bribemex.kisslive.ui.activity

import android.graphics.Color
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.adapter.BaseFragmentPagerAdapter
import com.bribemex.kisslive.ui.fragment.BlackListFragment
import com.bribemex.kisslive.ui.fragment.ShieldListFragment
import com.bribemex.kisslive.util.ViewUtil

import kotlinx.android.synthetic.main.activity_black_list.*

@Layout(R.layout.activity_black_list)
class BlackListActivity : BaseActivity() {

    override fun initData() {
        val fragments = ArrayList<Fragment>()
        //已拉黑
        fragments.add(BlackListFragment())
        //已屏蔽
        fragments.add(ShieldListFragment())
        viewPager?.adapter = BaseFragmentPagerAdapter(supportFragmentManager, fragments)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Positions follow the order the fragments were added, so 0 is the blocked list and 1
            // the shielded list; any other position reports nothing.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        AppApi.uploadBehavior("黑名单列表", null, "点击", "已拉黑")
                    }

                    1 -> {
                        AppApi.uploadBehavior("黑名单列表", null, "点击", "已屏蔽")
                    }
                }
            }
        })
    }

    override fun initView() {
        setupSystemBar()
        systemBar?.initHeight()

        //统计埋点
        AppApi.uploadBehavior("黑名单列表", null, "浏览")

        // The first title belongs to page 0 and the second to page 1, the same order as the
        // fragments. The two pixel values are 6dp and 3dp, converted for the current screen
        // density.
        indicator?.setTitles(
                arrayOf(
                        resources.getString(R.string.blacked),
                        resources.getString(R.string.shielded)
                ),
                Color.parseColor("#000000"),
                Color.parseColor("#ABAEB3"),
                16, 14, true,
                R.drawable.shape_292929_2,
                ViewUtil.convertDIP2PX(mContext, 6),
                ViewUtil.convertDIP2PX(mContext, 3),
                true
        )
        indicator?.bindViewPager(viewPager)

        //返回
        backIv?.setOnClickListener {
            finish()
        }
    }
}
