/*
 * Binds friend-request rows inside swipe-to-reveal SlideLayouts and reports accept, refuse and
 * delete actions to a Callback by adapter position. A single openPosition field tracks the row
 * last swiped open. When another row opens, the previously open row is rebound, and its convert()
 * closes it because its position no longer matches. The applyStatus strings "0", "1" and "2"
 * decide how the two buttons look and act, and any other value hides both. As in the friends list,
 * name and level badges are bound when a row is attached to the window rather than in convert().
 */
package com.bribemex.kisslive.ui.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.d.lib.slidelayout.SlideLayout
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.FriendsRequestEntity
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.ui.view.CharmView
import com.bribemex.kisslive.ui.view.CountryView
import com.bribemex.kisslive.ui.view.SVipView
import com.bribemex.kisslive.ui.view.UserNameView
import com.bribemex.kisslive.ui.view.VipView
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.inVisible
import com.bribemex.kisslive.util.load
import com.bribemex.kisslive.util.visible

class FriendsRequestsAdapter(data: List<FriendsRequestEntity>) : BaseQuickAdapter<FriendsRequestEntity, BaseViewHolder>(R.layout.item_friends_requests, data) {

    /**
     * onClick carries isAgree false from button1 and true from button2 for pending requests.
     * onDelete comes from the revealed delete view. Both receive the row's layoutPosition read at
     * click time.
     */
    interface Callback {
        fun onClick(position: Int, isAgree: Boolean)
        fun onDelete(position: Int)
    }

    /**
     * Position of the row last swiped open, or -1 before any row has opened.
     */
    private var openPosition: Int = -1

    var callback: Callback? = null

    override fun convert(helper: BaseViewHolder?, item: FriendsRequestEntity?) {
        helper?.getView<SlideLayout>(R.id.slide)?.let {
            // Every row except the recorded open one goes through setOpen(false, true) on each bind.
            if (helper.layoutPosition != openPosition) {
                it.setOpen(false, true)
            }
            it.setOnStateChangeListener(object : SlideLayout.OnStateChangeListener {
                override fun onChange(slideLayout: SlideLayout?, state: Boolean) {
                    // For example, with row 2 open, swiping row 5 open sets openPosition to 5 and
                    // rebinds row 2, whose convert() then calls setOpen(false, true).
                    if (state) {
                        val tmp = openPosition
                        openPosition = helper.layoutPosition
                        if (tmp != -1) notifyItemChanged(tmp)
                    }
                }
                override fun closeAll(slideLayout: SlideLayout?): Boolean {
                    return false
                }
            })
        }

        helper?.getView<ImageView>(R.id.avatarView)?.let {
            it.load(item?.user?.headImg)
            it.setOnClickListener {
                Navigator.navToProfile(it.context, item?.user?.userId)
            }
        }

        helper?.getView<CountryView>(R.id.countryView)?.setData(item?.user?.hometownCircularIcon,item?.user?.hometownAbbreviation)

        helper?.getView<TextView>(R.id.contentLabel)?.let { view ->
            if (item?.applyContent.isNullOrBlank()) {
                view.visibility = View.GONE
            } else {
                view.visibility = View.VISIBLE
                view.text = item?.applyContent
            }
        }
        helper?.getView<View>(R.id.delTv)?.setOnClickListener {
            callback?.onDelete(helper.layoutPosition)
        }

        // Each recognised status returns early so the fallback below runs only for unrecognised or
        // null statuses.
        when (item?.applyStatus) {
            "0" -> {
                helper?.getView<TextView>(R.id.button1)?.let {
                    it.visible()
                    it.setTextColor(Color.parseColor("#292929"))
                    (it.background as? GradientDrawable)?.setColor(Color.WHITE)
                    it.setOnClickListener { callback?.onClick(helper.layoutPosition, false) }
                }
                helper?.getView<View>(R.id.button2)?.let {
                    it.visible()
                    it.setOnClickListener { callback?.onClick(helper.layoutPosition, true) }
                }
                // A pending request's body has no click action, which clears any profile listener
                // left by a recycled accepted or refused row.
                helper?.getView<ConstraintLayout>(R.id.msgBodyLayout)?.setOnClickListener(null)
                return
            }
            "1" -> {
                helper?.getView<TextView>(R.id.button1)?.let {
                    it.visible()
                    (it.background as? GradientDrawable)?.setColor(Color.parseColor("#DEE2E9"))
                    it.setTextColor(Color.WHITE)
                    it.text = it.context?.getString(R.string.agreed)
                    it.setOnClickListener {
                        Navigator.navToProfile(
                            mContext,
                            item?.user?.userId
                        )
                    }
                }
                helper?.getView<TextView>(R.id.button2)?.let { it.gone() }
                helper?.getView<ConstraintLayout>(R.id.msgBodyLayout)?.setOnClickListener {
                    Navigator.navToProfile(
                        mContext,
                        item?.user?.userId
                    )
                }
                return
            }
            "2" -> {
                helper?.getView<TextView>(R.id.button1)?.let {
                    it.visible()
                    (it.background as? GradientDrawable)?.setColor(Color.parseColor("#DEE2E9"))
                    it.setTextColor(Color.WHITE)
                    it.text = it.context?.getString(R.string.refused)
                    it.setOnClickListener {
                        Navigator.navToProfile(
                            mContext,
                            item?.user?.userId
                        )
                    }
                }
                helper?.getView<TextView>(R.id.button2)?.let { it.gone() }
                helper?.getView<ConstraintLayout>(R.id.msgBodyLayout)?.setOnClickListener {
                    Navigator.navToProfile(
                        mContext,
                        item?.user?.userId
                    )
                }
                return
            }
        }

        // inVisible is used here, whereas the accepted and refused branches call gone on button2.
        helper?.getView<TextView>(R.id.button1)?.let { it.inVisible() }
        helper?.getView<TextView>(R.id.button2)?.let { it.inVisible() }
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        try {
            val data = data[holder.layoutPosition]
            // A missing SVIP level or nobility is passed as 0. Any exception from a stale position
            // or unbound view is printed and otherwise ignored.
            holder.getView<UserNameView>(R.id.nameLabel)?.setName(data?.user?.nickName,data?.user?.svipLevel?:0,data?.user?.nobility?:0,Color.parseColor("#222426"),16f)
            holder.getView<SVipView>(R.id.svip_view)?.setVipLevel(data?.user?.svipLevel)
            holder.getView<VipView>(R.id.vipView)?.setVipLevel(data?.user?.costLevel)
            holder.getView<CharmView>(R.id.charmView)?.setLevel(data?.user?.receiveLevel)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
