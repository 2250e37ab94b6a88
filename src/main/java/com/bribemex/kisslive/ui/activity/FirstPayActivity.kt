/*
 * Shows the first-recharge offer on an empty, transparent screen. initData fetches the reward,
 * bindData shows it in FirstPayDialog2, and a pay click either opens a stored web recharge page or
 * creates a server order and hands it to GooglePayEngine. The activity registers with EventBus in
 * initView and unregisters in onDestroy. It finishes itself when the dialog is dismissed or when
 * an EventFirstPayConsume arrives. GooglePayEngine is connected on every onResume and released on
 * destroy.
 */
package com.bribemex.kisslive.ui.activity

import android.os.Bundle

import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventFirstPayConsume
import com.bribemex.kisslive.eventbus.EventFirstPayDismiss
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.resp.RespDoRecharge
import com.bribemex.kisslive.net.bean.resp.RespFirstPayAward
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.widget.dialog.FirstPayDialog2
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.GooglePayEngine
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Layout(R.layout.activity_empty)
class FirstPayActivity : BaseActivity() {
    private val TAG = "Google Pay: "
    /**
     * Caller tag read from the "from" intent extra; only "room", "dress" and "wallet" cause a
     * behavior upload on a pay click.
     */
    private var from: String? = null

    /**
     * Reward passed to doRecharge on the order path, stored just before the order request is sent.
     */
    private var currentRecharge: RespFirstPayAward? = null

    override fun initView() {
        setupSystemBar(R.color.transparent)
        from = intent?.getStringExtra("from")
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    private fun loadData() {
        showLoadingDialog()
        UserApi.getFirstRechargeReward()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle)))
            .subscribe(object : DefaultSubscriber<RespFirstPayAward?>() {
                // Any failure toasts and closes the activity, since nothing else is shown on this
                // empty screen.
                override fun onApiError(errorCode: Int, msg: String?, response: Any?) {
                    toast(msg)
                    finish()
                }

                override fun onNetError(msg: String?) {
                    toast(R.string.net_error)
                    finish()
                }

                override fun onSuccess(data: RespFirstPayAward?) {
                    if (data != null) {
                        dismissLoadingDialog()
                        bindData(data)
                    } else {
                        onNetError(null)
                    }
                }
            })
    }

    private fun bindData(data: RespFirstPayAward) {
        val dialog = FirstPayDialog2().apply {
            arguments = Bundle().apply {
                putSerializable("data", data.rechargeInfo)
            }
            // Whatever closes the dialog, subscribers get EventFirstPayDismiss and this activity
            // finishes with it.
            setOnDismissListener {
                EventBus.getDefault().post(EventFirstPayDismiss())
                finishActivity()
            }
            setCallback(object : FirstPayDialog2.ClickPayCallback {
                override fun onClick() {
                    // The recharge starts before the behavior upload, and the upload picks its
                    // labels by the from tag; any other value uploads nothing.
                    doRecharge(data)
                    if (this@FirstPayActivity.from == "room") {
                        AppApi.uploadBehavior(
                            "聊天室页面",
                            "",
                            "点击",
                            "首充弹窗充值页面"
                        )
                    } else if (this@FirstPayActivity.from == "dress") {
                        AppApi.uploadBehavior(
                            "我的页面",
                            "",
                            "点击",
                            "Decoration装扮",
                            "首充页面充值按钮"
                        )
                    } else if (this@FirstPayActivity.from == "wallet") {
                        AppApi.uploadBehavior(
                            "钱包",
                            "",
                            "点击",
                            "首充弹窗充值页面"
                        )
                    }
                }
            })
        }
        dialog.show(supportFragmentManager, "firstPayAwardDialog", this)
    }

    private fun doRecharge(data: RespFirstPayAward) {
        // When AppUtil.isChuanYin() holds, payment goes to a web page whose URL is read from MMKV
        // under chuanYinRechargeUrlTag; a missing or blank URL makes the click do nothing.
        if (AppUtil.isChuanYin()) {
            val url = MMKVUtil.getInstance()
                .decodePrimitive("chuanYinRechargeUrlTag", String::class.java) ?: ""
            if (url.isNotBlank()) {
                Navigator.navToHtml(this, url, "")
            }
        } else {
            currentRecharge = data
            showLoadingDialog()
            // Otherwise the server creates an order for the reward's googleRechargeId and
            // currencyType, with a loading dialog shown until it answers.
            UserApi.doRecharge(data.googleRechargeId, data.currencyType)
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : DefaultSubscriber<RespDoRecharge?>() {

                    // Order failures only toast and hide the loading dialog; the activity stays
                    // open.
                    override fun onApiError(errorCode: Int, msg: String?, response: Any?) {
                        toast(msg)
                        dismissLoadingDialog()
                    }

                    override fun onNetError(msg: String?) {
                        toast(R.string.net_error)
                        dismissLoadingDialog()
                    }

                    override fun onSuccess(data: RespDoRecharge?) {
                        dismissLoadingDialog()
                        if (data != null) {
                            // The purchase starts only when both rechargeId and orderId are
                            // non-blank; otherwise a success response ends with only the loading
                            // dialog hidden.
                            if (data.rechargeId.isNotBlank() && data.orderId.isNotBlank()) {
                                GooglePayEngine.getInstance()
                                    .purchase(data.rechargeId, data.orderId)
                            }
                        }
                    }
                })
        }
    }

    override fun initData() {
        loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        // Releasing this activity from GooglePayEngine pairs with connectWithActivity in onResume.
        GooglePayEngine.getInstance()
            .releaseActivity(this)
    }

    @Subscribe
    fun onEvent(event: EventFirstPayConsume) {
        finishActivity()
    }

    override fun onResume() {
        super.onResume()
        // Reconnecting on every resume gives GooglePayEngine this activity again each time it
        // returns to the foreground.
        GooglePayEngine.getInstance().connectWithActivity(this)
    }
}
