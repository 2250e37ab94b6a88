/*
 * Passes a finished recording's file path and duration from the record dialog to uploadAudio on
 * the profile settings activity.
 */
package com.bribemex.kisslive.ui.activity

import com.bribemex.kisslive.ui.widget.dialog.AudioRecordDialog

class AudioRecordListener(var activity: ProfileSettingActivity) : AudioRecordDialog.RecordCallback {
    override fun recordComplete(file: String, duration: Int) {
        activity.uploadAudio(file, duration)
    }
}
