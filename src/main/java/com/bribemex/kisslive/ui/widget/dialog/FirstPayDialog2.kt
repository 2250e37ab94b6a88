/*
 * Shows a first-recharge offer from a bottom-animated dialog. It reads a RechargeInfoEntity from
 * the "data" argument and dismisses itself if none is present. The reward list is split into
 * groups, and each group is rendered as its own grid row. The title, description and image are
 * then bound. The pay button forwards to a caller-supplied callback, which is dropped when the
 * view is destroyed or the dialog dismissed.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.content.DialogInterface
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.bean.resp.RespFirstPayAward
import com.bribemex.kisslive.ui.adapter.FirstPayAwardAdapter2
import com.bribemex.kisslive.util.split
import com.bribemex.kisslive.util.with
import kotlinx.android.synthetic.main.dialog_first_pay2.view.*

@Layout(R.layout.dialog_first_pay2)
class FirstPayDialog2 : BaseBottomAnimDialog() {

    override fun init() {
        // The cast allows null, but a serializable of another type stored under "data" throws
        // ClassCastException.
        val info = arguments?.getSerializable("data") as RespFirstPayAward.RechargeInfoEntity?
        if (info == null) {
            dismissAllowingStateLoss()
            return
        }

        // 切割成二维集合
        val itemDataList = split(info.rewardInfo, 3)
        itemDataList?.forEach {
            if (it != null) {
                // Each non-null group gets a new RecyclerView whose span count equals the group
                // size. So a group of 3 lays out as 3 columns and a trailing group of 2 as 2
                // columns.
                view!!.recyclerLayout.addView(context?.let { it1 -> RecyclerView(it1) }?.apply {
                    layoutManager = GridLayoutManager(context, it.size, androidx.recyclerview.widget.GridLayoutManager.VERTICAL, false)
                    adapter = FirstPayAwardAdapter2(it)
                    overScrollMode = View.OVER_SCROLL_NEVER
                })
            }
        }

        view!!.apply {
            titleTv?.text = info.title
            tipTv?.text = info.describe
            discountIv.with(info.image)
            button?.setOnClickListener {
                callback?.onClick()
            }
            backIv?.setOnClickListener {
                dismissAllowingStateLoss()
            }
        }
    }

    // Set this with setCallback before the user taps the button; until then, or after it is
    // cleared, a tap does nothing.
    private var callback: ClickPayCallback? = null

    fun setCallback(callback: ClickPayCallback?) {
        this.callback = callback
    }

    override fun onDestroyView() {
        super.onDestroyView()
        callback = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The callback is cleared before super.onDismiss, so nothing can reach it while dismissal
        // finishes.
        callback = null
        super.onDismiss(dialog)
    }

    interface ClickPayCallback {
        fun onClick()
    }
}
