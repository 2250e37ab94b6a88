/*
 * Shows a bottom dialog listing the open game tables in the current room, with a row of game-type
 * tabs, a bounty checkbox, pull-to-refresh and paged loading. init wires the buttons, then
 * setPropLayout restores the bounty choice and calls setGameTabList, which restores the tab and
 * calls setSmartRefresh, whose autoRefresh starts the first request. Every load goes through
 * getPlayingGame, which sends rowStart, rows, gameType, the room id and lookBounty, and passes
 * results to setGameList to create, replace or extend the list adapter. The tab and checkbox
 * choices are saved in MMKV under the companion keys, so the next opening starts from them.
 */
package com.bribemex.kisslive.ui.widget.dialog

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.RoomApi
import com.bribemex.kisslive.net.bean.entity.RoomGameTitleEntity
import com.bribemex.kisslive.net.bean.resp.RespRoomPlayingGame
import com.bribemex.kisslive.net.bean.resp.RoomPlayingGame
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.adapter.RoomGameHallTitleListAdapter
import com.bribemex.kisslive.ui.adapter.RoomPlayingGameAdapter
import com.bribemex.kisslive.ui.widget.TouchDownButton
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.coroutines.Job
import com.scwang.smartrefresh.layout.api.RefreshLayout

/**
 * 聊天室对战游戏大厅列表弹窗
 */
@Layout(R.layout.dialog_room_playing_game)
class RoomPlayingGameDialog : BaseBottomAnimDialog() {
    /**
     * Created once by setGameTabList; any later call only resets its data.
     */
    private var gameTitleAdapter: RoomGameHallTitleListAdapter? = null
    /**
     * Set to null when a first page comes back empty, so the next non-empty first page builds a
     * fresh adapter in setGameList instead of resetting this one.
     */
    var roomPlayingGameAdapter: RoomPlayingGameAdapter? = null

    /**
     * Offset of the next page. It is reset to 0 by a refresh or a tab change and advanced by the
     * size of each non-empty response, so 0 also marks a request for the first page.
     */
    var rowStart: Int = 0
    var rows: Int = 20
    /**
     * 1 while the bounty checkbox is checked, else 0.
     */
    private var lookBounty = 0
    private var mDataJob: Job? = null
    /**
     * Bumped by every getPlayingGame call, so a success callback can tell whether a newer request
     * has started since its own.
     */
    private var playingGameRequestSeq = 0
    /**
     * Empty until setGameTabList sets it from the saved tab or the first tab.
     */
    private var gameType: String = ""
    /**
     * Tab order, shown left to right. Index 0, the All tab, is the fallback whenever the saved
     * type or a clicked position matches no tab.
     */
    private val titleList = mutableListOf<RoomGameTitleEntity>().apply {
        add(element = RoomGameTitleEntity().apply {
            gameName = "All"
            gameLogoRes =  R.mipmap.ic_room_game_all
            // The "All" tab requests every type as one comma-separated value. A new tab's type has
            // to be added to allGameTypes too, or "All" will not include it.
            gameType = allGameTypes
        })
        add(element = RoomGameTitleEntity().apply {
            gameName = "Domino"
            gameLogoRes =  R.mipmap.ic_room_game_domino
            gameType = "domino"
        })
        add(element = RoomGameTitleEntity().apply {
            gameName = "Ludo"
            gameLogoRes =  R.mipmap.ic_room_game_ludo
            gameType = "ludo"
        })

        add(
            element = RoomGameTitleEntity().apply {
                gameName = "Umo"
                gameLogoRes = R.mipmap.ic_umo_p2p
                gameType = "umo"
            }
        )
        add(element = RoomGameTitleEntity().apply {
            gameName = "Billiards"
            gameLogoRes  =  R.mipmap.ic_room_game_billiards
            gameType = "billiards"
        })
        add(element = RoomGameTitleEntity().apply {
            gameName = "Baloot"
            gameLogoRes  =  R.mipmap.ic_baloot_p2p
            gameType = "baloot"
        })
        add(element = RoomGameTitleEntity().apply {
            gameName = "LiarsMaster"
            gameType = "cheaterbar"
            gameLogoRes =  R.mipmap.ic_liars_master_enter
        })
        add(element = RoomGameTitleEntity().apply {
            gameName = "MonsterCrush"
            gameType = "matcher"
            gameLogoRes =  R.mipmap.ic_monster_enter
        })
        add(element = RoomGameTitleEntity().apply {
            gameName = "SnakesandLadders"
            gameType = "snakeladder"
            gameLogoRes =  R.mipmap.ic_snakes_enter
        })
        add(element = RoomGameTitleEntity().apply {
            gameName = "carrom"
            gameType = "carrom"
            gameLogoRes =  R.mipmap.ic_clobber_enter
        })
    }

