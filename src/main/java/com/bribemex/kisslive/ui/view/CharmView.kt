/*
 * Shows a charm level as one or two digit images over an SVGA tag image, and hides the whole view
 * when the level is 0 or less. initView reads charmLevel from XML and passes it to the nullable
 * setLevel. That overload shows the view, lays out the digits through setLevelLayout and loads the
 * tag image chosen by getTagImageWithLevel from CommonInfoProvider.userReceiveLevel. The non-null
 * setLevel(Int) only stores the value and does not redraw, so the display follows only the
 * nullable overload.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.svga
import com.bribemex.kisslive.util.visible
import com.opensource.svgaplayer.SVGAImageView

class CharmView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?= null,
    defStyleAttr: Int = 0
) : BaseConstraintLayout(context, attrs, defStyleAttr) {

    override fun initView() {
        View.inflate(context, R.layout.view_charm, this)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CharmView)
        // The level defaults to 0, which hides the view.
        level = typedArray.getInt(R.styleable.CharmView_charmLevel, 0)
        typedArray.recycle()
        // The cast to Int? selects the overload that draws the view; setLevel(Int) would only
        // store the value.
        setLevel(level as Int?)
    }


    /**
     * Only returned by getMaxLevel; nothing in this class holds level at or below it.
     */
    private  val maxLevel = 20
    private  var level = 0

    fun getLevel(): Int {
      return level
    }

    fun getMaxLevel(): Int {
      return maxLevel
    }

    /**
     * Stores the value without touching visibility, digits or the SVGA image.
     */
    fun setLevel(level: Int) {
      this.level = level
    }

    /**
     * Looks up a mipmap named "vip_level_" plus the digit, so '7' gives vip_level_7; an unknown
     * name yields 0.
     */
    private fun getResource(level: Char): Int {
        return resources.getIdentifier("vip_level_$level", "mipmap", context.packageName)
    }

    private fun setLevelLayout(level: String) {
        val charArray = level.toCharArray()

        // Both digits go back to the layout's 40 x 40 dp first, so the narrow size of a '1' shown
        // before does not stay on the digits shown now.
        for (id in intArrayOf(R.id.level0, R.id.level1)) {
            findViewById<AppCompatImageView>(id)?.let { it.layoutParams = it.layoutParams.apply { width = 40.getDpInt(); height = 40.getDpInt() } }
        }
        // Only one or two digits are drawn. Levels of 100 or more leave both images as they were.
        if (charArray.size == 1) {
            findViewById<AppCompatImageView>(R.id.level0)?.let {
                it.setImageResource(getResource(charArray[0]))
                it.visible()
            }
            findViewById<AppCompatImageView>(R.id.level1)?.let {
                it.gone()
            }
        } else if (charArray.size == 2) {
            findViewById<AppCompatImageView>(R.id.level0)?.let {
                // In RTL the digits are swapped between the two images: for level 12, level0 shows
                // '2' and level1 shows '1'.
                it.setImageResource(getResource(if(ViewUtil.isRtl()) charArray[1] else charArray[0]))
                // A '1' digit image is narrowed to 4.65 x 9 dp.
                if ((if(ViewUtil.isRtl()) charArray[1] else charArray[0]) == '1') {
                    val layoutParams = it.layoutParams
                    layoutParams.width = 4.65f.getDpInt()
                    layoutParams.height = 9.getDpInt()
                    it.layoutParams = layoutParams
                }
                it.visible()
            }
            findViewById<AppCompatImageView>(R.id.level1)?.let {
                it.setImageResource(getResource(if(ViewUtil.isRtl()) charArray[0] else charArray[1]))
                if ((if(ViewUtil.isRtl()) charArray[0] else charArray[1]) == '1') {
                    val layoutParams = it.layoutParams
                    layoutParams.width = 4.65f.getDpInt()
                    layoutParams.height = 9.getDpInt()
                    it.layoutParams = layoutParams
                }
                it.visible()
            }
        }
    }

    fun setLevel(level: Int?) {
        this.level = level ?: 0
        // Null, zero and negative levels hide the view and return before any image work.
        if(this.level <= 0) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        // Clears the previous SVGA before the new tag image is loaded.
        findViewById<SVGAImageView>(R.id.iv)?.clear()
        setLevelLayout(level.toString())
        findViewById<SVGAImageView>(R.id.iv).svga(getTagImageWithLevel(this.level))
    }

    fun getTagImageWithLevel(level: Int): String {
        // Walks the whole list and keeps the tagImage2 of the last entry whose level is at or
        // below the requested one. With entries for levels 1, 5 and 10, a request for level 7 ends
        // on the entry for level 5. If nothing matches, or the chosen image is blank, the fixed
        // default path is returned.
        val levelConfigs = CommonInfoProvider.userReceiveLevel ?: mutableListOf()
        var image: String? = null
        try {
            if(levelConfigs.isNotEmpty()) {
                levelConfigs.forEach {
                    if (level >= it.level)
                        image = it.tagImage2
                }
            }
        } catch (e: Exception) {
            // The exception is only printed, and image keeps whatever the loop had set before it.
            e.printStackTrace()
        }
        if (image.isNullOrBlank()) {
            return "service/level/receive3_0.png"
        }
        return image!!
    }
}
