/*
 * Shows the user's diamond balance and a list of recharge packages, and starts a purchase when one
 * is tapped. Recharge info comes either from data left in NativeDataHolder under a key or from a
 * server request in loadData. Both paths end in bindData, which stores the diamond count, posts
 * EventDiamondUpdate and builds the list. Tapping a package runs doRecharge, which either opens a
 * stored web page or creates a server order and hands its ids to GooglePayEngine. EventBus
 * registration in initData and removal in onDetach let balance updates and first-pay events
 * refresh the screen while the fragment is attached.
 */
package com.bribemex.kisslive.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventDiamondUpdate
import com.bribemex.kisslive.eventbus.EventFirstPayConsume
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.RechargeEntity
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.resp.RespDoRecharge
import com.bribemex.kisslive.net.bean.resp.RespRechargeInfo
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.adapter.WalletMoneyAdapter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.ui.widget.dialog.CurrencyExchangeDialog
import com.bribemex.kisslive.ui.widget.pop.FirstPayAwardPop
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.GooglePayEngine
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.inVisible
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.youth.oldbanner.OldBanner
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Layout(R.layout.fragment_wallet_money)
class WalletMoneyFragment : BaseFragment() {

    /**
     * Recreated by each bindData call that has a non-empty list; the recharge listener reads
     * packages back from it by position.
     */
    private var adapter: WalletMoneyAdapter? = null

    /**
     * Only dismissed and cleared in this class, in onDestroy; nothing here assigns it.
     */
    var firstPayAwardPop: FirstPayAwardPop? = null

    /**
     * Dismisses the popup window if there is one so it does not outlive the fragment, then drops
     * the reference.
     */
    override fun onDestroy() {
        super.onDestroy()
        firstPayAwardPop?.popupWindow?.dismiss()
        firstPayAwardPop = null
    }

    override fun initView(view: View?) {
        // requireView is used, so initView must run after the fragment's view exists. The detail
        // link reports two click events and then opens the wallet detail screen.
        val detailTv = requireView().findViewById<TouchDownTextView>(R.id.detailTv)
        detailTv?.setOnClickListener {
            AppApi.uploadBehavior(
                "充值页面",
                null,
                "点击",
                "K-coin",
                "查看明细"
            )

            AppApi.uploadBehavior(
                "钱包",
                null,
                "点击", "钻石", "详情"
            )
            Navigator.navToWalletDetail(context, true, false)
        }

        // The label is the localized exchange text followed by " >"; bindData may hide it later.
        requireView().findViewById<TextView>(R.id.exchangeTv)?.text =
            "${context?.resources?.getString(R.string.exchange_gold)} >"
        requireView().findViewById<TextView>(R.id.exchangeTv)?.setOnClickListener {
            val exchangeDialog = CurrencyExchangeDialog()
            exchangeDialog.arguments = Bundle().apply {
                putString("type", "1")
            }

            // Shown on childFragmentManager so the dialog belongs to this fragment; the click is
            // reported after the dialog is shown.
            exchangeDialog.show(childFragmentManager, "exchange", activity)

            AppApi.uploadBehavior("钱包", null, "点击", "钻石", "兑换金币")
        }
    }

