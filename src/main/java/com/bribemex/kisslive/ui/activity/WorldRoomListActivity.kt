/*
 * Shows a refreshable list of chat rooms for the place or tag named in the launching intent, with
 * data fetched by an injected presenter. initData copies the intent extras into the presenter and
 * starts an automatic refresh; pull-down then calls refreshData and pull-up calls loadData. The
 * presenter reports back through bindData, which turns rooms into typed adapter items and either
 * replaces the list on refresh or appends to it on load more. Tapping a room posts a join event on
 * EventBus and uploads a click behaviour record.
 */
package com.bribemex.kisslive.ui.activity

import androidx.recyclerview.widget.LinearLayoutManager
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventJoinRoom
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.ChatRoomEntity
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.model.RoomType
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.resp.RespWorldRoomList
import com.bribemex.kisslive.presenter.PresenterWorldRoomList
import com.bribemex.kisslive.presenter.view.ViewWorldRoomList
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity
import com.bribemex.kisslive.ui.adapter.RoomListAdapterV2
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_world_room_list.*
import org.greenrobot.eventbus.EventBus

@Layout(R.layout.activity_world_room_list)
class WorldRoomListActivity : DaggerBaseActivity(), ViewWorldRoomList {
    /**
     * Filled by Dagger injection; every use goes through a safe call, so no request is made while
     * it is null.
     */
    @JvmField
    @Inject
    var presenter: PresenterWorldRoomList? = null
    /**
     * Created by the first refresh result and reused by later refreshes.
     */
    var adapter: RoomListAdapterV2? = null
    override fun initView() {
        setupSystemBar()
        systemHolder?.initHeight()
        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                presenter?.refreshData()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                presenter?.loadData()
            }
        })
        // Load more stays off until a refresh returns rooms and no recommendations.
        refreshLayout?.setEnableLoadMore(false)
        backIv?.setOnClickListener { finish() }
    }

    override fun initData() {
        if (intent == null) {
            finish()
            return
        }
        // Set before autoRefresh so both values are in place when the refresh listener calls
        // refreshData.
        presenter?.isCountry = intent.getBooleanExtra("isCountry", false)
        presenter?.id = intent.getStringExtra("id") ?: ""
        titleTv?.text = intent.getStringExtra("title")
        refreshLayout?.autoRefresh()
    }

    override fun bindData(data: RespWorldRoomList?, isRefresh: Boolean) {
        // A null response changes neither the list nor the refresh layout.
        data ?: return
        if (isRefresh) {
            val list = ArrayList<MultiItemEntity>()
            // view type 8 for public rooms, 1 for the others
            if (!data.roomList.isNullOrEmpty()) {
                for (room in data.roomList!!) {
                    if (room.roomTypeId == RoomType.PUBLIC.value) {
                        list.add(MultiItemEntity(8, room))
                    } else {
                        list.add(MultiItemEntity(1, room))
                    }
                }
            }
            // Example: no own rooms and 3 recommended rooms give items 7, 5 and then the 3 rooms,
            // with load more off; 2 own rooms and no recommendations give just those 2 items, with
            // load more on.
            if (!data.recommendRoomList.isNullOrEmpty()) {
                refreshLayout?.setEnableLoadMore(false)
                // Type 7 is added only when there are no own rooms to show above the
                // recommendations.
                if (data.roomList.isNullOrEmpty()) {
                    list.add(MultiItemEntity(7, null))
                }
                list.add(MultiItemEntity(5, null))
                for (room in data.recommendRoomList!!) {
                    if (room.roomTypeId == RoomType.PUBLIC.value) {
                        list.add(MultiItemEntity(8, room))
                    } else {
                        list.add(MultiItemEntity(1, room))
                    }
                }
            } else {
                if (!data.roomList.isNullOrEmpty()) {
                    refreshLayout?.setEnableLoadMore(true)
                } else {
                    refreshLayout?.setEnableLoadMore(false)
                }
            }
            if (adapter == null) {
                adapter = RoomListAdapterV2(list).apply {
                    setOnItemClickListener { _, _, position ->
                        try {
                            // Items of type 5 and 7 carry no room, so the cast gives null and
                            // every event field falls back to null or an empty string.
                            val room = adapter?.data?.get(position)?.obj as? ChatRoomEntity

                            val roomId = room?.roomId
                            val eventJoinRoom = EventJoinRoom(roomId, room?.roomCover ?: "", room?.roomName ?: "", room?.identityId ?: "", room?.topicId ?: "", room?.chatRoomBgImg
                                ?: "", room?.chatRoomGifBgImg ?: "")
                            EventBus.getDefault().post(eventJoinRoom)

                            // The tag is the presenter id prefixed with country_ or tag_,
                            // depending on isCountry.
                            AppApi.uploadBehavior("世界", "", "点击", "聊天室", (if (presenter?.isCountry == true) "country_" else "tag_") + presenter?.id, roomId)
                        } catch (e: Exception) {
                        }
                    }
                }
                val llm = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
                recycler?.run {
                    layoutManager = llm
                    adapter = this@WorldRoomListActivity.adapter
                }
            } else {
                // Replaces every existing item, so a refresh never keeps rows from earlier pages.
                adapter?.resetNewData(list)
            }
            refreshLayout?.finishRefresh()
        } else {
            // Recommendations are ignored on load more; only roomList is appended.
            if (!data.roomList.isNullOrEmpty()) {
                val list = ArrayList<MultiItemEntity>()
                if (!data.roomList.isNullOrEmpty()) {
                    for (room in data.roomList!!) {
                        if (room.roomTypeId == RoomType.PUBLIC.value) {
                            list.add(MultiItemEntity(8, room))
                        } else {
                            list.add(MultiItemEntity(1, room))
                        }
                    }
                }
                adapter?.addData(list)
                refreshLayout?.finishLoadMore()
            } else {
                // An empty page marks the end, and load more stops firing.
                refreshLayout?.finishLoadMoreWithNoMoreData()
            }
        }
    }

    /**
     * Both finish calls are made because an error can come from either a refresh or a load more.
     */
    override fun loadError() {
        refreshLayout?.finishRefresh()
        refreshLayout?.finishLoadMore()
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        dismissLoadingDialog()
    }

}
