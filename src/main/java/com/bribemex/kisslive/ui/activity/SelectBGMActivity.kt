/*
 * Shows the recent-songs list behind the chat room's background-music player, reading rows from
 * the recent-songs DAO twenty at a time into a RoomBgmListAdapter. It keeps the BgmPlayer view and
 * the shared ChatRoomBGMPlayer in step with that list. setBgmList is the central path: initView
 * calls it for the first page, and the load-more listener and EventRecentSongsUpdate call it
 * again. Each non-empty run hands the adapter's list to ChatRoomBGMPlayer and re-marks the current
 * song. The play button's click handler is set by refreshPlayBtnClick, or by the clear action once
 * everything is deleted, and EventBus play and pause events keep the highlighted row matching the
 * player.
 */
package com.bribemex.kisslive.ui.activity

import android.text.TextUtils
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.db.entity.RecentSongsEntity
import com.bribemex.kisslive.db.util.DaoProvider
import com.bribemex.kisslive.eventbus.EventPauseBGM
import com.bribemex.kisslive.eventbus.EventPlayBGM
import com.bribemex.kisslive.eventbus.EventRecentSongsUpdate
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.nim.chatroom.helper.ChatRoomBGMPlayer
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.room.ui.widget.BgmPlayer
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.adapter.RoomBgmListAdapter
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.CollectionUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.imuxuan.floatingview.FloatingView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.concurrent.CopyOnWriteArrayList

@Layout(R.layout.activity_recent_songs)
class SelectBGMActivity : BaseActivity() {
    private var roomBgmListAdapter: RoomBgmListAdapter? = null
    /**
     * Counts load-more pages since the last full reload; it only feeds the query offset when the
     * adapter has no data list to measure.
     */
    var currentPage = 0
    /**
     * Location of the song ChatRoomBGMPlayer holds when the list was last loaded, falling back to
     * an empty string when it holds none.
     */
    private var currentBgmLocation: String = ""
    private val pageSize: Int = 20
    private var runnable: Runnable? = null
    /**
     * When the shared player has no current song, only the play button is wired; otherwise the
     * player view shows that song without starting playback, since isPlay is false.
     */
    override fun initData() {
        if (ChatRoomBGMPlayer.getPlayer(mContext)?.recentSongsEntity == null) {
            refreshPlayBtnClick()
        } else {
            setPlayInfo(ChatRoomBGMPlayer.getPlayer(mContext)?.recentSongsEntity, false)
        }

    }

    override fun initView() {
        setupSystemBar(R.color.transparent)
        findViewById<SystemBarPlaceHolder>(R.id.v_system_holder)?.initHeight()
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        setBgmList(false)
        initClick()
        findViewById<TouchDownImageView>(R.id.iv_back_new)?.run {
            // When AppUtil.isAr() is true the two header icons swap alignment, back to the end and
            // clear to the start, mirroring the header.
            scaleType =
                if (AppUtil.isAr()) ImageView.ScaleType.FIT_END else ImageView.ScaleType.FIT_START
        }
        findViewById<TouchDownImageView>(R.id.songsClearIv)?.run {
            scaleType =
                if (AppUtil.isAr()) ImageView.ScaleType.FIT_START else ImageView.ScaleType.FIT_END
        }
    }

    private fun initClick() {
        findViewById<TouchDownImageView>(R.id.iv_back_new)?.setOnClickListener {
            finishActivity()
        }
        findViewById<TouchDownTextView>(R.id.tv_extra)?.setOnClickListener {
            Navigator.navToSongsLocal(mContext)
            com.bribemex.kisslive.util.behavior(
                "聊天室页面", true, "上传音乐"
            )
        }
        // Clear removes every stored row, releases the player view and reloads, which then finds
        // no rows and shows the empty layout. It also removes the floating view, asks the room
        // container to close BGM and rebinds the play button so it only shows the upload prompt.
        findViewById<TouchDownImageView>(R.id.songsClearIv)?.setOnClickListener {

            DaoProvider.getRecentSongsDao().deleteAll()
            findViewById<BgmPlayer>(R.id.bgmPlayer)?.releasePlayer()
            setBgmList(false)
            FloatingView.get().remove()
            RoomDataObserver.getInstance().roomContainerListener?.closeBgm()
            findViewById<BgmPlayer>(R.id.bgmPlayer)?.getPlayBtn()?.setOnClickListener {
                resources?.getString(R.string.please_upload_songs_first).toast()
            }
        }
    }

