/*
 * Shows a positive VIP level as one or two digit images next to an SVGAImageView tag whose file
 * path comes from the configured cost levels, and hides the whole view for levels of 0 or less.
 * setVipLevel drives everything: it records the level, lays out the digit images through
 * setLevelLayout and loads the tag chosen by getTagImageWithLevel. initView calls it once with the
 * level from XML.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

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

class VipView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Holds the last level passed to setVipLevel, with null stored as 0.
     */
    var level = 0

    val maxLevel = 20

    /**
     * Looks up the mipmap named vip_level_ followed by the digit; the lookup returns 0 when no
     * such drawable exists.
     */
    private fun getResource(drawableName: Char): Int {
        return resources.getIdentifier(
            "vip_level_$drawableName", "mipmap",
            context.packageName
        )
    }

    private fun setLevelLayout(level: String) {
        val level2 = level.toCharArray()
        // Both digits go back to the layout's 40 x 40 dp first, so the narrow size of a '1' shown
        // before does not stay on the digits shown now.
        for (id in intArrayOf(R.id.level0, R.id.level1)) {
            findViewById<AppCompatImageView>(id)?.run { layoutParams = layoutParams.apply { width = getDpInt(40); height = getDpInt(40) } }
        }
        // A single digit such as 7 uses level0 only and hides level1.
        if (level2.size == 1) {
            findViewById<AppCompatImageView>(R.id.level0)?.run {
                setImageResource(getResource(level2.get(0)))
                visible()
            }
            findViewById<AppCompatImageView>(R.id.level1)?.gone()
        } else {
            var tempLevel = level
            tempLevel = try {
                // Levels of 99 or more show as "99", so 150 becomes two nines.
                if ((tempLevel.toIntOrNull() ?: 0) >= 99) {
                    99.toString()
                } else {
                    tempLevel
                }
            } catch (e: Exception) {
                e.printStackTrace()
                tempLevel
            }
            tempLevel.toCharArray().run {
                findViewById<AppCompatImageView>(R.id.level0)?.run {
                    // In right-to-left layouts the digits swap views: for 12, level0 shows '2' and
                    // level1 shows '1', and left-to-right gives the reverse.
                    setImageResource(getResource(if (ViewUtil.isRtl()) get(1) else get(0)))
                    // A '1' digit gets a narrower size of 4.65 x 9 dp.
                    if ((if (ViewUtil.isRtl()) get(1) else get(0)).equals('1')) {
                        layoutParams = layoutParams.apply {
                            width = getDpInt(4.65f)
                            height = getDpInt(9)
                        }
                    }
                    visible()
                }
                findViewById<AppCompatImageView>(R.id.level1)?.run {
                    setImageResource(getResource(if (ViewUtil.isRtl()) get(0) else get(1)))
                    if ((if (ViewUtil.isRtl()) get(0) else get(1)).equals('1')) {
                        layoutParams = layoutParams.apply {
                            width = getDpInt(4.65f)
                            height = getDpInt(9)
                        }
                    }
                    visible()
                }
            }
        }
    }

    // 规则：取最后一个等级不高于当前等级的配置的tagImage2，没有则用默认图
    fun getTagImageWithLevel(currentLevel: Int): String {
        val config =
            CommonInfoProvider.userCostLevel ?: arrayListOf()
        var tagUrl: String? = null
        try {
            if (config.isEmpty().not()) {
                for (i in config) {
                    // List order decides, not level size: with entries for levels 1, 5 and 10 and
                    // a current level of 7, the level 5 entry wins. A later matching entry with a
                    // blank tagImage2 still replaces the pick and leads to the default.
                    if (currentLevel >= i.level.toInt()) {
                        tagUrl = i.tagImage2
                    }
                }
            }
        } catch (e: Exception) {
            // If converting a level throws, the url found before that entry is kept.
            e.printStackTrace()
        }

        if (tagUrl.isNullOrBlank()) {
            return "service/level/VIP2_0.png"
        }

        return tagUrl
    }

    override fun initView() {
        View.inflate(context, R.layout.view_vip, this)

        val a = context.obtainStyledAttributes(attrs, R.styleable.VipView)
        // vipLevel is the initial level, with a default of 0.
        level = a.getInt(R.styleable.VipView_vipLevel, 0)
        a.recycle()

        setVipLevel(level)
    }

    fun setVipLevel(level: Int?) {
        this.level = level ?: 0
        // Non-positive levels hide the view and skip image loading.
        if (this.level <= 0) {
            visibility = GONE
            return
        }


        visibility = VISIBLE
        findViewById<ImageView>(R.id.iv)?.let { iv -> clear(iv) }
        setLevelLayout(this.level.toString())
        findViewById<SVGAImageView>(R.id.iv).svga(
            getTagImageWithLevel(this.level)
        )
    }
}
