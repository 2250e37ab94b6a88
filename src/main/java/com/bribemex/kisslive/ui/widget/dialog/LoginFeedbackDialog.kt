/*
 * A bottom-animated dialog with one action. That action opens the page named by the "url" argument
 * through Navigator.navToHtml, closes the dialog and reports a behavior event.
 */
package com.bribemex.kisslive.ui.widget.dialog

import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.bean.req.BaseReqEntity
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.behaviorNow

@Layout(R.layout.dialog_login_feedback)
class LoginFeedbackDialog : BaseBottomAnimDialog() {

    override fun init() {
        requireView().findViewById<TouchDownTextView>(R.id.feedbackTv)?.setOnClickListener {
            Navigator.navToHtml(context, arguments?.getString("url"), "")
            dismissAllowingStateLoss()
            // A null device id is sent as an empty string, so the report call always gets a
            // non-null value.
            behaviorNow("登录", true,  "feedback弹窗", "", "", BaseReqEntity.DeviceInfo().deviceId ?: "")
        }
    }

}
