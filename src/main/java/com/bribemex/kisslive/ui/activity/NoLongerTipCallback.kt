/*
 * Stores a persistent true flag under dynamic_ban_day_tip when the user opts out of the dialog's
 * tip, then logs the click.
 */
package com.bribemex.kisslive.ui.activity

import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.util.mmkv.MMKVUtil

class NoLongerTipCallback(private val activity: DynamicActivity):CommonDialog.NoLongerCallback {
    override fun onNoLonger() {
        MMKVUtil.getInstance().encodePrimitive("dynamic_ban_day_tip",true)
        AppApi.uploadBehavior("动态详情页", null, "点击", *arrayOf("更多", "对用户不感兴趣","不再提示",activity.presenter?.userId))

    }
}
