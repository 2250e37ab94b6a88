/*
 * Shows the wallet screen: after one recharge-info request it builds a pager of gold, crystal and
 * optional income pages, with a matching tab indicator. It then asks for service info to set up a
 * shared customer-service button that the child pages can trigger. initView snapshots the gold
 * balance; onDestroy compares it with the current balance to decide whether to post pay-success
 * events. The Google Pay engine is attached in onResume and released in onDestroy, and
 * supportResult reruns the whole page setup.
 */
package com.bribemex.kisslive.ui.activity

import android.annotation.SuppressLint
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventBaiShunPaySuccessed
import com.bribemex.kisslive.eventbus.EventHkysPaySuccessed
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.resp.RespRechargeInfo
import com.bribemex.kisslive.net.bean.resp.RespServiceInfo
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.adapter.BaseFragmentPagerAdapter
import com.bribemex.kisslive.ui.fragment.WalletCrystalFragment
import com.bribemex.kisslive.ui.fragment.WalletGoldFragment
import com.bribemex.kisslive.ui.fragment.WalletIncomeFragment
import com.bribemex.kisslive.ui.fragment.WalletMoneyFragment
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.dialog.PickServiceDialog
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.GooglePayEngine
import com.bribemex.kisslive.util.HWSupportCallback
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.linkdev.rtlviewpager.views.RtlViewPager
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.uber.autodispose.AutoDispose
import net.lucode.hackware.magicindicator.MagicIndicator
import org.greenrobot.eventbus.EventBus

@Layout(R.layout.activity_wallet)
class WalletActivity : BaseActivity(), HWSupportCallback {
    /**
     * Null until bindData runs; its order matches the pager positions, so onPageSelected reads the
     * fragment at the selected index.
     */
    var fragmentList: ArrayList<BaseFragment>? = null
    private var pickServiceDialog: PickServiceDialog? = null
    /**
     * Gold balance when the screen opened, compared in onDestroy to detect a top-up made here.
     */
    private var tempGold = 0L
    override fun initView() {
        tempGold = UserAccountProvider.instance().gold
        setupSystemBar()
        findViewById<SystemBarPlaceHolder>(R.id.systemHolder).initHeight()
        findViewById<TouchDownImageView>(R.id.backIv)?.setOnClickListener {
            finishActivity()
        }
        initPage()
    }

    override fun initData() {
    }

    override fun onDestroy() {
        // Events are posted only when gold grew. A balance equal to or lower than the snapshot
        // posts nothing.
        if (tempGold < UserAccountProvider.instance().gold) { //表示数据改变了
            EventBus.getDefault().post(EventHkysPaySuccessed())
            EventBus.getDefault().post(EventBaiShunPaySuccessed())
        }
        GooglePayEngine.getInstance().releaseActivity(this)
        // The dialog is dismissed only while it is both added and visible. The reference is
        // cleared either way.
        if (pickServiceDialog != null) {
            if (pickServiceDialog!!.isAdded) {
                if (pickServiceDialog!!.isSupportVisible) {
                    pickServiceDialog?.dismissAllowingStateLoss()
                }
            }
        }
        pickServiceDialog = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        GooglePayEngine.getInstance().connectWithActivity(this)
    }

