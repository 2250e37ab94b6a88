package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.util.mmkv.MMKVUtil

/**
 * When the user opts out, a true flag is written to MMKV so the tip is not shown again.
 */
class ClickCloseNoLongerCallback : CommonDialog.NoLongerCallback {
    override fun onNoLonger() {
        MMKVUtil.getInstance().encodePrimitive("leave_room_beckoning_clear_tip_single", true)
    }
}
