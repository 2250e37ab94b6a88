/*
 * On cancel, sets the activity's voice introduction to an empty string and its duration to 0, then
 * calls setVoice.
 */
package com.bribemex.kisslive.ui.activity

import com.bribemex.kisslive.ui.widget.dialog.CommonDialog

class VoiceCancelListener(var activity: ProfileSettingActivity) : CommonDialog.CancelCallback {
    override fun onCancel() {
        activity.voiceIntroduction = ""
        activity.duration = 0
        activity.setVoice()
    }
}
