/*
 * Hosts a tabbed pager of WarmUpFragment pages, one per entry in warmUpTitle, plus a back button
 * and a button that opens the upload screen. initWarmUpTitle, called from initView, fills the
 * title-to-type map. initData turns each entry into a fragment whose arguments carry the type tag,
 * binds the pager to the title strip, and reports page selections through AppApi.uploadBehavior.
 */
package com.bribemex.kisslive.ui.activity

import android.graphics.Color
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.adapter.BaseFragmentPagerAdapter
import com.bribemex.kisslive.ui.fragment.WarmUpFragment
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.util.ViewUtil
import kotlinx.android.synthetic.main.activity_warm_up.*

@Layout(R.layout.activity_warm_up)
class WarmUpActivity : BaseActivity() {
    // Fragments are added in the same order as titles, so pager index i matches tab title i.
    private var warmUpFragment = mutableListOf<BaseFragment>()
    // mutableMapOf keeps insertion order, so tabs appear in the order initWarmUpTitle inserts
    // them. Two identical title strings would overwrite each other and leave one tab fewer.
    private val warmUpTitle = mutableMapOf<String, String>()

    override fun initData() {
        warmUpBackIv?.setOnClickListener { finishActivity() }
        warmUpDetailOperate?.setOnClickListener {
            AppApi.uploadBehavior("", "", "", "发布活动功能")
            Navigator.nav2UploadWrapUp(this, "")
        }
        val titles = arrayListOf<String>()
        // If the map is still empty at this point, no fragments or titles are created and the
        // pager stays blank.
        warmUpTitle.forEach { (title, typeTag) ->
            val fragment = WarmUpFragment()
            val bundle = Bundle()
            // Each fragment receives only its type tag, such as "all" or "mine", under
            // WarmUpFragment.intentType.
            bundle.putString(WarmUpFragment.intentType, typeTag)
            fragment.arguments = bundle
            warmUpFragment.add(fragment)
            titles.add(title)
        }
        val adapter = BaseFragmentPagerAdapter(
                supportFragmentManager,
                warmUpFragment
        )
        warmUpViewPager?.adapter = adapter
        // The title strip gets the same array that built the fragments, so tab labels line up with
        // pages.
        warmUpDetailTitle?.setTitles(
                titles.toTypedArray(), resources.getColor(R.color.app_black),
                resources.getColor(R.color.gray3), 15, 12,
                true, R.mipmap.ic_indicator_blue, ViewUtil.convertDIP2PX(mContext, 20), ViewUtil.convertDIP2PX(mContext, 6), true
        )
        warmUpDetailTitle?.bindViewPager(warmUpViewPager)
        warmUpViewPager?.addOnPageChangeListener(object :
                ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
            ) {}

            override fun onPageSelected(position: Int) {
                val listDesc = if (position == 0) "" else ""
                AppApi.uploadBehavior("", "", "", listDesc)
            }
        })
        // Set to the page count, which is 3 with the current map, so every tab's fragment stays
        // alive while switching.
        warmUpViewPager?.offscreenPageLimit = titles.size
    }

    override fun initView() {
        setupSystemBar()
        systemHolder?.initHeight()
        initWarmUpTitle()
        AppApi.uploadBehavior("", "", "")
    }

    private fun initWarmUpTitle() {
        // Clearing keeps the map to exactly these entries, whatever it held before.
        warmUpTitle.clear()
        warmUpTitle[getString(R.string.title_wrap_up_event)] = "all"
        warmUpTitle[getString(R.string.title_wrap_up_booked)] = "subscription"
        warmUpTitle[getString(R.string.title_wrap_up_initiated)] = "mine"
    }
}
