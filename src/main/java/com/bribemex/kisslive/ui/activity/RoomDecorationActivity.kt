/*
 * Shows a room's owned decorations on two horizontally paged lists, badges (corner marks) first
 * and skins second, and opens a wear dialog for a tapped item. The companion's intent helpers pass
 * the room id, dress type and dress id as extras. initView reads them and builds the tabs and the
 * pager. initData then starts a refresh, whose listener calls loadDressData, and bindData hands
 * the response to PageAdapter. Tab taps scroll the pager, and a pager that settles selects the
 * matching tab, so the two stay in step; each page binds its own inner item adapter.
 */
package com.bribemex.kisslive.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.bean.resp.RespDressList
import com.bribemex.kisslive.net.bean.resp.SkinInfo
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.nim.common.util.sys.ScreenUtil
import com.bribemex.kisslive.nim.common.util.sys.TimeUtil
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.view.GridLayoutItemDecoration
import com.bribemex.kisslive.ui.widget.dialog.WearDressDialog
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.load
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.visible
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.tabs.TabLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import kotlinx.android.synthetic.main.room_decoration_activity_layout.*

@Layout(R.layout.room_decoration_activity_layout)
class RoomDecorationActivity: BaseActivity() {
    // Shared with snapHelper in the scroll listener, which asks it for the snapped page's adapter
    // position.
    private lateinit var layoutManager: LinearLayoutManager

    private lateinit var snapHelper: LinearSnapHelper

    private lateinit var pageAdapter: PageAdapter

    // An empty string means the extra was absent; getDressList is called with whatever is here.
    private var roomId = ""

    // Decides the first page: CORNER_MARK or blank opens badges, any other non-blank value opens
    // skins; cleared after the first skin load.
    private var dressType = ""

    private var dressId = ""

    // The most recently shown wear dialog on either page, kept so a new tap can dismiss it before
    // opening another.
    private var wearCornerMarkDialog: WearDressDialog? = null

    override fun initView() {
        setupSystemBar(R.color.transparent)
        setStatusBarTextWhite(true)
        systemHolder?.initHeight()
        backIv?.setOnClickListener { finish() }
        // A null intent or a missing extra becomes "" rather than null.
        roomId = intent?.getStringExtra(ROOM_ID) ?: ""
        dressType = intent?.getStringExtra(DRESS_TYPE) ?: ""
        dressId = intent?.getStringExtra(DRESS_ID) ?: ""
        // Runs after the extras are read, because the selection it posts reads dressType.
        initTabAndRecycler()
    }

    // Puts worn items (wearStatus == 1) first: true sorts above false, and the sort is stable, so
    // statuses [0,1,0,1] become [1,1,0,0] with each group's order kept. The same list objects are
    // refilled in place, so the response handed to the pages carries the new order.
    private fun bindData(list: RespDressList){
        list.cornerMarkList?.sortedByDescending {
            it.wearStatus == 1
        }?.let { nList ->
            list.cornerMarkList?.clear()
            list.cornerMarkList?.addAll(nList)
        }
        list.skinList?.sortedByDescending {
            it.wearStatus == 1
        }?.let { nList ->
            list.skinList?.clear()
            list.skinList?.addAll(nList)
        }
        // Two identical type-0 entries, each holding the whole response; PageAdapter picks the
        // list to show from the page position (0 badges, 1 skins).
        val arr = ArrayList<MultiItemEntity>()
        arr.add(MultiItemEntity(0, list))
        arr.add(MultiItemEntity(0, list))
        pageAdapter.data.clear()
        pageAdapter.addData(arr)
        // A skin launch jumps to page 1 on the first load only; clearing dressType makes later
        // refreshes return to the selected tab.
        if(dressType.isNotBlank() && dressType == SKIN){
            pageRecycler?.smoothScrollToPosition(1)
            dressType = ""
        }else{
            pageRecycler?.smoothScrollToPosition(tab_layout?.selectedTabPosition ?: 0)
        }
    }

    override fun initData() {
        // The refresh listener registered in setSomeListeners is what actually calls
        // loadDressData.
        refreshLayout?.autoRefresh()
    }

    // Both are ended on every result path so the indicator never stays spinning, whichever gesture
    // started the load.
    private fun finishRefreshOrLoadMore(){
        refreshLayout?.finishRefresh()
        refreshLayout?.finishLoadMore()
    }

