/*
 * Hosts the game tab: a pull-to-refresh list fed by two requests, one for the tab's header content
 * and one for a cursor-paged list of game rooms. A refresh fetches game info first and rebuilds
 * the leading rows (banner, entrances, create-game, category strip). Only in that request's
 * success path does it ask for the first page of rooms, which is appended after those rows;
 * load-more then appends later pages using the stored cursor. The category strip exists twice:
 * inline in the list, and as a sticky copy shown once the create-game row reaches the top.
 * Selecting in either strip updates the other and reloads rooms filtered by that gameId. Creating
 * or joining rooms goes through permission checks, navigation helpers and an EventBus join event.
 */
package com.bribemex.kisslive.ui.home.game

import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.util.toast
import android.Manifest
import android.annotation.SuppressLint
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventGoldUpdate
import com.bribemex.kisslive.eventbus.EventJoinRoom
import com.bribemex.kisslive.eventbus.EventTabMeViewStateRefresh
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.BannerEntity
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.navigate.NavUtil
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.resp.ResGameInfoList
import com.bribemex.kisslive.net.bean.resp.ResGameRoomList
import com.bribemex.kisslive.net.bean.resp.ResMatchGameRoom
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.view.floatingview.FloatingView
import com.bribemex.kisslive.util.BluetoothUtils
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.inVisible
import com.bribemex.kisslive.util.loadHeaderWithGif
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.nim.common.util.sys.ScreenUtil
import com.google.android.material.imageview.ShapeableImageView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * State shared by the callbacks below: the list adapter, the sticky strip's adapter, the sticky
 * flag, and the paging cursor and gameId filter used by every room request.
 */
@Layout(R.layout.game_tab_fragment_layout)
class TabGameFragment : BaseFragment() {

    private var gameAdapter: TabGameAdapter? = null

    /**
     * Its items are deep copies of the inline strip's items, so the two strips must be updated
     * separately.
     */
    private var stickySortAdapter: SortGameListAdapter? = null

    /**
     * True while sticky_root is shown; it stops scroll handling from toggling the view again on
     * every scroll event.
     */
    private var isCreateGameSticky: Boolean = false

    /**
     * Paging cursor from the last room response; null asks for the first page.
     */
    private var cursor: String? = null
    /**
     * Category filter for room requests; cleared on pull refresh.
     */
    private var gameId: String? = null


    /**
     * Replaces every row with header rows built from a fresh game-info response. The create-game
     * row is always added; the banner, entrance and category rows are added only when their lists
     * are non-empty, so with an empty banner list the order becomes entrance, create-game,
     * categories. Rooms are not included here; getGamingRoomList appends them afterwards.
     */
    private fun bindGameInfoData(gameInfoData: ResGameInfoList) {
        val rebinds = ArrayList<MultiItemEntity>()
        // header
        bindHeader(gameInfoData)

        // banner
        if (!gameInfoData.bannerList.isNullOrEmpty()) {
            rebinds.add(MultiItemEntity(TabGameItemType.BANNER.value, gameInfoData.bannerList))
        }
        // game icon list
        if (!gameInfoData.gameList.isNullOrEmpty()) {
            rebinds.add(MultiItemEntity(TabGameItemType.GAME_ENTRANCE.value, gameInfoData.gameList))
        }
        // create game
        rebinds.add(MultiItemEntity(TabGameItemType.CREATE_GAME.value, null))
        // sort game list
        if (!gameInfoData.gameTypeList.isNullOrEmpty()) {
            // The first category is marked selected in the inline strip. bindStickySort copies
            // that flag and selects its own first item too, so both strips start on the same
            // category.
            gameInfoData.gameTypeList?.get(0)?.isSelected = true
            rebinds.add(
                MultiItemEntity(
                    TabGameItemType.GAME_SORT_GAME.value,
                    gameInfoData.gameTypeList
                )
            )
            bindStickySort(gameInfoData)
        }
        // resetNewData swaps the whole data set, which drops any room rows from before the
        // refresh.
        gameAdapter?.resetNewData(rebinds)
    }

