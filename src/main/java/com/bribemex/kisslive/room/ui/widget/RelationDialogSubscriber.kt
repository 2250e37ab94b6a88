/*
 * Handles the reply to a room relation-info request for a FragmentActivity. Every outcome closes
 * the loading dialog when the host is a BaseActivity, and errors show a toast. A successful reply
 * is turned into JSON and stored in NativeDataHolder under the key that the chosen dialog class
 * defines, then that dialog is shown. The data is saved before show is called.
 */
package com.bribemex.kisslive.room.ui.widget

import androidx.fragment.app.FragmentActivity

import cn.dranovel.simple_network_engine.other.DebugLog

import com.bribemex.kisslive.R
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.net.bean.resp.RespRoomConnectRelationInfoEntity
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.widget.dialog.IntimateDialog
import com.bribemex.kisslive.ui.widget.dialog.RelationDialog
import com.bribemex.kisslive.util.toJson
import com.bribemex.kisslive.util.toast

/**
 * 亲密关系弹窗信息
 */
class RelationDialogSubscriber constructor(val roomActivity: FragmentActivity) : DefaultSubscriber<RespRoomConnectRelationInfoEntity>() {
    /**
     * Shows the server-supplied message, then closes the loading dialog if the host is a
     * BaseActivity.
     */
    override fun onApiError(code: Int, message: String?, data: Any?) {
        toast(message)
        if ((roomActivity as? BaseActivity) != null) {
            (roomActivity as? BaseActivity)?.dismissLoadingDialog()
        }
    }

    override fun onNetError(message: String?) {
        DebugLog.e("MLMDOBHROMHL","_")
        DebugLog.e("MLMDOBHROMHL","请求【Yomi配置接口】onNetError --> message = $message")
        toast(R.string.net_error)
        if ((roomActivity as? BaseActivity) != null) {
            (roomActivity as? BaseActivity)?.dismissLoadingDialog()
        }
    }

    override fun onSuccess(entity: RespRoomConnectRelationInfoEntity?) {
        if ((roomActivity as? BaseActivity) != null) {
            (roomActivity as? BaseActivity)?.dismissLoadingDialog()
        }
        // A missing body or content is treated as a network error, so the user gets the generic
        // net_error toast instead of a dialog.
        if (entity?.content == null) {
            onNetError("data exception")
            return
        }

        // Only the exact string INTIMATE picks IntimateDialog; any other relationType, null
        // included, falls through to RelationDialog.
        if (entity.content.relationType == "INTIMATE") { //亲密
            NativeDataHolder.saveData(IntimateDialog.intimateData, entity.content.toJson())
            IntimateDialog().show(roomActivity.supportFragmentManager, "IntimateDialog",roomActivity)
        }else {
            NativeDataHolder.saveData(RelationDialog.relationData, entity.content.toJson())
            RelationDialog().show(roomActivity.supportFragmentManager, "RelationDialog",roomActivity)
        }

    }

}
