/*
 * Exposes JavascriptInterface methods so page scripts can read a configuration string, post close
 * and splash-hide events on the default EventBus, and ask for a top-up flow when gold runs short.
 * The dialog is held only weakly. UI work is posted to the main looper and dropped once the dialog
 * is gone, dismissed, or its activity destroyed. The owner must assign configJsonString before the
 * page calls getConfig.
 */
package com.bribemex.kisslive.game.yomi

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

import cn.dranovel.simple_network_engine.other.DebugLog

import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.util.AppUtil

import org.greenrobot.eventbus.EventBus

import java.lang.ref.WeakReference

class WebJSBridgeYomi(dialog: YomiWebDialog) {
    companion object {
        const val JAVA_SCRIPT_INTERFACE_NAME = "yomi"

    }

    /**
     * A weak reference, so a bridge that JavaScript can still reach after dismissal does not keep
     * the dialog alive.
     */
    private val dialogRef = WeakReference(dialog)

    /**
     * JavascriptInterface methods run on a WebView background thread, so UI work is handed to the
     * main thread here.
     */
    private val handler = Handler(Looper.getMainLooper())
    var configJsonString: String = ""


    private fun runOnUiThreadIfOk(callback: (activity: Activity) -> Unit) {
        handler.post {
            // These checks run when the posted block executes, because the dialog may be dismissed
            // between the JavaScript call and the main-thread run.
            val dialog = dialogRef.get() ?: return@post
            if (dialog.isDismissed) return@post
            if (AppUtil.checkActivityDestroy(dialog.activity)) {
                return@post
            }
            try {
                val activity = dialog.requireActivity()
                callback(activity)
            } catch (e: Exception) {
                //可能在对话框移除时导致"Fragment YomiWebDialog{} not attached to Activity"
            }
        }
    }

    /**
     * 获取配置信息的接口
     */
    @JavascriptInterface
    fun getConfig(): String {
        DebugLog.e("MLMDOBHROMHL", "_")
        DebugLog.e("MLMDOBHROMHL", "WebJSBridge --> getConfig (获取信息配置) --> configJsonString = $configJsonString")
        // Returns the last assigned string, which is empty if nothing was set.
        return configJsonString
    }

    /**
     * 游戏主动关闭的回调
     */
    @JavascriptInterface
    fun closeGame() {
        DebugLog.e("MLMDOBHROMHL", "_")
        DebugLog.e("MLMDOBHROMHL", "WebJSBridge --> closeGame (主动关闭游戏)")
        EventBus.getDefault().post(EventYomiClose())
    }

    /**
     * 提示余额不足，弹出充值商城
     */
    @JavascriptInterface
    fun insufficient() {
        DebugLog.e("MLMDOBHROMHL", "_")
        DebugLog.e("MLMDOBHROMHL", "WebJSBridge --> insufficient (提示余额不足，弹出充值商城。)")
        runOnUiThreadIfOk {activity ->
            val gold = UserAccountProvider.instance().gold.toString()
            DebugLog.e("MLMDOBHROMHL", "用户当前金币余额 = $gold")

            // In a chat room with no room kept in the back task, the room controller shows its own
            // pay dialog. Otherwise a generic insufficient-gold dialog opens the wallet on
            // confirm.
            if (!CommonInfoProvider.hasRoomInBackTask && CommonInfoProvider.isInChatRoom) {
                RoomDataCenter.instance.controller.showPayGold()
            } else {
                DialogProvider.showInsufficientGold(activity) {
                    Navigator.navToWallet(activity)
                }
            }
        }

    }

    /**
     * 隐藏加载画面的
     */
    @JavascriptInterface
    fun hideSplash() {
        DebugLog.e("MLMDOBHROMHL", "_")
        DebugLog.e("MLMDOBHROMHL", "WebJSBridge --> hideSplash (游戏加载完毕)")
        EventBus.getDefault().post(EventYomiHideSplash())
    }
}
