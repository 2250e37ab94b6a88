/*
 * Shows a bottom-sheet list of regions for the user to pick from, then reports the choice and
 * closes. The starting list comes from the "region" argument; it is copied into an adapter that
 * handles searching and tells the dialog when results are empty. A network request then adds a
 * "hot countries" section at the top. Picking a row sends an analytics event, passes the region
 * string to `callBack`, and dismisses the dialog.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.req.BaseReqEntity
import com.bribemex.kisslive.net.bean.resp.RespHotRegisterCountry
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.ui.adapter.RegionMultiAdapter
import com.bribemex.kisslive.ui.widget.SearchView
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

class RegionSelectDialog : BaseBottomAnimDialog() {

    /**
     * The caller sets this before showing the dialog. It receives the picked region string, and it
     * is cleared in onDestroyView.
     */
    var callBack: RegionMultiAdapter.RegionSelectedCallBack? = null
    private var adapter: RegionMultiAdapter? = null
    /**
     * Falls back to an empty string when the device id is null. It is passed with every analytics
     * call here.
     */
    val deviceId = BaseReqEntity.DeviceInfo().deviceId ?: ""

    override fun getLayout() = R.layout.dialog_region_select

    /**
     * Runs only when `hotCountry` is non-null and non-empty. It builds one header item (type 1,
     * with the hot-countries label) followed by one type-0 item per country. For example, 3 hot
     * countries give 4 items, which are inserted at adapter positions 0 to 3 before the existing
     * entries. The list then scrolls to the top so the new section is visible.
     */
    private fun bindHot(respHotRegisterCountry: RespHotRegisterCountry) {
        respHotRegisterCountry.hotCountry?.takeIf { it.isNotEmpty() }?.let { hotCountry ->
            (MutableList<MultiItemEntity>(1) { return@MutableList MultiItemEntity(1, context?.getString(R.string.hot_countries)) } + hotCountry.map {
                MultiItemEntity(0, it)
            }).toMutableList().run {
                adapter?.addData(0, this)
                requireView().findViewById<RecyclerView>(R.id.recyclerView)?.scrollToPosition(0)
            }
        }
    }

    /**
     * AutoDispose ties the request to this dialog's lifecycle. Both error callbacks are empty, so
     * on failure the list keeps only the entries from the arguments.
     */
    private fun loadHot() {
        AppApi.getHotRegisterCountry()
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : DefaultSubscriber<RespHotRegisterCountry>() {
                    override fun onSuccess(t: RespHotRegisterCountry?) {
                        t?.let {
                            bindHot(it)
                        }
                    }

                    override fun onApiError(code: Int, message: String?, respOnFailure: Any?) {}
                    override fun onNetError(message: String?) {}
                })
    }

    /**
     * Shows exactly one of the empty image and the list. The adapter's EmptyCallback calls this
     * after a search.
     */
    private fun showEmpty(isEmpty: Boolean) {
        if (isEmpty) {
            requireView().findViewById<ImageView>(R.id.emptyIv)?.visible()
            requireView().findViewById<RecyclerView>(R.id.recyclerView)?.gone()
        } else {
            requireView().findViewById<ImageView>(R.id.emptyIv)?.gone()
            requireView().findViewById<RecyclerView>(R.id.recyclerView)?.visible()
        }
    }

    /**
     * The order matters here: the adapter is created before `loadHot` runs, so `bindHot` has an
     * adapter to insert into when the response arrives.
     */
    override fun init() {
        requireView().findViewById<SearchView>(R.id.searchView)?.setHint(context?.resources?.getString(R.string.search_country_and_region))
        // Returning false leaves the touch unconsumed, so the SearchView still handles it after
        // the analytics event fires.
        requireView().findViewById<SearchView>(R.id.searchView)?.setOnTouchListener { v, event ->
            behavior("\u767b\u5f55", true, "\u624b\u673a\u53f7\u56fd\u5bb6\u9009\u62e9\u9875\u9762", "\u641c\u7d22\u680f", "", deviceId)
            return@setOnTouchListener false
        }
        requireView().findViewById<SearchView>(R.id.searchView)?.setOnSearchListener(object : SearchView.OnSearchListener {
            override fun onSearch(content: String?) {
                adapter?.search(content)
                AppApi.uploadBehaviorNow("\u767b\u5f55", null, "\u70b9\u51fb", "phone", "\u56fd\u5bb6\u641c\u7d22 $content", deviceId)
            }
        })
        requireView().findViewById<TouchDownImageView>(R.id.closeIv).setOnClickListener { dismissAllowingStateLoss() }
        // Copies the serialized argument list into a new ArrayList, which the adapter then uses.
        multiArray = ArrayList(arguments?.getSerializable("region") as ArrayList<MultiItemEntity>)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        adapter = RegionMultiAdapter(multiArray!!, object : RegionMultiAdapter.RegionSelectedCallBack {
            // Sends the analytics event first, then forwards the region to `callBack`, then
            // dismisses the dialog.
            override fun onRegionSelected(region: String) {
                // Reports the text between the first ',' and the first '+' of the region entry
                behavior("\u767b\u5f55", true, "\u624b\u673a\u53f7\u56fd\u5bb6\u9009\u62e9\u9875\u9762", "\u9009\u62e9\u56fd\u5bb6", region.substring(region.indexOf(",") + 1, region.indexOf("+")), deviceId)
                callBack?.onRegionSelected(region)
                dismissAllowingStateLoss()
            }
        }).apply {
            emptyCallback = (object : RegionMultiAdapter.EmptyCallback {
                override fun refresh(isEmpty: Boolean) {
                    showEmpty(isEmpty)
                }
            })
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        behavior("\u767b\u5f55", false, "\u624b\u673a\u53f7\u56fd\u5bb6\u9009\u62e9\u9875\u9762", "", "", deviceId)
        loadHot()
    }

    /**
     * Clears the adapter, the list and the callback so they are not held after the view is
     * destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = null
        multiArray = null
        callBack = null
        adapter = null
    }

    /**
     * Holds the working copy of the region list. It is set in init and cleared in onDestroyView.
     */
    var multiArray: ArrayList<MultiItemEntity>? = null
}
