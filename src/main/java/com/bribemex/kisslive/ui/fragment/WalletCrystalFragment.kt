/*
 * Shows the user's crystal balance, an optional image banner and a paged crystal list loaded with
 * UserApi.getCrystalList. initView shows the balance cached in UserAccountProvider and routes
 * refresh and load-more to refreshData and loadData, while initData starts an automatic refresh.
 * Each successful response goes to bindData, flagged as the first page when rowStart is 0, and
 * rowStart then grows by the entries received. A first-page response rebuilds the banner, writes
 * the returned balance back to UserAccountProvider and replaces the list; later pages append, and
 * every response decides whether load-more stays enabled.
 */
package com.bribemex.kisslive.ui.fragment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.NavUtil
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.resp.RespCrystalList
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.nim.common.util.sys.ScreenUtil
import com.bribemex.kisslive.ui.adapter.WalletCrystalAdapter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.view.GlideImageLoader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.toastNow
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import kotlinx.android.synthetic.main.fragment_wallet_crystal.*

@Layout(R.layout.fragment_wallet_crystal)
class WalletCrystalFragment : BaseFragment() {
    // Created once, with an empty list, the first time a first page is bound, even when that
    // response is null.
    private var adapter: WalletCrystalAdapter? = null

    // Request offset; refreshData sets it to 0 and each success adds the size of crystalList, so
    // two pages of 20 leave it at 40, while a null list adds nothing.
    var rowStart = 0
    // Page size; a response with fewer entries than this is treated as the last page.
    val rows: Int = 20

    override fun initData() {
        refreshLayout?.autoRefresh()
    }

    override fun initView(view: View?) {
        // Shows the cached value at once, before the first response replaces it.
        crystalTv?.text = UserAccountProvider.instance().crystal.toString()

        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                refreshData()
            }
        })

    }

    private fun loadData() {
        UserApi.getCrystalList(rowStart, rows)
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        this
                    )
                )
            ).subscribe(object : DefaultSubscriber<RespCrystalList?>() {
                override fun onSuccess(respCrystalList: RespCrystalList?) {
                    // isFirst is read before rowStart is advanced, so an offset-0 response always
                    // takes the replace path.
                    bindData(respCrystalList, rowStart == 0)
                    rowStart += respCrystalList?.crystalList?.size ?: 0
                }

                // On either kind of error both indicators are closed and rowStart is kept, so a
                // retry asks for the same offset.
                override fun onApiError(code: Int, msg: String?, obj: Any?) {
                    msg.toastNow()
                    refreshLayout?.finishRefresh()
                    refreshLayout?.finishLoadMore()
                }

                override fun onNetError(msg: String?) {
                    R.string.net_error.toastNow()
                    refreshLayout?.finishRefresh()
                    refreshLayout?.finishLoadMore()
                }
            })
    }

    private fun refreshData() {
        rowStart = 0
        loadData()
    }

    private fun bindData(respCrystalList: RespCrystalList?, isFirst: Boolean) {
        if (isFirst) {
            // With a null or empty banner list, the banner's visibility is not changed here.
            if (!respCrystalList?.crystalBanner.isNullOrEmpty()) {
                banner?.visibility = View.VISIBLE

                val list = mutableListOf<String>()
                respCrystalList?.crystalBanner?.forEach {
                    list.add(StringUtil.getImageUrl(it.imageUrl, ""))
                }

                // The click hands the banner entry at that position to NavUtil.nav, which relies
                // on the URL list below being built in the same order as crystalBanner.
                banner?.setOnBannerItemClickListener { position ->
                    NavUtil.nav(context, respCrystalList?.crystalBanner!![position])
                }

                // The corner radius scales with screen width: 1080 px times 0.0533 gives 57.564,
                // truncated to 57.
                banner?.setImageLoader(GlideImageLoader())
                    ?.setBannerRound((ScreenUtil.screenWidth * 0.0533f).toInt())
                    ?.setImagesUrl(list)
                    ?.setDelayTime(5000)
                    ?.start()

            }

            // Only a non-null first-page response updates the balance, both in UserAccountProvider
            // and on screen.
            respCrystalList?.apply {
                UserAccountProvider.instance().crystal = crystal
                crystalTv?.text = crystal.toString()
            }

            if (adapter == null) {
                adapter = WalletCrystalAdapter(
                    mutableListOf()
                )
                recycler?.let {
                    it.adapter = adapter
                    it.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                    ViewUtil.setNoFlash(it)
                }
            }
            // A null list leaves the previous rows in place instead of clearing them.
            respCrystalList?.crystalList?.apply {
                adapter?.resetNewData(this)
            }

            refreshLayout?.finishRefresh()

        } else {
            // An appended page is added only when crystalList is non-null.
            if (respCrystalList?.crystalList != null) {
                adapter?.addData(respCrystalList.crystalList!!)
            }
            refreshLayout?.finishLoadMore()
        }
        // Runs for first and later pages alike: 20 entries keep load-more on, while 12 entries or
        // a null list turn it off.
        refreshLayout?.setEnableLoadMore((respCrystalList?.crystalList?.size?:0) >= rows)
    }
}
