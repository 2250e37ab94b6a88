/*
 * Binds warm-up entries into compact rows and decides, for each row, whether the operate button
 * shows and what it does. convert fills the row and passes the button to showOperatePop. That
 * method picks a cancel or resend action from the status, startDt and the signed-in user id. A
 * click rechecks the same rules, stores a label in NativeDataHolder and opens WarmUpOperatePop,
 * whose callback calls warmUpListListener.
 */
package com.bribemex.kisslive.ui.adapter

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.bean.resp.WarmUpEntity
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.pop.CommonPopupWindow
import com.bribemex.kisslive.ui.widget.pop.WarmUpOperatePop
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.inVisible
import com.bribemex.kisslive.util.loadUrlWithSize
import com.bribemex.kisslive.util.text
import com.bribemex.kisslive.util.timeStamp2DateStr
import com.bribemex.kisslive.util.visible
import com.google.android.material.imageview.ShapeableImageView

class WarmUpListSmallAdapter(data: List<WarmUpEntity>?) : BaseQuickAdapter<WarmUpEntity, BaseViewHolder>(R.layout.item_warm_up_small, data) {

    /**
     * 600000 ms is ten minutes, the minimum gap between now and startDt that the cancel action
     * needs.
     */
    private val timeTen: Int = 600000

    var warmUpListListener: WarmUpListListener? = null

    /**
     * cancel receives the row's ids with null replaced by empty strings; reSend receives the whole
     * entity.
     */
    interface WarmUpListListener {
        fun cancel(warmID: String, roomID: String, userID: String, status: String?)
        fun reSend(entity: WarmUpEntity)
    }

    private fun showOperatePop(iv: View, entity: WarmUpEntity) {
        var operate: (() -> Unit)? = null
        // Cancel case is status "1" with startDt more than ten minutes ahead: now plus 15 minutes
        // passes, now plus 5 fails, and a null startDt counts as 0 and fails.
        if (entity.status == "1" && (entity.startDt ?: 0L) > System.currentTimeMillis() && (entity.startDt ?: 0L) - System.currentTimeMillis() > timeTen) {
            iv.visible()
            operate = {
                warmUpListListener?.cancel(entity.id ?: "", entity.roomId ?: "", entity.userId ?: "", entity.status)
            }
        } else if ((entity.status == "4" || entity.status == "3") && (UserAccountProvider.instance().userId == entity.userId)) {
            // Resend case is status "4" or "3", and only when the entry's userId matches the
            // signed-in user.
            iv.visible()
            operate = {
                warmUpListListener?.reSend(entity)
            }
        } else {
            iv.inVisible()
        }
        iv.setOnClickListener {
            operate?.let { click ->
                var operatePop: WarmUpOperatePop? = null
                // The rules are checked again at click time; if the start has since come within
                // ten minutes, return@let leaves operatePop null and nothing opens.
                mContext?.let { ctx ->
                    if (entity.status == "1"
                        && (entity.startDt ?: 0L) > System.currentTimeMillis()
                        && (entity.startDt ?: 0L) - System.currentTimeMillis() > timeTen
                    ) {
                        // The label depends on whether the signed-in user owns the entry, but the
                        // action is cancel either way.
                        if (UserAccountProvider.instance().userId == entity.userId) {
                            NativeDataHolder.saveData(WarmUpOperatePop.warmUpOperatePopData, ctx.resources?.getString(R.string.cancel_wrap_up))
                        } else {
                            NativeDataHolder.saveData(WarmUpOperatePop.warmUpOperatePopData, ctx.resources?.getString(R.string.un_booking_wrap_up))
                        }
                    } else if ((entity.status == "4" || entity.status == "3") && (UserAccountProvider.instance().userId == entity.userId)) {
                        NativeDataHolder.saveData(WarmUpOperatePop.warmUpOperatePopData, ctx.resources?.getString(R.string.reissue_wrap_up))
                    } else {
                        return@let
                    }
                    // The label is stored before the popup is built; the popup's callback runs the
                    // action chosen at bind time.
                    operatePop = WarmUpOperatePop(ctx) { click.invoke() }
                }
                operatePop?.showBashOfAnchor(iv, CommonPopupWindow.LayoutGravity(CommonPopupWindow.LayoutGravity.CENTER_HORI or CommonPopupWindow.LayoutGravity.TO_BOTTOM), 0, getDpInt(3))
            }
        }
    }

    /**
     * A null entity returns before any view is set, so a recycled row keeps its old content.
     */
    override fun convert(holder: BaseViewHolder?, entity: WarmUpEntity?) {
        if (entity == null) return

        holder?.getView<TouchDownImageView>(R.id.itemWarmUpOperateBtn)?.let {
            showOperatePop(it, entity)
        }

        holder?.setText(R.id.itemWarmUpSubscriptionPeople, entity.reservationCount ?: "")

        // Adds the prefix "ID:" only for a non-blank roomIdentityId, so "123" gives "ID:123";
        // otherwise the text is empty.
        holder?.setText(R.id.itemWarmUpId, entity.roomIdentityId?.takeIf { it.isNotBlank() }?.let { "ID:${entity.roomIdentityId}" } ?: "")

        holder?.getView<AppCompatTextView>(R.id.itemWarmUpTime)?.text(entity.startDt.timeStamp2DateStr())

        holder?.getView<ShapeableImageView>(R.id.itemWarmUpImage)?.loadUrlWithSize(entity.activityImg)

        holder?.getView<TextView>(R.id.itemWarmUpType)?.let {
            if (entity.activityTypeName.isNullOrBlank()) {
                it.gone()
            } else {
                it.visible()
                // An isOfficial of 2 picks one background, and any other value picks the other.
                it.background = it.context?.resources?.getDrawable(if (entity.isOfficial == 2) R.drawable.bg_4_6450ad else R.drawable.bg_4_bd3381, null)
                it.text(entity.activityTypeName)
            }
        }

        holder?.setText(R.id.itemWarmUpName, entity.activityName ?: "")

        holder?.setText(R.id.itemWarmUpDescription, entity.activityDesc ?: "")

        holder?.getView<ConstraintLayout>(R.id.itemWarmUpSmallRoot)?.setOnClickListener {
            // Fast repeated taps are dropped; a null id opens the detail screen with an empty id.
            if (TouchUtil.isFastClick()) return@setOnClickListener
            Navigator.nav2WrapUpDetails(mContext, entity.id ?: "")
        }
    }
}
