/*
 * Saves a flag in MMKV when the user chooses not to see the dynamic ban-day tip again.
 */
package com.bribemex.kisslive.ui.activity

import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.util.mmkv.MMKVUtil

internal class DynamicBanDayTipCallback : CommonDialog.NoLongerCallback {

    override fun onNoLonger() {
        MMKVUtil.getInstance().encodePrimitive("dynamic_ban_day_tip", true)
    }

}