    @SuppressLint("InflateParams")
    private fun initTabAndRecycler(){
        // The order fixes the meaning of tab indices, 0 badge and 1 skin, which must match the
        // page positions PageAdapter switches on.
        val tabTitle = arrayOf(resources.getString(R.string.room_decoration_badge),resources.getString(R.string.room_decoration_skin))
        for (title in tabTitle){
            val customTab = tab_layout?.newTab()
            val tabRoot = LayoutInflater.from(this).inflate(R.layout.room_decoration_tab_item_layout,null)
            tabRoot.findViewById<TextView>(R.id.tab).text = title
            // Makes the custom view fill the whole tab instead of wrapping its text.
            tabRoot.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
            customTab?.customView = tabRoot
            tab_layout?.addTab(customTab!!)
        }
        // The list arrives in one response, so only pull-to-refresh is enabled.
        refreshLayout?.setEnableLoadMore(false)
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false)
        pageAdapter = PageAdapter(ArrayList())
        snapHelper = LinearSnapHelper()
        pageRecycler?.layoutManager = layoutManager
        pageRecycler?.adapter = pageAdapter
        // Snapping makes the horizontal list settle on one full page at a time, giving pager
        // behaviour.
        snapHelper.attachToRecyclerView(pageRecycler)
        setSomeListeners()
        // Posted so the selection happens after the tabs and listeners are in place; a selection
        // that changes the tab then fires onTabSelected and scrolls the pager.
        tab_layout?.post {
            if(dressType.isNotBlank()){
                if(dressType == CORNER_MARK) {
                    tab_layout?.getTabAt(0)?.select()
                } else {
                    tab_layout?.getTabAt(1)?.select()
                }
            }else {
                tab_layout?.getTabAt(0)?.select()
            }
        }
    }

    private fun loadDressData(){
        // AutoDispose ties the subscription to this activity's lifecycle, disposing it at the
        // matching end event so callbacks do not reach a finished screen.
        ChatRoomApi.getDressList(roomId).`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this))).subscribe(
            object : DefaultSubscriber<RespDressList>(){
                override fun onApiError(code: Int, message: String?, data: Any?) {
                    finishRefreshOrLoadMore()
                    toastNow(message)
                }

                override fun onNetError(message: String?) {
                    finishRefreshOrLoadMore()
                    toastNow(R.string.net_error)
                }

                override fun onSuccess(list: RespDressList?) {
                    finishRefreshOrLoadMore()
                    if(list != null) {
                        bindData(list)
                    } else {
                        // A successful call with no body is reported with the same network-error
                        // toast.
                        onNetError(null)
                    }
                }
            }
        )
    }

    private fun setSomeListeners(){

        // Tab to pager direction of the sync; reselecting the current tab does nothing.
        tab_layout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val itemPosition = tab?.position ?: 0
                pageRecycler?.smoothScrollToPosition(itemPosition)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
        // Pager to tab direction: acting only on idle keeps the tab from flickering mid-swipe.
        pageRecycler?.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    val snapView = snapHelper.findSnapView(layoutManager)
                    snapView?.let {
                        val itemPosition = layoutManager.getPosition(it)
                        if(itemPosition != RecyclerView.NO_POSITION) {
                            // Skipping an already selected tab avoids a needless selection that
                            // would start another smooth scroll.
                            if(tab_layout?.selectedTabPosition != itemPosition) {
                                tab_layout?.selectTab(tab_layout?.getTabAt(itemPosition))
                            }
                        }
                    }
                }

            }
        })
        // The single place data is fetched; both autoRefresh and a user pull end up here.
        refreshLayout?.setOnRefreshListener {
            loadDressData()
        }
    }

    // Both pages use the one type-0 layout; convert decides by adapter position whether a page
    // shows badges or skins.
    inner class PageAdapter(data: MutableList<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
        init {
            addItemType(0, R.layout.room_decoration_skin_item_layout)
        }

        // Toggles the wear status of the chosen dress, resets all others and puts the worn one first
        fun updateList(dressList: List<SkinInfo>,dressId: String): List<SkinInfo>?{
            // Example with ids A(1), B(0), C(0): choosing B gives A0, B1, C0 and returns B, A, C;
            // choosing A instead gives all 0 and keeps the order. The items are changed in place,
            // and the returned list is a new sorted copy.
            for((index,dress) in dressList.withIndex()){
                if(dress.dressId == dressId) {
                    if(dress.wearStatus == 1) dressList[index].wearStatus = 0 else
                        if(dress.wearStatus == 0) dress.wearStatus = 1
                }else{
                    dress.wearStatus = 0
                }
            }
            return dressList.sortedByDescending {
                it.wearStatus == 1
            }
        }

        override fun convert(holder: BaseViewHolder?, item: MultiItemEntity?) {

            val recyclerView = holder?.getView<RecyclerView>(2131364273)

            val emptyGroup = holder?.getView<Group>(R.id.empty_group)
            // Both entries carry the same response, so position alone picks the list.
            when(holder?.adapterPosition){
                0 -> {
                    if(item != null){
                        // A payload that is not a RespDressList leaves the page unbound.
                        val cornerMarkList = (item.obj as? RespDressList) ?: return
                        if(cornerMarkList.cornerMarkList.isNullOrEmpty()){
                            emptyGroup?.visible()
                        } else {
                            emptyGroup?.gone()
                            recyclerView?.layoutManager = GridLayoutManager(mContext, 3)
                            // Copies the response's room info onto each item so the item adapters
                            // can draw room details.
                            cornerMarkList.cornerMarkList?.forEach {
                                it.roomInfo = cornerMarkList.roomInfo
                            }
                            val arr = cornerMarkList.cornerMarkList ?: ArrayList()
                            val adapter = ItemCornerMarkAdapter(arr)
                            recyclerView?.adapter = adapter
                            // Pages are rebound on every refresh; the count check stops spacing
                            // decorations from stacking each time.
                            if(recyclerView?.itemDecorationCount!! <= 0) {
                                recyclerView.addItemDecoration(
                                    GridLayoutItemDecoration(
                                        mContext, ScreenUtil.dip2px(32f),
                                        0,
                                        0,
                                        ScreenUtil.dip2px(23f)
                                    )
                                )
                            }
                            adapter.setOnItemClickListener { baseAdapter, _, position ->

                                if(wearCornerMarkDialog != null){
                                    // Only one wear dialog stays open; the older one is dismissed
                                    // without raising a state-loss error.
                                    wearCornerMarkDialog?.dismissAllowingStateLoss()
                                    wearCornerMarkDialog = null
                                }
                                val wearDialog = WearDressDialog()
                                baseAdapter?.data?.get(position)?.let { itemInfo ->
                                    if(itemInfo is SkinInfo) {
                                        val arguments = Bundle()
                                        arguments.putParcelable("infoKey", itemInfo)
                                        // The dialog is told the kind of dress: 0 here and 1 on
                                        // the skin page, matching the tab indices.
                                        arguments.putInt("dressType", 0)
                                        wearDialog.arguments = arguments
                                        // The trailing lambda goes to the dialog; when it runs,
                                        // the tapped item's wear status is toggled, the others
                                        // cleared, and the re-sorted list replaces the adapter
                                        // data.
                                        wearDialog.show(this@RoomDecorationActivity.supportFragmentManager,"wearCornerMark") {
                                            val newList = updateList(baseAdapter.data as List<SkinInfo>,itemInfo.dressId)
                                            if(newList != null){
                                                baseAdapter.resetNewData(newList)
                                            }
                                        }
                                    }
                                }
                                // Stored so the next tap on either page can dismiss this dialog.
                                wearCornerMarkDialog = wearDialog
                            }
                        }
                    }
                }
                1 -> {
                    if(item != null){
                        val skinList = (item.obj as? RespDressList) ?: return
                        if(skinList.skinList.isNullOrEmpty()){
                            emptyGroup?.visible()
                        } else {
                            emptyGroup?.gone()
                            // Skins use a single vertical column with no extra decoration, unlike
                            // the three-column badge grid.
                            recyclerView?.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
                            skinList.skinList?.forEach { it.roomInfo = skinList.roomInfo }
                            val arr = skinList.skinList ?: ArrayList()
                            val adapter = ItemSkinAdapter(arr)
                            recyclerView?.adapter = adapter
                            adapter.setOnItemClickListener { baseAdapter, _, position ->
                                if(wearCornerMarkDialog != null){
                                    wearCornerMarkDialog?.dismissAllowingStateLoss()
                                    wearCornerMarkDialog = null
                                }
                                val wearDialog = WearDressDialog()
                                baseAdapter?.data?.get(position)?.let { itemInfo ->
                                    if(itemInfo is SkinInfo) {
                                        val arguments = Bundle()
                                        arguments.putParcelable("infoKey", itemInfo)
                                        arguments.putInt("dressType", 1)
                                        wearDialog.arguments = arguments
                                        wearDialog.show(this@RoomDecorationActivity.supportFragmentManager,"wearSkin"){
                                            val newList = updateList(baseAdapter.data as List<SkinInfo>,itemInfo.dressId)
                                            if(newList != null){
                                                baseAdapter.resetNewData(newList)
                                            }
                                        }
                                    }
                                }
                                wearCornerMarkDialog = wearDialog
                            }
                        }
                    }
                }
            }
        }
    }

    // Binds one skin row: dress image, a "using" label for the worn skin, days left, and the room
    // details PageAdapter copied onto the item.
    inner class ItemSkinAdapter(data: MutableList<SkinInfo>) : BaseQuickAdapter<SkinInfo, BaseViewHolder>(R.layout.item_skin_layout, data) {
        override fun convert(holder: BaseViewHolder?, item: SkinInfo?) {
            if(item != null){
                holder?.getView<ShapeableImageView>(2131362056)?.load(item.dressImageUrl)
                // Both branches are needed because rows are recycled; otherwise a row reused from
                // a worn item would keep the label.
                if(item.wearStatus == 1){
                    holder?.getTextView(R.id.using_img)?.visible()
                } else {
                    holder?.getTextView(R.id.using_img)?.gone()
                }
                // TimeUtil turns the remaining milliseconds into days, which fill the
                // remaining-days string resource.
                holder?.getTextView(2131364978)?.text = String.format(resources.getString(R.string.room_decoration_remaining_days), TimeUtil.formatTimeToDay(item.timeLeftMillis))
                // Room details are filled only when the response had room info; otherwise those
                // views keep what they held before.
                if(item.roomInfo != null){
                    item.roomInfo?.let {
                        holder?.getView<ShapeableImageView>(2131363104)?.load(it.roomCover)
                        holder?.getTextView(2131364743)?.text = it.roomName
                        holder?.getImageView(2131362423)?.load(it.hometownCircularIcon)
                        holder?.getTextView(2131362424)?.text = it.hometownAbbreviation
                        holder?.getTextView(2131364741)?.text = it.roomAnnouncement
                    }

                }
            }
        }
    }

    // Binds one badge cell: the room cover behind the badge image, the "using" label and the days
    // left.
    inner class ItemCornerMarkAdapter(data: MutableList<SkinInfo>) : BaseQuickAdapter<SkinInfo, BaseViewHolder>(R.layout.item_corner_mark_layout, data) {
        override fun convert(holder: BaseViewHolder?, item: SkinInfo?) {
            if(item != null){
                if(item.wearStatus == 1){
                    holder?.getTextView(R.id.using_img)?.visible()
                } else {
                    holder?.getTextView(R.id.using_img)?.gone()
                }
                if(item.roomInfo != null){
                    item.roomInfo?.let {
                        holder?.getView<ShapeableImageView>(2131362056)?.load(it.roomCover)
                    }
                }
                holder?.getView<ShapeableImageView>(2131362397)?.load(item.dressImageUrl)
                holder?.getTextView(2131364978)?.text = String.format(resources.getString(R.string.room_decoration_remaining_days), TimeUtil.formatTimeToDay(item.timeLeftMillis))
            }
        }
    }

    // CORNER_MARK and SKIN are the values the DRESS_TYPE extra is compared with; the other three
    // are extra keys.
    companion object{

        const val CORNER_MARK = "cornerMark"

        const val SKIN = "skin"

        const val ROOM_ID = "roomId"

        const val DRESS_TYPE = "dressType"

        const val DRESS_ID = "dressId"

        /**
         * Opens with no preselected dress, so the badge tab is shown first.
         */
        fun intent(context: Context? ,roomId: String?){
            intent(context,"","",roomId)
        }

        /**
         * Every argument is put as an extra even when null; initView reads nulls back as "".
         */
        fun intent(context: Context? ,dressId: String?,dressType: String?,roomId: String?){
            val intent = Intent(context,RoomDecorationActivity:: class.java)
            intent.putExtra(DRESS_ID,dressId)
            intent.putExtra(DRESS_TYPE,dressType)
            intent.putExtra(ROOM_ID,roomId)
            context?.startActivity(intent)
        }
    }
}
