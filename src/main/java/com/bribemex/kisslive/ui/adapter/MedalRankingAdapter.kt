/*
 * Binds leaderboard rows starting from rank 4, each with the user's avatar, country, medal count,
 * medal value and a horizontal strip of that user's medals. Text and avatar are filled in convert.
 * The nested medal list is rebuilt in onViewAttachedToWindow, with a fresh adapter on each attach.
 * Tapping the avatar opens that user's profile and records a behavior event.
 */
package com.bribemex.kisslive.ui.adapter

import android.graphics.Rect
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.UserEntity
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.ui.view.AvatarView
import com.bribemex.kisslive.ui.view.CountryView
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.getDpInt

class MedalRankingAdapter(
    list: List<UserEntity>?
) : BaseQuickAdapter<UserEntity, BaseViewHolder>(R.layout.item_medal_ranking, list) {

    override fun convert(holder: BaseViewHolder?, entity: UserEntity?) {
        if (holder != null && entity != null) {
            // Ranks are offset by four, so the row at layout position 0 reads "4" and position 6
            // reads "10".
            holder.getTextView(R.id.rankTv)?.text = "${holder.layoutPosition + 4}"
            holder.getView<AvatarView>(R.id.avatar)?.also {
                it.updateAvatar(entity.headImg, "")
                it.updateBorder(entity.headDress?.headerDressAnimationUrl, entity.headDress?.headerDressImageUrl, entity.nickName ?: "")
                it.setOnClickListener { v ->
                    Navigator.navToProfile(it.context, entity.userId)
                    behavior("\u52cb\u7ae0\u6392\u884c\u699c\u9875\u9762", true, "\u4e2a\u4eba\u7528\u6237\u8d44\u6599", entity.userId)
                }
            }
            holder.getTextView(R.id.nameView)?.text = entity.nickName
            holder.getView<CountryView>(R.id.countryView)?.setData(entity.hometownCircularIcon, entity.hometownAbbreviation)
            // Produces "label:count" with no space, for example the medal string followed by
            // ":12".
            holder.getTextView(R.id.medalTv)?.text = "${mContext.getString(R.string.medal)}:${entity.ownMedalCount}"
            holder.getTextView(R.id.valueTv)?.text = "${mContext.getString(R.string.medal_value)}:${entity.medalAchieveValue}"
        }
    }

    override fun onViewAttachedToWindow(helper: BaseViewHolder) {
        super.onViewAttachedToWindow(helper)
        // Uses layoutPosition to fetch the row's user because this callback receives only the
        // holder, not the entity.
        val item = data[helper.layoutPosition]
        helper.getView<RecyclerView>(R.id.recyclerView)?.also {
            it.layoutManager = LinearLayoutManager(it.context, LinearLayoutManager.HORIZONTAL, false)
            val medals = item.medals
            val rtl = ViewUtil.isRtl()
            it.adapter = MedalLittleListAdapter(medals)
            // Recycled rows keep their RecyclerView, so the tag ensures the spacing decoration is
            // added only once; without it, every attach would stack another offset.
            if (it.getTag(R.id.tag_item_decoration) != true) {
                it.setTag(R.id.tag_item_decoration, true)
                it.addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                        super.getItemOffsets(outRect, view, parent, state)
                        val position = parent.getChildLayoutPosition(view)
                        // Gives 5dp on the reading-direction side of each medal except the
                        // position equal to medals.size - 1. With three medals in left-to-right
                        // layout, positions 0 and 1 get 5dp on the right and position 2 gets none;
                        // in right-to-left layout the gap goes on the left.
                        outRect.set(
                            if (rtl && position != medals.size - 1) getDpInt(5) else 0,
                            0,
                            if (!rtl && position != medals.size - 1) getDpInt(5) else 0,
                            0
                        )
                    }
                })
            }
            it.layoutParams = (it.layoutParams as? ConstraintLayout.LayoutParams)?.also { params ->
                val countryView = helper.getView<CountryView>(R.id.countryView)
                // The strip sits 4dp from the country view only when its body is visible, so there
                // is no empty gap when the country is hidden.
                val show = countryView?.isBodyVisible() == true
                params.marginStart = if (show) getDpInt(4) else 0
            }
        }

    }

}
