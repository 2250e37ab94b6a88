/*
 * Loads the "room" recharge info, stores the returned diamond and gold balances in
 * UserAccountProvider and posts update events, then shows a PayDialog built from that info.
 * Picking an item in the dialog calls doRecharge, which creates an order on the server and passes
 * its rechargeId and orderId to GooglePayEngine.purchase. When a support result arrives, loadData
 * runs again and bindData replaces the dialog. Dismissing the live dialog finishes the activity.
 * The engine is connected to this activity in every onResume and released in onDestroy.
 */
package com.bribemex.kisslive.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventBaiShunPaySuccessed
import com.bribemex.kisslive.eventbus.EventDiamondUpdate
import com.bribemex.kisslive.eventbus.EventGoldUpdate
import com.bribemex.kisslive.eventbus.EventHkysPaySuccessed
import com.bribemex.kisslive.eventbus.EventPayDismiss
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.RechargeEntity
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.resp.RespDoRecharge
import com.bribemex.kisslive.net.bean.resp.RespRechargeInfo
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.widget.dialog.PayDialog
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.GooglePayEngine
import com.bribemex.kisslive.util.HWSupportCallback
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import org.greenrobot.eventbus.EventBus

@Layout(R.layout.activity_empty)
class PayActivity : BaseActivity(), HWSupportCallback {
    private val TAG = "Google Pay: "
    private val HWTAG = "HW PAY: "

    /**
     * Holds only the most recently built dialog. The dismiss listener compares against it, so a
     * replaced dialog does not close the activity.
     */
    private var dialog: PayDialog? = null
    /**
     * Read from the intent in initView and passed to the dialog in its arguments.
     */
    private var isGold = false
    /**
     * Sent with EventPayDismiss when the live dialog closes; the dialog's back callback sets it to
     * true.
     */
    private var lastPageShow = true

    /**
     * Can run more than once, because supportResult reloads. Balances are stored and announced
     * before the dialog is built.
     */
    private fun bindData(info: RespRechargeInfo) {
        UserAccountProvider.instance().setDiamond(info.diamond)
        EventBus.getDefault().post(EventDiamondUpdate())
        UserAccountProvider.instance().setGold(info.gold)
        EventBus.getDefault().post(EventGoldUpdate())

        val current = PayDialog()
        val old = dialog
        dialog = current
        // The reference was swapped on the line above first, so the old dialog's listener finds
        // dialog !== old and leaves the activity open.
        if (old?.isAdded == true) old?.dismissAllowingStateLoss()
        val bundle = Bundle()
        bundle.putSerializable("data", info)
        bundle.putBoolean("isGold", isGold)
        dialog?.arguments = bundle
        // Dismissing the current dialog ends the whole activity. The reference is cleared first, so
        // onDestroy does not dismiss it a second time.
        dialog?.setOnDismissListener { if (this.dialog === current) { this.dialog = null;finish();EventBus.getDefault().post(EventPayDismiss(lastPageShow)) } }
        // A null entity from the dialog is ignored and no order is made.
        dialog?.setCallback(object : PayDialog.PayCallback {
            override fun callback(entity: RechargeEntity?) {
                entity?.let {
                    doRecharge(it)
                }
            }

            // Dismisses the dialog only when the caller asked for autoDismiss. A PayPal payment
            // also posts both payment success events.
            override fun update(isPayPalPay: Boolean) {
                autoDismiss()
                if (isPayPalPay){
                    // 发送事件
                    EventBus.getDefault().post(EventHkysPaySuccessed())
                    EventBus.getDefault().post(EventBaiShunPaySuccessed())
                }


            }

            override fun back() {
                lastPageShow = true
            }
        })
        dialog?.show(supportFragmentManager, "pay",this)
    }

    private var currentRecharge: RechargeEntity? = null
    private fun doRecharge(entity: RechargeEntity) {
        // In this mode no order is created: the stored recharge URL opens in an HTML page, and a
        // blank or missing URL does nothing.
        if(AppUtil.isChuanYin()){
            val url = MMKVUtil.getInstance().decodePrimitive("chuanYinRechargeUrlTag", String::class.java) ?: ""
            if(url.isNotBlank()) Navigator.navToHtml(this, url, "")
            return
        }

        currentRecharge = entity
        var rechargeId:String = ""
        showLoadingDialog()
        UserApi.doRecharge(entity.productId,entity.currencyType)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespDoRecharge>() {
                override fun onSuccess(t: RespDoRecharge?) {
                    dismissLoadingDialog()
                    t?.let {
                        rechargeId = it.rechargeId
                        val orderId = it.orderId
                        // If either id is blank, the purchase is not started and no message is
                        // shown.
                        if (rechargeId.isBlank() || orderId.isBlank()) {
                            return
                        }
                        GooglePayEngine.getInstance().purchase(rechargeId,orderId)
                    }
                }

                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    toast(msg)
                    dismissLoadingDialog()
                }

                override fun onNetError(err: String?) {
                    toast(R.string.net_error)
                    dismissLoadingDialog()
                }
            })
    }

    @SuppressLint("AutoDispose")
    private fun loadData() {
        dismissLoadingDialog()
        showLoadingDialog()
        UserApi.getRechargeInfo("room")
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespRechargeInfo>() {
                override fun onSuccess(info: RespRechargeInfo?) {
                    // A null body goes down the network-error path: a toast, then finish.
                    info?.let { bindData(it) } ?: onNetError(null)
                    dismissLoadingDialog()
                }

                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    toast(msg)
                    dismissLoadingDialog()
                    this@PayActivity.finish()
                }

                override fun onNetError(err: String?) {
                    toast(R.string.net_error)
                    dismissLoadingDialog()
                    this@PayActivity.finish()
                }
            })
    }

    override fun initView() {
        setupSystemBar(R.color.transparent)

        isGold = intent.getBooleanExtra("isGold", false)

        loadData()
    }

    /**
     * Dismisses the dialog only if it is still attached. Every destroy posts both payment success
     * events and releases the engine from this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (dialog?.isAdded==true) {

            dialog?.dismissAllowingStateLoss()
            dialog = null
        }
        EventBus.getDefault().post(EventHkysPaySuccessed())
        EventBus.getDefault().post(EventBaiShunPaySuccessed())
        GooglePayEngine.getInstance().releaseActivity(this)
    }

    override fun onResume() {
        super.onResume()
        GooglePayEngine.getInstance().connectWithActivity(this)
    }

    /**
     * Set from the "autoDismiss" intent extra in initData; false when the extra or the intent is
     * missing.
     */
    private var autoDismiss = false

    private fun autoDismiss() {
        // Exceptions thrown while dismissing are swallowed.
        try {
            if (autoDismiss) {
                dialog?.dismissAllowingStateLoss()
            }
        } catch (e: Exception) {
        }
    }

    override fun initData() {
        autoDismiss = intent?.getBooleanExtra("autoDismiss", false) ?: false
    }

    /**
     * Reloads whatever isSuccess is, so balances and the dialog are rebuilt from fresh server
     * data.
     */
    override fun supportResult(isSuccess: Boolean) {
        loadData()
    }
}