    private fun initPage() {
        dismissLoadingDialog()
        // Each selected page is logged by its fragment type. Indexes that hold another type log
        // nothing, and before bindData the null list logs nothing.
        findViewById<RtlViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                if (fragmentList?.get(position) is WalletGoldFragment) {
                    AppApi.uploadBehavior(
                        "钱包",
                        null,
                        "点击",
                        "金币"
                    )
                } else if (fragmentList?.get(position) is WalletCrystalFragment) {
                    AppApi.uploadBehavior(
                        "钱包",
                        null,
                        "点击",
                        "水晶"
                    )
                } else if (fragmentList?.get(position) is WalletIncomeFragment) {
                    AppApi.uploadBehavior(
                        "钱包",
                        null,
                        "点击",
                        "金豆"
                    )
                }
            }

        })
        // The middle comparison is between two different literals and is always true. The branch
        // therefore rests on the first-recharge flag and the AppUtil check. When it is taken, the
        // first-pay screen opens and no loading dialog is shown.
        if (CommonInfoProvider.isJoinFirstRecharge == "1" && "UME_GOOGLE" != "UME_HUAWEI" && !AppUtil.isChuanYin()) {
            Navigator.navToFirstPay(this, "wallet")
            AppApi.uploadBehavior(
                "钱包",
                "",
                "点击",
                "首充礼包"
            )
            AppApi.uploadBehavior(
                "钱包",
                "",
                "浏览",
                "首充礼包"
            )
        } else {
            // This loading dialog is dismissed by every callback path in loadData.
            showLoadingDialog()
        }
        // Runs in both branches, so the wallet pages are built even when the first-pay screen was
        // opened.
        loadData()
    }

    @SuppressLint("AutoDispose")
    private fun loadData() {
        // Unlike loadService, this request is not bound to the lifecycle.
        UserApi.getRechargeInfo("wallet")
            .subscribe(object : DefaultSubscriber<RespRechargeInfo>() {
                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    toast(msg)
                    dismissLoadingDialog()
                }

                override fun onNetError(msg: String?) {
                    toast(R.string.net_error)
                    dismissLoadingDialog()
                }

                override fun onSuccess(info: RespRechargeInfo?) {
                    if (info != null) {
                        bindData(info)
                    } else {
                        // A null body is treated like a network failure: it shows the net-error
                        // toast.
                        onNetError(null)
                    }
                    dismissLoadingDialog()
                }

            })
    }

    private fun bindData(info: RespRechargeInfo) {
        // Gold comes first when the first gold item is a first-recharge offer and the user takes
        // part in first recharge. Otherwise it depends only on the app language.
        val isGoldFirst: Boolean
        if (info.googlePayRechargeGoldList == null
            || info.googlePayRechargeGoldList.isEmpty()
            || info.googlePayRechargeGoldList[0].isFirstRecharge != "1"
            //是否参加首充
            || CommonInfoProvider.isJoinFirstRecharge != "1"
        ) {
            // `!none` is true when the language matches any listed code, ignoring case. For
            // example, "ar" gives gold first and "in" gives crystal first.
            isGoldFirst = !listOf(
                "EN", "AR",
                "PT", "BG", "HI",
                "ZH", "ES", "RU"
            ).none {
                AppUtil.getAppLanguageString().equals(it, true)
            }
        } else {
            isGoldFirst = true
        }
        // Both branches store the same info. isGoldFirst orders the pages (gold, crystal or
        // crystal, gold, then income when shown), as it orders the titles and the selected index.
        fragmentList = ArrayList()
        if (isGoldFirst) {
            NativeDataHolder.saveData("WalletGoldFragmentData", info)
            NativeDataHolder.saveData("WalletMoneyFragmentData", info)
            fragmentList!!.add(WalletGoldFragment())
        } else {
            NativeDataHolder.saveData("WalletGoldFragmentData", info)
            NativeDataHolder.saveData("WalletMoneyFragmentData", info)
            fragmentList!!.add(WalletCrystalFragment())
        }
        // The second page is whichever of gold or crystal the first page is not, so both always
        // appear.
        fragmentList!!.add(if (isGoldFirst) WalletCrystalFragment() else WalletGoldFragment())
        // The income page is added for any value other than "1". The third title below uses the
        // same test, so titles and pages stay aligned.
        if (CommonInfoProvider.incomePageIsShow != "1") { //收益页面
            fragmentList!!.add(WalletIncomeFragment())
        }
        val indicator = findViewById<MagicIndicator>(R.id.indicator)
        indicator?.visibility = View.VISIBLE
        // When the income page is hidden, the third title is null, while the page list holds only
        // two fragments.
        indicator?.setTitles(
            arrayOf(
                if (isGoldFirst) this.resources.getString(R.string.gold) else this.resources.getString(
                    R.string.crystal
                ),
                if (isGoldFirst) this.resources.getString(R.string.crystal) else this.resources.getString(
                    R.string.gold
                ),
                if (CommonInfoProvider.incomePageIsShow != "1") {
                    this.resources.getString(R.string.wallet_title_right)
                } else {
                    null
                }
            ), this.resources.getColor(R.color.app_black),
            this.resources.getColor(R.color.gray4), 18, 14, true,
            R.drawable.shape_secondary_24dp, ViewUtil.convertDIP2PX(mContext, 24), ViewUtil.convertDIP2PX(
                mContext, 3
            ), AppUtil.getAppLanguageString() != "in"
        )
        val viewPager = findViewById<RtlViewPager>(R.id.viewPager)
        indicator?.bindViewPager(viewPager)
        val adapter = BaseFragmentPagerAdapter(supportFragmentManager, fragmentList)
        viewPager?.adapter = adapter
        // A limit of 4 keeps all two or three pages alive at once.
        viewPager?.offscreenPageLimit = 4
        // Turning off saving stops the pager from restoring an old position over the index chosen
        // below.
        viewPager?.isSaveEnabled = false
        // Index [0] on either list can throw when a list is empty or null. The catch then also
        // skips loadService, so the service button keeps its layout state.
        try {
            if (CommonInfoProvider.isJoinFirstRecharge == "1") {
                when {
                    // With first recharge on, the page holding the first-recharge offer is
                    // selected. For example, if the gold offer is first-recharge and gold is
                    // first, index 0 is chosen. If only the crystal list's offer is, and gold is
                    // first, index 1 (crystal) is chosen.
                    info.googlePayRechargeGoldList[0].isFirstRecharge == "1" -> {
                        viewPager?.currentItem = if (isGoldFirst) {
                            0
                        } else {
                            1
                        }
                    }
                    info.googlePayRechargeList[0].isFirstRecharge == "1" -> {
                        viewPager?.currentItem = if (isGoldFirst) {
                            1
                        } else {
                            0
                        }
                    }
                }
            } else {
                // Without first recharge, the "navGold" extra selects the gold page, which is
                // index 0 or 1 depending on the order. Otherwise the pager stays at index 0.
                val intent = intent
                if (intent != null) {
                    val navGold = intent.getBooleanExtra("navGold", false)
                    if (navGold) {
                        viewPager?.currentItem = if (isGoldFirst) {
                            0
                        } else {
                            1
                        }
                    }
                }
            }
            loadService()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun loadService() {
        // The request is disposed with the activity lifecycle, so callbacks do not touch views
        // after teardown.
        AppApi.getServiceInfo()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespServiceInfo>() {

                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    findViewById<TouchDownImageView>(R.id.serviceIv)?.gone()
                    hideChildFragmentServiceEntrance()
                }

                override fun onNetError(msg: String?) {
                    findViewById<TouchDownImageView>(R.id.serviceIv)?.gone()
                    hideChildFragmentServiceEntrance()
                }

                override fun onSuccess(info: RespServiceInfo?) {
                    // The entrance is shown only when there is a service id or a non-empty service
                    // list. With neither, the error path hides it everywhere.
                    if (info?.serviceId.isNullOrBlank()) {
                        // 没有客服ID时需要客服列表
                        if (info?.serviceList?.isNotEmpty() != true) {
                            onNetError(null)
                            return
                        }
                    }
                    val serviceIv = findViewById<TouchDownImageView>(R.id.serviceIv)
                    serviceIv?.visible()
                    // A service id opens the chat directly. With no id, the list is offered in a
                    // picker dialog.
                    if (!info?.serviceId.isNullOrBlank()) {
                        serviceIv?.setOnClickListener {
                            behavior("我的页面", true, "钱包", "客服入口")
                            Navigator.navToP2PMessage(this@WalletActivity, info?.serviceId ?: "")
                        }
                    } else {
                        serviceIv?.setOnClickListener {
                            behavior("我的页面", true, "钱包", "客服入口")
                            // The dialog reads its entries from NativeDataHolder under its own
                            // key, so the entries are stored before the dialog is built on each
                            // click.
                            NativeDataHolder.saveData(
                                PickServiceDialog.data,
                                info?.serviceList ?: LinkedHashMap<String, String>()
                            )
                            pickServiceDialog = PickServiceDialog {
                                // The picked value from the dialog is used as the chat target.
                                Navigator.navToP2PMessage(this@WalletActivity, it)
                            }
                            // Clearing the reference on dismiss means onDestroy only handles a
                            // dialog that is still open.
                            pickServiceDialog?.setOnDismissListener {
                                pickServiceDialog = null
                            }
                            pickServiceDialog?.show(supportFragmentManager, "PickServiceDialog", this@WalletActivity)
                        }
                    }
                    // Runs only on success, after the button's click listener is set, so the child
                    // fragments trigger whichever behavior was chosen above.
                    setChildFragmentServiceClick()
                }

            })
        // Logged when the request starts, not when it finishes.
        behavior("充值页面", true, "遇到问题，联系我们")
    }

    /**
     * Each matching child page gets a callback that clicks the activity's own service button, so
     * all entrances share one behavior. Other fragment types get no callback.
     */
    private fun setChildFragmentServiceClick() {
        fragmentList?.forEach {
            when (it) {
                is WalletGoldFragment -> {
                    it.setServiceClick {
                        findViewById<TouchDownImageView>(R.id.serviceIv)?.performClick()
                    }
                }
                is WalletMoneyFragment -> {
                    it.setServiceClick {
                        findViewById<TouchDownImageView>(R.id.serviceIv)?.performClick()
                    }
                }
                is WalletIncomeFragment -> {
                    it.setServiceClick {
                        findViewById<TouchDownImageView>(R.id.serviceIv)?.performClick()
                    }
                }
            }
        }
    }

    /**
     * Same type dispatch as setChildFragmentServiceClick, used when no service is available.
     */
    private fun hideChildFragmentServiceEntrance() {
        fragmentList?.forEach {
            when (it) {
                is WalletGoldFragment -> {
                    it.hideServiceEntrance()
                }
                is WalletMoneyFragment -> {
                    it.hideServiceEntrance()
                }
                is WalletIncomeFragment -> {
                    it.hideServiceEntrance()
                }
            }
        }
    }

    /**
     * Whatever value is passed, the page setup runs again. This adds another page-change listener,
     * and may show the loading dialog and request recharge info again.
     */
    override fun supportResult(supported: Boolean) {
        initPage()
    }

}