    /**
     * Serves refresh, load-more and tab changes alike; rowStart decides which page is asked for.
     */
    private fun getPlayingGame() {
        val requestSeq = ++playingGameRequestSeq
        // AutoDispose ties the subscription to this dialog's lifecycle, so the request is disposed
        // along with it.
        RoomApi.getRoomPlayingGame(rowStart, rows, gameType, RoomDataCenter.getInstance().roomId ?: "", lookBounty)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespRoomPlayingGame>() {
                // Error paths show a toast and end both the refresh and the load-more animation,
                // whichever is running; they do not check the request number.
                override fun onApiError(code: Int, message: String?, data: Any?) {
                    toast(message)
                    view?.findViewById<SmartRefreshLayout>(R.id.domino_hall_game_refresh)?.finishRefresh()
                    view?.findViewById<SmartRefreshLayout>(R.id.domino_hall_game_refresh)?.finishLoadMore()
                }

                override fun onNetError(message: String?) {
                    toast(R.string.net_error)
                    view?.findViewById<SmartRefreshLayout>(R.id.domino_hall_game_refresh)?.finishRefresh()
                    view?.findViewById<SmartRefreshLayout>(R.id.domino_hall_game_refresh)?.finishLoadMore()
                }

                override fun onSuccess(game: RespRoomPlayingGame?) {
                    // If a user taps Ludo (request 3) and then Domino (request 4), a Ludo reply
                    // that arrives late still holds 3, does not match 4, and is dropped.
                    if (requestSeq != playingGameRequestSeq) return
                    game?.run {
                        if (!content.isNullOrEmpty()) {
                            view?.findViewById<LinearLayoutCompat>(R.id.emptyLay)?.gone()
                            // With rowStart 0 and 20 items, the adapter is built or reset and
                            // rowStart becomes 20, so the next load-more asks from offset 20.
                            setGameList(game.content!!, rowStart == 0)
                            rowStart += game.content!!.size
                        } else if (rowStart == 0) {
                            // Detaching and hiding the list keeps it gone exactly while the
                            // adapter field is null.
                            roomPlayingGameAdapter = null
                            view?.findViewById<RecyclerView>(R.id.domino_hall_game_list)?.run {
                                this.adapter = null
                                gone()
                            }
                            view?.findViewById<LinearLayoutCompat>(R.id.emptyLay)?.visible()
                        } else {
                            // An empty later page means the end was reached, so load-more is
                            // disabled until setNoMoreData(false) or a refresh.
                            view?.findViewById<SmartRefreshLayout>(R.id.domino_hall_game_refresh)?.finishLoadMoreWithNoMoreData()
                        }
                    }
                    // Both are finished because one callback serves both gestures.
                    view?.findViewById<SmartRefreshLayout>(R.id.domino_hall_game_refresh)?.finishRefresh()
                    view?.findViewById<SmartRefreshLayout>(R.id.domino_hall_game_refresh)?.finishLoadMore()
                }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()

        mDataJob?.cancel()
        mDataJob = null
    }

    /**
     * Setup runs as a chain: the buttons, then the checkbox, then the tabs, then the refresh
     * layout, which fires the first load.
     */
    override fun init() {
        behavior("聊天室页面", false, "对战游戏大厅列表")
        setButtonClick()
    }

    private fun setButtonClick() {
        view?.findViewById<TouchDownButton>(R.id.domino_hall_back)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        // The create dialog is shown on the controller's activity, and only if that weak reference
        // still holds one.
        view?.findViewById<TouchDownButton>(R.id.createGame)?.setOnClickListener {
            behavior("聊天室页面", true, "对战游戏大厅列表", "创建游戏")
            RoomDataCenter.getInstance().controller.mContext?.get()?.let {
                RoomSudCreateGameDialog().show(it.supportFragmentManager, "RoomSudCreateGameDialog", it)
            }
        }
        setPropLayout()
    }

    private fun setGameList(list: MutableList<RoomPlayingGame>, firstShow: Boolean) {
        if (firstShow) {
            if (list.isNotEmpty()) {
                // Only the first non-empty page after creation or after an empty first page gets
                // here; later first pages replace the data at 212.
                if (roomPlayingGameAdapter == null) {
                    roomPlayingGameAdapter = RoomPlayingGameAdapter(list)
                    roomPlayingGameAdapter?.joinDominoClickListener = (

                        object : RoomPlayingGameAdapter.JoinDominoClickListener {

                            override fun join(roomPlayingGame: RoomPlayingGame) {
                                behavior("聊天室页面", true, "对战游戏大厅列表", "分类($gameType)", "加入")
                                RoomDataCenter.getInstance().controller.checkUserInOtherSudGameTable(roomPlayingGame.roomId?:"")
                            }

                            override fun watch(roomPlayingGame: RoomPlayingGame) {
                                behavior("聊天室页面", true, "对战游戏大厅列表", "分类($gameType)", "观战")
                                RoomDataCenter.getInstance().controller.checkUserInOtherSudGameTable(roomPlayingGame.roomId?:"")
                            }
                        }
                    )
                    view?.findViewById<RecyclerView>(R.id.domino_hall_game_list)?.run {
                        visible()
                        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                        adapter = roomPlayingGameAdapter
                        ViewUtil.setNoFlash(this)
                        // One flag per table: true if seats are still free, false if full. A table
                        // with seatsNum 4 and onSeatNum 2 adds true.
                        val data = mutableListOf<Boolean>()
                        if (!roomPlayingGameAdapter?.data.isNullOrEmpty()) {
                            roomPlayingGameAdapter?.data?.forEach { bean ->
                                if (bean.seatsNum != bean.onSeatNum) {
                                    data.add(true)
                                } else {
                                    data.add(false)
                                }
                            }
                        }

                        // Reports whether any table can be joined and any can be watched; the
                        // spread operator passes the array as the vararg labels.
                        behavior("聊天室页面", false, *arrayOf("对战游戏大厅列表", "分类($gameType)",
                            if (roomPlayingGameAdapter?.data.isNullOrEmpty()) "没有对决" else "有对决", if (data.contains(true)) "可加入" else "不可以加入",
                            if (data.contains(false)) "可观战" else "不可以观战"))
                    }
                } else {
                    roomPlayingGameAdapter?.resetNewData(list)
                }
            } else {
                view?.findViewById<RecyclerView>(R.id.domino_hall_game_list)?.gone()
                view?.findViewById<LinearLayoutCompat>(R.id.emptyLay)?.visible()
            }
        } else {
            if (!list.isNullOrEmpty()) {
                roomPlayingGameAdapter?.addData(list)
            } else {
                view?.findViewById<SmartRefreshLayout>(R.id.domino_hall_game_refresh)?.finishLoadMoreWithNoMoreData()
            }
        }
    }

    private fun setGameTabList() {
        // Only a saved value that matches one of the tabs selects it. Any other saved value
        // leaves the first tab highlighted and its type in gameType.
        val savedGameType = MMKVUtil.getInstance().decodePrimitive(cacheGameType, String::class.java) as? String ?: titleList[0].gameType
        // Any saved value that matches no tab keeps index 0 and the first tab's type.
        var selectIndex = 0
        gameType = titleList[0].gameType
        titleList.forEachIndexed { index, roomGameTitleEntity ->
            if (savedGameType == roomGameTitleEntity.gameType) {
                selectIndex = index
                gameType = roomGameTitleEntity.gameType
            }
        }

        if (gameTitleAdapter == null) {
            gameTitleAdapter = RoomGameHallTitleListAdapter(titleList).apply {
                selectedPosition = selectIndex
                // The highlight moves even when the tapped tab is already active; only the reload
                // is skipped.
                setOnItemClickListener { _, _, position ->
                    notifySingle(position)
                    if (titleList.size > position) {
                        if (gameType == titleList[position].gameType) return@setOnItemClickListener
                        gameType = titleList[position].gameType
                    } else {
                        // A position past the list falls back to the All tab.
                        gameType = titleList[0].gameType
                    }

                    behavior("聊天室页面", false, "对战游戏大厅列表", "分类($gameType)")
                    MMKVUtil.getInstance().encodePrimitive(cacheGameType, gameType)
                    rowStart = 0
                    // Clears a no-more-data state left by the previous tab, or load-more would
                    // stay disabled for the new one.
                    view?.findViewById<SmartRefreshLayout>(R.id.domino_hall_game_refresh)?.setNoMoreData(false)
                    // Tab changes call getPlayingGame directly rather than autoRefresh, which is
                    // where the request-number check in onSuccess matters.
                    getPlayingGame()
                }
            }

            view?.findViewById<RecyclerView>(R.id.gameHallIndicator)?.run {
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                adapter = gameTitleAdapter
                ViewUtil.setNoFlash(this)
                behavior("聊天室页面", false, "对战游戏大厅列表")
            }
        } else {
            gameTitleAdapter?.resetNewData(titleList)
        }
        // Runs on every call, so the refresh listener is set again and a fresh load starts.
        setSmartRefresh()
    }

    private fun setPropLayout() {
        // The checkbox is set before its listener is attached at 277, so restoring the saved state
        // does not start an extra refresh.
        val savedLookBounty = MMKVUtil.getInstance().decodePrimitive(cacheLookBounty, Int::class.java) as? Int ?: 0
        view?.findViewById<AppCompatCheckBox>(R.id.gameHallLookBountyCb)?.isChecked = savedLookBounty == 1

        lookBounty = savedLookBounty
        view?.findViewById<AppCompatCheckBox>(R.id.gameHallLookBountyCb)?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                lookBounty = 1
                MMKVUtil.getInstance().encodePrimitive(cacheLookBounty, 1)
            } else {
                lookBounty = 0
                MMKVUtil.getInstance().encodePrimitive(cacheLookBounty, 0)
            }
            // autoRefresh leads to onRefresh, which resets rowStart so the new bounty choice
            // reloads from the first page.
            view?.findViewById<SmartRefreshLayout>(R.id.domino_hall_game_refresh)?.autoRefresh()
        }

