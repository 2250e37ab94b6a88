/*
 * Shows a pull-to-refresh list of chat rooms, with banners inserted between them, and turns clicks
 * on rooms into join-room events on EventBus. The fragment hands refresh and load-more gestures to
 * an injected presenter, which answers through bindData, randomJoinRoom and loadError. bindData
 * drops room ids already shown since the last refresh and builds typed adapter rows. Sticky
 * EventBus events either make the presenter refresh for a random join or update one room row in
 * place. initView must run before initData, because initData's autoRefresh fires the listener that
 * initView installs.
 */
package com.bribemex.kisslive.ui.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.eventbus.EventJoinRandomRoom
import com.bribemex.kisslive.eventbus.EventJoinRoom
import com.bribemex.kisslive.eventbus.EventRefreshOutRoomInfo
import com.bribemex.kisslive.eventbus.EventWholeBannerRefresh
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.ChatRoomEntity
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.model.RoomType
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.resp.RespHomeWholeRoomList
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.presenter.PresenterWholeRoomList
import com.bribemex.kisslive.presenter.view.ViewWholeRoomList
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.adapter.RoomListAdapterV2
import com.bribemex.kisslive.ui.fragment.base.DaggerBaseFragment
import com.bribemex.kisslive.util.ViewUtil
import com.google.common.hash.BloomFilter
import com.google.common.hash.Funnels
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import java.nio.charset.Charset
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Layout(R.layout.fragment_room_list)
class WholeRoomListFragment : DaggerBaseFragment, ViewWholeRoomList {
    @Inject
    @JvmField
    var presenter: PresenterWholeRoomList? = null
    /**
     * Starts with six placeholder rows, which are replaced on the first refresh that returns
     * rooms.
     */
    var adapter: RoomListAdapterV2? = null
    /**
     * Read from the fragment arguments in initData; when true, the first non-public room of a
     * refresh is marked to show the guide.
     */
    var showGuide = false
    /**
     * Stays true until the first refresh is bound, so banner-refresh events are posted only from
     * the second refresh on.
     */
    var isInit = true
    /**
     * Passed to the presenter as its tag and reported with every click on a room.
     */
    var roomTag = ""
    private var bloomFilter: BloomFilter<String>? = null
    /**
     * Expected insertion count given to BloomFilter.create, which sizes the filter from it and the
     * default false-positive rate.
     */
    private val bloomExpectedInsertions: Int = 10000
    private val bloomCharset: Charset = Charset.forName("UTF-8")
    /**
     * The element type is nullable, so a room with a null id is accepted once per refresh and
     * later null-id rooms are dropped.
     */
    private val seenRoomIds = HashSet<String?>()

    constructor()

    /**
     * A null tag keeps the empty default.
     */
    constructor(roomTag: String?) {
        if (roomTag != null) {
            this.roomTag = roomTag
        }
    }

    /**
     * The tag is set before autoRefresh so it is already in place when the refresh listener calls
     * refreshData.
     */
    override fun initData() {
        presenter?.tag = roomTag
        showGuide = arguments?.getBoolean("showGuide", false) ?: false
        requireView().findViewById<SmartRefreshLayout?>(R.id.refreshLayout)?.autoRefresh()
    }

