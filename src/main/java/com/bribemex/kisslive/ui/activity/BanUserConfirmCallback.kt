/*
 * Bans a dynamic's author once the user confirms the dialog, calling the presenter's banUser with
 * the entity's userId and logging the click.
 */
package com.bribemex.kisslive.ui.activity

import com.bribemex.kisslive.model.DynamicEntity
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog

class BanUserConfirmCallback(private val entity:DynamicEntity?,private val activity: DynamicActivity):CommonDialog.ConfirmCallback {
    override fun onConfirm() {
        // With a null entity or userId, confirming does nothing and logs nothing.
        entity?.userId?.let {
            activity.presenter?.banUser(it)
            AppApi.uploadBehavior("动态详情页", null, "点击", *arrayOf("更多", "对用户不感兴趣",activity.presenter?.userId))
        }
    }
}
