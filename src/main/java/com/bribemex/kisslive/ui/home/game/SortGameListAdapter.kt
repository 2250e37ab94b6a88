/*
 * Binds each game category into a row of a sorting list and styles the row by its selected flag,
 * which sets the background drawable and the text colour and weight. The icon is hidden when no
 * icon URL is set. Selection state is kept on each GameTypeInfo, so a row only shows a changed
 * isSelected once convert runs again for it.
 */
package com.bribemex.kisslive.ui.home.game

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.bean.resp.ResGameInfoList
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.load
import com.bribemex.kisslive.util.visible

class SortGameListAdapter(list: List<ResGameInfoList.GameTypeInfo>) :
    BaseQuickAdapter<ResGameInfoList.GameTypeInfo, BaseViewHolder>(
        R.layout.sort_game_item,
        list
    ) {

    override fun convert(
        holder: BaseViewHolder?,
        gameTypeInfo: ResGameInfoList.GameTypeInfo?
    ) {
        if (holder != null) {
            // All binding is nested under this check, so nothing is styled if the row has no
            // sort_root view.
            val sortRoot = holder.getView<ConstraintLayout>(R.id.sort_root)
            if (sortRoot != null) {
                // A null item gets the normal background, the same as an unselected one.
                sortRoot.setBackground(
                    if (gameTypeInfo == null) {
                        ContextCompat.getDrawable(
                            mContext,
                            R.drawable.shape_game_sort_normal_bg
                        )
                    } else
                        if (gameTypeInfo.isSelected) {
                            ContextCompat.getDrawable(
                                mContext,
                                R.drawable.shape_game_sort_selected_bg
                            )
                        } else {
                            ContextCompat.getDrawable(
                                mContext,
                                R.drawable.shape_game_sort_normal_bg
                            )
                        }
                )
                val iconView = holder.getImageView(R.id.game_icon)
                if (iconView != null) {
                    // isNullOrBlank already covers null, so an empty or whitespace-only icon also
                    // hides the view.
                    if (gameTypeInfo?.gameIcon == null || gameTypeInfo?.gameIcon.isNullOrBlank()) {
                        iconView?.gone()
                    } else {
                        // visible is called explicitly because a recycled row may have been hidden
                        // for an earlier item.
                        iconView?.visible()
                        iconView?.load(gameTypeInfo?.gameIcon)
                    }
                }
                val nameTV = holder.getTextView(R.id.game_name)
                nameTV?.let {
                    it.text = gameTypeInfo?.gameName
                    // Selected rows get white bold text, and all others, including a null item,
                    // get the #ff292929 colour in normal weight.
                    if (gameTypeInfo?.isSelected == true) {
                        it.setTextColor(ColorStateList.valueOf(Color.parseColor("#ffffff")))
                        it.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                    } else {
                        it.setTextColor(ColorStateList.valueOf(Color.parseColor("#ff292929")))
                        it.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
                    }
                }
            }
        }
    }
}