    override fun initData() {
        // Use the recharge info handed over by the caller, otherwise fetch it
        NativeDataHolder.removeData("WalletMoneyFragmentData")?.let {
            // The stored value is cast with as, so a value of another type under this key throws
            // ClassCastException.
            bindData(it as RespRechargeInfo)
        } ?: run {
            loadData()
        }

        // Guarded so a repeated initData does not register twice. On the handed-over path bindData
        // runs before this, so its own EventDiamondUpdate is not received here; bindData sets the
        // text directly anyway.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Mirrors the guarded register in initData. Because removal waits for onDetach, events can
        // still arrive while the view is gone, and the handlers below use the nullable view.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe
    fun onEvent(event: EventDiamondUpdate) {
        // Reads the balance from UserAccountProvider, not from the event, so it shows whatever
        // value was stored last.
        view?.findViewById<TextView>(R.id.diamondTv)?.text = "${UserAccountProvider.instance().getDiamond()}"
    }

    override fun onSupportVisible() {
        // Reports a page view each time the fragment becomes visible, before the base class
        // handles visibility.
        AppApi.uploadBehavior(
            "充值页面",
            null,
            "浏览"
        )
        super.onSupportVisible()
    }

    @Subscribe
    fun onEvent(event: EventFirstPayConsume) {
        // Refetches the recharge info and rebinds, which replaces the adapter and refreshes the
        // balance.
        loadData()
    }

    private fun bindData(info: RespRechargeInfo) {
        requireView().findViewById<TextView>(R.id.exchangeTv)?.apply {
            // A flag of "1" hides the exchange entry; any other value, including null, shows it.
            visibility =
                if (info.isShowDiamondExchangeGoldButton == "1") View.GONE else View.VISIBLE
        }

        // The balance is stored before the event is posted so subscribers read the new value from
        // UserAccountProvider.
        UserAccountProvider.instance().setDiamond(info.diamond)
        EventBus.getDefault().post(EventDiamondUpdate())

        requireView().findViewById<TextView>(R.id.diamondTv).text = "${info.diamond}"

        requireView().findViewById<OldBanner>(R.id.banner)?.apply {
            visibility = View.GONE
        }

        // In the ChuanYin case the list stays hidden and no adapter is created.
        if (AppUtil.isChuanYin()) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView)?.gone()
            return
        }
        val list = info.googlePayRechargeList
        // A null or empty list returns early, leaving any earlier adapter and the list's
        // visibility as they were.
        if (list.isNullOrEmpty()) {
            return
        }
        adapter = WalletMoneyAdapter(list, this)
        adapter?.rechargeListener = object : WalletMoneyAdapter.RechargeListener {
            override fun onRecharge(position: Int) {
                // The tapped package is looked up by position in the adapter's data and reported
                // with its ownMoney after the recharge request starts.
                adapter?.getData()?.get(position)?.let {
                    doRecharge(it)
                    AppApi.uploadBehavior(
                        "充值页面",
                        null,
                        "点击",
                        "K-coin",
                        "充值",
                        it.ownMoney
                    )
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            // Vertical, non-reversed list; the view is made visible only after the adapter is
            // attached.
            layoutManager = LinearLayoutManager(this@WalletMoneyFragment.context, LinearLayoutManager.VERTICAL, false)
            setAdapter(this@WalletMoneyFragment.adapter)
            visible()
        }
    }

    private fun doRecharge(rechargeEntity: RechargeEntity) {
        // The ChuanYin branch opens the recharge URL kept in MMKV under chuanYinRechargeUrlTag. A
        // missing or blank value opens nothing, and in either case no server order is created.
        if (AppUtil.isChuanYin()) {
            val url = MMKVUtil.instance
                .decodePrimitive("chuanYinRechargeUrlTag", String::class.java) as? String ?: ""
            if (url.isNotBlank()) {
                Navigator.navToHtml(activity, url, "")
            }
            return
        }
        (activity as BaseActivity?)?.showLoadingDialog()
        // Creates a server-side order for the product and currency. AutoDispose ties the request
        // to the fragment's lifecycle, so the callbacks stop once that lifecycle ends.
        UserApi.doRecharge(rechargeEntity.productId, rechargeEntity.currencyType)
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(this)
                )
            )
            .subscribe(object : DefaultSubscriber<RespDoRecharge>() {
                // Each error path shows a toast and closes the loading dialog opened above.
                override fun onApiError(code: Int, message: String?, data: Any?) {
                    message.toast()
                    (activity as BaseActivity?)?.dismissLoadingDialog()
                }

                override fun onNetError(message: String?) {
                    R.string.net_error.toast()
                    (activity as BaseActivity?)?.dismissLoadingDialog()
                }

                override fun onSuccess(ret: RespDoRecharge?) {
                    (activity as BaseActivity?)?.dismissLoadingDialog()
                    ret?.apply {
                        // The Google Play purchase starts only when the server returned both a
                        // recharge id and an order id. Otherwise nothing is bought, but the event
                        // is still reported.
                        if (rechargeId.isNotBlank() && orderId.isNotBlank()) {
                            GooglePayEngine.getInstance().purchase(rechargeId, orderId)
                        }
                        if (activity != null) {
                            // The amount is reported as the currency symbol followed by
                            // rechargeMoney, e.g. "$" and "4.99" give "$4.99".
                            AppApi.uploadBehavior(
                                "我的页面",
                                null,
                                "点击",
                                "wallet钱包",
                                "钻石充值",
                                rechargeEntity.currencyChar + rechargeEntity.rechargeMoney
                            )
                        }
                    }
                }
            })
    }

    /**
     * Fetches recharge info for the "wallet" scene and shows a loading dialog until a callback
     * closes it.
     */
    private fun loadData() {
        (activity as BaseActivity?)?.showLoadingDialog()
        UserApi.getRechargeInfo("wallet")
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(this)
                )
            )
            .subscribe(object : DefaultSubscriber<RespRechargeInfo>() {
                override fun onApiError(code: Int, message: String?, data: Any?) {
                    message.toast()
                    (activity as BaseActivity?)?.dismissLoadingDialog()
                }

                override fun onNetError(message: String?) {
                    R.string.net_error.toast()
                    (activity as BaseActivity?)?.dismissLoadingDialog()
                }

                override fun onSuccess(ret: RespRechargeInfo?) {
                    // A null body is handled as a network error, which shows a toast and closes
                    // the dialog; the dialog is then closed again. bindData runs only while the
                    // view exists, since it calls requireView.
                    ret?.let { if (view != null) bindData(it) } ?: onNetError(null)
                    (activity as BaseActivity?)?.dismissLoadingDialog()
                }
            })
    }

    /**
     * Shows the contact title and entry and makes a tap on the entry run the callback; with a null
     * callback the tap does nothing. The view must already exist.
     */
    fun setServiceClick(callback: (() -> Unit)?) {
        requireView().findViewById<TextView>(R.id.contactTitle)?.visible()
        requireView().findViewById<TextView>(R.id.contactTv)?.visible()
        requireView().findViewById<TextView>(R.id.contactTv)?.setOnClickListener {
            callback?.invoke()
        }
    }

    /**
     * Applies inVisible to both contact views; their click listener stays set.
     */
    fun hideServiceEntrance() {
        requireView().findViewById<TextView>(R.id.contactTitle)?.inVisible()
        requireView().findViewById<TextView>(R.id.contactTv)?.inVisible()
    }
}
