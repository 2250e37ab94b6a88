/*
 * Shows a list of image URLs either as one image sized from its known pixel dimensions or as a
 * grid of square tiles, three to a row. GIFs and very long or wide images get a small badge, and
 * the last shown tile gets a "+N" overlay when there are more URLs than showImageCount allows.
 * Setting urlList, showImageCount or imageSizeList rebuilds every child in reloadImages in a fixed
 * order: each image, then its optional badge, then the count overlay after the last shown image.
 * onMeasure and onLayout walk the children by repeating the same checks, so their child index
 * stays in step with that order. onMeasure stores the tile width in multiImageItemWidth, which
 * onLayout reads, so layout relies on a prior measure pass.
 */
package com.bribemex.kisslive.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.util.load
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.CornerFamily
import kotlin.Pair

class DynamicImageLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewGroup(context, attrs) {

    /**
     * Replacing the list rebuilds all children at once. An empty list leaves no children, so the
     * view measures to 0×0.
     */
    var urlList: List<String> = emptyList()
        set(value) {
            field = value
            reloadImages()
        }

    /**
     * The default Int.MAX_VALUE shows every URL. A value of 1 switches measure and layout to the
     * single-image branch even when the list is longer.
     */
    var showImageCount: Int = Int.MAX_VALUE
        set(value) {
            field = value
            reloadImages()
        }

    /**
     * Holds pixel width and height per URL index. reloadImages pads it in place with (1, 1)
     * entries up to urlList's size, so the list passed in grows.
     */
    var imageSizeList: ArrayList<Pair<Int, Int>> = ArrayList()
        set(value) {
            field = value
            reloadImages()
        }

    /**
     * Only a new layout is requested here, so a count overlay that is already built keeps the
     * radius it was created with.
     */
    var imgCornerRadius: Float = dpToPx(14)
        set(value) {
            field = value
            requestLayout()
        }

    /**
     * The spacing is truncated to whole pixels wherever the grid positions tiles.
     */
    var gap: Float = dpToPx(8)
        set(value) {
            field = value
            requestLayout()
        }

    /**
     * The grid branch of onMeasure writes the tile side in pixels here, and onLayout reads it.
     */
    private var multiImageItemWidth: Int = 0
    /**
     * The click lambdas read this field when a click happens, so a listener set after urlList
     * still receives clicks.
     */
    private var imageClickListener: OnImageClickListener? = null

    private var gifTag: String = "gif"
        
    private var longTag: String = "long"

    private var countTag: String = "count"

    var oneImageMinWidth: Float = dpToPx(142).toFloat()
        set(value) {
            field = value
            requestLayout()
        }

    var oneImageMaxWidth: Float = dpToPx(270).toFloat()
        set(value) {
            field = value
            requestLayout()
        }

    var oneImageLongMaxHeight = dpToPx(210).toFloat()

    var oneImageWideMaxHeight = dpToPx(120).toFloat()

    /**
     * Every child is discarded and rebuilt, so any change to the three data properties costs a
     * full reload of the images.
     */
    private fun reloadImages() {
        removeAllViews()
        if (urlList.isEmpty()) return

        // Example: with 3 URLs and 1 size entry, two (1, 1) entries are added. A ratio of 1 gives
        // the square single-image shape and no badge.
        if(imageSizeList.isEmpty()){
            for (i in urlList.indices) {
                imageSizeList.add(Pair(1, 1))
            }
        }else if(imageSizeList.size < urlList.size){
            for (i in 0 until urlList.size - imageSizeList.size) {
                imageSizeList.add(Pair(1, 1))
            }
        }

        // Example: 12 URLs with showImageCount 9 give 9 tiles and otherCount 3, shown as "+3" on
        // the ninth tile.
        val displayCount = minOf(urlList.size, showImageCount)
        val otherCount = urlList.size - displayCount
        DebugLog.e("展示数量", "$displayCount------$otherCount")

        for ((index, url) in urlList.withIndex()) {
            if (index >= displayCount) break

            val iv = ShapeableImageView(context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                // The lambda captures this image's own index and URL for the callback.
                setOnClickListener { imageClickListener?.onImageClick(index, url) }
            }
            iv.load(url)
            addView(iv)

            val size = imageSizeList[index]
            // The GIF check comes first, so an image gets at most one badge, and a long GIF is
            // badged only as a GIF.
            if(isGifUrl(url)){
                val tipView = TextView(context)
                tipView.tag = gifTag
                tipView.text = "GIF"
                tipView.background = getLongImgTipBg()
                tipView.setTextColor(Color.WHITE)
                tipView.textSize = 12f
                tipView.setPadding(dpToPx(6).toInt(), dpToPx(2).toInt(), dpToPx(6).toInt(), dpToPx(2).toInt())
                addView(tipView)
            }else if (isLongImage(size)){
                val tipView = TextView(context)
                tipView.tag = longTag
                tipView.text = "long"
                tipView.background = getLongImgTipBg()
                tipView.setTextColor(Color.WHITE)
                tipView.textSize = 12f
                tipView.setPadding(dpToPx(6).toInt(), dpToPx(2).toInt(), dpToPx(6).toInt(), dpToPx(2).toInt())
                addView(tipView)
            }

            // The overlay is added after the last image's badge, which keeps it last among the
            // children.
            if (index == displayCount - 1 && otherCount > 0) {
                val countView = createCountOverlay(otherCount)
                countView.setOnClickListener { imageClickListener?.onCountClick() }
                addView(countView)
            }
        }
        requestLayout()
    }

