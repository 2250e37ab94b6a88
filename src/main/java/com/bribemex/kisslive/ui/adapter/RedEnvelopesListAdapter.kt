/*
 * Lists a room's red envelopes, with a background chosen by type and by whether the envelope has
 * been opened, plus a status text. For timed envelopes (type "1"), remaining time is the send
 * timestamp plus the wait, minus the local clock shifted by RoomDataCenter.instance.differTime.
 * convert() uses that remaining time to choose between unclaimed and receivable.
 * onViewAttachedToWindow() starts a countdown, and when it runs out the list is redrawn, which
 * turns the row receivable.
 */
package com.bribemex.kisslive.ui.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.RedEnvelopesEntity
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.view.RoomCountDownTextView
import java.util.concurrent.CopyOnWriteArrayList

class RedEnvelopesListAdapter(data: CopyOnWriteArrayList<RedEnvelopesEntity>) : BaseQuickAdapter<RedEnvelopesEntity, BaseViewHolder>(
    R.layout.item_red_envelopes_list, data
) {

    override fun convert(helper: BaseViewHolder, item: RedEnvelopesEntity) {
        // Types "1" to "4" each use an "_open" background once result is non-null. Any other type
        // leaves the background as it was, which may come from a recycled row.
        when (item.redEnvelopesType) {
            "1" -> {
                helper.setBackgroundRes(R.id.vgItemContainer, if (item.result == null) R.mipmap.ic_red_envelopes_list_time_bg else R.mipmap.ic_red_envelopes_list_time_bg_open)
            }
            "2" -> {
                helper.setBackgroundRes(R.id.vgItemContainer, if (item.result == null) R.mipmap.ic_red_envelopes_list_lucky_bg else R.mipmap.ic_red_envelopes_list_lucky_bg_open)
            }
            "3" -> {
                helper.setBackgroundRes(R.id.vgItemContainer, if (item.result == null) R.mipmap.ic_red_envelopes_list_pwd_bg else R.mipmap.ic_red_envelopes_list_pwd_bg_open)
            }
            "4" -> {
                helper.setBackgroundRes(R.id.vgItemContainer, if (item.result == null) R.mipmap.ic_red_envelopes_list_share_bg else R.mipmap.ic_red_envelopes_list_share_bg_open)
            }
        }

        //未领取
        if (item.redEnvelopesType == "1" && item.sendTimestamp + item.waitMilliseconds - (System.currentTimeMillis() + RoomDataCenter.instance.differTime) > 1000 && item.result == null) {
            // A timed envelope counts as unclaimed while more than 1000 ms remain and it is
            // unopened. For example, sent at T with a 60000 ms wait and a shifted clock of T+30000
            // gives 30000 ms remaining. The countdown view is not touched here;
            // onViewAttachedToWindow shows it.
            helper.setText(R.id.txtTv, mContext.getString(R.string.red_envelopes_unclaimed))
            helper.setGone(R.id.diamondGroup, false)
        } else {
            // No result yet means it can be grabbed now, so the countdown is hidden.
            if (item.result == null) {
                helper.setText(R.id.txtTv, mContext.getString(R.string.red_envelopes_receivable))
                helper.setGone(R.id.diamondGroup, false)
                helper.setGone(R.id.countDownTv, false)
            } else {
                helper.setText(R.id.txtTv, mContext.getString(R.string.red_envelopes_received))
                helper.setGone(R.id.diamondGroup, true)
                // The received diamond count is shown with a plus sign, e.g. "+20". The group
                // holding it is made visible just above.
                helper.setText(R.id.diamondTv, "+${item.result!!.diamond}")
                helper.setGone(R.id.countDownTv, false)
            }
        }
    }

    override fun onViewAttachedToWindow(helper: BaseViewHolder) {
        super.onViewAttachedToWindow(helper)
        try {
            // Rows outside the current data are skipped, so a position that is out of range does
            // no binding.
            if (data.size <= helper.layoutPosition) {
                return
            }
            val entity = data[helper.layoutPosition]
            if (entity.redEnvelopesType == "1") {
                //未领取
                if (entity.sendTimestamp + entity.waitMilliseconds - (System.currentTimeMillis() + RoomDataCenter.instance.differTime) > 1000 && entity.result == null) {
                    val countDownTv = helper.getView<RoomCountDownTextView>(R.id.countDownTv)
                    countDownTv?.apply {
                        listener = object : RoomCountDownTextView.TimeOutListener {
                            override fun onTimeOut() {
                                // Posting onto the view's queue runs the full refresh outside the
                                // timer callback. convert then shows the row as receivable.
                                post { this@RedEnvelopesListAdapter.notifyDataSetChanged() }
                            }
                        }

                    }?.run {
                        // Whole seconds left, truncated. For example, 30500 ms remaining gives 30.
                        setCountDownSecond(((entity.sendTimestamp + entity.waitMilliseconds - (System.currentTimeMillis() + RoomDataCenter.instance.differTime)) / 1000).toInt())
                        visibility = View.VISIBLE
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure while setting up the countdown is only logged, and the row keeps its
            // convert() state.
            e.printStackTrace()
        }
    }
}
