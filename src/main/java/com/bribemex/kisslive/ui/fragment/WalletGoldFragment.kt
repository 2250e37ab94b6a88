/*
 * Shows the user's gold balance, a recharge banner and a list of gold recharge products, and
 * starts a recharge when a product is tapped. On startup, initData uses recharge info handed over
 * through NativeDataHolder, or fetches it with loadData. bindData then copies the gold amount into
 * UserAccountProvider, announces it with EventGoldUpdate, and fills in the banner and the product
 * list. A tapped product goes to doRecharge, which either opens an HTML page or asks the server
 * for an order and then starts a GooglePayEngine purchase. The EventBus registration made in
 * initData is removed in onDetach; while registered, gold updates refresh the label and a
 * first-pay event triggers a fresh load.
 */
package com.bribemex.kisslive.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventFirstPayConsume
import com.bribemex.kisslive.eventbus.EventGoldUpdate
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.BannerEntity
import com.bribemex.kisslive.model.RechargeEntity
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.navigate.NavUtil
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.resp.RespDoRecharge
import com.bribemex.kisslive.net.bean.resp.RespRechargeInfo
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.adapter.WalletMoneyAdapter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.view.GlideImageLoader
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.ui.widget.dialog.CurrencyExchangeDialog
import com.bribemex.kisslive.ui.widget.pop.FirstPayAwardPop
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.CollectionUtil
import com.bribemex.kisslive.util.GooglePayEngine
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.inVisible
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.youth.oldbanner.OldBanner

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Layout(R.layout.fragment_wallet_gold)
class WalletGoldFragment : BaseFragment() {

    /**
     * Built in bindData only when the product list is non-empty; the recharge listener looks up
     * tapped items through this adapter's data.
     */
    private var adapter: WalletMoneyAdapter? = null
    /**
     * Never assigned in this class, but it is dismissed and cleared in onDestroy.
     */
    var firstPayAwardPop:FirstPayAwardPop? = null

    /**
     * Uses requireView, so call this only after the view exists, or it throws
     * IllegalStateException. A null callback still shows both contact views, but tapping them then
     * does nothing.
     */
    fun setServiceClick(serviceClick: (() -> Unit)?) {
        requireView().findViewById<TextView>(R.id.contactTitle)?.visible()
        requireView().findViewById<TextView>(R.id.contactTv)?.visible()

        requireView().findViewById<TextView>(R.id.contactTv)?.setOnClickListener {
            serviceClick?.invoke()
        }
    }

    fun hideServiceEntrance() {
        requireView().findViewById<TextView>(R.id.contactTitle)?.inVisible()
        requireView().findViewById<TextView>(R.id.contactTv)?.inVisible()
    }

    override fun initView(view: View?) {
        // Each tap sends two behaviour reports and then opens the gold detail screen.
        requireView().findViewById<TouchDownTextView>(R.id.detailTv)?.setOnClickListener {
            AppApi.uploadBehavior("充值页面", null, "点击", "金币", "查看明细")
            AppApi.uploadBehavior("钱包", null, "点击", "金币", "详情")

            Navigator.navToGoldDetail(activity)
        }
        requireView().findViewById<TextView>(R.id.exchangeTv)?.let {
            it.text = "${context?.resources?.getString(R.string.exchange_diamond)} >"
        }
        requireView().findViewById<TextView>(R.id.exchangeTv)?.let {
            it.setOnClickListener {
                // The dialog gets its mode through a "type" argument.
                val showDiamondExchangeGoldDialog = CurrencyExchangeDialog()
                showDiamondExchangeGoldDialog.arguments = Bundle().apply {
                    putString("type", "2")
                }
                showDiamondExchangeGoldDialog.show(
                    childFragmentManager,
                    "exchange",
                    activity
                )

                AppApi.uploadBehavior("钱包", null, "点击", "金币", "兑换钻石")
            }
        }
    }

    override fun initData() {
        // When data was handed over under this key it is bound at once with no request; otherwise
        // it is fetched from the server.
        var data = NativeDataHolder.removeData("WalletGoldFragmentData") as RespRechargeInfo?
        if (data != null) {
            bindData(data)
        } else {
            loadData()
        }
        // greenrobot EventBus throws if the same subscriber registers twice, so this check guards
        // repeated initData calls.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

    }

