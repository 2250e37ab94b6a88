/*
 * Shows a wallet gold-detail screen with four tabs (recharge, gift, game and other), each a
 * GoldDetailFragment hosted in an RtlViewPager. initData puts the four tab titles into the
 * MagicIndicator, binds the indicator to the pager, wires the back button and installs the
 * fragment adapter. initView sets up the system bar and sizes the placeholder view under it. The
 * title array and the fragment list must keep the same order, because tab index i shows fragment
 * i.
 */
package com.bribemex.kisslive.ui.activity

import android.graphics.Color
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.adapter.BaseFragmentPagerAdapter
import com.bribemex.kisslive.ui.fragment.GoldDetailFragment
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.ViewUtil
import com.linkdev.rtlviewpager.views.RtlViewPager
import net.lucode.hackware.magicindicator.MagicIndicator

@Layout(R.layout.activity_gold_detail)
class GoldDetailActivity : BaseActivity() {

    /**
     * Pages handed to the pager adapter; initData appends four entries each time it runs.
     */
    val fragmentList = ArrayList<BaseFragment>()

    override fun initData() {
        findViewById<MagicIndicator>(R.id.indicator)
            ?.setTitles(
                arrayOf(
                    resources.getString(R.string.wallet_detail_recharge),
                    resources.getString(R.string.wallet_detail_gift),
                    resources.getString(R.string.wallet_detail_game),
                    resources.getString(R.string.wallet_detail_other)
                )
                , Color.parseColor("#292929")
                , Color.parseColor("#222426")
                , 16
                , 14
                , true
                , R.drawable.shape_292929_2
                , ViewUtil.convertDIP2PX(mContext, 10)
                , ViewUtil.convertDIP2PX(mContext, 4)
                , true
            )
        findViewById<MagicIndicator>(R.id.indicator)
            ?.bindViewPager(findViewById<RtlViewPager>(R.id.viewPager))

        findViewById<TouchDownImageView>(R.id.backIv)?.setOnClickListener {
            finishActivity()
        }

        // The four fragments differ only in the GoldDetailType value passed to each, and their
        // order here matches the title order above.
        val rechargeFragment = GoldDetailFragment(Constants.GoldDetailType.RECHARGE.value)
        val giftFragment = GoldDetailFragment(Constants.GoldDetailType.GIFT.value)
        val gameFragment = GoldDetailFragment(Constants.GoldDetailType.GAME.value)
        val otherFragment = GoldDetailFragment(Constants.GoldDetailType.OTHERS.value)
        fragmentList.add(rechargeFragment)
        fragmentList.add(giftFragment)
        fragmentList.add(gameFragment)
        fragmentList.add(otherFragment)
        findViewById<RtlViewPager>(R.id.viewPager)?.apply {
            adapter = BaseFragmentPagerAdapter(supportFragmentManager, fragmentList)
        }
        // There are only four pages, so a limit of 4 keeps every tab's fragment alive while
        // swiping instead of rebuilding it.
        findViewById<RtlViewPager>(R.id.viewPager)?.offscreenPageLimit = 4
        findViewById<RtlViewPager>(R.id.viewPager)?.currentItem = 0
    }

    override fun initView() {
        setupSystemBar()
        findViewById<SystemBarPlaceHolder>(R.id.systemHolder)?.initHeight()
    }
}
