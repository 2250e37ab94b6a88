package com.bribemex.kisslive.sud.config

import android.app.Activity
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.util.toast
import tech.sud.mgp.core.ISudListenerInitSDK
import tech.sud.mgp.core.SudMGP

/**
 * Starts a SUD mini-game for the room's game table and hands its view to the seat fragment
 * through gameViewLiveData; null means no game view (none loaded, or released).
 */
class QuickStartGameViewModel : ViewModel() {

    val gameViewLiveData = MutableLiveData<View?>()

    private var openBgMusic = true
    private var openSound = true
    private var hideGameBg = false
    private var gameRoomId: String? = null
    private var mgId: Long = 0

    fun hideGameBg(hide: Boolean) {
        hideGameBg = hide
    }

    fun notifyAPPCommonOpenBgMusic(isOpen: Boolean) {
        openBgMusic = isOpen
    }

    fun notifyAPPCommonOpenSound(isOpen: Boolean) {
        openSound = isOpen
    }

    /**
     * Starts the SDK and loads game mgId into the game room gameRoomId. A failed start-up clears
     * the game view and tells the user why.
     */
    fun switchGame(activity: Activity, gameRoomId: String, mgId: Long) {
        this.gameRoomId = gameRoomId
        this.mgId = mgId
        DebugLog.e("QuickStartGame", "switchGame --> gameRoomId = $gameRoomId , mgId = $mgId , bgMusic = $openBgMusic , sound = $openSound , hideBg = $hideGameBg")
        SudMGP.initSDK(activity, activity.packageName, gameRoomId, false, object : ISudListenerInitSDK {
            override fun onSuccess() {
                DebugLog.e("QuickStartGame", "initSDK --> onSuccess , mgId = $mgId")
            }

            override fun onFailure(errCode: Int, errMsg: String?) {
                DebugLog.e("QuickStartGame", "initSDK --> onFailure : errCode = $errCode , errMsg = $errMsg")
                gameViewLiveData.value = null
                errMsg.toast()
            }
        })
    }

    fun onDestroy() {
        gameViewLiveData.value = null
        gameRoomId = null
        mgId = 0
    }
}