    private fun getLongImgTipBg(): Drawable {
        val radius = dpToPx(9).toFloat()
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.cornerRadius = radius
        drawable.setColor(Color.parseColor("#80000000"))
        return drawable
    }

    /**
     * GradientDrawable.cornerRadii is read as x/y pairs for top-left, top-right, bottom-right and
     * bottom-left. Only the bottom-right corner is rounded, which fits a tile at the grid's
     * bottom-right corner.
     */
    private fun createCountOverlay(count: Int): TextView {
        val tv = TextView(context).apply {
            tag = countTag
            text = "+$count"
            setTextColor(Color.WHITE)
            textSize = 24f
            typeface = Typeface.DEFAULT_BOLD
            gravity = Gravity.CENTER

            val drawable = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                val radii = floatArrayOf(0f, 0f, 0f, 0f, imgCornerRadius, imgCornerRadius, 0f, 0f)
                cornerRadii = radii
                setColor(Color.parseColor("#80000000"))
            }
            background = drawable
        }
        return tv
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (childCount == 0) {
            setMeasuredDimension(0, 0)
            return
        }

        val width = MeasureSpec.getSize(widthMeasureSpec)

        val displayCount = minOf(urlList.size, showImageCount)

        // The single-image branch measures the first size entry only.
        if (displayCount == 1) {
            val size = imageSizeList[0]
            var imgWidth = size.component1()
            var imgHeight = size.component2()

            // Float division by zero gives Infinity, so a zero height picks the wide shape and a
            // zero width picks the long one. Zero for both gives NaN, which fails every comparison
            // and falls to the square shape.
            val widthRatio = imgWidth.toFloat() / imgHeight.toFloat()
            val heightRatio = imgHeight.toFloat() / imgWidth.toFloat()

            // Example: 1000×200 gives widthRatio 5.0, so the wide shape is used. 1000×500 gives
            // 2.0, so the width is oneImageMaxWidth and the height is that width divided by the
            // constant.
            val targetSize: Pair<Int, Int> = when {
                //宽图
                widthRatio >= 4.4444447f -> Pair(oneImageMaxWidth.toInt(), oneImageWideMaxHeight.toInt())
                //长图
                heightRatio >= 4.4444447f -> Pair(oneImageMinWidth.toInt(), oneImageLongMaxHeight.toInt())
                //明显宽图
                widthRatio >= 1.7777778f -> {
                    Pair(oneImageMaxWidth.toInt(), (oneImageMaxWidth / 2.1666666666666665).toInt())
                }
                //明显长图
                heightRatio >= 1.7777778f -> {
                    Pair(oneImageMinWidth.toInt(), (oneImageMinWidth * 2.1666666666666665).toInt())
                }
                else -> {
                    Pair(oneImageMinWidth.toInt(), oneImageMinWidth.toInt())
                }
            }

            imgWidth = targetSize.component1()
            imgHeight = targetSize.component2()

            val childWidthSpec = MeasureSpec.makeMeasureSpec(imgWidth, MeasureSpec.EXACTLY)
            val childHeightSpec = MeasureSpec.makeMeasureSpec(imgHeight, MeasureSpec.EXACTLY)
            getChildAt(0).measure(childWidthSpec, childHeightSpec)

            // measureChild combines these exact specs with the children's default wrap-content
            // params, so each badge is capped at the image's size.
            if (childCount > 1) {
                for (i in 1 until childCount) {
                    measureChild(
                        getChildAt(i),
                        childWidthSpec,
                        childHeightSpec
                    )
                }
            }

            // The last child is measured again with the parent's specs so it takes its
            // wrap-content size; any earlier extra child keeps its size capped at the image.
            if (displayCount == 1 && childCount > displayCount) {
                measureChild(
                    getChildAt(childCount - 1),
                    widthMeasureSpec,
                    heightMeasureSpec
                )
            }
            // The parent's width spec is ignored here, and the view takes exactly the image's
            // size.
            setMeasuredDimension(imgWidth, imgHeight)
        } else {
            // Example: width 1080 and gap 24 give (1080 − 48) / 3 = 344 per tile.
            val itemWidth = ((width - 2 * gap) / 3).toInt()
            multiImageItemWidth = itemWidth

            // This rounds up to whole rows. For example, 5 images give 2 rows and a height of 2 ×
            // 344 + 24 = 712 with the numbers above.
            val rowCount = (displayCount + 2) / 3
            val totalHeight = rowCount * itemWidth + (rowCount - 1) * gap.toInt()

            val childSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY)
            val childHeightSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY)

            var childIndex = 0
            for (i in 0 until displayCount) {
                // The image and the count overlay are forced to the exact tile size, while a badge
                // is measured wrap-content within it.
                getChildAt(childIndex++).measure(childSpec, childHeightSpec)
                if(isGifUrl(urlList[i]) || isLongImage(imageSizeList[i])){
                    measureChild(
                        getChildAt(childIndex++),
                        childSpec,
                        childHeightSpec
                    )
                }
                // Because displayCount is min(urlList.size, showImageCount), this is the same test
                // as otherCount > 0 in reloadImages.
                if (i == displayCount - 1 && urlList.size > showImageCount) {
                    getChildAt(childIndex++).measure(childSpec, childHeightSpec)
                }
            }

            setMeasuredDimension(width, totalHeight.toInt())
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val displayCount = minOf(urlList.size, showImageCount)

        if (displayCount == 1) {
            val child = getChildAt(0)
            // The measured width equals the image width here, so left works out to 0.
            val left = (measuredWidth - child.measuredWidth) / 2
            val top = 0
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
            updateSingleImageCorner(child as ShapeableImageView)

            // Every child after the image, whether badge or count overlay, is anchored to the
            // image's bottom-right corner, inset by 6dp.
            for (j in 1 until childCount) {
                val childBring = getChildAt(j)
                val rightPadding = dpToPx(6).toInt()
                val bottomPadding = dpToPx(6).toInt()
                val childBringLeft = measuredWidth - rightPadding - childBring.measuredWidth
                val childBringTop = measuredHeight - bottomPadding - childBring.measuredHeight
                childBring.layout(childBringLeft, childBringTop, measuredWidth - rightPadding, measuredHeight - bottomPadding)
            }
            return
        }

        val itemSize = multiImageItemWidth
        val imagesPerRow = 3

        // Children follow the image order: each image, then its optional tip, then the count overlay after the last one
        var childIndex = 0
        val rowCount = (displayCount + imagesPerRow - 1) / imagesPerRow

        for (i in 0 until displayCount) {
            val row = i / imagesPerRow
            val col = i % imagesPerRow

            // Example: with a tile of 344 and a gap of 24, column 2 starts at 736 and row 1 at
            // 368.
            val left = col * (itemSize + gap.toInt())
            val top = row * (itemSize + gap.toInt())

            getChildAt(childIndex++).layout(
                left.toInt(),
                top.toInt(),
                (left + itemSize),
                (top + itemSize)
            )

            // The cast holds because the child just laid out is always the image that reloadImages
            // added first for index i.
            updateMultiImageCorner(getChildAt(childIndex - 1) as ShapeableImageView, row, col, rowCount, imagesPerRow)
            if(isGifUrl(urlList[i]) || isLongImage(imageSizeList[i])){
                val childBring = getChildAt(childIndex++)
                val rightPadding = dpToPx(6).toInt()
                val bottomPadding = dpToPx(6).toInt()
                // The badge's right and bottom edges sit 6dp inside the tile's bottom-right
                // corner.
                val childBringLeft = (left + itemSize - rightPadding).toInt() - childBring.measuredWidth
                val childBringTop = (top + itemSize).toInt() - bottomPadding - childBring.measuredHeight
                childBring.layout(childBringLeft, childBringTop, (left + itemSize - rightPadding).toInt(), (top + itemSize).toInt() - bottomPadding)
            }

            if (i == displayCount - 1 && urlList.size > showImageCount) {
                // The overlay takes the same bounds as the last tile, so it covers that tile
                // entirely.
                getChildAt(childIndex++).layout(
                    left.toInt(),
                    top.toInt(),
                    (left + itemSize),
                    (top + itemSize)
                )
            }
        }
    }

    private fun updateMultiImageCorner(
        iv: ShapeableImageView,
        row: Int,
        col: Int,
        totalRows: Int,
        maxRowSize: Int
    ) {
        // All four corners are reset first, because the ShapeableImageView's earlier shape would
        // otherwise carry over.
        val builder = iv.shapeAppearanceModel
            .toBuilder()
            .setTopLeftCorner(CornerFamily.ROUNDED, 0f)
            .setTopRightCorner(CornerFamily.ROUNDED, 0f)
            .setBottomLeftCorner(CornerFamily.ROUNDED, 0f)
            .setBottomRightCorner(CornerFamily.ROUNDED, 0f)

        // In a single row, right-side corners are rounded only at column 2. With two images, the
        // second tile therefore keeps square right corners.
        if(totalRows == 1){
            if(col == 0){
                builder.setTopLeftCorner(CornerFamily.ROUNDED, imgCornerRadius)
                builder.setBottomLeftCorner(CornerFamily.ROUNDED, imgCornerRadius)
            }

            if(col == 2){
                builder.setTopRightCorner(CornerFamily.ROUNDED, imgCornerRadius)
                builder.setBottomRightCorner(CornerFamily.ROUNDED, imgCornerRadius)
            }
        }else{
            // With several rows, a bottom-right corner is rounded only when the last row is full.
            // For example, with 5 images the fourth tile gets only bottom-left.
            if (row == 0 && col == 0) {
                builder.setTopLeftCorner(CornerFamily.ROUNDED, imgCornerRadius)
            }

            if (row == 0 && col == maxRowSize - 1) {
                builder.setTopRightCorner(CornerFamily.ROUNDED, imgCornerRadius)
            }

            if (row == totalRows - 1 && col == 0) {
                builder.setBottomLeftCorner(CornerFamily.ROUNDED, imgCornerRadius)
            }

            if (row == totalRows - 1 && col == maxRowSize - 1) {
                builder.setBottomRightCorner(CornerFamily.ROUNDED, imgCornerRadius)
            }
        }
        iv.shapeAppearanceModel = builder.build()
    }

    /**
     * Every corner of the lone image is rounded with the current radius on each layout pass.
     */
    private fun updateSingleImageCorner(iv: ShapeableImageView) {
        val builder = iv.shapeAppearanceModel
            .toBuilder()
            .setAllCorners(CornerFamily.ROUNDED, imgCornerRadius)
            .build()
        iv.shapeAppearanceModel = builder
    }

    fun setOnImageClickListener(listener: OnImageClickListener) {
        this.imageClickListener = listener
    }

    /**
     * Example: at density 3, 14dp gives 42px.
     */
    private fun dpToPx(dp: Int): Float {
        return dp * resources.displayMetrics.density
    }

    private fun dpToPx(dp: Float): Float {
        return dp * resources.displayMetrics.density
    }

    interface OnImageClickListener {
        fun onImageClick(index: Int, url: String)
        fun onCountClick()
    }

    /**
     * Only a URL ending in ".gif", ignoring case and surrounding spaces, matches, so anything
     * after the extension, such as a query string, prevents a match.
     */
    private fun isGifUrl(url: String): Boolean {
        val ext = url.trim().lowercase()
        return ext.endsWith(".gif")
    }
    
    /**
     * The check uses strict comparison. (1, 1) gives 1 and no badge, a zero width or height gives
     * Infinity and a badge, and 0×0 gives NaN and no badge.
     */
    private fun isLongImage(size: Pair<Int, Int>) : Boolean{
        val widthRatio = size.first.toFloat() / size.second.toFloat()
        val heightRatio = 1 / widthRatio;
        return widthRatio > 4.4444447f || heightRatio > 4.4444447f;
    }

}
