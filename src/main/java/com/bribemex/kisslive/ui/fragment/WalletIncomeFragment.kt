/*
 * Shows the user's diamond income and wires the wallet buttons that open exchange dialogs, the
 * detail page and a cash-out flow, logging each tap through AppApi.uploadBehavior. initView
 * registers with EventBus, sets the click handlers and hides buttons according to server flags;
 * initData then fetches the income info behind a loading dialog. bindData writes the balance and
 * replaces the cash button's empty handler with one that navigates using the response. Later
 * EventDiamondIncomeUpdate events overwrite the balance until onDetach unregisters. The host can
 * show or hide a contact entry through setServiceClick and hideServiceEntrance.
 */
package com.bribemex.kisslive.ui.fragment

import android.os.Bundle
import android.view.View
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.eventbus.EventDiamondIncomeUpdate
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.NavUtil
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.resp.RespIncomeInfo
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.widget.dialog.CurrencyExchangeDialog
import com.bribemex.kisslive.util.inVisible
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import kotlinx.android.synthetic.main.fragment_wallet_income.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 收入
 */
@Layout(R.layout.fragment_wallet_income)
class WalletIncomeFragment : BaseFragment() {

    /**
     * Mirrors the balance shown in diamondTv and is written both from the network response and
     * from the EventBus event.
     */
    private var incomeDiamond: Double = 0.0

    override fun initView(root: View?) {
        // EventBus throws if a subscriber registers twice, so the check lets initView run again
        // without crashing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        detailTv?.let {
            it.setOnClickListener {
                AppApi.uploadBehavior("收入页面", null, "点击","K-coin", "查看明细")
                AppApi.uploadBehavior("钱包", null, "点击", "金豆", "详情")
                Navigator.navToWalletDetail(context,false,false)
            }
        }

        exchangeTv?.setOnClickListener {
            AppApi.uploadBehavior("收入页面", null, "点击","K-coin", "兑换钻石")
            // CurrencyExchangeDialog reads the "type" argument; this button passes "4" while
            // exchangeGoldTv passes "3".
            CurrencyExchangeDialog().apply {
                arguments = Bundle().apply {
                    putString("type", "4")
                }
            }.show(childFragmentManager, "exchange",activity)
            AppApi.uploadBehavior("钱包", null, "点击", "收入", "兑换钻石")
        }

        exchangeGoldTv?.setOnClickListener {
            CurrencyExchangeDialog().apply {
                arguments = Bundle().apply {
                    putString("type", "3")
                }
            }.show(childFragmentManager, "exchange",activity)
            AppApi.uploadBehavior("钱包", null, "点击", "收入", "兑换金币")
        }
        // Real handler is attached in bindData once the income info is loaded
        cashTv?.setOnClickListener {
        }

        // A flag equal to "1" hides its button; any other value, including null, shows it.
        exchangeGoldTv?.visibility = if (CommonInfoProvider.incomePageTurnGoldButton == "1") View.GONE else View.VISIBLE
        exchangeTv?.visibility = if (CommonInfoProvider.incomePageTurnDiamondsButton == "1") View.GONE else View.VISIBLE
        cashTv?.visibility = if (CommonInfoProvider.incomePageWithdrawalButton == "1") View.GONE else View.VISIBLE
    }

    override fun initData() {
        loadData()
    }

    /**
     * 加载数据
     */
    private fun loadData() {
        (activity as? BaseActivity)?.showLoadingDialog()
        // AutoDispose ties the subscription to this fragment's lifecycle, so the callbacks stop
        // once the fragment's lifecycle ends.
        UserApi.getIncomeInfo().`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespIncomeInfo>() {
                override fun onSuccess(data: RespIncomeInfo?) {
                    // A null body is handled like a network failure, so the user sees the
                    // net_error toast; dismissLoadingDialog then runs a second time.
                    data?.let {
                        bindData(it)
                    } ?: onNetError(null)
                    (activity as? BaseActivity)?.dismissLoadingDialog()
                }
                override fun onNetError(msg: String?) {
                    R.string.net_error.toast()
                    (activity as? BaseActivity)?.dismissLoadingDialog()
                }
                // Shows the server's message as the toast.
                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    msg.toast()
                    (activity as? BaseActivity)?.dismissLoadingDialog()
                }
            })
    }

    private fun bindData(resp: RespIncomeInfo) {
        incomeDiamond = resp.diamondIncome
        // The Double is printed with Kotlin's default formatting, so an income of 100 appears as
        // "100.0".
        diamondTv.text = "${resp.diamondIncome}"
        // Replaces the placeholder listener from initView; the closure keeps this response, so if
        // caseOutInfo is null a tap only logs the event.
        cashTv?.setOnClickListener {
            AppApi.uploadBehavior("收入页面", null, "点击","K-coin", "提现")
            resp.caseOutInfo?.let { cashInfoList->
                NavUtil.nav(context, cashInfoList)
            }
        }
    }

    fun setServiceClick(action: (()->Unit)?) {
        // Makes the contact entry visible and forwards taps to action; a null action makes taps do
        // nothing.
        ignore0?.visible()
        contactTv?.visible()
        contactTv?.setOnClickListener {
            action?.invoke()
        }
    }

    override fun onSupportVisible() {
        // Logs a view event each time the fragment becomes visible to the user.
        AppApi.uploadBehavior("收入页面", null, "浏览")
        super.onSupportVisible()
    }

    fun hideServiceEntrance() {
        ignore0?.inVisible()
        contactTv?.inVisible()
    }

    //收入
    @Subscribe
    fun onEvent(event: EventDiamondIncomeUpdate) {
        incomeDiamond = event.diamondIncome.toDouble()
        diamondTv?.text = event.diamondIncome
    }

    override fun onDetach() {
        super.onDetach()
        // Pairs with the registration in initView so the bus stops delivering events to a detached
        // fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
