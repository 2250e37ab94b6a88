/*
 * Hosts a two-page pager of DynamicListFragment instances under a badge-title indicator: the
 * follow list sits at index 0 and the recommended list at index 1. initView must call initTitle
 * before it builds the pages, because each page copies its "title" argument from the title fields
 * at that moment. It then wires the adapter, the indicator and a page listener, and opens on page
 * 1. Three EventBus handlers, registered in initView and removed in onDestroy, route publish
 * results, title changes and repeat tab taps to the current page, found through the adapter's own
 * list.
 */
package com.bribemex.kisslive.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventDynamicPublishSuccess
import com.bribemex.kisslive.eventbus.EventDynamicTitleUpdate
import com.bribemex.kisslive.eventbus.EventMainTabClickAgain
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.TranslationEntity
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.mmkv.InfoCacheUtil
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.fragment_tab_dynamic.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Layout(R.layout.fragment_tab_dynamic)
class TabDynamicFragment : BaseFragment() {
    var attentionTitle: String?= null
    var recommendTitle: String?= null
    var mAdapter: DynamicPagerAdapter? = null

    override fun initData() {

    }

    /**
     * 初始化标题
     */
    private fun initTitle() {
        attentionTitle = context?.resources?.getString(R.string.follow)
        recommendTitle = context?.resources?.getString(R.string.recommend)
        try {
            // Each cached TranslationEntity holds JSON that maps app language strings to titles. A
            // missing entity or blank json keeps the string-resource default.
            val attentionJson = (InfoCacheUtil.infoCacheRead(TranslationEntity::class.java, "dynamic_attention_title") as TranslationEntity?)?.json
            val recommendJson = (InfoCacheUtil.infoCacheRead(TranslationEntity::class.java, "dynamic_recommend_title") as TranslationEntity?)?.json
            if (!attentionJson.isNullOrBlank()) {
                // The default is replaced only when the map holds a non-blank value under the key
                // from AppUtil.getAppLanguageString(). A missing key or a blank value keeps the
                // resource title.
                val attentionMap = GsonManager.parseJson2Map2<String, String?>(attentionJson, object : TypeToken<HashMap<String, String?>?>(){}.type) as HashMap<String, String?>?
                val title = attentionMap?.get(AppUtil.getAppLanguageString())
                if (!title.isNullOrBlank()) attentionTitle = title
            }
            if (!recommendJson.isNullOrBlank()) {
                val recommendMap = GsonManager.parseJson2Map2<String, String?>(recommendJson, object : TypeToken<HashMap<String, String?>?>(){}.type) as HashMap<String, String?>?
                val title = recommendMap?.get(AppUtil.getAppLanguageString())
                if (!title.isNullOrBlank()) recommendTitle = title
            }
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 设置标题
     */
    private fun setTitle() {
        // The title order must match the adapter's page order, attention first and recommend
        // second. The title event handler calls this again to redraw the titles.
        indicator?.setBadgeTitles(arrayOf(attentionTitle, recommendTitle), Color.parseColor("#2896EE"), Color.parseColor("#292929"), 18, 18, true,R.mipmap.shape_home_indicator, getDpInt(7.5f),getDpInt(7), false, 12, null)
        indicator?.bindViewPager(viewPager)
    }

    override fun initView(view: View?) {
        DebugLog.e("PAARDUCKPBEX", "_")
        DebugLog.e("PAARDUCKPBEX", "TabDynamicFragment initView")
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        requireView().findViewById<SystemBarPlaceHolder>(R.id.systemBar)?.initHeight()
        //初始化标题栏
        initTitle()
        //Adapter
        mAdapter = DynamicPagerAdapter(childFragmentManager)
        // The attention page gets only a title. The recommended page below also gets isRecommended
        // set to true.
        val fragment = DynamicListFragment().apply {
            arguments = Bundle().apply {
                putString("title" , attentionTitle)
            }
        }
        mAdapter?.addFragment(fragment)
        mAdapter?.addFragment(DynamicListFragment().apply {
            arguments = Bundle().apply {
                putBoolean("isRecommended" , true)
                putString("title" , recommendTitle)
            }
        })
        viewPager?.adapter = mAdapter
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }
            // Reports a browse action that names the page: index 0 is follow and every other index
            // is recommend.
            override fun onPageSelected(position: Int) {
                if(position == 0){
                    AppApi.uploadBehavior("发现",null,"浏览","关注")
                }else{
                    AppApi.uploadBehavior("发现",null,"浏览","推荐")
                }
            }
            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        setTitle()
        // Opens on the recommended page. Because the pager starts at 0, this change also fires
        // onPageSelected above, which reports a recommend browse.
        viewPager?.currentItem = 1
        // A limit of 2 keeps the views of both pages alive while the user switches between them.
        viewPager?.offscreenPageLimit = 2
        //发布
        dynamicPublishIv?.setOnClickListener {
            Navigator.nav2PublishDynamic(context)
            // The index of the current page is sent as text, either "0" or "1".
            AppApi.uploadBehavior("发现",null,"点击","发布动态",viewPager?.currentItem?.toString())
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // This check mirrors the guarded register in initView, so unregister runs only when this
        // fragment is subscribed.
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onEvent(event: EventDynamicPublishSuccess){
        viewPager?.let {
            // The publish result goes only to the page shown now. getFragment returns null for an
            // index out of range, and then nothing happens.
            val fragment = mAdapter?.getFragment(it.currentItem)
            fragment?.updateComment(event)
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        val adapter = viewPager?.adapter
        if(adapter is DynamicPagerAdapter) {
            // Refreshes the list of the visible page each time this fragment becomes visible to
            // the user again.
            val fragment = adapter.getFragment(viewPager?.currentItem ?: 0)
            fragment?.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * 标题更新
     * @param event
     */
    @Subscribe
    fun onEvent(event: EventDynamicTitleUpdate){
        // A type of "1" updates the attention title. Any other type, including null, updates the
        // recommend title.
        if(event.type == "1")attentionTitle = event.title
        else recommendTitle = event.title
        try {
            setTitle()
            // Reselects the current page on the indicator after redrawing the titles. Any
            // exception here, including one from viewPager!! once the view is gone, is dropped.
            indicator?.onPageSelected(viewPager!!.currentItem)
        }catch (e: Exception){

        }

    }

    /**
     * 主界面点击Again的通知
     * @param event
     */
    @Subscribe
    fun onEvent(event: EventMainTabClickAgain){
        // Only a repeat tap on the "find" tab scrolls the shown page back to its top.
        if(event.tabName == "find"){
            val adapter = viewPager?.adapter
            if(adapter is DynamicPagerAdapter) {
                val fragment = adapter.getFragment(viewPager?.currentItem ?: 1)
                fragment?.smoothTop()
            }
        }
    }

    /**
     * Keeps its own list of pages in the order they were added. getFragment reads that list
     * directly, so the handlers above reach the instances added in initView. Only the current page
     * is resumed.
     */
    class DynamicPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        private val fragmentList = ArrayList<DynamicListFragment>()

        fun addFragment(fragment: DynamicListFragment){
            fragmentList.add(fragment)
        }

        fun getFragment(i: Int): DynamicListFragment? {
            // An index out of range gives null here. getItem does no such check and throws
            // instead.
            return if(i in 0 until fragmentList.size){
                fragmentList[i]
            }else null
        }

        override fun getItem(position: Int): DynamicListFragment {
            return fragmentList[position]
        }
        fun clear(){
            fragmentList.clear()
        }
        override fun getCount(): Int {
            return fragmentList.size
        }
    }
}
