/*
 * Binds reward cells whose sizes depend on the type mode chosen at construction. type sets the
 * cell's width and height mode and the size of its SVGA image, and then each cell plays the
 * animation from imgurl and shows its gold text. The mode is read on every bind, so a change to
 * type reaches visible cells only after they are rebound.
 */
package com.bribemex.kisslive.ui.adapter

import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.bean.resp.FirstRaffleRetObtainEntity
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.svga
import com.opensource.svgaplayer.SVGAImageView

class FirstRechargeAwardAdapter(
    data: List<FirstRaffleRetObtainEntity>,
    var type: Int = onlyOne
) : BaseQuickAdapter<FirstRaffleRetObtainEntity, BaseViewHolder>(
    R.layout.item_first_recharge_award,
    data
) {
    /**
     * These are the mode values for type. Any other value leaves both views' layout params
     * untouched.
     */
    companion object {
        //只有一个
        @JvmStatic
        val onlyOne = 1
        //每个小一点
        @JvmStatic
        val smallType = 88
        //每个大一点
        @JvmStatic
        val bigType = 99
        //放在一行
        @JvmStatic
        val oneLine = 11
    }

    override fun convert(holder: BaseViewHolder?, entity: FirstRaffleRetObtainEntity?) {
        if (holder == null || entity == null) {
            return
        }
        holder.getView<ConstraintLayout>(R.id.awardRoot)?.let {
            val layoutParams: ViewGroup.LayoutParams = it.layoutParams
            when (type) {
                onlyOne -> {
                    // -1 is MATCH_PARENT and -2 is WRAP_CONTENT. So onlyOne fills the parent,
                    // smallType and bigType wrap, and oneLine wraps its width but fills its
                    // height.
                    layoutParams.width = -1
                    layoutParams.height = -1
                }
                smallType, bigType -> {
                    layoutParams.width = -2
                    layoutParams.height = -2
                }
                oneLine ->{
                    layoutParams.width=-2
                    layoutParams.height=-1
                }
            }

            // Assigning the params back makes the view request a new layout with the new sizes.
            it.layoutParams = layoutParams
        }
        holder.getView<SVGAImageView>(R.id.awardImg)?.let {
            val layoutParams: ViewGroup.LayoutParams = it.layoutParams
            when (type) {
                onlyOne,bigType,oneLine -> {
                    // Only smallType gets the 40dp image; the other three modes use 60dp.
                    layoutParams.width = getDpInt(60)
                    layoutParams.height = getDpInt(60)
                }
                smallType -> {
                    layoutParams.width = getDpInt(40)
                    layoutParams.height = getDpInt(40)
                }
            }
            it.layoutParams = layoutParams
            it.svga(entity.imgurl)
        }
        // A null gold shows an empty title.
        holder.getTextView(R.id.awardTitle)?.text = entity.gold ?: ""
    }
}
