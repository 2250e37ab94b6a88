/*
 * Runs the cross-room PK start screen, where a horizontal tab strip (RecyclerView) and a ViewPager
 * of two child pages, qualifying and recreation, are kept in step. initView builds the tab list,
 * wires tabs and pager, shows the invite red dot, requests start data and sets click listeners.
 * The selected mode lives in pickMode and is saved per user under cacheMode plus the user id, so
 * the next opening restores it. Server start data is cached per user and passed to the qualifying
 * page. The EventBus subscription lasts from initView to onDestroyView, and the red-dot event only
 * re-reads the cached tag.
 */
package com.bribemex.kisslive.ui.fragment

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventDismissPKInviteRedPoint
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.PkApi
import com.bribemex.kisslive.net.bean.entity.RoomGameTitleEntity
import com.bribemex.kisslive.net.bean.resp.R2RStartData
import com.bribemex.kisslive.net.bean.resp.R2RStartEntity
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.adapter.BaseFragmentPagerAdapter
import com.bribemex.kisslive.ui.adapter.RoomPkR2RModeRvAdapter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.PkR2RMode
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.linkdev.rtlviewpager.views.RtlViewPager
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Layout(R.layout.fragment_pk_r2r_start)
class StartPkR2RFragment : BaseFragment() {

    /**
     * Filled by setTitle; entry order here decides tab and page index, so index 0 is qualifying
     * and 1 is recreation.
     */
    private lateinit var modeList: List<RoomGameTitleEntity>
    /**
     * Stays null until the first setModeRvVp call, which uses that null to decide whether to build
     * the tabs and pager.
     */
    private var modeRvAdapter: RoomPkR2RModeRvAdapter? = null

    private lateinit var pkQualifyingStartFragment : PkQualifyingStartFragment    //排位赛
    private lateinit var pkRecreationStartFragment : PkRecreationStartFragment    //娱乐赛
    /**
     * gameType of the mode on screen, passed to the invite list; setModeRvVp overwrites it from
     * the per-user cache.
     */
    private var pickMode : String = PkR2RMode.Qualifying.getValue()  // 默认是排位赛
    /**
     * Pages in the same order as modeList; behavior looks pages up here by pager position.
     */
    private lateinit var fragmentList: MutableList<BaseFragment>   //ViewPage的所有fragment

