/*
 * A registration screen for entering a new password twice. When the screen's data is initialised,
 * fixed labels and the device identifier are passed to behaviorNow. Both fields feed
 * onInputChanged, which enables submit only for matching entries of at least six characters.
 * Submit closes the keyboard and hands the first entry to callBack.next. When the fragment is
 * destroyed, callBack.onDestroy runs before the base class teardown.
 */
package com.bribemex.kisslive.ui.fragment

import android.view.View
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.ui.activity.PhoneLoginActivity
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.view.PasswordInputView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import cn.dranovel.other.android_device_unique_identifier.SimpleUniqueIdentifierSingleton
import com.bribemex.kisslive.util.behaviorNow
import com.bribemex.kisslive.util.ViewUtil

@Layout(R.layout.fragment_password_set)
class PasswordSetFragment : BaseFragment(), PasswordInputView.PwdInputWatcher {

    private val passwordMinNum = 6
    var callBack: PhoneLoginActivity.PasswordCallback? = null
    override fun initData() {
        // Runs each time initData runs, passing the device identifier from
        // SimpleUniqueIdentifierSingleton together with constant labels.
        behaviorNow("注册", false, "输入密码", SimpleUniqueIdentifierSingleton.getDeviceUniqueIdentifierString(context))
    }

    override fun initView(view: View?) {
        requireView().findViewById<PasswordInputView>(R.id.password1).setWatcher(this)
        requireView().findViewById<PasswordInputView>(R.id.password2).setWatcher(this)

        requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.let {
            it.setOnClickListener {
                val submitTv = requireView().findViewById<TouchDownTextView>(R.id.submitTv)
                // Taps on a disabled button are ignored, so next only receives passwords that
                // passed the check.
                if (submitTv?.isEnabled == true) {
                    ViewUtil.closeInputWindow(activity)
                    callBack?.next(requireView().findViewById<PasswordInputView>(R.id.password1).input)
                }
            }
        }
    }

    override fun onDestroy() {
        // The callback is notified before super.onDestroy, while the fragment is still attached to
        // its host.
        callBack?.onDestroy()
        super.onDestroy()
    }
    override fun onInputChanged() {
        val password1 = requireView().findViewById<PasswordInputView>(R.id.password1).input
        val password2 = requireView().findViewById<PasswordInputView>(R.id.password2).input
        // Both fields must be at least six characters long and equal; a pair such as "123456" and
        // "1234567" leaves submit disabled.
        val enable = (password1.length >= passwordMinNum && password2.length >= passwordMinNum && password1 == password2)
        requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.isEnabled = enable
    }
}
