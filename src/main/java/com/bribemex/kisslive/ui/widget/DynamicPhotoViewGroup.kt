/*
 * Lays out the photos of a post inside dynamicPhotoRoot in one of several fixed grids, chosen by
 * how many URLs are in data, and adds a "+N" overlay when there are more than five. Assigning data
 * is the only trigger. The setter calls refresh, which clears the root and computes each child's
 * bounds from the current width and photoPadding, mirroring them when isRtl is set. It then places
 * each child by calling layout() directly. Tapping a photo goes through showPreview, which delays
 * the image viewer so that a quick second tap can cancel it and report a double click through
 * moreListener; mActivity, type and userIdentityId are read only at that point.
 */
package com.bribemex.kisslive.ui.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.draggable.library.extension.ImageViewerHelper
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.view.RoundAngleImageView
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.load
import com.bribemex.kisslive.util.loadUrlWithSize
import com.bribemex.kisslive.util.visible
import kotlinx.android.synthetic.main.view_dynamic_photo_group.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * 动态发布的照片
 */
class DynamicPhotoViewGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseRelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Setting this rebuilds all children, even when the value is the same list or null. The click
     * handlers read the list again when a preview opens, so the viewer gets every URL in it while
     * only the first five get a cell.
     */
    var data: ArrayList<String>? = null
        set(value) {
            field = value

            // refresh reads the current width, so data has to be assigned after this view has been
            // laid out. With width 0, every size comes out as 0 or negative; for two images, for
            // example, the cell size is (0 - photoPadding) / 2.
            refresh()
        }

    /**
     * Its lifecycleScope runs the preview job, so the job ends with that lifecycle. While this is
     * null, taps on photos open nothing and job stays null.
     */
    var mActivity: BaseActivity? = null

    /**
     * Both this and type are read only in showPreview. When type equals the warm-up value, an
     * empty string is passed to the viewer instead of this id.
     */
    var userIdentityId: String? = null // 动态用户的userIdentityId
    var type: String? = null // 动态类型
    /**
     * Read only inside refresh, so a new value takes effect the next time data is assigned.
     */
    var photoPadding: Int = getDpInt(8) // 图片间的间距

    /**
     * Fixed when the view is constructed. When it is true, each multi-image layout swaps its left
     * and right cells, and the middle cell of the bottom row keeps its place.
     */
    private val isRtl = ViewUtil.isRtl()

    /**
     * showMore is called from the "+N" overlay. doubleClick is called when a second tap arrives
     * fast enough to cancel a pending preview, and its Boolean result is ignored here.
     */
    var moreListener: MoreListener? = null
    interface MoreListener {
        fun showMore() //超过5张图片，查看更多
        fun doubleClick():Boolean //双击
    }

    /**
     * Rebuilds the grid in several steps. It removes old children and picks a layout by data size,
     * then gives each child layoutParams, absolute bounds through layout() and a loaded URL. It
     * wires the clicks and finally writes the computed height into the root's layoutParams. An
     * empty list reaches no branch that adds views, so the root ends up empty with height 0 and
     * keeps its visibility.
     */
    private fun refresh() {

        // Total height of the root. Each branch must leave its final value here, because the block
        // after the when writes it into the root's layoutParams.
        var height = 0
        dynamicPhotoRoot?.removeAllViews()
        val realContentWidth = width

        // A null list also lands in else, since data?.size is then null.
        when (data?.size) {
            1 -> { // 1张
                dynamicPhotoRoot?.visible()
                // A single photo is a full-width square; width 1000 gives a 1000 x 1000 cell. It
                // loads through load() with no size suffix, unlike the cells of the other layouts.
                height = realContentWidth
                dynamicPhotoRoot?.layout(0, 0, realContentWidth, height)
                val imageView1 = RoundAngleImageView(context)
                imageView1.scaleType = ImageView.ScaleType.CENTER_CROP
                imageView1.layoutParams = RelativeLayout.LayoutParams(height, height)
                imageView1.layout(0, 0, height, height)
                imageView1.load(data!![0])

                imageView1.setOnClickListener {
                    showPreview(listOf(imageView1), data, 0)
                }

                dynamicPhotoRoot?.addView(imageView1)
            }
            2 -> { // 2张图片，显示正方形
                dynamicPhotoRoot?.visible()
                // Two squares side by side with photoPadding between them. Width 1000 and padding
                // 20 give 490-pixel cells at x 0..490 and 510..1000.
                height = (realContentWidth - photoPadding) / 2
                dynamicPhotoRoot?.layout(0, 0, realContentWidth, height)
                val imageView1 = RoundAngleImageView(context)
                imageView1.scaleType = ImageView.ScaleType.CENTER_CROP
                imageView1.layoutParams = RelativeLayout.LayoutParams(height, height) // w h

                // In RTL the first URL takes the right cell, and its click still passes index 0,
                // so the preview index always follows the order in data.
                if (!isRtl) {
                    imageView1.layout(0, 0, height, height) // l t r b
                } else {
                    imageView1.layout(photoPadding + height, 0, realContentWidth, height) // l t r b
                }
                // These two cells pass a different size suffix from the cells of the
                // three-to-five-image layouts.
                imageView1.loadUrlWithSize(data!![0], "_300x300_0_100")

                val imageView2 = RoundAngleImageView(context)
                imageView2.scaleType = ImageView.ScaleType.CENTER_CROP
                imageView2.layoutParams = RelativeLayout.LayoutParams(height, height) // w h

                if (!isRtl) {
                    imageView2.layout(photoPadding + height, 0, realContentWidth, height)
                } else {
                    imageView2.layout(0, 0, height, height)
                }

                imageView2.loadUrlWithSize(data!![1], "_300x300_0_100")

                // Each cell passes every view plus its own index so the viewer opens on the tapped
                // photo. The index must match that URL's position in data.
                imageView1.setOnClickListener {
                    showPreview(listOf(imageView1, imageView2), data, 0)
                }

                imageView2.setOnClickListener {
                    showPreview(listOf(imageView1, imageView2), data, 1)
                }

                dynamicPhotoRoot?.addView(imageView1)
                dynamicPhotoRoot?.addView(imageView2)
            }
            3 -> { // 3
                dynamicPhotoRoot?.visible()
                // One large square on the start side and a column of two cells. With width 1000
                // and padding 20, height is 660, row1 is 340, the column width width1 is 320 and
                // the cell height width2 is 320. In LTR the column cells then span x 680..1000 at
                // y 0..320 and 340..660.
                height = (realContentWidth * 0.66f).toInt()
                val row1 = realContentWidth - height
                val width1 = row1 - photoPadding
                val width2 = (height - photoPadding) / 2
                dynamicPhotoRoot?.layout(0, 0, realContentWidth, height)
                val imageView1 = RoundAngleImageView(context)
                imageView1.scaleType = ImageView.ScaleType.CENTER_CROP
                imageView1.layoutParams = RelativeLayout.LayoutParams(height, height) // w h
                if (!isRtl) {
                    imageView1.layout(0, 0, height, height) // l t r b
                } else {
                    // RTL starts the large square at width1 + photoPadding, which is x 340..1000
                    // in that example. The small cells go to the left edge with width2 as their
                    // right bound.
                    imageView1.layout(width1 + photoPadding, 0, realContentWidth, height) // l t r b
                }

                imageView1.loadUrlWithSize(data!![0], "_200x200_0_100")

                val imageView2 = RoundAngleImageView(context)
                imageView2.scaleType = ImageView.ScaleType.CENTER_CROP
                imageView2.layoutParams = RelativeLayout.LayoutParams(width1, width2) // w h

                if (!isRtl) {
                    imageView2.layout(height + photoPadding, 0, realContentWidth, width2)
                } else {
                    imageView2.layout(0, 0, width2, width2)
                }

                imageView2.loadUrlWithSize(data!![1], "_200x200_0_100")

                val imageView3 = RoundAngleImageView(context)
                imageView3.scaleType = ImageView.ScaleType.CENTER_CROP
                imageView3.layoutParams = RelativeLayout.LayoutParams(width1, width2) // w h
                if (!isRtl) {
                    imageView3.layout(height + photoPadding, width2 + photoPadding, realContentWidth, width2 * 2 + photoPadding)
                } else {
                    imageView3.layout(0, width2 + photoPadding, width2, width2 * 2 + photoPadding)
                }

                imageView3.loadUrlWithSize(data!![2], "_200x200_0_100")

                imageView1.setOnClickListener {
                    showPreview(listOf(imageView1, imageView2, imageView3), data, 0)
                }

                imageView2.setOnClickListener {
                    showPreview(listOf(imageView1, imageView2, imageView3), data, 1)
                }

                imageView3.setOnClickListener {
                    showPreview(listOf(imageView1, imageView2, imageView3), data, 2)
                }

                dynamicPhotoRoot?.addView(imageView1)
                dynamicPhotoRoot?.addView(imageView2)
                dynamicPhotoRoot?.addView(imageView3)
            }
            4 -> { // 4张图片
                dynamicPhotoRoot?.visible()
                // The same scheme with three stacked cells beside a larger square. With width 1000
                // and padding 20, height is 740, width1 is 240 and width2 is (740 - 40) / 3 = 233.
                // That gives rows at y 0..233, 253..486 and 506..739, and integer division can
                // leave the column a pixel short of height.
                height = (realContentWidth * 0.74f).toInt()
                val row1 = realContentWidth - height
                val width1 = row1 - photoPadding
                val width2 = (height - photoPadding * 2) / 3
                dynamicPhotoRoot?.layout(0, 0, realContentWidth, height)
                val imageView1 = RoundAngleImageView(context)
                imageView1.scaleType = ImageView.ScaleType.CENTER_CROP
                imageView1.layoutParams = RelativeLayout.LayoutParams(height, height) // w h
                if (!isRtl) {
                    imageView1.layout(0, 0, height, height) // l t r b
                } else {
                    imageView1.layout(width1 + photoPadding, 0, realContentWidth, height) // l t r b
                }
                // The large cell loads through load() rather than with a size suffix.
                imageView1.load(data!![0])

                val imageView2 = RoundAngleImageView(context)
                imageView2.scaleType = ImageView.ScaleType.CENTER_CROP
                imageView2.layoutParams = RelativeLayout.LayoutParams(width1, width2) // w h

                if (!isRtl) {
                    imageView2.layout(height + photoPadding, 0, realContentWidth, width2)
                } else {
                    imageView2.layout(0, 0, width2, width2)
                }
                imageView2.loadUrlWithSize(data!![1], "_200x200_0_100")

                val imageView3 = RoundAngleImageView(context)
                imageView3.scaleType = ImageView.ScaleType.CENTER_CROP
                imageView3.layoutParams = RelativeLayout.LayoutParams(width1, width2) // w h
                if (!isRtl) {
                    imageView3.layout(height + photoPadding, width2 + photoPadding, realContentWidth, width2 * 2 + photoPadding)
                } else {
                    imageView3.layout(0, width2 + photoPadding, width2, width2 * 2 + photoPadding)
                }
                imageView3.loadUrlWithSize(data!![2], "_200x200_0_100")

                val imageView4 = RoundAngleImageView(context)
                imageView4.scaleType = ImageView.ScaleType.CENTER_CROP
                imageView4.layoutParams = RelativeLayout.LayoutParams(width1, width2) // w h
                if (!isRtl) {
                    imageView4.layout(height + photoPadding, width2 * 2 + photoPadding * 2, realContentWidth, width2 * 3 + photoPadding * 2)
                } else {
                    imageView4.layout(0, width2 * 2 + photoPadding * 2, width2, width2 * 3 + photoPadding * 2)
                }
                imageView4.loadUrlWithSize(data!![3], "_200x200_0_100")

                imageView1.setOnClickListener {
                    showPreview(listOf(imageView1, imageView2, imageView3, imageView4), data, 0)
                }

                imageView2.setOnClickListener {
                    showPreview(listOf(imageView1, imageView2, imageView3, imageView4), data, 1)
                }

                imageView3.setOnClickListener {
                    showPreview(listOf(imageView1, imageView2, imageView3, imageView4), data, 2)
                }

                imageView4.setOnClickListener {
                    showPreview(listOf(imageView1, imageView2, imageView3, imageView4), data, 3)
                }

                dynamicPhotoRoot?.addView(imageView1)
                dynamicPhotoRoot?.addView(imageView2)
                dynamicPhotoRoot?.addView(imageView3)
                dynamicPhotoRoot?.addView(imageView4)
            }
            5 -> { // 5张图片

                dynamicPhotoRoot?.visible()
                // Two squares on top and three below. With width 1000 and padding 20, row1 is
                // (1000 - 20) / 2 = 490 and perWidth is (1000 - 40) / 3 = 320. The bottom cells
                // start at x 0, 340 and 680, and the root is 490 + 20 + 320 = 830 tall.
                height = (realContentWidth - photoPadding) / 2
                val row1 = height
                val perWidth = (realContentWidth - photoPadding * 2) / 3
                // Unlike the one-to-four-image branches, this one also updates the root's
                // layoutParams width and height before calling layout().
                dynamicPhotoRoot?.layoutParams = dynamicPhotoRoot?.layoutParams?.apply {
                    this.width = realContentWidth
                    this.height = photoPadding + row1 + perWidth
                }
                dynamicPhotoRoot?.layout(0, 0, realContentWidth, row1 + photoPadding + perWidth)
                val imageView1 = RoundAngleImageView(context)
                imageView1.scaleType = ImageView.ScaleType.CENTER_CROP
                imageView1.layoutParams = RelativeLayout.LayoutParams(row1, row1) // w h
                if (!isRtl) {
                    imageView1.layout(0, 0, row1, row1) // l t r b
                } else {
                    imageView1.layout(row1 + photoPadding, 0, realContentWidth, row1) // l t r b
                }
                imageView1.loadUrlWithSize(data!![0], "_200x200_0_100")

                val imageView2 = RoundAngleImageView(context)
                imageView2.scaleType = ImageView.ScaleType.CENTER_CROP
                imageView2.layoutParams = RelativeLayout.LayoutParams(row1, row1) // w h
                if (!isRtl) {
                    imageView2.layout(row1 + photoPadding, 0, realContentWidth, row1)
                } else {
                    imageView2.layout(0, 0, row1, row1)
                }
                imageView2.loadUrlWithSize(data!![1], "_200x200_0_100")

                val imageView3 = RoundAngleImageView(context)
                imageView3.scaleType = ImageView.ScaleType.CENTER_CROP
                imageView3.layoutParams = RelativeLayout.LayoutParams(perWidth, perWidth) // w h
                if (!isRtl) {
                    imageView3.layout(0, row1 + photoPadding, perWidth, row1 + photoPadding + perWidth)
                } else {
                    imageView3.layout(perWidth * 2 + photoPadding * 2, row1 + photoPadding, perWidth * 3 + photoPadding * 2, row1 + photoPadding + perWidth)
                }
                imageView3.loadUrlWithSize(data!![2], "_200x200_0_100")

                val imageView4 = RoundAngleImageView(context)
                imageView4.scaleType = ImageView.ScaleType.CENTER_CROP
                imageView4.layoutParams = RelativeLayout.LayoutParams(perWidth, perWidth) // w h
                // The middle bottom cell has no RTL branch because it sits in the same place in
                // both directions.
                imageView4.layout(perWidth + photoPadding, row1 + photoPadding, perWidth * 2 + photoPadding, row1 + photoPadding + perWidth)
                imageView4.loadUrlWithSize(data!![3], "_200x200_0_100")

                val imageView5 = RoundAngleImageView(context)
                imageView5.scaleType = ImageView.ScaleType.CENTER_CROP
                imageView5.layoutParams = RelativeLayout.LayoutParams(perWidth, perWidth) // w h
                if (!isRtl) {
                    imageView5.layout(perWidth * 2 + photoPadding * 2, row1 + photoPadding, perWidth * 3 + photoPadding * 2, row1 + photoPadding + perWidth)
                } else {
                    imageView5.layout(0, row1 + photoPadding, perWidth, row1 + photoPadding + perWidth)
                }
                imageView5.loadUrlWithSize(data!![4], "_200x200_0_100")

                imageView1.setOnClickListener {
                    showPreview(listOf(imageView1, imageView2, imageView3, imageView4, imageView5), data, 0)
                }

                imageView2.setOnClickListener {
                    showPreview(listOf(imageView1, imageView2, imageView3, imageView4, imageView5), data, 1)
                }

                imageView3.setOnClickListener {
                    showPreview(listOf(imageView1, imageView2, imageView3, imageView4, imageView5), data, 2)
                }

                imageView4.setOnClickListener {
                    showPreview(listOf(imageView1, imageView2, imageView3, imageView4, imageView5), data, 3)
                }

                imageView5.setOnClickListener {
                    showPreview(listOf(imageView1, imageView2, imageView3, imageView4, imageView5), data, 4)
                }

                dynamicPhotoRoot?.addView(imageView1)
                dynamicPhotoRoot?.addView(imageView2)
                dynamicPhotoRoot?.addView(imageView3)
                dynamicPhotoRoot?.addView(imageView4)
                dynamicPhotoRoot?.addView(imageView5)
                // height held row1 until now. It must hold the full height here, or the final
                // block would cut the root down to the top row.
                height = row1 + photoPadding + perWidth
            }
            else -> {
                // The same five-cell grid as the branch above, with a count overlay on the fifth
                // cell. An empty list fails both this check and the null check below.
                if ((data?.size ?: 0) > 5) { // 大于5张的最后一张设置阴影
                    dynamicPhotoRoot?.visible()
                    val row1 = (realContentWidth - photoPadding) / 2
                    val perWidth = (realContentWidth - photoPadding * 2) / 3
                    dynamicPhotoRoot?.layoutParams = dynamicPhotoRoot?.layoutParams?.apply {
                        this.width = realContentWidth
                        this.height = photoPadding + row1 + perWidth
                    }
                    dynamicPhotoRoot?.layout(0, 0, realContentWidth, perWidth + row1 + photoPadding)

                    val imageView1 = RoundAngleImageView(context)
                    imageView1.scaleType = ImageView.ScaleType.CENTER_CROP
                    imageView1.layoutParams = RelativeLayout.LayoutParams(row1, row1) // w h
                    if (!isRtl) {
                        imageView1.layout(0, 0, row1, row1) // l t r b
                    } else {
                        imageView1.layout(row1 + photoPadding, 0, realContentWidth, row1) // l t r b
                    }
                    imageView1.loadUrlWithSize(data!![0], "_200x200_0_100")

                    val imageView2 = RoundAngleImageView(context)
                    imageView2.scaleType = ImageView.ScaleType.CENTER_CROP
                    imageView2.layoutParams = RelativeLayout.LayoutParams(row1, row1) // w h
                    if (!isRtl) {
                        imageView2.layout(row1 + photoPadding, 0, realContentWidth, row1)
                    } else {
                        imageView2.layout(0, 0, row1, row1)
                    }
                    imageView2.loadUrlWithSize(data!![1], "_200x200_0_100")

                    val imageView3 = RoundAngleImageView(context)
                    imageView3.scaleType = ImageView.ScaleType.CENTER_CROP
                    imageView3.layoutParams = RelativeLayout.LayoutParams(perWidth, perWidth) // w h
                    if (!isRtl) {
                        imageView3.layout(0, row1 + photoPadding, perWidth, row1 + photoPadding + perWidth)
                    } else {
                        imageView3.layout(perWidth * 2 + photoPadding * 2, row1 + photoPadding, perWidth * 3 + photoPadding * 2, row1 + photoPadding + perWidth)
                    }
                    imageView3.loadUrlWithSize(data!![2], "_200x200_0_100")

                    val imageView4 = RoundAngleImageView(context)
                    imageView4.scaleType = ImageView.ScaleType.CENTER_CROP
                    imageView4.layoutParams = RelativeLayout.LayoutParams(perWidth, perWidth) // w h
                    imageView4.layout(perWidth + photoPadding, row1 + photoPadding, perWidth * 2 + photoPadding, row1 + photoPadding + perWidth)
                    imageView4.loadUrlWithSize(data!![3], "_200x200_0_100")

                    val imageView5 = RoundAngleImageView(context)
                    imageView5.scaleType = ImageView.ScaleType.CENTER_CROP
                    imageView5.layoutParams = RelativeLayout.LayoutParams(perWidth, perWidth) // w h
                    if (!isRtl) {
                        imageView5.layout(perWidth * 2 + photoPadding * 2, row1 + photoPadding, perWidth * 3 + photoPadding * 2, row1 + photoPadding + perWidth)
                    } else {
                        imageView5.layout(0, row1 + photoPadding, perWidth, row1 + photoPadding + perWidth)
                    }
                    imageView5.loadUrlWithSize(data!![4], "_200x200_0_100")

                    // Shows how many URLs go beyond the five shown; 8 URLs give "+3".
                    val textView = TextView(context)
                    textView.text = "+${data!!.size - 5}" // 5张之后的数量
                    textView.setTextColor(Color.WHITE)
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19f)
                    textView.gravity = Gravity.CENTER
                    textView.background = context.resources.getDrawable(R.drawable.shape_7f000000_10dp)
                    textView.layoutParams = RelativeLayout.LayoutParams(perWidth, perWidth) // w h
                    // The overlay takes the fifth image's bounds, mirrored the same way, so it
                    // covers that cell exactly.
                    if (!isRtl) {
                        textView.layout(perWidth * 2 + photoPadding * 2, row1 + photoPadding, perWidth * 3 + photoPadding * 2, row1 + photoPadding + perWidth)
                    } else {
                        textView.layout(0, row1 + photoPadding, perWidth, row1 + photoPadding + perWidth)
                    }

                    imageView1.setOnClickListener {
                        showPreview(listOf(imageView1, imageView2, imageView3, imageView4, imageView5), data, 0)
                    }

                    imageView2.setOnClickListener {
                        showPreview(listOf(imageView1, imageView2, imageView3, imageView4, imageView5), data, 1)
                    }

                    imageView3.setOnClickListener {
                        showPreview(listOf(imageView1, imageView2, imageView3, imageView4, imageView5), data, 2)
                    }

                    imageView4.setOnClickListener {
                        showPreview(listOf(imageView1, imageView2, imageView3, imageView4, imageView5), data, 3)
                    }

                    imageView5.setOnClickListener {
                        showPreview(listOf(imageView1, imageView2, imageView3, imageView4, imageView5), data, 4)
                    }

                    // The overlay is added after imageView5 and sits above it, so a tap in that
                    // cell reaches this listener and calls showMore instead of opening a preview.
                    textView.setOnClickListener {
                        moreListener?.showMore()
                    }

                    dynamicPhotoRoot?.addView(imageView1)
                    dynamicPhotoRoot?.addView(imageView2)
                    dynamicPhotoRoot?.addView(imageView3)
                    dynamicPhotoRoot?.addView(imageView4)
                    dynamicPhotoRoot?.addView(imageView5)
                    dynamicPhotoRoot?.addView(textView)
                    height = row1 + photoPadding + perWidth
                } else if (data?.size == null) {
                    dynamicPhotoRoot?.gone()
                }
            }
        }

        // Runs after every branch and writes that branch's height into the root's layoutParams;
        // for null or empty data the height is 0. The earlier layout() calls do not change the
        // layoutParams.
        dynamicPhotoRoot?.apply {
            val layoutParams = this.layoutParams
            layoutParams?.height = height
            this.layoutParams = layoutParams
        }

    }

    /**
     * The pending preview, shared between taps so that a quick second tap can cancel the first
     * tap's delayed preview. It is cleared on a double tap or after a preview opens.
     */
    private var job: Job? = null
    /**
     * Synchronized on this view, so two calls can't interleave their reads and replacements of
     * job.
     */
    @Synchronized
    private fun showPreview(views: List<View>, urls: List<String>?, index: Int) {
        // When TouchUtil.isFastAction(500) returns true, the pending preview is cancelled and
        // reported as a double click, and this tap opens nothing.
        if (TouchUtil.isFastAction(500)){
            job?.cancel()
            job = null
            moreListener?.doubleClick()
            return
        }
        // launchIO comes from CoroutinesUtil, brought into scope by with(). If mActivity is null,
        // the whole chain gives null and job becomes null.
        job = with(CoroutinesUtil) {
            mActivity?.lifecycleScope?.launchIO {
                // Builds one ImageInfo per URL in data, not one per view. With more than five
                // URLs, the viewer gets more images than views.
                val imgInfos = ArrayList<ImageViewerHelper.ImageInfo>()
                urls?.forEach {
                    imgInfos.add(ImageViewerHelper.ImageInfo(StringUtil.getImageUrl(it, "")))
                }

                // The 500 ms wait is the window in which a second tap can cancel this job before
                // the preview opens.
                delay(500)

                // Continues only if the job was not cancelled during the wait.
                if (isActive) {
                    // The viewer is opened on the main thread because it works with views and the
                    // context.
                    withContext(Dispatchers.Main) {
                        // Compares type with the warm-up value as a string. For a warm-up post,
                        // the viewer receives an empty identity and false as its last argument.
                        val isNotWarmUp = Constants.DynamicType.WARM_UP.value.toString() != type
                        val imageUserIdentityId = if (isNotWarmUp) userIdentityId else ""
                        ImageViewerHelper.showImages(context,
                            imageUserIdentityId,
                            views,
                            imgInfos,
                            index,
                            isNotWarmUp)
                    }
                    // Cleared only after a preview opened, so a later tap starts a new job.
                    job = null
                }
            }
        }
    }

    /**
     * Attaches view_dynamic_photo_group to this view. dynamicPhotoRoot, which every branch of
     * refresh fills, comes from that layout through the synthetic accessors.
     */
    override fun initView() {
        View.inflate(context, R.layout.view_dynamic_photo_group, this)
    }

    /**
     * Left empty, so this view never places dynamicPhotoRoot during a layout pass. The root keeps
     * the bounds given by the manual layout() calls in refresh.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {}
}
