/*
 * Shows a list of continents and their countries fetched from AppApi, and returns the tapped
 * country to the caller as an activity result. loadData requests the list using the "type" extra,
 * and on success bindData flattens it into typed rows for SelectCountryAdapter, hiding the extra
 * countries of long continents behind a show-more row. The search box in initView forwards its
 * text to the current adapter, so a search typed before the data arrives does nothing. The adapter
 * reports empty results back through showEmpty, which swaps the recycler view for an empty image.
 */
package com.bribemex.kisslive.ui.activity

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.ContinentEntity
import com.bribemex.kisslive.model.CountryEntity
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.model.ShowMoreEntity
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.resp.RespCountryInfo
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.adapter.SelectCountryAdapter
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.widget.SearchView
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

@Layout(R.layout.activity_select_country)
class SelectCountryActivity:BaseActivity() {
    /**
     * Null until the first successful load and again after onDestroy, so every use goes through a
     * safe call.
     */
    private var adapter:SelectCountryAdapter?=null
    /**
     * Row types are 0 for a continent header, 1 for a country and 2 for a show-more row. For a
     * continent with 8 countries, countries 1 to 5 are visible, 6 to 8 are hidden, and the
     * show-more row comes right after the sixth country. With exactly 5 countries, no show-more
     * row is made.
     */
    private fun bindData(list: List<ContinentEntity>?) {
        val items = arrayListOf<MultiItemEntity>()
        // Names of the continents that received a show-more row, handed to the adapter as folding.
        val mList = arrayListOf<String>()
        if (!list.isNullOrEmpty()){
            list.forEach { entity ->
                items.add(MultiItemEntity(0,entity))
                // Restarts for each continent and also counts null entries, which are still added
                // as country rows.
                var count = 0
                entity.info?.forEach { info ->
                    count += 1
                    // Continent "6" lists all its countries; others show five and then a show-more row
                    info?.run {
                        isVisible = count <= 5 || entity.continentsId == "6"
                        parent = entity.continentName
                    }
                    items.add(MultiItemEntity(1,info))
                    if (count == 6 && entity.continentsId != "6"){
                        val model = ShowMoreEntity(entity.continentName)
                        items.add(MultiItemEntity(2,model))
                        mList.add(entity.continentName)
                    }
                }
            }
        }
        // A new adapter is built on every call and replaces the one held in adapter.
        adapter = SelectCountryAdapter(items).apply {
            emptyCallback = object : SelectCountryAdapter.EmptyCallback {
                override fun refresh(empty: Boolean) {
                    showEmpty(empty)
                }
            }
            folding = mList
        }
        findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        // position indexes items directly, so the adapter's rows must stay in items' order.
        adapter?.setOnItemClickListener { _, _, position ->
            items[position].run {
                when(val obj=this.obj) {
                    is CountryEntity->{
                        val intent = Intent()
                        intent.putExtra("country",obj)
                        setResult(Activity.RESULT_OK,intent)
                        finish()
                    }
                    is ShowMoreEntity->{
                        // flag carries the continent name that bindData passed to ShowMoreEntity.
                        adapter?.showAll(obj.flag)
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false)
        ViewUtil.setNoFlash(findViewById<RecyclerView>(R.id.recyclerView))
    }

    private fun showEmpty(it: Boolean) {
        if (it){
            findViewById<ImageView>(R.id.emptyIv)?.visible()
            findViewById<RecyclerView>(R.id.recyclerView)?.gone()
        }else{
            findViewById<ImageView>(R.id.emptyIv)?.gone()
            findViewById<RecyclerView>(R.id.recyclerView)?.visible()
        }
    }

    override fun initView() {
        setupSystemBar()
        findViewById<SystemBarPlaceHolder>(R.id.systemHolder)?.initHeight()
        findViewById<TouchDownImageView>(R.id.backIv)?.setOnClickListener { finish() }
        findViewById<SearchView>(R.id.searchView)?.setHint(resources.getString(R.string.search_country_and_region))
        findViewById<SearchView>(R.id.searchView)?.setImage(R.mipmap.ic_search_gray)
        findViewById<SearchView>(R.id.searchView)?.setOnSearchListener(object :SearchView.OnSearchListener{
            override fun onSearch(text: String?) {
                adapter?.search(text)
            }
        })
    }

    override fun initData() {
        loadData()
    }

    fun loadData() {
        showLoadingDialog()
        // A missing "type" extra is passed on as null. AutoDispose ties the request to this
        // activity's lifecycle, so callbacks stop once it is disposed.
        AppApi.getCountryInfo(intent?.getStringExtra("type"))
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespCountryInfo>(){
                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    toast(msg)
                    dismissLoadingDialog()
                }

                override fun onNetError(msg: String?) {
                    toast(R.string.net_error)
                    dismissLoadingDialog()
                }

                override fun onSuccess(info: RespCountryInfo?) {
                    // A null response or a null data list is reported the same way as a network
                    // failure.
                    info?.data?.run {
                        bindData(this)
                    }?:run { onNetError(null) }
                    dismissLoadingDialog()
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        adapter?.destory()
        adapter = null
    }
}
