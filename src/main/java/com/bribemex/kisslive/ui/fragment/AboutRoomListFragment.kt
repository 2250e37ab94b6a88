/*
 * Shows a refreshable list of chat rooms for one room tag, filled by an injected presenter that
 * calls back into bindData after each refresh or load-more request. The first time the fragment
 * becomes visible it auto-refreshes, and isInit stops repeat auto-refreshes until data has arrived
 * or the fragment is destroyed. bindData drops rooms whose roomId was already shown, using a Bloom
 * filter rebuilt on every refresh, then turns rooms into typed adapter rows. Tapping a room posts
 * a join-room event and logs the tap, while follow actions go through the presenter, whose success
 * callbacks update one row or refresh the whole list.
 */
package com.bribemex.kisslive.ui.fragment

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventJoinRoom
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.ChatRoomEntity
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.model.RoomType
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.resp.RespHomeAboutRoomList
import com.bribemex.kisslive.presenter.PresenterAboutRoomList
import com.bribemex.kisslive.presenter.view.ViewAboutRoomList
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.adapter.RoomListAdapterV2
import com.bribemex.kisslive.ui.fragment.base.DaggerBaseFragment
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.ViewUtil
import com.google.common.hash.BloomFilter
import com.google.common.hash.Funnels
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.fragment_room_list.*
import java.nio.charset.Charset
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus

@Layout(R.layout.fragment_room_list)
class AboutRoomListFragment() : DaggerBaseFragment(), ViewAboutRoomList {

    @Inject
    @JvmField
    var presenter: PresenterAboutRoomList? = null
    var adapter: RoomListAdapterV2? = null
    /**
     * Stays empty unless the secondary constructor gets a non-null tag; it is handed to the
     * presenter in initData and picks row types in bindData, where "996", "997" and "998" get
     * special handling.
     */
    var roomTag: String = ""

    // 防重复请求
    var isInit = false

    // 已加载数据的roomId布隆过滤器
    private val bloomCharset = Charset.forName("UTF-8")
    /**
     * Null until the first refreshed bindData creates it; while it is null the mightContain check
     * yields null rather than false, so no room passes the filter.
     */
    private var bloomFilter: BloomFilter<String>? = null
    /**
     * Sizing hint for the filter; past this many roomIds its false-positive rate grows, and a
     * false positive drops a room that was never shown.
     */
    private val bloomExpectedInsertions = 10000

    /**
     * A null tag leaves roomTag as the empty string.
     */
    constructor(roomTag: String?) : this() {
        if (roomTag != null) this.roomTag = roomTag
    }

    override fun initData() {
        presenter?.tag = roomTag
    }