    /**
     * Order matters: setTitle must run before setModeRvVp, which reads the lateinit modeList, and
     * getData must come after setModeRvVp, because setData calls into the child fragments created
     * there.
     */
    override fun initView(view: View?) {
        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        //根据模式列表设置对应的标题
        val titleA = resources.getString(R.string.pk_mode_paiwei_title)
        val titleB = resources.getString(R.string.pk_mode_yule_title)
        setTitle(titleA,titleB)
        //vp模式列表设置
        setModeRvVp()
        //显示小红点
        showR2RInviteRedPoint()
        //获取数据
        getData()
        //设置点击监听
        setClick()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Undoes the initView registration so the red-dot handler never calls requireView after
        // the view is gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe
    fun onEvent(event: EventDismissPKInviteRedPoint) {
        showR2RInviteRedPoint()
    }

    //设置点击监听
    private fun setClick(){
        requireView().findViewById<TouchDownImageView>(R.id.pkR2RStartListBtn)?.setOnClickListener {
            behavior("聊天室页面",true,"跨房间PK","PK赛邀请列表")
            Navigator.navToPkInviteList(activity,pickMode)
        }

        requireView().findViewById<TouchDownImageView>(R.id.pkR2RStartSettingBtn)?.setOnClickListener {
            Navigator.navToPkSetting(activity)
        }
    }

    /**
     * Null data is ignored; otherwise the flags are cached and the qualifying page gets
     * data.qualifying, while the recreation page only has setAllowHearSwitch(false) called.
     */
    fun setData(data: R2RStartData?) {
        data?.let {
            setDataCache(data)
            pkQualifyingStartFragment.refreshData(data.qualifying)
            pkRecreationStartFragment.setAllowHearSwitch(false)
        }
    }

    private fun setDataCache(data: R2RStartData) {
        // Keys are prefix plus user id, or the bare prefix when the id is null, so each account
        // keeps its own flags.
        MMKVUtil.instance.encodePrimitive("pkR2RIsAllowHear"+(UserAccountProvider.instance().userId ?: ""), data.isAllowHear)
        MMKVUtil.instance.encodePrimitive("pkR2RIsInvite"+(UserAccountProvider.instance().userId ?: ""), data.isInvite)
    }

    /**
     * Replaces modeList on every call with exactly two entries, qualifying first and recreation
     * second.
     */
    fun setTitle(titleA : String,titleB : String) {
        modeList = mutableListOf<RoomGameTitleEntity>().apply {
            add(RoomGameTitleEntity().apply {
                gameName = titleA
                gameType = PkR2RMode.Qualifying.getValue()
            })
            add(RoomGameTitleEntity().apply {
                gameName = titleB
                gameType = PkR2RMode.Recreation.getValue()
            })
        }
    }

    private fun setModeRvVp() {
        pkQualifyingStartFragment = PkQualifyingStartFragment()
        pkRecreationStartFragment = PkRecreationStartFragment()
        fragmentList = ArrayList()
        var initPager = 0 // 初始化默认页面

        // Same per-user key scheme as the click and swipe handlers use when saving the mode.
        val cacheKey = cacheMode + (UserAccountProvider.instance().userId ?: "")
        val cacheValue = MMKVUtil.instance.decodePrimitive(cacheKey, String::class.java)
        // Falls back to the first tab's type when nothing is cached or the cached value is not a
        // String.
        var selectedMode = cacheValue as? String ?: modeList[0].gameType

        // If the cache holds the recreation value, this loop sets initPager to 1 and pickMode to
        // that value; if the cached value matches no entry, initPager stays 0 and pickMode keeps
        // its qualifying default.
        modeList.forEachIndexed { index, entity ->

            if (selectedMode == entity.gameType){
                initPager = index
                pickMode = entity.gameType
            }

            // A gameType matching neither case adds no page, which would shift pages out of line
            // with tabs.
            when (entity.gameType) {
                PkR2RMode.Qualifying.getValue() -> {
                    fragmentList.add(pkQualifyingStartFragment)
                }
                PkR2RMode.Recreation.getValue() -> {
                    fragmentList.add(pkRecreationStartFragment)
                }
            }
        }

        // Only the first call builds the adapter, decoration, pager and listeners; later calls
        // just call setAllowHearSwitch(false) on both pages.
        if (modeRvAdapter == null) {
            modeRvAdapter = RoomPkR2RModeRvAdapter(modeList).also {
                it.selectedPosition = initPager
                it.setOnItemClickListener { _, _, position ->
                    // 点击统计
                    behavior(position, true)

                    // 设置滚动
                    val adapterPager = requireView().findViewById<RtlViewPager>(R.id.pkR2RStartModeVp)
                    // Moves the pager only when it shows another page; with no pager the safe call
                    // does nothing.
                    if (adapterPager == null || position != adapterPager.currentItem) {
                        adapterPager?.currentItem = position
                    }

                    if (modeList.size > position) {
                        // Clicking the tab of the mode already picked returns early, so nothing is
                        // written to the cache.
                        if (pickMode == modeList[position].gameType) return@setOnItemClickListener
                        pickMode = modeList[position].gameType
                    } else {
                        pickMode = modeList[0].gameType
                    }

                    MMKVUtil.instance.encodePrimitive(cacheMode + (UserAccountProvider.instance().userId ?: ""), modeList[position].gameType)
                }
            }

            requireView().findViewById<RecyclerView>(R.id.pkR2RStartModeRv)?.let {
                it.layoutManager = LinearLayoutManager(it.context, LinearLayoutManager.HORIZONTAL, false)
                it.adapter = modeRvAdapter
                // Adds a 10dp left gap between tabs: with two tabs, normally position 1 gets it,
                // and when AppUtil.isAr() is true, position 0 gets it instead.
                it.addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                        super.getItemOffsets(outRect, view, parent, state)
                        val position: Int = parent.getChildLayoutPosition(view)
                        if (AppUtil.isAr()) {
                            if (position != modeList.size - 1) {
                                outRect.set(10.getDpInt(), 0, 0, 0)
                            }
                        } else {
                            if (position != 0) {
                                outRect.set(10.getDpInt(), 0, 0, 0)
                            }
                        }
                    }
                })
            }

