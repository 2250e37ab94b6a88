/*
 * Shows two GiftRankingItemFragment pages in a ViewPager, typed "1" and "2", and passes the same
 * giftId from this fragment's arguments to both. Two buttons switch between the pages, and the
 * page-change listener keeps the buttons' selected state in step when the user swipes.
 */
package com.bribemex.kisslive.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.ui.adapter.BaseFragmentPagerAdapter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_gift_ranking.*

@Layout(R.layout.fragment_gift_ranking)
class GiftRankingFragment : BaseFragment() {

    override fun initView(view: View?) {
        thisWeekButton?.isSelected = true
        lastWeekButton?.isSelected = false
        // Page 0 is the type "1" child and page 1 the type "2" child, following the order of the
        // fragments list.
        thisWeekButton?.setOnClickListener { viewPager?.currentItem = 0 }
        lastWeekButton?.setOnClickListener { viewPager?.currentItem = 1 }
        var giftId = arguments?.getString("giftId")
        // Each child gets its own Bundle carrying giftId; a missing argument passes null through.
        val fragments = arrayListOf<BaseFragment>(
            GiftRankingItemFragment().apply {
                type = "1"
                val bundle = Bundle()
                bundle.putString("giftId", giftId)
                arguments = bundle
            },
            GiftRankingItemFragment().apply {
                type = "2"
                val bundle = Bundle()
                bundle.putString("giftId", giftId)
                arguments = bundle
            }
        )
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Only positions 0 and 1 exist, so any selection flips the two buttons' selected
            // state.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        thisWeekButton?.isSelected = true
                        lastWeekButton?.isSelected = false
                    }
                    1 -> {
                        thisWeekButton?.isSelected = false
                        lastWeekButton?.isSelected = true
                    }
                }
            }
        })
        // childFragmentManager makes the pages children of this fragment, so they follow its
        // lifecycle.
        viewPager?.adapter = BaseFragmentPagerAdapter(childFragmentManager, fragments)
    }

}