    override fun initView(view: View?) {
        // Load-more stays off until bindData receives its first non-null response.
        refreshLayout?.setEnableLoadMore(false)
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        val data = ArrayList<MultiItemEntity>()
        // Six type-0 rows with no object act as placeholders until a refresh replaces them through
        // resetNewData, or showEmpty clears them.
        for (i in 0 until 6) {
            data.add(MultiItemEntity(0, null))
        }
        adapter = RoomListAdapterV2(data.toList())
        adapter?.setOnItemClickListener { _, _, position ->
            try {
                // 点击行为处理
                val entity = adapter?.data?.get(position) ?: return@setOnItemClickListener
                // A placeholder row has a null obj, so this cast throws and the catch below turns
                // the tap into a no-op.
                val roomEntity = entity.obj as ChatRoomEntity
                val roomId = roomEntity.roomId
                val roomName = roomEntity.roomName ?: ""
                val roomCover = roomEntity.roomCover ?: ""
                val kissid = roomEntity.identityId ?: ""
                val topicId = roomEntity.topicId ?: ""
                val roomBgImg = roomEntity.chatRoomBgImg ?: ""
                val roomGifBgImg = roomEntity.chatRoomGifBgImg ?: ""
                EventBus.getDefault().post(
                    EventJoinRoom(
                        roomId,
                        roomCover,
                        roomName,
                        kissid,
                        topicId,
                        roomBgImg,
                        roomGifBgImg
                    )
                )

                // The page index is position divided by the presenter's page size, 20 when there
                // is no presenter; for example, position 45 with 20 rows logs "2".
                AppApi.uploadBehavior(
                    "首页",
                    null,
                    "点击",
                    "room",
                    roomId,
                    (position / (presenter?.rows ?: 20)).toString(),
                    roomEntity.roomTag
                )
            } catch (e: Exception) {

            }
        }
        adapter?.attentionListener = object : RoomListAdapterV2.AttentionListener {
            override fun onAttention(roomId: String, position: Int) {
                presenter?.attentionRoom(roomId, position)
                AppApi.uploadBehavior("关于", "", "浏览", "关注", "无关注推荐关注", roomId)
            }

            override fun onFullAttention() {
                try {
                    // Collects the ids of rooms not yet followed, meaning isAttentionRoom is not
                    // "1"; for example, rows A("1"), B("0") and C(null) give "B,C,", which the
                    // next step trims to "B,C".
                    val unAttenRooms = StringBuilder()
                    adapter?.data?.forEach {
                        val obj = it.obj
                        if (obj is ChatRoomEntity && obj.isAttentionRoom != "1") {
                            unAttenRooms.append(obj.roomId).append(",")
                        }
                    }
                    // Only a list ending in a comma is sent; with no unfollowed rooms the builder
                    // stays empty and the list is refreshed instead.
                    if (unAttenRooms.isNotBlank() && unAttenRooms.lastIndexOf(",") == unAttenRooms.length - 1) {
                        val rooms = unAttenRooms.substring(0, unAttenRooms.length - 1)
                        presenter?.attentionRooms(rooms)
                        AppApi.uploadBehavior(
                            "关于",
                            "",
                            "浏览",
                            "关注",
                            "无关注推荐全部关注",
                            rooms
                        )
                    } else {
                        refreshLayout?.autoRefresh()
                    }
                } catch (e: Exception) {

                }
            }
        }
        recyclerView?.adapter = adapter
        //刷新
        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                presenter?.refreshData()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                presenter?.loadData()
            }
        })
        ViewUtil.setNoFlash(recyclerView)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the flag lets onSupportVisible auto-refresh again if this instance becomes
        // visible later.
        isInit = false
    }

    override fun bindData(data: RespHomeAboutRoomList?, isRefresh: Boolean) {
        // Responses that arrive after the activity is gone or the fragment is detached are
        // ignored.
        if (AppUtil.checkActivityDestroy(activity) || !isAdded) return
        if (data != null) {
            isInit = true
            if (isRefresh) {
                // A new filter on each refresh means only rooms shown since the last refresh count
                // as duplicates, so a refresh can show rooms from earlier pages again.
                bloomFilter =
                    BloomFilter.create(
                        Funnels.stringFunnel(bloomCharset),
                        bloomExpectedInsertions
                    )
            }
            val filterList = ArrayList<ChatRoomEntity>()
            if (!data.chatRoomList.isNullOrEmpty()) {
                data.chatRoomList?.let {
                    for (item in it) {
                        // Each new roomId is recorded as it is accepted, so duplicates inside one
                        // response are dropped as well as repeats from earlier load-more pages.
                        if (bloomFilter?.mightContain(item.roomId) == false) {
                            bloomFilter?.put(item.roomId)
                            filterList.add(item)
                        }
                    }
                }
                // The filtered list replaces the response's list only when the response had rooms;
                // otherwise the null or empty list is left as it is.
                data.chatRoomList = filterList
            }
            refreshLayout?.setEnableLoadMore(true)
            if (isRefresh) {
                if (!data.chatRoomList.isNullOrEmpty()) {
                    val result = ArrayList<MultiItemEntity>()
                    data.chatRoomList!!.forEach {
                        // Public rooms become type 8 rows, and the others become type 6 under tag
                        // "997" and type 1 otherwise; load-more below uses only types 8 and 1.
                        if (it.roomTypeId == RoomType.PUBLIC.value) {
                            result.add(MultiItemEntity(8, it))
                        } else {
                            result.add(
                                MultiItemEntity(
                                    if (roomTag == "997") 6 else 1,
                                    it
                                )
                            )
                        }
                    }
                    adapter?.resetNewData(result)
                    hideEmpty()
                } else if (roomTag == "996" || roomTag == "998") {
                    // 主列表为空时显示推荐列表
                    if (!data.chatRoomExtendList.isNullOrEmpty()) {
                        if (roomTag == "998") {
                            AppApi.uploadBehavior("关于", "", "浏览", "关注", "无关注推荐")
                        }
                        val tmp: MutableList<MultiItemEntity> = ArrayList()
                        // The fallback starts with a type 2 header holding the club-empty text for
                        // "996" or the attention-empty text for "998". Rooms follow as type 1 for
                        // "996" or type 3 for "998", and "998" ends with a type 4 row with no
                        // object.
                        tmp.add(
                            MultiItemEntity(
                                2,
                                (if (roomTag == "996") resources.getString(R.string.room_list_club_empty) else resources.getString(
                                    R.string.room_list_attention_empty
                                ))
                            )
                        )
                        data.chatRoomExtendList!!.forEach {
                            tmp.add(
                                MultiItemEntity(
                                    if (roomTag == "996") 1 else 3,
                                    it
                                )
                            )
                        }
                        if (roomTag == "998") {
                            tmp.add(MultiItemEntity(4, null))
                        }
                        adapter?.resetNewData(tmp)
                        hideEmpty()
                    } else {
                        showEmpty()
                    }
                } else {
                    showEmpty()
                }
                refreshLayout?.finishRefresh()
                // The check is on the main list only, so a refresh that showed just the
                // recommendation list still marks that there is no more data.
                if (!data.chatRoomList.isNullOrEmpty()) {
                    refreshLayout?.finishLoadMore()
                } else {
                    refreshLayout?.finishLoadMoreWithNoMoreData()
                }
            } else {
                // Load-more appends rows after the current ones, and an empty page ends paging
                // with no-more-data.
                if (!data.chatRoomList.isNullOrEmpty()) {
                    val result: MutableList<MultiItemEntity> = java.util.ArrayList()
                    data.chatRoomList?.let {
                        for (item in it) {
                            if (item.roomTypeId == RoomType.PUBLIC.value) {
                                result.add(MultiItemEntity(8, item))
                            } else {
                                result.add(
                                    MultiItemEntity(
                                        1,
                                        item
                                    )
                                )
                            }
                        }
                    }
                    adapter?.addData(result)
                    refreshLayout?.finishLoadMore()
                } else {
                    refreshLayout?.finishLoadMoreWithNoMoreData()
                }
            }
        } else {
            // A null response shows the empty state without setting isInit, so the next
            // onSupportVisible refreshes again.
            showEmpty()
        }
    }

    override fun showLoading() {
        // Assumes the host context is a BaseActivity; any other host makes this cast throw.
        context?.let { (it as BaseActivity).showLoadingDialog() }
    }

    override fun hideLoading() {
        context?.let { (it as BaseActivity).dismissLoadingDialog() }
    }

    /**
     * Stops both the refresh and load-more indicators and leaves the rows unchanged.
     */
    override fun loadError() {
        refreshLayout?.finishRefresh()
        refreshLayout?.finishLoadMore()
    }

    // 显示空页面
    private fun showEmpty() {
        emptyIv?.visibility = View.VISIBLE
        emptyTv?.visibility = View.VISIBLE
        // Clears the adapter's backing list in place and redraws, which also removes the
        // placeholder rows.
        adapter?.data?.clear()
        adapter?.notifyDataSetChanged()
    }

    // 隐藏空页面
    private fun hideEmpty() {
        emptyIv?.visibility = View.GONE
        emptyTv?.visibility = View.GONE
    }

    override fun attentionSuccess(position: Int) {
        try {
            // Marks the room at the requested position as followed and redraws only that row. If
            // that row is missing or has no room object, for example because the list changed
            // since the request, the exception is swallowed.
            adapter?.also {
                (it.data[position].obj as ChatRoomEntity).also { entity ->
                    entity.isAttentionRoom = "1"
                    it.notifyItemChanged(position)
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * After a batch follow the whole list is reloaded rather than patched row by row.
     */
    override fun batchAttentionSuccess() {
        refreshLayout?.autoRefresh()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Auto-refresh runs only until a response has set isInit, so switching back to the page
        // later keeps the loaded list.
        if (!isInit) {
            refreshLayout?.autoRefresh()
        }
    }

    /**
     * Hands the fragment's current context to the presenter, which is null while the fragment is
     * not attached.
     */
    override fun context(): Context? {
        return context
    }
}