    override fun initView(savedInstanceState: View?) {
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Load-more stays off until a refresh binds at least one room.
        requireView().findViewById<SmartRefreshLayout?>(R.id.refreshLayout)
            ?.setEnableLoadMore(false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // item view types: 0 placeholder, 1 room, 8 public room, 9 / 10 banner
        adapter =
            RoomListAdapterV2(MutableList(6) {
                // View type 0 with a null obj is a placeholder; clicks on it do nothing because
                // the obj chain stops at null.
                MultiItemEntity(
                    0,
                    null
                )
            }).apply {
                setOnItemClickListener { _, _, position ->
                    try {
                        // Rapid repeat taps are ignored, so one tap posts one join event.
                        if (!TouchUtil.isFastClick()) {
                            (this@WholeRoomListFragment.adapter?.data?.get(position) as MultiItemEntity?)
                                ?.obj
                                ?.let { it as ChatRoomEntity }
                                ?.let {
                                    // A banner row's obj is a banner list, so the ChatRoomEntity
                                    // cast throws there and the outer catch ends the click.
                                    if (it.showGuide) {
                                        AppApi.uploadBehavior("聊天室页面", "", "点击", "首页引导弹窗")
                                    }
                                    // Set before the join event is posted, so whatever handles
                                    // EventJoinRoom sees whether the click came from the guide.
                                    CommonInfoProvider.isFromRoomGuide = it.showGuide
                                    EventBus.getDefault().post(
                                        EventJoinRoom(
                                            it.roomId,
                                            it.roomCover ?: "",
                                            it.roomName ?: "",
                                            it.identityId ?: "",
                                            it.topicId ?: "",
                                            it.chatRoomBgImg ?: "",
                                            it.chatRoomGifBgImg ?: ""
                                        )
                                    )
                                    // The page value is position divided by the presenter's rows,
                                    // or 20 if there is no presenter; for example, position 45
                                    // with 20 rows reports "2". Inserted banner rows also count
                                    // toward the position.
                                    AppApi.uploadBehavior(
                                        "首页",
                                        null,
                                        "点击",
                                        "room",
                                        it.roomId,
                                        "${position / (presenter?.rows ?: 20)}",
                                        it.roomTag
                                    )
                                    AppApi.uploadBehavior(
                                        "全部",
                                        "",
                                        "点击",
                                        "房间列表",
                                        roomTag,
                                        it.roomId
                                    )
                                }
                            // the guide is only shown once on the first item
                            (this@WholeRoomListFragment.adapter?.data?.get(0) as MultiItemEntity?)
                                ?.obj
                                ?.let { it as ChatRoomEntity }
                                ?.let {
                                    // Any click clears the guide on the first row, so it
                                    // disappears even when a different row was tapped.
                                    if (it.showGuide) {
                                        it.showGuide = false
                                        this@WholeRoomListFragment.showGuide = false
                                        this@WholeRoomListFragment.adapter?.notifyItemChanged(0)
                                    }
                                }
                        }

                    } catch (e: Exception) {
                    }
                }
            }
        requireView().findViewById<RecyclerView?>(R.id.recyclerView)
            ?.adapter = adapter
        requireView().findViewById<SmartRefreshLayout?>(R.id.refreshLayout)
            ?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                // Load-more asks the presenter for the next page, and the result comes back to
                // bindData with init set to false.
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    presenter?.loadData()
                }

                // Refresh asks for the first page, and the result comes back to bindData with init
                // set to true.
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    presenter?.refreshData()
                }
            })
        ViewUtil.setNoFlash(requireView().findViewById<RecyclerView>(R.id.recyclerView))
    }


    private fun hideEmpty() {
        requireView().findViewById<ImageView>(R.id.emptyIv)?.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.emptyTv)?.visibility = View.GONE
    }

    private fun showEmpty() {
        requireView().findViewById<ImageView>(R.id.emptyIv)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.emptyTv)?.visibility = View.VISIBLE
        // Clearing the data also removes the placeholder rows, so an empty result shows no items
        // behind the empty image.
        adapter?.data?.clear()
        adapter?.notifyDataSetChanged()
    }

    /**
     * init is true for a refresh result and false for a load-more page.
     */
    override fun bindData(list: RespHomeWholeRoomList?, init: Boolean) {
        // A null response shows the empty state on a refresh and keeps loaded rooms on a load-more.
        if (list == null) {
            if (init) showEmpty()
            // Ends both the refresh and the load-more spinners, whichever one is running.
            loadError()
            return
        }
        if (init) {
            // Created only on an init pass, so each refresh starts a fresh set of seen room ids.
            // The exact set decides membership, so a room never shown before is never dropped.
            seenRoomIds.clear()
            bloomFilter = BloomFilter.create(
                Funnels.stringFunnel(bloomCharset),
                bloomExpectedInsertions
            )
        }
        // drop rooms that were already delivered since the last refresh
        val chatRoomList = ArrayList<ChatRoomEntity>()
        // A null or empty room list is left as it is and goes to the empty or no-more-data branch
        // below.
        if (!list.chatRoomList.isNullOrEmpty()) {
            list.chatRoomList?.forEach {
                // Until an init pass has created the filter, no room passes. Rooms repeated inside
                // one response are also kept only once.
                if (bloomFilter != null && seenRoomIds.add(it.roomId)) {
                    bloomFilter?.put(it.roomId)
                    chatRoomList.add(it)
                }
            }
            list.chatRoomList = chatRoomList
        }
        if (init) {
            // The first refresh takes its banners from the caller, so only later refreshes post
            // the banner pair.
            if (!isInit) {
                EventBus.getDefault().post(EventWholeBannerRefresh(list.firstBanner, list.secondBanner))
            }
            isInit = false
            val items = list.chatRoomList
            if (!items.isNullOrEmpty()) {
                val dataList = mutableListOf<MultiItemEntity>()
                items.forEach {
                    // Public rooms use view type 8 and never get the guide.
                    if (it.roomTypeId == RoomType.PUBLIC.value) {
                        dataList.add(
                            MultiItemEntity(
                                8,
                                it
                            )
                        )
                    } else {
                        // The guide goes only to a non-public room that is first in the list; if a
                        // public room comes first, no room gets it.
                        if (dataList.size == 0 && showGuide) {
                            it.showGuide = true
                        }
                        dataList.add(MultiItemEntity(1, it))
                    }
                }

                // Banners are inserted one after another, and each insertion shifts the rows after
                // it, so every index counts the banners before it. With 5 rooms, a banner at index
                // 2 goes to position 2; a later banner at index 7 is appended, because 7 is not
                // below 6.
                list.bannerList?.forEach {
                    if (it.index < dataList.size) {
                        dataList.add(
                            it.index,
                            MultiItemEntity(
                                if (it.homePageStyleType != "1") 9 else 10,
                                it.bannerDataList
                            )
                        )
                    } else {
                        dataList.add(
                            MultiItemEntity(
                                if (it.homePageStyleType != "1") 9 else 10,
                                it.bannerDataList
                            )
                        )
                    }
                }
                // Replaces the whole list, placeholders included.
                adapter?.resetNewData(dataList)
                requireView().findViewById<SmartRefreshLayout?>(R.id.refreshLayout)?.setEnableLoadMore(true)
                hideEmpty()
            } else {
                // Also reached when every room in the response was already seen.
                showEmpty()
            }
            requireView().findViewById<SmartRefreshLayout?>(R.id.refreshLayout)?.finishRefresh()
        } else {
            // Load-more pages add rooms only; banners and the guide are handled on refresh alone.
            val items = list.chatRoomList
            if (!items.isNullOrEmpty()) {
                val dataList = mutableListOf<MultiItemEntity>()
                list.chatRoomList?.let { items ->
                    items.forEach {
                        if (it.roomTypeId == RoomType.PUBLIC.value) {
                            dataList.add(
                                MultiItemEntity(
                                    8,
                                    it
                                )
                            )
                        } else {
                            dataList.add(MultiItemEntity(1, it))

                        }
                    }
                }
                adapter?.addData(dataList)
                requireView().findViewById<SmartRefreshLayout?>(R.id.refreshLayout)?.finishLoadMore()
            } else {
                // An empty page, or one whose rooms were all already seen, stops further load-more
                // requests.
                requireView().findViewById<SmartRefreshLayout?>(R.id.refreshLayout)
                    ?.finishLoadMoreWithNoMoreData()
            }
        }
    }

    override fun showLoading() {
        // The host context must be a BaseActivity, otherwise the cast throws.
        context?.let { (it as BaseActivity).showLoadingDialog() }
    }

    override fun hideLoading() {
        context?.let { (it as BaseActivity).dismissLoadingDialog() }
    }

    override fun loadError() {
        requireView().findViewById<SmartRefreshLayout?>(R.id.refreshLayout)?.finishRefresh()
        requireView().findViewById<SmartRefreshLayout?>(R.id.refreshLayout)?.finishLoadMore()
    }


    override fun context() = context

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registration made in initView, so events stop reaching a destroyed fragment.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
    }

    /**
     * Sticky, so an event posted before this fragment registered is still delivered when it
     * registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventJoinRandomRoom) {
        // The list refreshes, and the presenter's result goes to randomJoinRoom.
        presenter?.refreshData(true)
    }

    /**
     * Picks at random from the first ten rooms at most; with 25 rooms, one of indices 0 to 9 is
     * chosen. An empty list posts nothing.
     */
    override fun randomJoinRoom(value: List<ChatRoomEntity>) {
        if (value.isNotEmpty()) {
            var list = mutableListOf<ChatRoomEntity>()
            if (value.size < 10) {
                list.addAll(value)
            } else {
                for (i in 0 until 10) {
                    list.add(value[i])
                }
            }
            // The list is non-empty here, so random() always yields a valid index.
            list.getOrNull(list.indices.random())?.let {
                val room = EventJoinRoom(
                    it.roomId,
                    it.roomCover?:"", it.roomName?:"", it.identityId?:"",
                    it.topicId?:"", it.chatRoomBgImg?:"", it.chatRoomGifBgImg?:""
                )
                EventBus.getDefault().post(room)
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventRefreshOutRoomInfo) {
        DebugLog.e("PGUZCYKGUQZY","_")
        DebugLog.e("PGUZCYKGUQZY","_")
        DebugLog.e("PGUZCYKGUQZY","WholeRoomListFragment : EventRefreshOutRoomInfo --> ")
        DebugLog.e("PGUZCYKGUQZY","roomId = ${event.roomId} , topicId = ${event.topicId} , chatRoomBgImg = ${event.chatRoomBgImg} , chatRoomGifBgImg = ${event.chatRoomGifBgImg}")
        try {
            // A null or blank room id leaves the list untouched.
            event.roomId?.takeIf { it.isNullOrBlank().not() }
                ?.let {
                    // No data and an empty list are both treated as having nothing to update.
                    val isRefresh = adapter?.data?.isNullOrEmpty() ?: true
                    var data: MultiItemEntity? = null
                    var index = -1
                    // The scan runs to the end, so if a room appears twice, the later row is the
                    // one updated.
                    if (isRefresh.not()) {
                        // the last item showing this room wins
                        adapter?.data?.let { list ->
                            list.forEachIndexed { position, item ->
                                (item as MultiItemEntity).obj?.let { chatRoom ->
                                    if (chatRoom is ChatRoomEntity && event.roomId == chatRoom.roomId) {
                                        index = position
                                        data = item
                                    }
                                }
                            }
                        }
                    }
                    if (data != null && index != -1) {
                        data?.let { (it.obj) }
                            ?.let { it as ChatRoomEntity }
                            ?.let {
                                // Each field is replaced only when the event carries a non-blank
                                // value that differs from the current one.
                                event.topicId?.takeIf { tpId -> tpId.isNullOrBlank().not() }
                                    ?.let { topicId ->
                                        if (topicId != it.topicId) {
                                            it.topicId = topicId
                                        }
                                    }
                                event.chatRoomBgImg?.takeIf { bgImg -> bgImg.isNullOrBlank().not() }
                                    ?.let { bgImg ->
                                        if (bgImg != it.chatRoomBgImg) {
                                            it.chatRoomBgImg = bgImg
                                        }
                                    }
                                event.chatRoomGifBgImg?.takeIf { gif -> gif.isNullOrBlank().not() }
                                    ?.let { gif ->
                                        if (gif != it.chatRoomGifBgImg) {
                                            it.chatRoomGifBgImg = gif
                                        }
                                    }
                                // The entry object was changed in place, so setting it back and
                                // calling notifyItemChanged only redraws that row.
                                if (adapter?.data?.contains(data) == true) {
                                    val position = adapter?.data?.indexOf(data) ?: -1
                                    adapter?.data?.set(
                                        position,
                                        data!!
                                    )
                                    adapter?.notifyItemChanged(
                                        position
                                    )
                                }
                            }
                    }
                }
        } catch (e: Exception) {
            // Any exception while updating the row is printed, and the event is otherwise ignored.
            e.printStackTrace()
        }
    }
}
