/*
 * Rotates game match entries through a queue and posts one as an EventMatchGame on the main thread
 * every 3 seconds. putAll adds entries and then starts or stops the loop. Each tick polls the
 * head, counts one more showing, and puts the entry back at the tail unless it is marked in
 * delList or has been shown more than three times. When a tick finds the queue empty, stopLoop
 * posts a finish event and resets all state. del and GameMatchDialog mark entries in delList, and
 * the entry is dropped when poll next reaches it.
 */
package com.bribemex.kisslive.ui.room.gamematch

import com.bribemex.kisslive.eventbus.EventMatchGame
import com.bribemex.kisslive.net.bean.resp.RespRoomOtherData.GameMatchInfo

import java.util.Collections
import java.util.concurrent.ConcurrentLinkedQueue

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

object GameMatchManager {

    private val gameQueue = ConcurrentLinkedQueue<GameMatchInfo>()
    private val delList = Collections.synchronizedList(arrayListOf<String>())
    private var loopJob: Job? = null
    /**
     * poll sets this when it drops an entry, so doTask tries one more entry in the same tick
     * instead of treating the miss as an empty queue.
     */
    private var needPollNext = false

    private fun doTask() {
        val info = poll()
        if (info == null){
            if (needPollNext){
                poll()?.let { next ->
                    EventBus.getDefault().post(EventMatchGame().apply {
                        setGameInfo(
                            next
                        )
                    })
                }
            }else {
                stopLoop()
            }
        }else {
            //发送队列
            EventBus.getDefault().post(EventMatchGame().apply {
                setGameInfo(
                    info
                )
            })
        }
    }

    private fun poll(): GameMatchInfo? {
        val queue = gameQueue
        var gameInfo = queue.poll()
        // The count rises on every poll, so an entry is posted at most three times: the fourth
        // poll sees showTimes 4 and drops it.
        gameInfo?.apply { showTimes += 1 }

        gameInfo = if (gameInfo != null) {
            if (delList.contains(gameInfo.roomId) || gameInfo.showTimes > 3) {
                queue.remove(gameInfo)
                delList.remove(gameInfo.roomId)
                needPollNext = true
                null
            } else {
                queue.offer(gameInfo)
                needPollNext = false
                gameInfo
            }
        } else {
            needPollNext = false
            null
        }
        return gameInfo
    }

    private fun removeFirstCompat(
        queue: ConcurrentLinkedQueue<GameMatchInfo>,
        predicate: (GameMatchInfo) -> Boolean
    ) {
        val snapshot = queue.toList() // 快照，避免修改异常
        for (element in snapshot) {
            if (predicate(element)) {
                queue.remove(element)
                break
            }
        }
    }

    private fun startLoop(){
        // Keeps a single loop running when putAll is called repeatedly.
        if (loopJob?.isActive == true){
            return
        }
        loopJob = CoroutineScope(Dispatchers.Main).launch {
            while (isActive) {
                doTask()
                delay(3000)
            }
        }
    }

    private fun stopLoop(){
        EventBus.getDefault().post(EventMatchGame().apply { setFinish(true) })
        loopJob?.cancel()
        loopJob = null
        needPollNext = false
        delList.clear()
        gameQueue.clear()
    }

    /**
     * Only marks entries that are still queued; poll removes them when it reaches them.
     */
    fun del(info: GameMatchInfo){
        if (gameQueue.contains(info)) {
            if (!delList.contains(info.roomId)) {
                delList += info.roomId
            }
        }
    }

    fun putAll(infos: List<GameMatchInfo>){
        infos.forEach { info ->
            if (info.dataType == 1) {
                // An entry of type 2 is not queued; it marks a matching queued entry for removal
                // instead.
                if (info.type != 2) {
                    gameQueue.offer(info)
                } else {
                    if (gameQueue.contains(info)) {
                        if (!delList.contains(info.roomId)) {
                            delList += info.roomId
                        }
                    }
                }
            }
        }

        if (gameQueue.isNotEmpty()){
            startLoop()
        }else {
            stopLoop()
        }
    }

    fun clear(){
        stopLoop()
    }

    fun hasElement(info: GameMatchInfo?) : Boolean{
        if (info == null){
            return false
        }
        return gameQueue.contains(info)
    }
}
