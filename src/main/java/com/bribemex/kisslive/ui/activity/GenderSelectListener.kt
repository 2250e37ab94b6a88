/*
 * Handles a choice from the gender dialog: it shows the chosen label, stores the activity's
 * converted gender value, and reports the choice as a behavior event tagged with the device
 * identifier.
 */
package com.bribemex.kisslive.ui.activity

import android.widget.TextView

import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.ui.widget.dialog.GenderDialog
import cn.dranovel.other.android_device_unique_identifier.SimpleUniqueIdentifierSingleton

class GenderSelectListener(var activity: ProfileSettingActivity) : GenderDialog.GenderCallback {
    override fun onGenderSelect(gender: String?) {
        // A null choice leaves the label, the stored gender and the behavior report untouched.
        if (gender != null) {
            activity.findViewById<TextView?>(R.id.genderTv)?.apply {
                text = gender
            }
            // The stored value comes from activity.getGender, so the uploaded value is the
            // converted one and not the raw label.
            activity.gender = activity.getGender(gender)
            AppApi.uploadBehavior("编辑资料", null, "点击", "选择性别", activity.gender
                , SimpleUniqueIdentifierSingleton.getDeviceUniqueIdentifierString(activity.mContext))
        }
    }
}
