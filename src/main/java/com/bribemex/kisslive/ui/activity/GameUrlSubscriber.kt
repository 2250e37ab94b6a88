/*
 * Handles the response of a game-token request. Every outcome dismisses the loading dialog on
 * baseActivity. Only a non-null success opens the returned gameUrl in MainActivity's web dialog,
 * using the stored ratio and fullscreen flag. API and network errors show nothing beyond closing
 * the dialog.
 */
package com.bribemex.kisslive.ui.activity

import com.bribemex.kisslive.net.bean.resp.RespHkysToken
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.ui.activity.base.BaseActivity

class GameUrlSubscriber(private val baseActivity: BaseActivity,
                       private val mainActivity: MainActivity,
                       private val ratio: String,
                       private val isFullscreen: Boolean): DefaultSubscriber<RespHkysToken?>() {

    override fun onSuccess(value: RespHkysToken?) {
        baseActivity.dismissLoadingDialog()
        value?.let {
            // 显示游戏web页面
            mainActivity.showWebDialog(value.gameUrl, ratio, isFullscreen)
        }
    }

    override fun onApiError(code: Int, msg: String?, data: Any?) {
        baseActivity.dismissLoadingDialog()
    }

    override fun onNetError(msg: String?) {
        baseActivity.dismissLoadingDialog()
    }
}
