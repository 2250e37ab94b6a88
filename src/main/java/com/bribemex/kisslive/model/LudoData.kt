/*
 * Keeps the client copy of a room's Ludo game and pushes each change to the attached ILudo view
 * through property setters: four seat players, sixteen pieces keyed "seat_piece", whose turn it is
 * and the game state. Server queue entries come in through onQueue, which skips unchanged values
 * and routes each key to the matching property. Setting ludoState shows or hides the game through
 * the room controller and activity listener, and clears all data for any value other than "1" and
 * "2". When two pieces change together with a view attached, the second is held until
 * onChessMoveComplete reports the first one's arrival, or until the view detaches. Attaching a
 * view runs refreshData, which re-sends the whole state.
 */
package com.bribemex.kisslive.model

import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.eventbus.EventLudoCreated
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.ui.view.ILudo
import com.bribemex.kisslive.util.LudoAI
import com.bribemex.kisslive.util.behavior
import java.util.concurrent.ConcurrentHashMap
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class LudoData {
    /**
     * -1 while the current user holds no seat; set from the own player's i in onPlayerSet, and
     * reset by clear or when the own player leaves.
     */
    var mySeat: Int = -1

    /**
     * The pair from onChessBatchUpdate while a view is attached: the first piece, now moving, and
     * the second, held back in cacheWait.
     */
    private var cacheMoving: Chess? = null
    private var cacheWait: Chess? = null


    /**
     * The setter keeps the old value for onPlayerSet and hands it a placeholder for null, so the
     * view always gets a player object; the getter likewise never returns null.
     */
    var player_0: LudoPlayer? = null
        set(value) {
            val old = field
            field = value
            onPlayerSet(old, value ?: getEmptyPlayer(0))
        }
        get() {
            return field ?: getEmptyPlayer(0)
        }

    var player_1: LudoPlayer? = null
        set(value) {
            val old = field
            field = value
            onPlayerSet(old, value ?: getEmptyPlayer(1))
        }
        get() {
            return field ?: getEmptyPlayer(1)
        }

    var player_2: LudoPlayer? = null
        set(value) {
            val old = field
            field = value
            onPlayerSet(old, value ?: getEmptyPlayer(2))
        }
        get() {
            return field ?: getEmptyPlayer(2)
        }

    var player_3: LudoPlayer? = null
        set(value) {
            val old = field
            field = value
            onPlayerSet(old, value ?: getEmptyPlayer(3))
        }
        get() {
            return field ?: getEmptyPlayer(3)
        }

    /**人进来后通知视图*/
    private fun onPlayerSet(old: LudoPlayer?, new: LudoPlayer) {
        if (new.y == 2) {
            if (new.u == UserAccountProvider.instance()
                    .userId) {//如果是自己,设置自己的座位;通知切换视角
                new.i?.let {
                    mySeat = it
                    if (ludoView?.resetMyPerspective(mySeat) == true) {
                    } else {
                        ludoView?.onPlayerChanged(new)
                    }
                }
                isCreator = new.l == "1"        //l为"1"表示发起人
                ludoView?.onOwnStateChanged(true, isCreator)
            } else {
                ludoView?.onPlayerChanged(new)
            }
        } else {
            if (old?.u == UserAccountProvider.instance().userId) {//如果之前是自己退出,视角还原
                mySeat = -1
                isCreator = false               //重置自己房主
                ludoView?.onOwnStateChanged(false, null)
            }
            ludoView?.onPlayerChanged(new)
        }
    }

    /**
     * Stores a piece in the property named by its key, e.g. "2_3" goes to chess_2_3; ensureView
     * receives the replaced piece's view and its result is stored. A null piece or an unknown key
     * changes nothing.
     */
    fun adjustSet(chess: Chess?) {
        chess ?: return
        when (chess.key) {
            "0_0" -> chess_0_0 = chess.ensureView(chess_0_0?.view)
            "0_1" -> chess_0_1 = chess.ensureView(chess_0_1?.view)
            "0_2" -> chess_0_2 = chess.ensureView(chess_0_2?.view)
            "0_3" -> chess_0_3 = chess.ensureView(chess_0_3?.view)
            "1_0" -> chess_1_0 = chess.ensureView(chess_1_0?.view)
            "1_1" -> chess_1_1 = chess.ensureView(chess_1_1?.view)
            "1_2" -> chess_1_2 = chess.ensureView(chess_1_2?.view)
            "1_3" -> chess_1_3 = chess.ensureView(chess_1_3?.view)
            "2_0" -> chess_2_0 = chess.ensureView(chess_2_0?.view)
            "2_1" -> chess_2_1 = chess.ensureView(chess_2_1?.view)
            "2_2" -> chess_2_2 = chess.ensureView(chess_2_2?.view)
            "2_3" -> chess_2_3 = chess.ensureView(chess_2_3?.view)
            "3_0" -> chess_3_0 = chess.ensureView(chess_3_0?.view)
            "3_1" -> chess_3_1 = chess.ensureView(chess_3_1?.view)
            "3_2" -> chess_3_2 = chess.ensureView(chess_3_2?.view)
            "3_3" -> chess_3_3 = chess.ensureView(chess_3_3?.view)
        }
    }


    //各座位的四枚棋子, key为 座位_序号
    var chess_0_0: Chess? = null
        set(value) {
            // The field may hold null, but the view is handed Chess().rmData with this slot's key
            // instead, so it always receives a piece for the slot.
            field = value
            ludoView?.set(value ?: Chess().rmData("0_0"))
        }
    var chess_0_1: Chess? = null
        set(value) {
            field = value
            ludoView?.set(value ?: Chess().rmData("0_1"))
        }
    var chess_0_2: Chess? = null
        set(value) {
            field = value
            ludoView?.set(value ?: Chess().rmData("0_2"))
        }
    var chess_0_3: Chess? = null
        set(value) {
            field = value
            ludoView?.set(value ?: Chess().rmData("0_3"))
        }

    var chess_1_0: Chess? = null
        set(value) {
            field = value
            ludoView?.set(value ?: Chess().rmData("1_0"))
        }
    var chess_1_1: Chess? = null
        set(value) {
            field = value
            ludoView?.set(value ?: Chess().rmData("1_1"))
        }
    var chess_1_2: Chess? = null
        set(value) {
            field = value
            ludoView?.set(value ?: Chess().rmData("1_2"))
        }
    var chess_1_3: Chess? = null
        set(value) {
            field = value
            ludoView?.set(value ?: Chess().rmData("1_3"))
        }

    var chess_2_0: Chess? = null
        set(value) {
            field = value
            ludoView?.set(value ?: Chess().rmData("2_0"))
        }
    var chess_2_1: Chess? = null
        set(value) {
            field = value
            ludoView?.set(value ?: Chess().rmData("2_1"))
        }
    var chess_2_2: Chess? = null
        set(value) {
            field = value
            ludoView?.set(value ?: Chess().rmData("2_2"))
        }
    var chess_2_3: Chess? = null
        set(value) {
            field = value
            ludoView?.set(value ?: Chess().rmData("2_3"))
        }


    var chess_3_0: Chess? = null
        set(value) {
            field = value
            ludoView?.set(value ?: Chess().rmData("3_0"))
        }
    var chess_3_1: Chess? = null
        set(value) {
            field = value
            ludoView?.set(value ?: Chess().rmData("3_1"))
        }
    var chess_3_2: Chess? = null
        set(value) {
            field = value
            ludoView?.set(value ?: Chess().rmData("3_2"))
        }
    var chess_3_3: Chess? = null
        set(value) {
            field = value
            ludoView?.set(value ?: Chess().rmData("3_3"))
        }

    /**
     * In this class only cleared, when a game is created ("1") and in clear().
     */
    val gridChess = ConcurrentHashMap<String, LinkedHashSet<String>>()

    /**
     * Goes through the setters, so the view is told of every emptied seat and piece, and
     * onPlayerSet resets the own seat if the current user sat in one.
     */
    private fun clearData() {
        player_0 = null
        player_1 = null
        player_2 = null
        player_3 = null

        chess_0_0 = null
        chess_0_1 = null
        chess_0_2 = null
        chess_0_3 = null

        chess_1_0 = null
        chess_1_1 = null
        chess_1_2 = null
        chess_1_3 = null

        chess_2_0 = null
        chess_2_1 = null
        chess_2_2 = null
        chess_2_3 = null

        chess_3_0 = null
        chess_3_1 = null
        chess_3_2 = null
        chess_3_3 = null
    }

    /**
     * Placeholder for seat i with y = 1, which onPlayerSet and getPlayerSize treat as not seated.
     */
    private fun getEmptyPlayer(i: Int): LudoPlayer {
        val player = LudoPlayer()
        player.i = i
        player.y = 1
        return player
    }

    /**
     * Every assignment goes to the view, null included, which means no one's turn.
     */
    var curU: LudoPoint? = null
        set(value) {
            field = value
            ludoView?.onPointPlayerChanged(value)
        }

    var isCreator = false//我是否是发起人
    /**
     * On attach the whole state is re-sent. On detach, a piece held in cacheWait is applied to the
     * data at once, since no move completion will arrive to release it.
     */
    var ludoView: ILudo? = null
        set(value) {
            field = value
            //有值表示设置好了,刷新视图;是null表示扣掉了,处理等待中的棋子
            if (value != null) refreshData()
            else cacheWait?.let { adjustSet(it) }
        }

    /**
     * "1" shows the game without the started flag, resets LudoAI and gridChess and posts
     * EventLudoCreated, but keeps players and pieces. "2" shows it with true. "3" hides only the
     * activity listener's view; null and unknown values hide both. Every value but "1" and "2"
     * runs clear().
     */
    var ludoState: String? = null//消息创建1 事件游戏开始2 事件牌局结束 3
        set(value) {
            field = value
            when (value) {
                null -> {
                    RoomDataCenter.getInstance().controller.hideLudo()
                    RoomDataObserver.getInstance().roomActivityViewListener?.hideLudo()
                    LudoAI.reset()
                    clear()
                    ludoView?.onStateChanged()
                }
                "1" -> {
                    RoomDataObserver.getInstance().roomActivityViewListener?.showLudo(false)
                    RoomDataCenter.getInstance().controller.showLudo()
                    LudoAI.reset()
                    gridChess.clear()
                    EventBus.getDefault().post(EventLudoCreated())
                }
                "2" -> {
                    RoomDataObserver.getInstance().roomActivityViewListener?.showLudo(true)
                    RoomDataCenter.getInstance().controller.showLudo(true)
                    ludoView?.onStateChanged()
                }
                "3" -> {
                    RoomDataObserver.getInstance().roomActivityViewListener?.hideLudo()
                    LudoAI.reset()
                    clear()
                    ludoView?.onStateChanged()
                }
                else -> {
                    RoomDataCenter.getInstance().controller.hideLudo()
                    RoomDataObserver.getInstance().roomActivityViewListener?.hideLudo()
                    LudoAI.reset()
                    clear()
                    ludoView?.onStateChanged()
                }
            }
        }

    /** The room queue's Ludo entries as last applied: the queue comes whole, and an entry that comes unchanged changes nothing. */
    private val queueEntries = HashMap<String, String>()

    /**
     * A Ludo entry of the room's queue, where the server puts the room's game as it is created, joined, started, played and
     * ended: the state (ludoState, {"ludoState": "1" | "2" | "3"}), a seat's player (player_0..player_3), a piece's place
     * (chess_<seat>_<piece>, {x, y}) or whose turn it is (curU, {} for no one's).
     */
    fun onQueue(key: String, value: String) {
        // put returns the previous value, so an entry that equals the last one is dropped; a first
        // entry returns null and goes on. Example: ludoState "2" sent twice is applied once.
        if (queueEntries.put(key, value) == value) return
        when {
            key == "ludoState" -> {
                // A blank or missing field gives null, which hides and clears the game like an
                // end; {"ludoState":"3"} gives "3".
                val state = JSONObject(value).optString("ludoState").ifBlank { null }
                // a game that ends clears its players and pieces: the next game's come anew, the same or not
                if (state != "1" && state != "2") queueEntries.keys.retainAll(setOf(key))
                ludoState = state
            }
            // A turn with a blank or missing u is stored as null, so {} means no one's turn.
            key == "curU" -> curU = GsonManager.parseJson2Bean(value, LudoPoint::class.java)?.takeIf { !it.u.isNullOrBlank() }
            // "chess_2_3" gives key "2_3", seat 2 and id 3. A piece that fails to parse is null
            // and adjustSet ignores it; a non-numeric part makes toInt throw.
            key.startsWith("chess_") -> adjustSet(GsonManager.parseJson2Bean(value, Chess::class.java)?.apply {
                this.key = key.removePrefix("chess_")
                seat = this.key.substringBefore('_').toInt()
                id = this.key.substringAfter('_').toInt()
            })
            else -> {
                // Any other key is parsed as a player but kept only for player_0..player_3; a null
                // result reaches the setter, which shows the seat's placeholder.
                val player = GsonManager.parseJson2Bean(value, LudoPlayer::class.java)
                when (key) {
                    "player_0" -> player_0 = player
                    "player_1" -> player_1 = player
                    "player_2" -> player_2 = player
                    "player_3" -> player_3 = player
                }
            }
        }
    }

    //清理游戏数据
    fun clear() {
        // The cached pair is dropped first, so a later move completion or view detach cannot
        // reapply a piece from the ended game.
        cacheMoving = null
        cacheWait = null
        mySeat = -1
        isCreator = false
        clearData()
        gridChess.clear()
    }

    /**
     * Label sent with behavior in refreshData: "1" the waiting page, "2" the in-game page, and any
     * other value, null included, the end page.
     */
    val behaviorState: String get() {
        return when (ludoState) {
            "1" -> "游戏等待页面"
            "2" -> "游戏中页面"
            else -> "游戏结束页面"
        }
    }

    val behaviorTitle: String get() {
        // No seat means the spectator title, whatever isCreator holds.
        val title = if (mySeat == -1) {
            "飞行棋页面-观战端"
        } else if (isCreator) {
            "飞行棋页面-发起端"
        } else {
            "飞行棋页面-用户端"
        }
        return title
    }

    /**
     * The own seat's four pieces in id order, entries possibly null; null when not seated.
     */
    val myChess: ArrayList<Chess?>? get() {
        return when (mySeat) {
            0 -> arrayListOf(
                chess_0_0,
                chess_0_1,
                chess_0_2,
                chess_0_3,
            )
            1 -> arrayListOf(chess_1_0, chess_1_1, chess_1_2, chess_1_3)
            2 -> arrayListOf(chess_2_0, chess_2_1, chess_2_2, chess_2_3)
            3 -> arrayListOf(chess_3_0, chess_3_1, chess_3_2, chess_3_3)
            else -> null
        }
    }


    /**
     * Counts seats whose player has y == 2; placeholders have y = 1 and are not counted.
     */
    fun getPlayerSize(): Int {
        var count = 0
        if (player_0?.y == 2) count++
        if (player_1?.y == 2) count++
        if (player_2?.y == 2) count++
        if (player_3?.y == 2) count++
        return count
    }

    //指定userId获取座位
    fun getSeat(userId: String?): Int {
        // A null or blank id returns -1 without matching, so it cannot match a seat whose u is
        // empty; otherwise the lowest matching seat wins.
        if (!userId.isNullOrBlank()) {
            if (player_0?.u == userId) return 0
            if (player_1?.u == userId) return 1
            if (player_2?.u == userId) return 2
            if (player_3?.u == userId) return 3
        }
        return -1
    }

    //判断自己是否在座位上
    fun inSeats(): Boolean {
        // A null or blank user id gives false.
        UserAccountProvider.instance().userId?.let {
            return if (it.isNotBlank()) {
                it == player_0?.u || it == player_1?.u
                        || it == player_2?.u || it == player_3?.u
            } else {
                false
            }
        }
        return false
    }

    //判断我是否全部胜利
    fun isWin(): Boolean {
        // True only when all four own pieces exist and have isEnd; a missing piece or no seat
        // gives false.
        return when (mySeat) {
            0 -> chess_0_0?.isEnd == true && chess_0_1?.isEnd == true && chess_0_2?.isEnd == true && chess_0_3?.isEnd == true
            1 -> chess_1_0?.isEnd == true && chess_1_1?.isEnd == true && chess_1_2?.isEnd == true && chess_1_3?.isEnd == true
            2 -> chess_2_0?.isEnd == true && chess_2_1?.isEnd == true && chess_2_2?.isEnd == true && chess_2_3?.isEnd == true
            3 -> chess_3_0?.isEnd == true && chess_3_1?.isEnd == true && chess_3_2?.isEnd == true && chess_3_3?.isEnd == true
            else -> false
        }
    }

    /**
     * With no view nothing animates, so both pieces are applied at once. With a view, only the
     * first is applied and the second waits in cacheWait.
     */
    fun onChessBatchUpdate(newFirstChess: Chess, newSecondChess: Chess) {
        if (ludoView == null) {
            adjustSet(newFirstChess)
            adjustSet(newSecondChess)
        } else {
            cacheMoving = newFirstChess
            cacheWait = newSecondChess
            adjustSet(newFirstChess)
        }
    }

    //移动完成
    fun onChessMoveComplete(chess: Chess) {
        // Releases the held piece only when the finished move is the cached piece's key ending at
        // its x and y; e.g. "1_2" cached at (5, 7) is not released by "1_2" finishing at (4, 7).
        // With no held piece, cacheMoving stays set.
        if (cacheMoving != null && cacheMoving?.key == chess.key){
            if (cacheMoving?.x == chess.x && cacheMoving?.y == chess.y){
                if (cacheWait != null){
                    adjustSet(cacheWait!!)
                    cacheWait = null
                    cacheMoving = null
                }
            }
        }
    }


    /**重刷数据,矫正一下视角并刷新所有数据,再次赋值通知view*/
    fun refreshData() {
        // Seat of the current user among seats 1 to 3; seat 0, no seat or no user id all give 0.
        val index: Int =
            when (UserAccountProvider.instance().userId) {
                player_1?.u -> 1
                player_2?.u -> 2
                player_3?.u -> 3
                else -> 0
            }
        // When the view takes the perspective reset, the method returns here, skipping both the
        // re-send and the behavior call.
        if (ludoView?.resetMyPerspective(index) == true) {
            return
        } else {
            // Self-assignments re-run the setters, so the view gets every player again,
            // placeholders included.
            player_0 = player_0
            player_1 = player_1
            player_2 = player_2
            player_3 = player_3

            // The clearView result is assigned back, and the setter sends it to the view.
            chess_0_0 = chess_0_0.clearView()
            chess_0_1 = chess_0_1.clearView()
            chess_0_2 = chess_0_2.clearView()
            chess_0_3 = chess_0_3.clearView()

            chess_1_0 = chess_1_0.clearView()
            chess_1_1 = chess_1_1.clearView()
            chess_1_2 = chess_1_2.clearView()
            chess_1_3 = chess_1_3.clearView()

            chess_2_0 = chess_2_0.clearView()
            chess_2_1 = chess_2_1.clearView()
            chess_2_2 = chess_2_2.clearView()
            chess_2_3 = chess_2_3.clearView()

            chess_3_0 = chess_3_0.clearView()
            chess_3_1 = chess_3_1.clearView()
            chess_3_2 = chess_3_2.clearView()
            chess_3_3 = chess_3_3.clearView()

            // Re-sends whose turn it is, null included.
            curU = curU

        }
        // Reports the page title and state for this room; a null room id is sent as "".
        behavior(behaviorTitle, false, "游戏页面", behaviorState, RoomDataCenter.getInstance().roomId ?: "")
    }

}