        view?.findViewById<AppCompatTextView>(R.id.gameHallLookBountyTv)?.setOnClickListener {
            // performClick toggles the checkbox, so tapping the label runs the same listener as
            // tapping the box.
            view?.findViewById<AppCompatCheckBox>(R.id.gameHallLookBountyCb)?.performClick()
        }
        // The tabs are set up after lookBounty is restored, since their setup starts the first
        // request.
        setGameTabList()
    }

    private fun setSmartRefresh() {
        view?.findViewById<SmartRefreshLayout>(R.id.domino_hall_game_refresh)?.run {
            setEnableRefresh(true)
            setEnableLoadMore(true)
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                // Resetting to 0 makes onSuccess treat the reply as a first page and replace the
                // list.
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    rowStart = 0
                    getPlayingGame()
                }

                // rowStart is left as it is, so the reply is appended.
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    getPlayingGame()
                }
            })
            // Starts the first load through onRefresh.
            autoRefresh()
        }
    }

    companion object {
        /**
         * Keys for the values persisted in MMKV: the bounty flag as 0 or 1 and the selected tab's
         * type string.
         */
        @JvmStatic
        val cacheLookBounty = "cacheLookBounty"
        @JvmStatic
        val cacheGameType = "cacheGameType"

        /** The types of every tab, as the "All" tab asks for them; the room's Play entrance is asked for the same. */
        @JvmStatic
        val allGameTypes = "ludo,domino,umo,billiards,baloot,cheaterbar,matcher,snakeladder,carrom"
    }
}
