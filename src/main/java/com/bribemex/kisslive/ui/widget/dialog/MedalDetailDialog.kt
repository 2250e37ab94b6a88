/*
 * Shows a full-screen dialog for one medal, taken from NativeDataHolder, with its experience
 * progress, a swipeable preview for each medal level and a wear button. init builds one
 * MedalPreviewFragment per level image and puts them in a ViewPager. Page changes call
 * refreshWearButton. A MagicIndicator shows small level images as tabs, and these scale while the
 * pages move. Page index i stands for level i+1; refreshWearButton checks that level against the
 * medal's own level, and Callback.wear receives it. The callback given to setCallback is kept
 * until the dialog is dismissed.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import app.indicator.util.MagicIndicatorBinder

import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.MedalEntity
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.nim.ImageLoaderKit
import com.bribemex.kisslive.svga.SVGADispatcher
import com.bribemex.kisslive.ui.adapter.BaseFragmentPagerAdapter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.getDp
import com.bribemex.kisslive.util.with
import com.linkdev.rtlviewpager.views.RtlViewPager
import com.opensource.mysvgaex.SimpleSVGAManage
import com.opensource.svgaplayer.SVGAImageView

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter

import kotlin.math.max
import kotlin.math.min

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.BezierPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

@Layout(R.layout.dialog_medal_detail)
class MedalDetailDialog : BaseDialog() {
    private var callback: Callback? = null

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    /**
     * Updates the wear button, the name and the description for one level. useLevel is 1-based
     * (page + 1) and indexes medalName and desc directly. For example, with level 2 owned,
     * useLevel 3 disables the button and useLevel 2 enables it.
     */
    private fun refreshWearButton(useLevel: Int, level: Int, medal: MedalEntity) {
        val wearBtn = requireView().findViewById<TouchDownTextView>(R.id.wearButton)
        if (wearBtn != null) {
            wearBtn.isEnabled = useLevel <= level
            // The listener is replaced on every call so that it captures the current useLevel. The
            // isEnabled check keeps a tap on a level above the owned one from calling wear.
            requireView().findViewById<TouchDownTextView>(R.id.wearButton)
                    ?.setOnClickListener {
                        if (wearBtn.isEnabled) {
                            callback?.wear(medal, useLevel)
                            dismissAllowingStateLoss()
                        }
                    }
        }
        // An index outside medalName or desc blanks the text instead of throwing.
        requireView().findViewById<TextView>(R.id.medalNameTv)?.text = try {
            medal.medalName[useLevel]
        } catch (e: Exception) {
            ""
        }
        requireView().findViewById<TextView>(R.id.medalDescTv)?.text = try {
            medal.desc[useLevel]
        } catch (e: Exception) {
            ""
        }
    }

    override fun init() {
        // If no medal entity is stored under this key, the dialog closes at once and nothing is
        // wired.
        val medal = NativeDataHolder.removeData("MedalDetailDialogData") as MedalEntity?
        if (medal == null) {
            dismissAllowingStateLoss()
            return
        }
        behavior("", false, "")
        // A tap on the root layout outside any child that handles its own clicks closes the
        // dialog.
        requireView().findViewById<LinearLayout>(R.id.root)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.expTv)?.text =
                "${medal.exp}/${medal.expNext}"
        requireView().findViewById<View>(R.id.lvProgress)?.layoutParams =
                (requireView().findViewById<View>(R.id.lvProgress)
                        ?.layoutParams as ConstraintLayout.LayoutParams?)
                        ?.also {
                            try {
                                // The bar width is the exp/expNext ratio: exp 30 and expNext 120
                                // give 0.25 of the width. A ratio above 1, such as exp greater
                                // than expNext, is cut to 1, and an exp of 0 is raised to
                                // Float.MIN_VALUE.
                                it.matchConstraintPercentWidth = min(
                                    1f,
                                    max(
                                        Float.MIN_VALUE,
                                        medal.exp.toFloat() / medal.expNext
                                    )
                                )
                            } catch (e: Exception) {
                            }
                        }
        val fragments = mutableListOf<Fragment>()
        // Element 0 of medalUrls is skipped, so urls[i] is the image for level i+1 and matches
        // page i.
        val urls = medal.medalUrls.subList(1, medal.medalUrls.size)
        urls.forEach { url ->
            val fragment = MedalPreviewFragment()
            fragment.arguments = Bundle().apply {
                putString("url", url)
            }
            fragments.add(fragment)
        }
        // Keeps every preview page alive so swiping back and forth does not rebuild them.
        requireView().findViewById<RtlViewPager>(R.id.previewViewPager)?.offscreenPageLimit =
                fragments.size
        requireView().findViewById<RtlViewPager>(R.id.previewViewPager)
                ?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {

                    }

                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {

                    }

                    override fun onPageSelected(position: Int) {
                        // Converts the 0-based page into the 1-based level that refreshWearButton
                        // expects.
                        refreshWearButton(position + 1, medal.level, medal)
                    }
                })
        val commonNavigator = CommonNavigator(context).apply {
            isAdjustMode = true
            adapter = object : CommonNavigatorAdapter() {
                override fun getCount() = fragments.size

                // Each tab inflates its own small layout and shows urls[index]. An index with no
                // url, or a blank url, leaves the tab image empty.
                override fun getTitleView(context: Context, index: Int) =
                        CommonPagerTitleView(context).apply {
                            val customLayout =
                                    LayoutInflater.from(context).inflate(R.layout.item_medal_little, null)
                            customLayout.findViewById<SVGAImageView>(R.id.littleIv).also { little ->
                                val url = try {
                                    urls[index]
                                } catch (e: Exception) {
                                    null
                                }
                                if (!url.isNullOrBlank())
                                    if (url.startsWith("")) {
                                        SimpleSVGAManage.decodeFromURLAndStepToFrame(little, url)
                                    } else {
                                        little.with(StringUtil.getImageUrl(url, ""))
                                    }
                            }
                            setContentView(customLayout)
                            setOnPagerTitleChangeListener(object :
                                    CommonPagerTitleView.OnPagerTitleChangeListener {
                                override fun onSelected(index: Int, totalCount: Int) {
                                }

                                override fun onDeselected(index: Int, totalCount: Int) {
                                }

                                override fun onLeave(
                                    index: Int,
                                    totalCount: Int,
                                    leavePercent: Float,
                                    leftToRight: Boolean
                                ) {
                                    customLayout.findViewById<SVGAImageView>(R.id.littleIv)
                                            .also { little ->
                                                val s = 1f - leavePercent * 0.19999999f
                                                little.scaleX = s
                                                little.scaleY = s
                                            }
                                }

                                override fun onEnter(
                                    index: Int,
                                    totalCount: Int,
                                    enterPercent: Float,
                                    leftToRight: Boolean
                                ) {
                                    customLayout.findViewById<SVGAImageView>(R.id.littleIv)
                                            .also { little ->
                                                val s = 0.8f + enterPercent * 0.19999999f
                                                little.scaleX = s
                                                little.scaleY = s
                                            }
                                }

                            })
                            // Tapping a tab jumps the pager to the page with the same index.
                            setOnClickListener {
                                requireView().findViewById<RtlViewPager>(R.id.previewViewPager)
                                        .setCurrentItem(index)
                            }
                        }

                // A white bezier dot whose radius moves between 1 dp and 3 dp during paging.
                override fun getIndicator(context: Context) = BezierPagerIndicator(context).apply {
                    setMaxCircleRadius(getDp(3).toFloat())
                    setMinCircleRadius(getDp(1).toFloat())
                    setColors(Color.parseColor("#FFFFFF"))
                }
            }
        }
        // The navigator is attached before binding, so the binder links the configured tabs to the
        // pager.
        requireView().findViewById<MagicIndicator>(R.id.indicator).navigator = commonNavigator
        MagicIndicatorBinder.bindToViewPager(
            requireView().findViewById<MagicIndicator>(R.id.indicator),
            requireView().findViewById<RtlViewPager>(R.id.previewViewPager)
        )
        val adapter = BaseFragmentPagerAdapter(childFragmentManager, fragments)
        requireView().findViewById<RtlViewPager>(R.id.previewViewPager)?.adapter = adapter
        // The starting page is the worn level, or the owned level when no level is worn, converted
        // to 0-based. Examples: useLevel 0 and level 3 give page 2, and useLevel 0 and level 0
        // give page 0.
        var position = medal.useLevel
        if (position <= 0) position = medal.level
        if (position > 0) position -= 1 else position = 0
        requireView().findViewById<RtlViewPager>(R.id.previewViewPager)?.currentItem =
                position
        // The explicit refresh covers the starting page even when setting currentItem fires no
        // selection event, as when the page is already 0.
        refreshWearButton(position + 1, medal.level, medal)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Drops the callback so that a closed dialog holds no reference to the caller.
        callback = null
    }

    override fun onStart() {
        super.onStart()
        // Stretches the dialog window to fill the screen in both directions.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * One preview page that shows the large image named by its "url" argument. It returns early
     * when the view or the image view is missing, and shows nothing when the url is blank.
     */
    @Layout(R.layout.item_medal_large)
    class MedalPreviewFragment : BaseFragment() {
        override fun initData() {
        }

        override fun initView(view: View?) {
            val large = view?.findViewById<SVGAImageView>(R.id.largeIv) ?: return
            val url = arguments?.getString("url")
            if (!url.isNullOrBlank())
                if (url.startsWith("")) {
                    SVGADispatcher.getInstance().setSVGA(large,StringUtil.getImageUrl(url, ""))
                } else {
                    Loader.load(StringUtil.getImageUrl(url, ""),large,ImageLoaderKit.getDefaultImage())
                }
        }

    }

    /**
     * Receives the medal and the 1-based level shown on the page where wear was tapped.
     */
    interface Callback {
        fun wear(medal: MedalEntity,useLevel:Int)
    }

}
