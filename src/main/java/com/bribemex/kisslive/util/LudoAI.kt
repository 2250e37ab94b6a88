/*
 * Plays the local user's Ludo turns automatically while hosting is on. start shows the hosting
 * view and, if the current turn belongs to this user, posts EventRollDice when n is 1 or runs
 * AIMoveChess when n is 2. Moves are made by posting EventChessClick on the EventBus, so other
 * code does the actual rolling and moving. Game state is read from RoomDataCenter.instance.ludo,
 * and isRunning is a flag set by start, stop, reset and setRunning.
 */
package com.bribemex.kisslive.util

import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventChessClick
import com.bribemex.kisslive.eventbus.EventRollDice
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import org.greenrobot.eventbus.EventBus

object LudoAI {
    /**
     * 托管中
     */
    private var isRunning = false

    /** 调试托管时开启，设为false */
    private const val DEBUG = false


    fun start() {
        // With DEBUG set to true, start returns at once, leaving both the flag and the view
        // untouched.
        if(DEBUG) {
            return
        }
        isRunning = true
        RoomDataCenter.instance.ludo?.ludoView?.showHosting()

        val ludo = RoomDataCenter.instance.ludo
        ludo?.curU?.run {
            // Other players' turns are ignored, though hosting stays shown and the flag stays set.
            if (this.u != UserAccountProvider.instance().userId) return
            when (n) {
                1 -> EventBus.getDefault().post(EventRollDice())
                2 -> AIMoveChess()
            }
        }
    }

    fun stop() {
        isRunning = false
        RoomDataCenter.instance.ludo?.ludoView?.hideHosting()
    }

    /**
     * AI走棋，找到第一个能走的棋子并自动移动
     */
    fun AIMoveChess() {
        // Runs through CoroutinesUtil.launchIO, so the EventBus post comes from that coroutine
        // rather than the caller.
        CoroutinesUtil.launchIO {
            val owner = RoomDataCenter.instance.ludo?:return@launchIO
            val chessList = owner.myChess ?: return@launchIO
            for (oneChess in chessList) {
                if(oneChess == null){
                    continue
                }
                // Dice values are read again for each piece; if the list is empty, every piece is
                // skipped and nothing is posted.
                val canMoveSteps = RoomDataCenter.instance.ludo?.curU?.d?.toList()
                if (canMoveSteps.isNullOrEmpty()) {
                    continue
                }

                val finalCanMoveSteps = HashSet<Int>()
                val moved = HashMap<Int, Array<Int?>>()
                for (it in canMoveSteps) {
                    // 查询棋子是否能走，如果能走
                    val toCoordinate = CoordinateUtil.canMoveSteps(oneChess.x, oneChess.y, oneChess.seat, it)
                    if (!toCoordinate.isNullOrEmpty()
                            && toCoordinate[0] != null
                            && toCoordinate[1] != null) {
                        finalCanMoveSteps.add(it)
                        moved[it] = toCoordinate
                    }
                }

                if(finalCanMoveSteps.isNotEmpty()) {
                    // HashSet order picks the step, so with legal dice 6 and 3 the value sent is
                    // whichever the set yields first, not necessarily the larger one.
                    val step = finalCanMoveSteps.first()
                    // 自动移动该棋子
                    EventBus.getDefault().post(
                            EventChessClick(oneChess.id, step, moved[step]?.get(0), moved[step]?.get(1))
                    )
                    // Only the first movable piece in myChess order is moved; if no piece can
                    // move, no event is posted.
                    return@launchIO
                } else {
                    continue
                }
            }
        }
    }

    fun isRunning() = isRunning

    fun reset() {
        stop()
    }

    fun setRunning(running: Boolean) {
        isRunning = running
    }

}