    /**
     * Appends one room row per returned room after the existing rows; a null or empty response
     * adds nothing.
     */
    private fun bindGamingRoomDataByLoadMore(gamingRoomData: ResGameRoomList?) {
        val rebinds = ArrayList<MultiItemEntity>()
        gamingRoomData?.roomList?.forEach {
            rebinds.add(MultiItemEntity(TabGameItemType.GAME_ROOM.value, it))
        }
        gameAdapter?.addData(rebinds)
    }

    /**
     * Replaces the room rows with page one. Everything from the first GAME_ROOM row to the end is
     * cut and the new rooms are appended, so room rows are always kept at the tail. An empty
     * result inserts a single placeholder row with isEmptyType set, which the adapter shows as the
     * empty view.
     */
    private fun bindGamingRoomDataByRefresh(gamingRoomData: ResGameRoomList?) {
        val rebinds = ArrayList<MultiItemEntity>()
        if (gamingRoomData?.roomList.isNullOrEmpty()) {
            rebinds.add(
                MultiItemEntity(
                    TabGameItemType.GAME_ROOM.value,
                    ResGameRoomList.GameRoomInfo().apply {
                        isEmptyType = true
                    }
                )
            )
        } else {
            gamingRoomData?.roomList?.forEach {
                rebinds.add(MultiItemEntity(TabGameItemType.GAME_ROOM.value, it))
            }
        }


        // remove
        gameAdapter?.data?.let { tmp ->
            val removeIndex = tmp.indexOfFirst {
                it.type == TabGameItemType.GAME_ROOM.value
            }
            // Example: rows [BANNER, ENTRANCE, CREATE_GAME, GAME_SORT_GAME, ROOM, ROOM, ROOM] give
            // removeIndex 4 and removeSize 3. With no room rows, indexOfFirst returns -1 and
            // nothing is removed.
            if (removeIndex in 0..<tmp.size) {
                val removeSize = tmp.size - removeIndex
                // Clearing the subList removes those rows from the adapter's own list in place, so
                // the removal is announced with notifyItemRangeRemoved before any new rows are
                // added.
                tmp.subList(removeIndex, tmp.size).clear()
                gameAdapter?.let {
                    it.notifyItemRangeRemoved(removeIndex, removeSize)
                }
            }
        }


        // add
        gameAdapter?.addData(rebinds)
        // Replacing rooms can move the create-game row without any scroll event, so the sticky
        // state is checked again. post runs that check later on the view's thread rather than
        // during this call.
        if (isFragmentReallyVisible(this)) {
            requireView().findViewById<RecyclerView>(R.id.recycler_view)?.post {
                checkCreateGameStickyState()
            }
        }
    }