            // The adapter is set before setCurrentItem, because ViewPager ignores setCurrentItem
            // while it has no adapter pages.
            requireView().findViewById<RtlViewPager>(R.id.pkR2RStartModeVp)?.apply {
                adapter = BaseFragmentPagerAdapter(childFragmentManager, fragmentList)
            }

            requireView().findViewById<RtlViewPager>(R.id.pkR2RStartModeVp)?.setCurrentItem(initPager)
            // The page listener is added after setCurrentItem, so the initial page is reported
            // here by hand rather than through onPageSelected.
            behavior(initPager, false)
            requireView().findViewById<RtlViewPager>(R.id.pkR2RStartModeVp)?.addOnPageChangeListener(
                object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {
                    }

                    override fun onPageSelected(position: Int) {
                        behavior(position, false)
                        // Syncs the tab highlight, pickMode and cache only when the tab strip does
                        // not already show this position; an unchanged mode returns before the
                        // cache write.
                        if (modeRvAdapter?.selectedPosition != position) {
                            modeRvAdapter?.notifySingle(position)

                            if (modeList.size > position) {
                                if (pickMode == modeList[position].gameType) return
                                pickMode = modeList[position].gameType
                            } else {
                                pickMode = modeList[0].gameType
                            }
                            MMKVUtil.instance.encodePrimitive(cacheMode + (UserAccountProvider.instance().userId ?: ""), modeList[position].gameType)
                        }
                    }

                    override fun onPageScrollStateChanged(state: Int) {
                    }
                }
            )
        }else{
            pkQualifyingStartFragment.setAllowHearSwitch(false)
            pkRecreationStartFragment.setAllowHearSwitch(false)
        }
    }


    private fun showR2RInviteRedPoint() {
        // A missing or non-String tag becomes an empty string, and a blank tag hides the dot.
        val tag : String = MMKVUtil.instance.decodePrimitive("showPkR2RRedPointTag" + (UserAccountProvider.instance().userId ?: ""), String::class.java) as? String ?: ""
        requireView().findViewById<View>(R.id.pkR2RInviteRedPoint)?.let {
            if (tag.isNotBlank()) {
                it.visible()
            } else {
                it.gone()
            }
        }

    }

    /**
     * Maps a page position to its stats label by fragment type; an empty list or out-of-range
     * position records nothing.
     */
    fun behavior(position: Int, isClick: Boolean) {
        if (fragmentList.isEmpty()) return
        if (fragmentList.size <= position) return
        when (fragmentList[position]) {
            is PkQualifyingStartFragment -> {
                behavior("聊天室页面", isClick, "跨房间PK", "排位赛")
            }
            is PkRecreationStartFragment -> {
                behavior("聊天室页面", isClick, "跨房间PK", "娱乐赛")
            }
        }
    }

    fun getData() {
        showLoadingDialog()
        // A null room id is sent as an empty string; AutoDispose ties the request to this
        // fragment's lifecycle.
        PkApi.getR2RStartData(RoomDataCenter.instance.roomId ?: "")
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<R2RStartEntity>() {
                // Every outcome dismisses the loading dialog, but only success reaches setData,
                // and a null entity passes null, which setData ignores.
                override fun onSuccess(t: R2RStartEntity?) {
                    dismissLoadingDialog()
                    setData(t?.content)
                }

                override fun onApiError(apiCode: Int, apiMsg: String?, e: Any?) {
                    dismissLoadingDialog()
                }

                override fun onNetError(e: String?) {
                    dismissLoadingDialog()
                }
            })
    }

    companion object {
        @JvmStatic
        val cacheMode: String = "cacheMode"
    }
}
