/*
 * Handles the answer to a check for a game table that the current user already belongs to, before
 * a new game is created or joined. The answer's room decides the path: it can reattach a game
 * already running in this room, offer a dialog to go back to an old table, or else go on with the
 * original request. When the check passes, the stored callback runs if one was given; otherwise
 * the table is created or the room is jumped to, using the parameters saved at construction. A
 * failed check also falls through to creating the table.
 */
package com.bribemex.kisslive.room.control

import androidx.fragment.app.FragmentActivity
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.net.bean.resp.RespDominoJoinRoom
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider

class CheckUserInOtherSudGameTableCallback(
    private val roomController: RoomController,
    private val gold: Int,
    private val seatsNum: Int,
    private val seatIndex: Int,
    private val isSend: Boolean,
    private val roomId: String,
    private val gameTableType: String,
    private val mode: Int,
    private val chessNum: Int,
    private val item: Int,
    private val matchUser: Boolean,
    private val matchRobot: Boolean,
    private val modeEx: Int?,
    private val callback: (() -> Unit)?,
    private val createSudGame: Boolean
) : DefaultSubscriber<RespDominoJoinRoom>() {

    override fun onSuccess(room: RespDominoJoinRoom?) {
        // Loading is hidden first on every path, including the early returns below.
        roomController.hideSudGameLoading()
        // The game belongs to the current room but no game controller exists, so the game is
        // rejoined here rather than a new one created.
        if(RoomDataCenter.getInstance().roomId == room?.roomId && roomController.sudGameRoomController == null){ //未正确进入游戏聊天室，但是当前厅内有游戏
            roomController.hideRoomCreateSudGameDialog()
            roomController.roomPlayingGameDialog?.dismissAllowingStateLoss()
            // The answer is stored as the room's game data before the join, so the join can read
            // it.
            RoomDataCenter.getInstance().sudGameData = room
            // the table's seats as its answer has them, as createSudGameSuccess hands them on
            RoomDataCenter.getInstance().sudGameSeatDetailMap = room?.seatDetailMap?.let { LinkedHashMap(it) }
            // A missing game room id is sent as an empty string.
            roomController.joinSudGameRoom("checkUserInOtherSudGameTable(未正确进入游戏聊天室，但是当前厅内有游戏)", room?.sudTechRoomInfo?.roomId?:"")
            return
        }
        val seatDetailMap = room?.seatDetailMap
        if(!seatDetailMap.isNullOrEmpty()) {
            // The user is in the game if any seat holds their account id; a null map yields false.
            val inGame: Boolean = room?.seatDetailMap?.let { map ->
                if (map.isNotEmpty()) {
                    return@let map.any { UserAccountProvider.instance().userId == it.value.userId }
                }
                false
            } ?: false
            if (room != null && inGame) {
                // The dialog needs both a table config and a table id; without them the flow goes
                // on as if the user were not seated.
                if (room.gameTableConfig != null && !room.tableId.isNullOrBlank()) {
                    // Without an activity, nothing further happens: no dialog, no callback and no
                    // table creation.
                    val activity: FragmentActivity = roomController.mContext?.get() ?: return
                    val backToSudGameDialog =
                        DialogProvider.showCommonDialog(
                            activity.getString(R.string.domino_back_game_title),
                            activity.getString(R.string.domino_back_game_content),
                            activity.getString(R.string.confirm),
                            activity.getString(R.string.cancel),
                            BackToSudGameConfirmCallback(room, roomController),
                            BackToSudGameCancelCallback(room, roomController)
                        )
                    // The dialog can't be dismissed by back or an outside touch, so the user must
                    // pick confirm or cancel.
                    backToSudGameDialog.mCancelable = false
                    backToSudGameDialog.mCanceledOnTouchOutside = false
                    backToSudGameDialog.show(activity.supportFragmentManager, "BackToSudGameDialog", activity)
                    return
                }
            }
        }

        // A supplied callback replaces both the create and the jump.
        if (callback != null){
            callback.invoke()
        }else {
            if (createSudGame) {
                roomController.createSudGameTable(
                    gold,
                    seatsNum,
                    seatIndex,
                    isSend,
                    roomId,
                    gameTableType,
                    mode,
                    chessNum,
                    item,
                    matchUser,
                    matchRobot,
                    modeEx
                )
            } else {
                // When nothing is being created, the request only moves to the given room.
                roomController.jumpSudGameRoom(roomId)
            }
        }
    }

    /**
     * A failed check is treated as no conflict, and the table is created with the saved
     * parameters.
     */
    override fun onApiError(errorCode: Int, errorMsg: String?, exceptionData: Any?) {
        roomController.hideSudGameLoading()
        roomController.createSudGameTable(gold, seatsNum, seatIndex, isSend, roomId, gameTableType, mode, chessNum, item, matchUser, matchRobot, modeEx)
    }

    /**
     * Network failures take the same path as API errors.
     */
    override fun onNetError(errorMsg: String?) {
        roomController.hideSudGameLoading()
        roomController.createSudGameTable(gold, seatsNum, seatIndex, isSend, roomId, gameTableType, mode, chessNum, item, matchUser, matchRobot, modeEx)
    }
}