    /**
     * Fills the header: avatar and gold come from UserAccountProvider, and the rank entry comes
     * from the response.
     */
    private fun bindHeader(gameInfoData: ResGameInfoList) {
        requireView().findViewById<ShapeableImageView>(R.id.header)?.apply {
            loadHeaderWithGif(this, UserAccountProvider.instance().headImg)
        }

        requireView().findViewById<TextView>(R.id.coin_count)?.apply {
            text = UserAccountProvider.instance().gold.toString()
        }

        requireView().findViewById<View>(R.id.recharge_click_view)?.apply {
            setOnClickListener {
                Navigator.navToWallet(this@TabGameFragment.context)
            }
        }

        // The rank icon is shown only when rankShowStatus converts to 1. Its tap builds a
        // BannerEntity from rankJumpType and rankJumpLink, so NavUtil.nav handles it the same way
        // as a banner tap. Any other value, or null, hides the icon.
        if (gameInfoData.rankShowStatus?.toInt() == 1) {
            requireView().findViewById<AppCompatImageView>(R.id.game_list_icon)?.visible()
            requireView().findViewById<AppCompatImageView>(R.id.game_list_icon)?.apply {
                setOnClickListener {
                    val bannerEntity = BannerEntity()
                    bannerEntity.bannerType = gameInfoData.rankJumpType
                    bannerEntity.bannerUrl = gameInfoData.rankJumpLink
                    NavUtil.nav(this@TabGameFragment.context, bannerEntity)
                }
            }
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.game_list_icon)?.gone()
        }

    }

    /**
     * Builds the sticky category strip from a deep copy of gameTypeList, so toggling selection in
     * one strip never changes the other strip's objects; updateListSort and updateStickySort keep
     * them in step explicitly.
     */
    private fun bindStickySort(data: ResGameInfoList) {
        data.gameTypeList?.let { list ->
            val stickySort = list.deepCopy().apply {
                // clone copies isSelected, and bindGameInfoData has already selected the
                // original's first item, so this repeats that selection on the copy.
                getOrNull(0)?.isSelected = true
            }
            stickySortAdapter = SortGameListAdapter(stickySort).apply {
                setOnItemClickListener { baseQuickAdapter, view, position ->
                    val item = baseQuickAdapter.data[position] as ResGameInfoList.GameTypeInfo
                    // Tapping the selected item does nothing. Otherwise the previous selection is
                    // cleared, this item is selected, rooms are reloaded for its gameId, and the
                    // inline strip is set to match.
                    if (!item.isSelected) {
                        // update prev selected item
                        val prevSelectIndex =
                            baseQuickAdapter.data.indexOfFirst {
                                if (it is ResGameInfoList.GameTypeInfo) {
                                    it.isSelected
                                } else {
                                    false
                                }
                            }
                        if (prevSelectIndex in 0..<baseQuickAdapter.data.size) {
                            (baseQuickAdapter.data[prevSelectIndex] as ResGameInfoList.GameTypeInfo).apply {
                                isSelected = false
                                baseQuickAdapter.notifyItemChanged(prevSelectIndex)
                            }
                        }

                        // update selected item
                        item.isSelected = !item.isSelected
                        baseQuickAdapter.notifyItemChanged(position)
                        sort(item.gameId)
                        // updateListSort matches by gameId, because the inline strip holds
                        // different objects.
                        updateListSort(item)
                    }
                }
            }

            requireView().findViewById<RecyclerView>(R.id.sticky_sort_recycler)?.apply {
                adapter = stickySortAdapter
            }

            requireView().findViewById<RecyclerView>(R.id.sticky_sort_recycler)?.apply {
                layoutManager =
                    LinearLayoutManager(this@TabGameFragment.context, LinearLayoutManager.HORIZONTAL, false)
            }

            // This method runs on every refresh, but the 12 dp left inset is added only once.
            if (requireView().findViewById<RecyclerView>(R.id.sticky_sort_recycler)
                    ?.itemDecorationCount == 0
            ) {
                requireView().findViewById<RecyclerView>(R.id.sticky_sort_recycler)
                    ?.addItemDecoration(object : RecyclerView.ItemDecoration() {
                        override fun getItemOffsets(
                            outRect: Rect,
                            view: View,
                            parent: RecyclerView,
                            state: RecyclerView.State
                        ) {
                            outRect.set(ScreenUtil.dip2px(12.0f), 0, 0, 0)
                        }
                    })
            }

        }
    }

    // Shows or hides the sticky header depending on where the create-game row currently sits
    private fun checkCreateGameStickyState() {
        val layoutManager =
            requireView().findViewById<RecyclerView>(R.id.recycler_view)?.layoutManager as? LinearLayoutManager
                ?: return
        // Finds the create-game row's adapter position by its view type; -1 means the row is
        // absent.
        val createGamePosition = gameAdapter?.data?.indexOfFirst {
            gameAdapter?.getItemViewType(gameAdapter?.data?.indexOf(it) ?: -1) == TabGameItemType.CREATE_GAME.value
        }
        if (createGamePosition == -1) return
        val createGameView = layoutManager.findViewByPosition(createGamePosition ?: -1)
        // findViewByPosition returns null when the row is not laid out, for example once it has
        // scrolled off. That case counts as at the top and not visible, so the sticky strip shows.
        val isCreateGameAtTop = createGameView?.run {
            top <= 0
        } ?: true
        // Fully visible means the top is at or below 0 and the bottom is within the list's height.
        // Example: with a list height of 1800, a row at top 200 and bottom 350 hides the strip,
        // while a row at top -20 shows it.
        var isCreateGameVisible = createGameView?.run {
            top >= 0 && bottom <= requireView().findViewById<RecyclerView>(R.id.recycler_view)?.height ?: 0
        } ?: false

        // Each change happens once: the strip shows only on a change from not sticky to sticky,
        // and hides only on the reverse.
        if (isCreateGameAtTop && !isCreateGameSticky) {
            isCreateGameSticky = true
            onCreateGameSticky(isCreateGameSticky)
        } else if (isCreateGameVisible && isCreateGameSticky) {
            isCreateGameSticky = false
            onCreateGameSticky(isCreateGameSticky)
        }
    }

    /**
     * Starts the create-room flow. If a room is still held in the background and the user created
     * it, the user is returned to that room. The game choice is handed over through Constants: a
     * bound gameId for game flows, otherwise a flag asking for the game dialog. In every other
     * case openRoom runs the permission and navigation path.
     */
    private fun createRoom(isGamingRooms: Boolean = false, bindGameId: String? = null) {

        if (CommonInfoProvider.hasRoomInBackTask && RoomDataCenter.instance
                .isRoomCreator()
        ) {
            try {
                Navigator.nav2ReturnRoom(context)
                FloatingView.getInstance().remove()
                if (isGamingRooms) {
                    Constants.gameId = bindGameId
                } else {
                    Constants.roomNeedShowGameDialog = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            openRoom(isGamingRooms, bindGameId)
        }
    }

    /**
     * Joining is requested by posting EventJoinRoom on the default bus, with the room id and empty
     * strings for the other six fields.
     */
    private fun enterChatRoom(roomId: String) {
        EventBus.getDefault().post(EventJoinRoom(roomId, "", "", "", "", "", ""))
    }

    /**
     * Asks the server for a room of the given game. A blank roomId in the reply means no match, so
     * a new room bound to that gameId is created; otherwise the user joins the returned room. A
     * null reply does nothing. AutoDispose ties the subscription to this fragment's lifecycle.
     */
    private fun matchGameRoom(bindGameId: String?) {
        AppApi.matchGameRoom(bindGameId).`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object :
            DefaultSubscriber<ResMatchGameRoom>() {
            override fun onSuccess(data: ResMatchGameRoom?) {
                data?.let {
                    if (it.roomId.isNullOrBlank()) {
                        createRoom(true, bindGameId)
                    } else {
                        enterChatRoom(it.roomId!!)
                    }
                }
            }

            override fun onApiError(errorCode: Int, errorMsg: String?, errorData: Any?) {
                errorMsg.toastNow()
            }

            override fun onNetError(errorMsg: String?) {
                R.string.net_error.toastNow()
            }

        })
    }

    private fun onCreateGameSticky(sticky: Boolean) {
        if (sticky) {

            requireView().findViewById<LinearLayout>(R.id.sticky_root)?.visible()

        } else {
            requireView().findViewById<LinearLayout>(R.id.sticky_root)?.inVisible()
        }
    }

    /**
     * Picks the permissions that creating a room needs. When
     * BluetoothUtils.hasBluetoothAudioDevice is true, API 31 and above ask for RECORD_AUDIO plus
     * the Android 12 runtime permissions BLUETOOTH_SCAN, BLUETOOTH_ADVERTISE and
     * BLUETOOTH_CONNECT, while older versions ask for RECORD_AUDIO plus coarse and fine location.
     * Without such a device, only RECORD_AUDIO is needed.
     */
    @SuppressLint("AutoDispose")
    private fun openRoom(isGamingRooms: Boolean, bindGameId: String?) {
        try {
            context?.also {
                AppApi.uploadBehavior("首页", null, "点击", "new room")
                // The context is cast to BaseActivity for its checkPermissions helper and its
                // permissions requester.
                val binder = (it as BaseActivity)
                val hasPermission: Boolean
                val rxPermission: Observable<Boolean>
                if (BluetoothUtils.hasBluetoothAudioDevice(it)) {
                    if (Build.VERSION.SDK_INT >= 31) {
                        hasPermission = binder.checkPermissions(
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.BLUETOOTH_SCAN,
                            Manifest.permission.BLUETOOTH_ADVERTISE,
                            Manifest.permission.BLUETOOTH_CONNECT
                        )
                        rxPermission = binder.permissions
                            .request(
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.BLUETOOTH_SCAN,
                                Manifest.permission.BLUETOOTH_ADVERTISE,
                                Manifest.permission.BLUETOOTH_CONNECT
                            )
                    } else {
                        hasPermission = binder.checkPermissions(
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        )
                        rxPermission = binder.permissions
                            .request(
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION
                            )
                    }
                } else {
                    hasPermission =
                        binder.checkPermissions(Manifest.permission.RECORD_AUDIO)
                    rxPermission = binder.permissions
                        .request(Manifest.permission.RECORD_AUDIO)
                }

                // When everything is already granted, the room opens at once. Otherwise the
                // request runs, and the same steps follow only if it is granted; a denial shows
                // the recording_permission text.
                if (!hasPermission) {
                    rxPermission
                        .compose(RxSchedulersHelper.threadOnIOMain())
                        .subscribe { granted: Boolean ->
                            if (granted) {
                                // Same branching as the already-granted path below.
                                if (CommonInfoProvider.selfRoomInfo != null) {
                                    if (CommonInfoProvider.joinRoomAction != "open") {
                                        CommonInfoProvider.joinRoomAction = "open"
                                        Navigator.nav2OpenRoom(context)
                                        if (isGamingRooms) {
                                            Constants.gameId = bindGameId
                                        } else {
                                            Constants.roomNeedShowGameDialog = true
                                        }
                                    }
                                } else {
                                    Navigator.nav2CreateRoom(context)
                                }
                            } else {
                                (context?.resources?.getString(R.string.recording_permission)).toast()
                            }
                        }
                } else {
                    // With an existing own room (selfRoomInfo set), joinRoomAction is set to
                    // "open" before navigating, so a repeated tap while it is already "open"
                    // navigates nowhere. Without such a room, the create-room screen is shown. The
                    // gameId or game-dialog flag is set as in createRoom.
                    if (CommonInfoProvider.selfRoomInfo != null) {
                        if (CommonInfoProvider.joinRoomAction != "open") {
                            CommonInfoProvider.joinRoomAction = "open"
                            Navigator.nav2OpenRoom(context)

                            if (isGamingRooms) {
                                Constants.gameId = bindGameId
                            } else {
                                Constants.roomNeedShowGameDialog = true
                            }
                        }
                    } else {
                        Navigator.nav2CreateRoom(context)
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Switches the room list to a category. The cursor is cleared so paging restarts, the gameId
     * becomes the filter for later load-more requests too, and page one replaces the current room
     * rows.
     */
    private fun sort(gameId: String?) {
        cursor = null
        this.gameId = gameId
        getGamingRoomList(true)
    }

    /**
     * Marks the inline strip's item whose gameId equals the given one and unmarks the rest, then
     * notifies that row so the adapter rebinds the strip. Matching is by gameId because the given
     * item comes from the sticky copy.
     */
    private fun updateListSort(gameTypeInfo: ResGameInfoList.GameTypeInfo) {
        gameAdapter?.data?.let { tmp ->
            val sortTypeIndex = tmp.indexOfFirst {
                it.type == TabGameItemType.GAME_SORT_GAME.value
            }
            if (sortTypeIndex in 0..<tmp.size) {
                // The list is changed only if it holds at least one GameTypeInfo.
                if (tmp[sortTypeIndex] != null && tmp[sortTypeIndex].obj != null && tmp[sortTypeIndex].obj is List<*>) {
                    val firstGameType =
                        (tmp[sortTypeIndex].obj as List<*>).firstOrNull {
                            it is ResGameInfoList.GameTypeInfo
                        }
                    if (firstGameType != null) {
                        (tmp[sortTypeIndex].obj as List<ResGameInfoList.GameTypeInfo>).forEachIndexed { index, item ->
                            item.apply {
                                isSelected = item.gameId == gameTypeInfo.gameId
                            }
                        }
                    }
                }
                gameAdapter?.let {
                    it.notifyItemChanged(sortTypeIndex)
                }
            }
        }
    }

    /**
     * Mirrors an inline selection into the sticky strip: it clears the current selection, then
     * selects the item with the same gameId. If no item matches, nothing stays selected.
     */
    private fun updateStickySort(gameId: String?) {
        stickySortAdapter?.data?.let { tmp ->
            val prevSelectIndex =
                tmp.indexOfFirst {
                    it.isSelected
                }
            if (prevSelectIndex in 0..<tmp.size) {
                tmp[prevSelectIndex].apply {
                    isSelected = false
                    stickySortAdapter?.notifyItemChanged(prevSelectIndex)
                }
            }

            val selectIndex =
                tmp.indexOfFirst {
                    it.gameId == gameId
                }
            if (selectIndex in 0..<tmp.size) {
                tmp[selectIndex].apply {
                    isSelected = true
                    stickySortAdapter?.notifyItemChanged(selectIndex)
                }
            }
        }
    }

    protected override fun initView(view: View?) {

        // Registration happens only once, even if initView runs again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        requireView().findViewById<SystemBarPlaceHolder>(R.id.systemBar)?.initHeight()



        // Inline category taps update the sticky strip first and then reload rooms. Create-game
        // calls createRoom without a game id. Entrance taps try to match a room for that game.
        gameAdapter = TabGameAdapter(ArrayList(), object : OptionsCallback {
            override fun onSortClick(gameId: String?) {
                updateStickySort(gameId)
                sort(gameId)
            }

            override fun onCreateGameClick() {
                createRoom(false)
            }

            override fun onGameEntranceClick(gameId: String?) {
                matchGameRoom(gameId)
            }

        })
        requireView().findViewById<RecyclerView>(R.id.recycler_view)?.apply {
            adapter = gameAdapter
        }

        // Only room rows react to item taps. Rows whose obj is not a GameRoomInfo do nothing, and
        // rooms whose roomId is null or blank are ignored.
        gameAdapter?.setOnItemClickListener { baseQuickAdapter, view, position ->
            if (baseQuickAdapter == null) return@setOnItemClickListener
            if (baseQuickAdapter.data == null) return@setOnItemClickListener
            if (baseQuickAdapter.data[position] == null) return@setOnItemClickListener
            if (baseQuickAdapter.data[position] !is MultiItemEntity) return@setOnItemClickListener
            if ((baseQuickAdapter.data[position] as MultiItemEntity).obj == null) return@setOnItemClickListener
            if ((baseQuickAdapter.data[position] as MultiItemEntity).obj is ResGameRoomList.GameRoomInfo) {
                if (((baseQuickAdapter.data[position] as MultiItemEntity).obj as ResGameRoomList.GameRoomInfo).roomId.isNullOrBlank()) return@setOnItemClickListener
                enterChatRoom(((baseQuickAdapter.data[position] as MultiItemEntity).obj as ResGameRoomList.GameRoomInfo).roomId!!)
            }

        }

        requireView().findViewById<RecyclerView>(R.id.recycler_view)?.layoutManager =
            LinearLayoutManager(context)

        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.apply {
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                // Load-more requests the next room page using the stored cursor and gameId.
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    getGamingRoomList(false)
                }

                // Pull refresh reloads game info and clears the cursor and category filter. The
                // room request is issued only when that request succeeds, and it uses the cursor
                // and gameId as they are at that time.
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    getGameInfoList()
                    cursor = null
                    gameId = null
                }

            })
        }


        requireView().findViewById<RecyclerView>(R.id.recycler_view)
            ?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // Tracks the create-game row on every scroll with the same rules as
                // checkCreateGameStickyState, but only the check matching the direction runs.
                // Scrolling down (dy > 0) can show the sticky strip, scrolling up (dy < 0) can
                // hide it, and dy == 0 changes nothing.
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val layoutManager =
                        recyclerView.layoutManager as? LinearLayoutManager ?: return
                    val createGamePosition = gameAdapter?.data?.indexOfFirst {
                        gameAdapter?.getItemViewType(gameAdapter?.data?.indexOf(it) ?: -1) == TabGameItemType.CREATE_GAME.value
                    }
                    if (createGamePosition == -1) return
                    val createGameView = layoutManager.findViewByPosition(createGamePosition ?: -1)
                    if (dy > 0) {
                        val isCreateGameAtTop = createGameView?.run {
                            top <= 0
                        } ?: true
                        if (!isCreateGameSticky && isCreateGameAtTop) {
                            isCreateGameSticky = true
                            onCreateGameSticky(isCreateGameSticky)
                        }
                    } else if (dy < 0) {
                        val isCreateGameVisible = createGameView?.run {
                            top >= 0 && bottom <= recyclerView.height
                        } ?: false
                        if (isCreateGameVisible && isCreateGameSticky) {
                            isCreateGameSticky = false
                            onCreateGameSticky(isCreateGameSticky)
                        }
                    }
                }
            })
    }

    /**
     * Gold updates posted on EventBus refresh the coin count from UserAccountProvider.
     */
    @Subscribe
    fun onEvent(event: EventGoldUpdate) {
        requireView().findViewById<TextView>(R.id.coin_count)?.apply {
            text = UserAccountProvider.instance().gold.toString()
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // bindHeader runs only when game info loads, so the avatar is reloaded every time the
        // fragment becomes visible.
        updateHeader()
    }

    private fun updateHeader() {
        requireView().findViewById<ShapeableImageView>(R.id.header)?.apply {
            loadHeaderWithGif(this, UserAccountProvider.instance().headImg)
        }
    }

    override fun initData() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.apply {
            // autoRefresh triggers the onRefresh handler set in initView, so the first load
            // follows the same path as a pull refresh.
            autoRefresh()
        }
    }

    /**
     * Each GameTypeInfo is replaced by a clone, a new object carrying the same gameId, gameIcon,
     * gameName and isSelected.
     */
    fun List<ResGameInfoList.GameTypeInfo>.deepCopy() = map { it.clone() }.toList()

    @Subscribe
    fun onEvent(event: EventTabMeViewStateRefresh) {
    }

    /**
     * Requests the header content. Every outcome finishes both the refresh and load-more
     * indicators. Only success goes on to rebind rows and request the first room page, and it does
     * so even when the body is null.
     */
    fun getGameInfoList() {
        AppApi.getGameInfoList().`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<ResGameInfoList>() {
            override fun onApiError(errorCode: Int, errorMsg: String?, errorData: Any?) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
                errorMsg.toastNow()
            }

            override fun onNetError(errorMsg: String?) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
                R.string.net_error.toastNow()
            }

            override fun onSuccess(data: ResGameInfoList?) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
                data?.let {
                    bindGameInfoData(it)
                }

                getGamingRoomList()
            }
        })
    }

    /**
     * Requests one room page for the current cursor and gameId. With isRefresh true, it replaces
     * all room rows and finishes the refresh indicator; with false, it appends to them.
     */
    fun getGamingRoomList(isRefresh: Boolean = true) {
        // The no-more-data footer is reset before each request, so a new page or a new filter can
        // load again.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setNoMoreData(false)
        AppApi.getGamingRoomList(cursor, gameId).`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<ResGameRoomList>() {
                override fun onApiError(errorCode: Int, errorMsg: String?, errorData: Any?) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
                    errorMsg.toastNow()
                }

                override fun onNetError(errorMsg: String?) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
                    R.string.net_error.toastNow()
                }

                override fun onSuccess(data: ResGameRoomList?) {
                    if (isRefresh) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
                        cursor = data?.nextCursor
                        // The next cursor is stored, and load-more is closed when the page is
                        // empty or the cursor is blank. Example: five rooms with a non-blank
                        // cursor leave load-more enabled; zero rooms, or any count with a blank
                        // cursor, show the no-more-data state.
                        if (data?.roomList.isNullOrEmpty() || data?.nextCursor.isNullOrBlank()) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                                ?.finishLoadMoreWithNoMoreData()
                        } else {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
                        }
                        bindGamingRoomDataByRefresh(data)
                    } else {
                        cursor = data?.nextCursor
                        if (data?.roomList.isNullOrEmpty() || data?.nextCursor.isNullOrBlank()) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                                ?.finishLoadMoreWithNoMoreData()
                        } else {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
                        }

                        // Empty later pages add nothing, so no placeholder appears below rooms
                        // already loaded.
                        if (!data?.roomList.isNullOrEmpty()) {
                            bindGamingRoomDataByLoadMore(data)
                        }
                    }
                }

            })
    }
}