    /**
     * Binds the play button from the adapter's data as it is at call time. With rows, a tap plays
     * the first row and marks it current; with no rows or no adapter yet, a tap only shows the
     * upload prompt. The check inside the listener repeats because deletes can empty the list
     * after binding. Any exception is printed and swallowed.
     */
    private fun refreshPlayBtnClick() {
        try {
            if (roomBgmListAdapter?.data?.isNotEmpty() == true && roomBgmListAdapter?.data != null) {
                findViewById<BgmPlayer>(R.id.bgmPlayer)?.getPlayBtn()?.setOnClickListener {
                    if (roomBgmListAdapter?.data?.isNotEmpty() == true && roomBgmListAdapter?.data != null) {
                        setPlayInfo(roomBgmListAdapter?.data?.get(0), true)
                        roomBgmListAdapter?.setCurrentSong(roomBgmListAdapter?.data?.get(0))
                    } else {
                        setPlayInfo(RecentSongsEntity(), false)
                    }
                }
            } else {
                findViewById<BgmPlayer>(R.id.bgmPlayer)?.getPlayBtn()?.setOnClickListener {
                    resources?.getString(R.string.please_upload_songs_first).toast()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setBgmList(loadmore: Boolean) {
        if (!loadmore) currentPage = 0
        // Loads one page; a load-more starts after the rows the adapter already holds, so rows
        // deleted from the list are not skipped. The rows are copied into a CopyOnWriteArrayList,
        // which onDelete later removes from.
        val recentSongsEntities = CopyOnWriteArrayList(
            DaoProvider.getRecentSongsDao().getAllEntityLimit(
            pageSize,
            if (loadmore) roomBgmListAdapter?.data?.size ?: (currentPage * pageSize) else 0
        ))
        // An empty result takes the else branch below, which behaves differently for a full reload
        // and a load-more.
        if (!CollectionUtil.isEmpty(recentSongsEntities)) {
            if (!loadmore) {
                setSmartRefresh()
            }
            currentBgmLocation =
                ChatRoomBGMPlayer.getPlayer(mContext)?.recentSongsEntity?.location ?: ""
            // Mark the song matching the current BGM location as the latest one
            recentSongsEntities.forEach {
                if (it != null) {
                    if (recentSongsEntities.contains(it)) {
                        if (TextUtils.equals(it.location, currentBgmLocation)) it.latest = "1"
                        else it.latest = "2"
                    }
                }
            }
            findViewById<SmartRefreshLayout>(R.id.bgmRefresh)?.visible()
            findViewById<ConstraintLayout>(R.id.emptyLay)?.gone()
            // The first non-empty load creates the adapter, wires its callbacks and attaches the
            // RecyclerView once; later loads append the page for load-more or replace the data for
            // a full reload.
            if (roomBgmListAdapter == null) {
                roomBgmListAdapter = RoomBgmListAdapter(recentSongsEntities)
                roomBgmListAdapter?.setOnPlayClickListener(object :
                    RoomBgmListAdapter.OnPlayClickListener {
                    // Stamps the play time and plays the row, then highlights whatever the shared
                    // player reports as current rather than the tapped entity itself.
                    override fun onClick(entity: RecentSongsEntity?) {
                        entity?.setPlayTimestamp(System.currentTimeMillis())
                        entity?.let {
                            setPlayInfo(entity, true)
                        }
                        roomBgmListAdapter?.setCurrentSong(
                            ChatRoomBGMPlayer.getPlayer(this@SelectBGMActivity).recentSongsEntity
                        )
                    }

                    // Deletes the stored row by its path, then removes it from both the adapter's
                    // data and its displayed rows.
                    override fun onDelete(t: RecentSongsEntity?, position: Int) {
                        t?.let {
                            it.location?.let { location ->
                                DaoProvider.getRecentSongsDao().deleteByPath(location)
                            }
                        }
                        roomBgmListAdapter?.data?.remove(t)
                        roomBgmListAdapter?.deleteSong(position)
                        val deleteBgmLocation = t?.location
                        val currentBgmLocation =
                            ChatRoomBGMPlayer.getPlayer(mContext)?.recentSongsEntity?.location
                        // If the deleted row was the current song, the player view is cleared with
                        // an empty entity, released, and the play button rebound to the remaining
                        // rows. Two null locations also compare equal here, for example a row with
                        // no location deleted while nothing plays.
                        if (deleteBgmLocation == currentBgmLocation) {
                            setPlayInfo(RecentSongsEntity(), false)
                            findViewById<BgmPlayer>(R.id.bgmPlayer)?.releasePlayer()
                            refreshPlayBtnClick()
                        }
                        // Once the last row is gone, the floating view and room BGM are closed and
                        // the empty layout replaces the list.
                        var noData = false
                        roomBgmListAdapter?.data?.let { data ->
                            if (data.isEmpty()) noData = true
                        }
                        if (noData) {
                            FloatingView.get().remove()
                            RoomDataObserver.getInstance().roomContainerListener?.closeBgm()
                            findViewById<ConstraintLayout>(R.id.emptyLay)?.visible()
                            findViewById<SmartRefreshLayout>(R.id.bgmRefresh)?.gone()
                        }
                    }
                })
                findViewById<RecyclerView>(R.id.bgmList)?.let { list ->
                    list.visible()
                    list.layoutManager = LinearLayoutManager(
                        list.context,
                        LinearLayoutManager.VERTICAL,
                        false
                    )
                    list.adapter = roomBgmListAdapter
                    ViewUtil.setNoFlash(list)
                    refreshPlayBtnClick()
                }
            } else {
                if (loadmore) {
                    roomBgmListAdapter?.addData(recentSongsEntities)
                    findViewById<SmartRefreshLayout>(R.id.bgmRefresh)?.finishLoadMore()
                } else {
                    roomBgmListAdapter?.resetNewData(recentSongsEntities)
                }
            }
            // Hands the player the adapter's whole list, so its recent list covers every loaded
            // page; it falls back to just this page if the adapter has no data.
            ChatRoomBGMPlayer.getPlayer(this).setRecentList(roomBgmListAdapter?.data ?: recentSongsEntities)
            roomBgmListAdapter?.setCurrentSong(
                ChatRoomBGMPlayer.getPlayer(this).recentSongsEntity
            )
        } else {
            // An empty full reload hides the list, clears the highlighted index and shows the
            // empty layout; an empty load-more only ends the load-more animation.
            if (!loadmore) {
                findViewById<SmartRefreshLayout>(R.id.bgmRefresh)?.gone()
                roomBgmListAdapter?.currentSongIndex = -1
                findViewById<ConstraintLayout>(R.id.emptyLay)?.visible()
            } else {
                findViewById<SmartRefreshLayout>(R.id.bgmRefresh)?.finishLoadMore()
            }
        }
    }

    /**
     * Pull-to-refresh is off and load-more is on; each load-more bumps currentPage and appends the
     * next page. This runs on every non-empty full reload, replacing the listener each time.
     */
    private fun setSmartRefresh() {
        findViewById<SmartRefreshLayout>(R.id.bgmRefresh)?.setEnableRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.bgmRefresh)?.setEnableLoadMore(true)
        findViewById<SmartRefreshLayout>(R.id.bgmRefresh)?.setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                currentPage++
                setBgmList(true)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
            }
        })
    }

