/*
 * Detects idle rooms and fires a callback once a room has had no activity for its timeout.
 * subscribeRoom records a timestamp and launches a coroutine that checks every 5 s whether now
 * minus that timestamp exceeds the timeout. response() pushes every room's timestamp forward to
 * now. pauseHangUp cancels a room's polling but keeps its entry, and restartHangUp rebuilds the
 * entry from the stored timeout and callback. startHangUp takes timeouts in seconds from a list.
 */
package com.bribemex.kisslive.util

import androidx.lifecycle.lifecycleScope
import com.bribemex.kisslive.model.RoomTimeOutEntity
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil.launchIO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

object RoomHangUpObserver {

    /**
     * Keyed by room id and created on the first subscribeRoom.
     */
    private var jobs : HashMap<String,Observed>? = null

    class Observed(){
        var time : Long = 0
        var timeOut : Long = 0
        var callback : ObservedCallback? = null
        var job : Job? = null
    }

    interface ObservedCallback{
        fun callback()
    }

    fun pauseHangUp(roomId:String){
        log("【RoomHangUpObserver】 pauseHangUp $roomId")
        jobs?.get(roomId)?.job?.cancel()
    }

    /**
     * Resets the idle clock for every subscribed room, not just one.
     */
    fun response(){
        val currentTimeMillis = System.currentTimeMillis()
        jobs?.entries?.forEach {
            it.value.time = currentTimeMillis
        }
    }

    fun restartHangUp(roomId: String){
        // The room is re-subscribed with a fresh timestamp, so the idle time counts again from
        // zero.
        jobs?.remove(roomId)?.apply {
            job?.cancel()
            subscribeRoom(roomId,timeOut, callback!!)
            log("【RoomHangUpObserver】 restartHangUp $roomId $timeOut")
        }
    }

    fun startHangUp(timeOutInfo:RoomTimeOutEntity,roomId:String){
        if(timeOutInfo.timeOutList.isNullOrEmpty()){
            jobs?.remove(roomId)
            return
        }
        // The caller's list shrinks, so each call uses the next value. For example, with the list
        // [30, 60] the first call watches 30000 ms and the next call watches 60000 ms.
        val timeOut = timeOutInfo.timeOutList.removeAt(0)
        if(timeOut==null||timeOut <= 0){
            log("【RoomHangUpObserver】 startHangUp timeOut empty stop")
            return
        }
        log("【RoomHangUpObserver】 startHangUp timeOut $timeOut")
        subscribeRoom(roomId,timeOut * 1000L,object : ObservedCallback{
            override fun callback() {
                Navigator.navToRoomHangUp(timeOutInfo,roomId,timeOut)
            }
        })

    }

    fun subscribeRoom(roomId:String,timeOut:Long, callback: ObservedCallback){
        log("【RoomHangUpObserver】 subscribeRoom $roomId $timeOut")
        if(jobs==null){
            jobs = HashMap()
        }
        jobs?.apply {
            val observed = Observed()
            observed.time = System.currentTimeMillis()
            observed.timeOut = timeOut
            // If the controller has no context, the job is null and the entry is stored without
            // any polling.
            val job = RoomDataCenter.getInstance().controller.mContext?.get()?.run {
                lifecycleScope.launchIO {
                    // Checks run at 5 s, 10 s and so on after subscribing. With timeOut 30000 and
                    // no response, the check at 30 s fails the strict > test, so the callback
                    // fires at about 35 s.
                    delay(5000)
                    // check every 5s whether the room has been idle longer than timeOut
                    while (true){
                        if(System.currentTimeMillis() - observed.time > timeOut){
                            withContext(Dispatchers.Main){
                                observed.callback?.callback()
                                cancel()
                            }
                        }
                        delay(5000)
                    }
                }
            }
            observed.job = job
            // The callback is set after launch; the first check comes 5 s later, so the callback
            // is set by then.
            observed.callback = callback
            put(roomId,observed)
        }
    }

    fun unsubscribeRoom(roomId: String){
        if(jobs?.containsKey(roomId)==true){
            log("【RoomHangUpObserver】 unsubscribeRoom $roomId")
            jobs?.remove(roomId)?.apply {
                job?.cancel()
            }
        }
    }

}
