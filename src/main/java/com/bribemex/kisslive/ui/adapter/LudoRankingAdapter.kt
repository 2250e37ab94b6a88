/*
 * Fills ranking rows whose displayed rank starts at 4, showing each user's avatar with headdress
 * border, nickname, country and score. convert handles the per-entity views and the avatar click
 * to the profile. onViewAttachedToWindow looks up the item by layoutPosition and binds the
 * horizontal medal strip, nobility and VIP level each time a row is attached. Because that happens
 * on every attach, it rebuilds the medal RecyclerView's layout manager and adapter each time, but
 * adds its spacing decoration only once.
 */
package com.bribemex.kisslive.ui.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.UserEntity
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.ui.view.AvatarView
import com.bribemex.kisslive.ui.view.CountryView2
import com.bribemex.kisslive.ui.view.NobilityView
import com.bribemex.kisslive.ui.view.VipView
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.getDpInt

class LudoRankingAdapter(
    list: List<UserEntity>?,
) : BaseQuickAdapter<UserEntity, BaseViewHolder>(R.layout.item_ludo_ranking, list) {

    override fun convert(holder: BaseViewHolder?, entity: UserEntity?) {
        if (holder == null || entity == null) return
        holder.getTextView(R.id.rankingTv)?.let {
            // Rank is offset by 4, so layoutPosition 0 shows "4".
            it.text = (holder.layoutPosition + 4).toString()
        }
        holder.getView<AvatarView>(R.id.avatarView)?.let {
            it.updateAvatar(entity.headImg, "")
            it.updateBorder(
                entity.headDress?.headerDressAnimationUrl,
                entity.headDress?.headerDressImageUrl,
                entity.nickName ?: ""
            )
            // The listener captures this bind's entity, and rebinding the holder replaces it with
            // the new user's id.
            it.setOnClickListener { _ ->
                Navigator.navToProfile(it.context, entity.userId)
            }
        }
        holder.getTextView(R.id.nicknameTv)?.let {
            it.text = entity.nickName
        }
        holder.getView<CountryView2>(R.id.countryView)?.let {
            it.setData(
                entity.hometownCircularIcon,
                entity.hometownAbbreviation
            )
        }
        holder.getTextView(R.id.tvScore)?.let {
            it.text = mContext.getString(R.string.ludo_score).replace("\${score}", entity.score.toString())
        }
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        // The attach callback has no item parameter, so the row's entity is read from data at the
        // holder's layout position.
        val item = data[holder.layoutPosition]
        holder.getView<RecyclerView>(R.id.ludoUserMedalRv)?.let {
            it.layoutManager = LinearLayoutManager(it.context, LinearLayoutManager.HORIZONTAL, false)
            val medals = item.medals
            val rtl = ViewUtil.isRtl()
            it.adapter = MedalLittleListAdapter(medals)
            // Attach runs every time the row re-enters the window; the tag ensures only one
            // spacing decoration is added per medal RecyclerView, so offsets do not stack.
            if (it.getTag(R.id.tag_item_decoration) != true) {
                it.setTag(R.id.tag_item_decoration, true)
                it.addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(
                        outRect: Rect,
                        view: View,
                        parent: RecyclerView,
                        state: RecyclerView.State
                    ) {
                        super.getItemOffsets(outRect, view, parent, state)
                        val position = parent.getChildLayoutPosition(view)
                        // Every medal except the last gets a 5dp gap on its trailing side, right
                        // in LTR and left in RTL; with 3 medals, positions 0 and 1 get the gap and
                        // position 2 gets none.
                        outRect.set(
                            if (rtl && position != medals.size - 1) {
                                getDpInt(5)
                            } else {
                                0
                            },
                            0,
                            if (!rtl && position != medals.size - 1) {
                                getDpInt(5)
                            } else {
                                0
                            },
                            0
                        )
                    }
                })
            }
        }
        // Nobility and VIP level are set on attach rather than in convert, so they refresh each
        // time the row appears.
        holder.getView<NobilityView>(R.id.nobilityView)?.setNobility(item.nobility)
        holder.getView<VipView>(R.id.vipView)?.setVipLevel(item.costLevel)
    }
}
