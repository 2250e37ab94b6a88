/*
 * Records a behavior event when the user dismisses the profile page's block dialog without
 * blocking.
 */
package com.bribemex.kisslive.ui.activity

import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.util.behavior

internal class BlockCancelCallback : CommonDialog.CancelCallback {
    override fun onCancel() {
        behavior("个人页面", true, "拉黑", "取消")
    }
}