    private fun bindData(info: RespRechargeInfo) {
        // Only the exact string "1" hides the exchange button; any other value, null included,
        // shows it.
        requireView().findViewById<TextView>(R.id.exchangeTv).visibility = if (info.isShowGoldExchangeDiamondButton == "1") View.GONE else View.VISIBLE
        // The gold is stored on the shared account first so that the posted event's subscribers,
        // this fragment's onEvent among them, read the new value.
        UserAccountProvider.instance().gold = info.gold
        EventBus.getDefault().post(EventGoldUpdate())
        requireView().findViewById<TextView>(R.id.diamondTv).text = "${info.gold}"
        /**
         * 设置轮播图
         */
        val rechargeBanner = info.rechargeBanner
        // One URL is added per entity, in order, so a banner position maps straight back to its
        // entity: with three banners, tapping position 1 opens rechargeBanner[1].
        if (!CollectionUtil.isEmpty(rechargeBanner)) {
            val imageUrls: MutableList<String> = ArrayList()
            for (entity: BannerEntity in rechargeBanner) {
                imageUrls.add(StringUtil.getImageUrl(entity.imageUrl, ""))
            }

            requireView().findViewById<OldBanner>(R.id.banner)?.let {
                it.visibility = View.VISIBLE
            }

            requireView().findViewById<OldBanner>(R.id.banner)?.setOnBannerListener { position: Int ->
                NavUtil.nav(
                    context,
                    rechargeBanner[position]
                )
            }
            // Slides advance every 5000 milliseconds.
            requireView().findViewById<OldBanner>(R.id.banner)?.setImageLoader(GlideImageLoader())
                ?.setImages(imageUrls)
                ?.setDelayTime(5000)
                ?.start()
        } else {
            requireView().findViewById<OldBanner>(R.id.banner)?.let {
                it.visibility = View.GONE
            }

        }

        /**
         * 设置充值列表
         */
        val list = info.googlePayRechargeGoldList
        // A null or empty list returns here, after the balance and banner have already been set,
        // and no adapter is built.
        if (list.isNullOrEmpty()) {
            return
        }

        adapter = WalletMoneyAdapter(list, this)
        adapter?.isGold = true
        adapter?.rechargeListener = object : WalletMoneyAdapter.RechargeListener {
            override fun onRecharge(position: Int) {

                // The position is resolved against the adapter's own data; a null adapter or data
                // skips both the recharge and the report.
                val rechargeEntity = adapter?.data?.get(position)
                if (rechargeEntity != null) {
                    doRecharge(rechargeEntity)
                    AppApi.uploadBehavior(
                        "充值页面",
                        null,
                        "点击",
                        "金币",
                        "充值",
                        rechargeEntity.ownMoney
                    )
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager =
            LinearLayoutManager(
                context,
                LinearLayoutManager.VERTICAL,
                false
            )
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
    }

    override fun onSupportVisible() {
        // A browse event is reported each time the fragment becomes visible.
        AppApi.uploadBehavior("充值页面", null, "浏览")
        super.onSupportVisible()

    }

    private fun doRecharge(rechargeEntity: RechargeEntity) {

        // In this branch the recharge URL comes from MMKV; if it is missing or blank, the tap does
        // nothing, and no loading dialog appears.
        if (AppUtil.isChuanYin()) {
            val chuanYinUrl =
                MMKVUtil.instance.decodePrimitive("chuanYinRechargeUrlTag", String::class.java) ?: ""
            if (chuanYinUrl.isNotBlank()) {
                Navigator.navToHtml(activity, chuanYinUrl, "")
            }
        } else {
            (activity as BaseActivity?)?.showLoadingDialog()
            // AutoDispose ties the request to this fragment's lifecycle and disposes it at the
            // matching end event.
            UserApi.doRecharge(rechargeEntity.productId, rechargeEntity.currencyType)
                .`as`(
                    AutoDispose.autoDisposable(
                        AndroidLifecycleScopeProvider
                            .from(this)
                    )
                )
                .subscribe(object : DefaultSubscriber<RespDoRecharge>() {
                    override fun onApiError(code: Int, msg: String?, data: Any?) {
                        msg.toast()
                        (activity as BaseActivity?)?.dismissLoadingDialog()
                    }

                    override fun onNetError(msg: String?) {
                        R.string.net_error.toast()
                        (activity as BaseActivity?)?.dismissLoadingDialog()
                    }

                    override fun onSuccess(recharge: RespDoRecharge?) {
                        (activity as BaseActivity?)?.dismissLoadingDialog()

                        if (recharge != null) {
                            // The purchase starts only when both IDs are non-blank; otherwise only
                            // the behaviour report below is sent.
                            if (recharge.rechargeId.isNotBlank() && recharge.orderId.isNotBlank()) {
                                GooglePayEngine.getInstance()
                                    .purchase(recharge.rechargeId, recharge.orderId)
                            }

                            // This report is sent even when no purchase starts. Its last field
                            // joins the currency symbol and amount, so "$" and "4.99" give
                            // "$4.99".
                            AppApi.uploadBehavior(
                                "我的页面",
                                null,
                                "点击",
                                "wallet钱包",
                                "钻石充值",
                                "${rechargeEntity.currencyChar}${rechargeEntity.rechargeMoney}"
                            )
                        }
                    }

                })
        }
    }

    private fun loadData() {
        (activity as BaseActivity?)?.showLoadingDialog()
        // Requests recharge info for the "wallet" page, with the loading dialog shown until any
        // callback runs.
        UserApi.getRechargeInfo("wallet")
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespRechargeInfo>() {
                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    msg.toast()
                    (activity as BaseActivity?)?.dismissLoadingDialog()
                }

                override fun onNetError(msg: String?) {
                    R.string.net_error.toast()
                    (activity as BaseActivity?)?.dismissLoadingDialog()
                }

                override fun onSuccess(info: RespRechargeInfo?) {
                    if (info != null) {
                        // The response may arrive after the view is gone; bindData calls
                        // requireView, so it is skipped in that case.
                        if (view != null) bindData(info)
                    } else {
                        // A null body is handled like a network error, with the net_error toast
                        // and the dialog dismissed.
                        onNetError(null)
                    }
                    (activity as BaseActivity?)?.dismissLoadingDialog()
                }
            })


    }

    /**
     * This pairs with the register in initData, so events stop once the fragment leaves its
     * activity.
     */
    override fun onDetach() {
        super.onDetach()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe
    fun onEvent(event: EventGoldUpdate) {
        // Without a threadMode, greenrobot EventBus delivers on the posting thread; view? makes an
        // event that arrives with no view do nothing.
        view?.findViewById<TextView>(R.id.diamondTv)?.text =
            "${UserAccountProvider.instance().gold}"
    }

    @Subscribe
    fun onEvent(event: EventFirstPayConsume) {
        // Reloads the recharge info from the server, which rebinds the balance, banner and list.
        loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes any popup still showing, so it does not outlive the fragment.
        firstPayAwardPop?.popupWindow?.dismiss()
        firstPayAwardPop = null
    }

}
