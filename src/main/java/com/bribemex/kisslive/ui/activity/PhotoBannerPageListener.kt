/*
 * Keeps the photo banner's page counter text and the shared selected index in step with the
 * ViewPager.
 */
package com.bribemex.kisslive.ui.activity

import androidx.appcompat.widget.AppCompatTextView
import androidx.viewpager.widget.ViewPager
import kotlin.jvm.internal.Ref

internal class PhotoBannerPageListener(
    private val bannerImgUrlList: ArrayList<String>,
    private val tempPosition: Ref.IntRef,
    private val textView: AppCompatTextView
) : ViewPager.OnPageChangeListener {
    override fun onPageScrolled(i: Int, v: Float, i1: Int) {}
    override fun onPageSelected(position: Int) {
        // Positions at or beyond the list size are ignored, which leaves both the index and the
        // text unchanged. Example: with 5 URLs, selecting page 2 stores 2 and shows 3/5.
        if (position < bannerImgUrlList.size) {
            tempPosition.element = position
            textView.text = (position + 1).toString() + "/" + bannerImgUrlList.size
        }
    }

    override fun onPageScrollStateChanged(i: Int) {}
}
