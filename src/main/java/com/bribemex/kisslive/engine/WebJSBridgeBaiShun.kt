/*
 * Handles calls made by a game page's JavaScript through the @JavascriptInterface methods and
 * turns them into app actions. On Android these methods run on a WebView background thread, not
 * the main thread. Most results leave as EventBus events (load finished, JavaScript to run, close)
 * for a subscriber that owns the page. getConfig is a request and reply: the page names a
 * callback, and the stored config, filled in with the current room, user and language, is sent
 * back as a call to that function. The activity field is only used to show the recharge dialog and
 * to open the wallet.
 */
package com.bribemex.kisslive.engine

import android.app.Activity
import android.text.TextUtils
import android.webkit.JavascriptInterface

import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventBaiShunClose
import com.bribemex.kisslive.eventbus.EventBaiShunJs
import com.bribemex.kisslive.eventbus.EventBaishunLoadSuccess
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.bean.entity.BaiShunConfig
import com.bribemex.kisslive.net.bean.entity.BaiShunConfigJS
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.util.ActivityCollector
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.toJson
import com.bribemex.kisslive.util.mmkv.MMKVUtil

import org.greenrobot.eventbus.EventBus

/**
 * description ： 百顺js方法回调
 */
class WebJSBridgeBaiShun(var activity: Activity?) {

    var bridgeName: String? = null

    @JavascriptInterface
    fun gameLoaded(data: String?) {
        // The loading dialog on the current foreground activity is closed before the success event
        // goes out.
        ActivityCollector.getCurrentActivity().dismissLoadingDialog()
        EventBus.getDefault().post(EventBaishunLoadSuccess())
    }

    @JavascriptInterface
    fun gameRecharge(data: String?) {
        // A visible chat room that is not parked in the back task gets the room's own pay panel.
        // Otherwise an insufficient-gold dialog appears, and it opens the wallet when the user
        // accepts.
        if (!CommonInfoProvider.hasRoomInBackTask && CommonInfoProvider.isInChatRoom) {
            RoomDataCenter.getInstance().controller.showPayGold()
        } else {
            DialogProvider.showInsufficientGold(activity) {
                Navigator.navToWallet(activity)
            }
        }
    }

    @JavascriptInterface
    fun getConfig(json: String?) {
        // A null or empty request returns silently, and the page never gets its callback.
        if (!TextUtils.isEmpty(json)) {
            try {
                // 解析json-拿到JS方法名称
                val (_, jsFunctionName) = GsonManager.parseJson2Bean(json, BaiShunConfigJS::class.java)
                // 拼接配置参数
                val baishunConfig =
                    MMKVUtil.getInstance().decodePrimitive("baiShunConfig", String::class.java)
                // If no config is stored, or it is empty, nothing is sent back.
                if (baishunConfig?.isNotEmpty() == true) {
                    val baiShunConfig =
                        GsonManager.parseJson2Bean(baishunConfig, BaiShunConfig::class.java)
                    baiShunConfig.apply {
                        // A missing room id becomes an empty string, so the config is still sent
                        // outside a room.
                        roomId = RoomDataCenter.getInstance().roomId ?: ""
                        userId = UserAccountProvider.instance().userId
                        language = AppUtil.getAppLanguageForBaiShun()
                    }
                    // 执行JS代码
                    EventBaiShunJs().apply {
                        // For example, a callback named cb yields the code
                        // javaScript:cb({...config json...}).
                        jsCode = "javaScript:" + jsFunctionName + "(" +
                                baiShunConfig.toJson() + ")"
                    }.let { EventBus.getDefault().post(it) }
                }
            } catch (e: Exception) {
                // Any failure to parse or build the reply is only printed, and the page gets no
                // reply.
                e.printStackTrace()
            }
        }
    }

    @JavascriptInterface
    fun destroy(data: String?) {
        EventBus.getDefault().post(EventBaiShunClose())
    }

    companion object {
        // android h5bridge一般会注入一个NativeBridge方法，用于和js交互
        const val JS_BRIDGE_BAI_SHUN = "NativeBridge"
    }
}