    /**
     * Unregisters from EventBus, detaches the layout manager and adapter, empties the list's
     * parent and releases the BgmPlayer view before the base class finishes teardown.
     */
    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        stopProgress()
        findViewById<RecyclerView>(R.id.bgmList)?.layoutManager = null
        findViewById<RecyclerView>(R.id.bgmList)?.adapter = null
        (findViewById<RecyclerView>(R.id.bgmList)?.parent as? ViewGroup)?.removeAllViews()
        roomBgmListAdapter = null
        findViewById<BgmPlayer>(R.id.bgmPlayer)?.release()
        super.onDestroy()
    }

    /**
     * Any change to the stored recent songs triggers a full reload from the first page.
     */
    @Subscribe
    fun onEventMainThread(event: EventRecentSongsUpdate?) {

        setBgmList(false)

    }

    /**
     * A pause clears the highlighted row and redraws every row.
     */
    @Subscribe
    fun onEventMainThread(event: EventPauseBGM?) {

        roomBgmListAdapter?.setCurrentSong(null)
        roomBgmListAdapter?.notifyDataSetChanged()

    }

    /**
     * Shows the event's song in the player view without starting playback here, then highlights
     * the song the shared player now reports.
     */
    @Subscribe
    fun onEventMainThread(event: EventPlayBGM) {

        setPlayInfo(event.audioFile, false)
        roomBgmListAdapter?.setCurrentSong(
            ChatRoomBGMPlayer.getPlayer(this).recentSongsEntity
        )
    }

    private fun setPlayInfo(recentSongsEntity: RecentSongsEntity?, isPlay: Boolean) {
        findViewById<BgmPlayer>(R.id.bgmPlayer)?.setPlayInfo(recentSongsEntity, isPlay)
    }
    private fun stopProgress() {
        runnable = null
    }


}
