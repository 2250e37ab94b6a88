/*
 * The key and value are plain literals, so whatever reads this flag must use the same key and
 * expect the string "1".
 */
package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.util.mmkv.MMKVUtil

/**
 * 金币已到账，不再提示 --> 的回调：写入MMKV相应的flag
 */
class GoldIsBackNoLongerCallback : CommonDialog.NoLongerCallback
{
    override fun onNoLonger()
    {
        MMKVUtil.getInstance().encodePrimitive("showGoldIsBackDialogTag", "1")
    }
}
