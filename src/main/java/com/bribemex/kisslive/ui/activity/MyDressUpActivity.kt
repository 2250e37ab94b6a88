/*
 * Fetches the user's dress-up data and shows it as swipeable pages, one per type named in the
 * response's pageList, in that list's order. Control runs initData, then loadData, then onSuccess,
 * then bindData. bindData fills the fragmentList field and a parallel title list, so page i and
 * tab i always describe the same type. It hands each fragment its own item list and then picks the
 * starting page from an optional "dressId" intent extra.
 */
package com.bribemex.kisslive.ui.activity

import android.util.Log
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.resp.RespMyDressUp
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.adapter.BaseFragmentPagerAdapter
import com.bribemex.kisslive.ui.fragment.MyHeadDressFragment
import com.bribemex.kisslive.ui.fragment.MyHorseDressFragment
import com.bribemex.kisslive.ui.fragment.MyOfficialDressFragment
import com.bribemex.kisslive.ui.fragment.MyPopDressFragment
import com.bribemex.kisslive.ui.fragment.MyProfileDressFragment
import com.bribemex.kisslive.ui.fragment.MyPropDressFragment
import com.bribemex.kisslive.ui.fragment.MyRippleDressFragment
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.toast
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.uber.autodispose.AutoDispose
import kotlinx.android.synthetic.main.activity_my_dress_up_list.*

@Layout(R.layout.activity_my_dress_up_list)
class MyDressUpActivity : BaseActivity() {

    // Holds the pages in pageList order. bindData appends to it, and the pager adapter is built
    // over this same list.
    private val fragmentList = ArrayList<BaseFragment>()


    override fun initView() {
        setupSystemBar()

        systemHolder.initHeight()

        backIv?.setOnClickListener {
            finish()
        }
    }


    // Loading starts as soon as initData runs, with no other trigger shown here.
    override fun initData() {
        loadData()
    }


