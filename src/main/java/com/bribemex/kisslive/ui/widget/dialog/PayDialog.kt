/*
 * Shows a bottom dialog of recharge packages for one currency, gold or diamond, built from the
 * serialized `RespRechargeInfo` under the argument "data" and the "isGold" flag. `init` registers
 * with EventBus, fills in the balance icon and text, shows up to six packages in a three-column
 * grid, and routes the confirm and back buttons to `PayCallback`. On each balance event for the
 * matching currency, it compares the shown text with `UserAccountProvider`, reports through
 * `update` whether the value changed, then rewrites the text. The callback and adapter are cleared
 * in `onDestroyView`, and EventBus is unregistered in `onDetach`.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventDiamondUpdate
import com.bribemex.kisslive.eventbus.EventGoldUpdate
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.RechargeEntity
import com.bribemex.kisslive.net.bean.resp.RespRechargeInfo
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.adapter.PayAdapter
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.ViewUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Layout(R.layout.dialog_pay)
class PayDialog : BaseBottomAnimDialog() {

    /**
     * Stays null when the package list is empty, so confirm then passes null to the callback.
     */
    var adapter: PayAdapter? = null
    /**
     * Picks the currency for the icon, balance, package list, tracking labels and which balance
     * event is handled; false means diamond.
     */
    private var isGold = false

    private var callback: PayCallback? = null

    fun setCallback(callback: PayCallback?) {
        this.callback = callback
    }

    override fun init() {
        // EventBus throws if the same subscriber registers twice, so the check lets `init` run
        // again safely.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        val data = arguments?.getSerializable("data") as RespRechargeInfo?
        if (data == null) {
            // Returns before any listener is wired; the EventBus registration above still lasts
            // until `onDetach`.
            dismissAllowingStateLoss()
            return
        }
        isGold = arguments?.getBoolean("isGold") ?: false
        if(isGold){
            requireView().findViewById<ImageView>(R.id.unitIv)?.setImageResource(R.mipmap.ic_room_gold)
            requireView().findViewById<TextView>(R.id.balanceTv)?.text = data.gold.toString()
        }else{
            requireView().findViewById<ImageView>(R.id.unitIv)?.setImageResource(R.mipmap.ic_room_diamond)
            requireView().findViewById<TextView>(R.id.balanceTv)?.text = data.diamond.toString()
        }
        val list = if(isGold)
            data.googlePayRechargeGoldList
        else
            data.googlePayRechargeList
        if (!list.isNullOrEmpty()) {
            // For example, nine packages become the first six, which is two full rows of three;
            // the sublist is copied into its own `ArrayList`.
            val list6 = if (list.size > 6) {
                ArrayList(list.subList(0, 6))
            } else {
                list
            }
            adapter = PayAdapter(list6).apply {
                // The qualified `this@PayDialog` makes the right-hand side read the dialog's flag
                // inside `apply`.
                isGold = (this@PayDialog.isGold)
            }
            adapter?.setOnItemClickListener { _, _, position ->
                adapter?.notifySingle(position)
                // Selection tracking is sent only while the room's `lotteryGuide` flag is set.
                if(RoomDataCenter.getInstance().lotteryGuide){
                    behavior("聊天室页面",true,"充值窗口","选择金额")
                }
            }
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView?.layoutManager = GridLayoutManager(context, 3, androidx.recyclerview.widget.RecyclerView.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
            ViewUtil.setNoFlash(requireView().findViewById<RecyclerView>(R.id.recyclerView))
        }
        requireView().findViewById<TouchDownTextView>(R.id.confirmTv)?.setOnClickListener {
            // The dialog stays open on confirm, and the selection may be null if nothing is
            // picked.
            callback?.callback(adapter?.getSelected())
            behavior("聊天室页面",true,
                if(isGold) "金币礼物" else "钻石礼物",
                if(isGold) "金币充值按钮" else "钻石充值按钮",
                adapter?.getSelected()?.productId)
        }
        requireView().findViewById<TouchDownImageView>(R.id.backIv)?.setOnClickListener {
            callback?.back()
            // Back notifies the callback first, then closes the dialog.
            dismissAllowingStateLoss()
        }

        // 埋点，展示
        behavior("聊天室页面",false,
            if(isGold) "金币礼物" else "钻石礼物",
            if(isGold) "金币充值页面" else "钻石充值页面")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops these references once the view is gone.
        callback = null
        adapter = null
    }

    override fun onDetach() {
        super.onDetach()
        // Matches the registration made in `init`.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe
    fun onEvent(event: EventDiamondUpdate) {
        if(!isGold) {
            // For example, if the text shows "120" and the provider holds 150, this calls
            // `update(true)` and the text becomes "150"; equal values give `update(false)`. A
            // missing view is compared as an empty string.
            if ((requireView().findViewById<TextView>(R.id.balanceTv)?.text
                    ?: "") != UserAccountProvider.instance()!!.diamond.toString()
            ) {
                callback?.update(true)
            } else {
                callback?.update(false)
            }
            requireView().findViewById<TextView>(R.id.balanceTv)?.text = UserAccountProvider.instance()!!.diamond.toString()
        }
    }

    @Subscribe
    fun onEvent(event: EventGoldUpdate) {
        // Mirrors the diamond handler, but runs only in gold mode.
        if(isGold) {
            if ((requireView().findViewById<TextView>(R.id.balanceTv)?.text
                    ?: "") != UserAccountProvider.instance()!!.gold.toString()
            ) {
                callback?.update(true)
            } else {
                callback?.update(false)
            }
            requireView().findViewById<TextView>(R.id.balanceTv)?.text =
                UserAccountProvider.instance()!!.gold.toString()
        }
    }

    interface PayCallback {
        fun callback(data: RechargeEntity?)
        fun back()
        fun update(needUpdate : Boolean)
    }
}
