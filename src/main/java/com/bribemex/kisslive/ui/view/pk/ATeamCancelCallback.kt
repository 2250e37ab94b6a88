/*
 * Reports the cancel choice on the team A join dialog through behavior, tagged with team "A".
 */
package com.bribemex.kisslive.ui.view.pk

import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.util.behavior

class ATeamCancelCallback internal constructor() : CommonDialog.CancelCallback {

    override fun onCancel() {
        behavior(
            "聊天室页面", true, "房间内PK-进行中页面", "可加入空位", "取消", "A"
        )
    }
}