    // Shows the loading dialog before the request. AutoDispose ties the subscription to this
    // activity's lifecycle, so no callback is delivered once the subscription has been disposed.
    fun loadData() {
        showLoading()
        UserApi.getMyDressUp()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespMyDressUp?>() {
                // When the server returns no body, the code reuses the network-error path. That
                // path toasts and hides the loader, and then hideLoading runs a second time here.
                override fun onSuccess(data: RespMyDressUp?) {
                    if (data != null) {
                        bindData(data)
                    } else {
                        this.onNetError(null)
                    }
                    hideLoading()
                }

                // The server's own message is shown instead of the generic network-error text.
                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    msg.toast()
                    hideLoading()
                }

                override fun onNetError(msg: String?) {
                    R.string.net_error.toast()
                    hideLoading()

                }
            })
    }


    private fun bindData(resp: RespMyDressUp) {
        // Any exception while binding is logged and reported, so bindData always returns and onSuccess still
        // reaches hideLoading.
        try {
            val dressTypeList = ArrayList<String>()
            // Types with no matching branch are skipped, so unknown names add neither a page nor a
            // title. A type listed twice adds two pages.
            for (type in resp.pageList) {
                when (type) {
                    "official" -> {
                        fragmentList.add(MyOfficialDressFragment())
                        dressTypeList.add(resources.getString(R.string.dress_title))
                    }
                    "ripple" -> {
                        fragmentList.add(MyRippleDressFragment())
                        dressTypeList.add(resources.getString(R.string.ripple))
                    }
                    "profile" -> {
                        fragmentList.add(MyProfileDressFragment())
                        dressTypeList.add(resources.getString(R.string.dress_profile))
                    }
                    "head" -> {
                        fragmentList.add(MyHeadDressFragment())
                        dressTypeList.add(resources.getString(R.string.frames))
                    }
                    "horse" -> {
                        fragmentList.add(MyHorseDressFragment())
                        dressTypeList.add(resources.getString(R.string.cars))
                    }
                    "pop" -> {
                        fragmentList.add(MyPopDressFragment())
                        dressTypeList.add(resources.getString(R.string.dress_pop))
                    }
                    "props" -> {
                        fragmentList.add(MyPropDressFragment())
                        dressTypeList.add(resources.getString(R.string.prop))
                    }
                }
            }


            // The adapter gets the fragment list and setTitles gets the titles built in the same
            // loop, so the two stay index-aligned.
            viewPager?.adapter =
                BaseFragmentPagerAdapter(supportFragmentManager, fragmentList)
            indicator?.setTitles(
                dressTypeList.toTypedArray(),
                resources.getColor(R.color.app_black),
                resources.getColor(R.color.gray3),
                18,
                14,
                true,
                R.drawable.shape_primary_24dp, ViewUtil.convertDIP2PX(mContext, 24),
                ViewUtil.convertDIP2PX(mContext, 3), false
            )
            indicator?.bindViewPager(viewPager)
            // The limit equals the page count, so the pager keeps every page alive rather than
            // rebuilding pages away from the current one.
            viewPager?.setOffscreenPageLimit(dressTypeList.size)
            // A missing extra becomes an empty string, so every isBlank check below fails and
            // defaultIndex keeps the value the response already carried.
            val dressId=intent.getStringExtra("dressId")?:""

            // Each fragment is matched by its type and receives its list, plus the currently worn
            // id for all types except props. If dressId appears in a page's list, defaultIndex
            // becomes that page's position. Example: with pageList ["official","head","horse"] and
            // the id found only in horseList, defaultIndex becomes 2. If several lists contain the
            // id, the last matching page wins.
            fragmentList.forEachIndexed{ index, baseFragment ->
                if (baseFragment is MyHeadDressFragment) {
                    if(!dressId.isBlank()&&resp.headList.any {temp->temp.dressId==dressId}){
                        resp.defaultIndex=index
                    }
                    baseFragment.setData(resp.headList, resp.dressUpHeadId)
                } else if (baseFragment is MyHorseDressFragment) {
                    if(!dressId.isBlank()&&resp.horseList.any {temp->temp.dressId==dressId}){
                        resp.defaultIndex=index
                    }
                    baseFragment.setData(resp.horseList, resp.dressUpHorseId)
                } else if (baseFragment is MyPropDressFragment) {
                    if(!dressId.isBlank()&&resp.propsList.any {temp->temp.dressId==dressId}){
                        resp.defaultIndex=index
                    }
                    // Props are the only type passed without a currently-used id.
                    baseFragment.setData(resp.propsList)
                } else if (baseFragment is MyRippleDressFragment) {
                    if(!dressId.isBlank()&&resp.rippleList.any {temp->temp.dressId==dressId}){
                        resp.defaultIndex=index

                    }
                    baseFragment.setData(resp.rippleList, resp.dressUpRippleId)
                } else if (baseFragment is MyProfileDressFragment) {
                    if(!dressId.isBlank()&&resp.profileBgList.any {temp->temp.dressId==dressId}){
                        resp.defaultIndex=index
                    }
                    baseFragment.setData(resp.profileBgList, resp.dressUpProfileId)
                } else if (baseFragment is MyPopDressFragment) {
                    if(!dressId.isBlank()&&resp.popList.any {temp->temp.dressId==dressId}){
                        resp.defaultIndex=index
                    }
                    baseFragment.setData(resp.popList, resp.dressUpPopId)
                } else if (baseFragment is MyOfficialDressFragment) {
                    if(!dressId.isBlank()&&resp.officialList.any {temp->temp.dressId==dressId}){
                        resp.defaultIndex=index
                    }
                    baseFragment.setData(resp.officialList, resp.dressUpOfficialId)
                }
            }
            // This runs only after the loop has finished, so any override from the dressId match
            // has already been written to defaultIndex.
            viewPager?.currentItem=resp.defaultIndex
        } catch (e: Exception) {
            Log.e("MyDressUpActivity", "bindData failed", e)
            R.string.net_error.toast()
        }
    }

    // These wrappers give the subscriber callbacks a single place to show and hide the shared
    // loading dialog.
    fun showLoading() {
        showLoadingDialog()
    }

    fun hideLoading() {
        dismissLoadingDialog()
    }

}
