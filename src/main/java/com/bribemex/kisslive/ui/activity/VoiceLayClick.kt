/*
 * Performs a click on the voice layout when the given string is not blank, so that layout's click
 * handler runs. A null or blank string does nothing.
 */
package com.bribemex.kisslive.ui.activity

import androidx.constraintlayout.widget.ConstraintLayout

import com.bribemex.kisslive.R

internal fun ProfileSettingActivity.clickVoiceLayIfNeeded(needShowAudioRecord: String?) {
    if (!needShowAudioRecord.isNullOrBlank()) {
        findViewById<ConstraintLayout?>(R.id.voiceLay)?.performClick()
    }
}
