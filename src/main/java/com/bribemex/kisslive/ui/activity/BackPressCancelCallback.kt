/*
 * Reports a fixed behavior event through AppApi.uploadBehavior whenever the dialog it is attached
 * to is cancelled.
 */
package com.bribemex.kisslive.ui.activity

import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog

class BackPressCancelCallback :CommonDialog.CancelCallback{
    override fun onCancel() {
        AppApi.uploadBehavior("发布动态", null, "点击", "返回", "继续编辑")
    }
}
