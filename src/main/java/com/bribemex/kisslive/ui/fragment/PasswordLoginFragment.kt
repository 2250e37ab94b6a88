/*
 * A single-field password login screen. Each edit re-enables or disables submit depending on
 * whether the input has at least six characters. Submit closes the keyboard and passes the text to
 * callback.login, and the forgot link calls callback.forgot. A tap on the background only closes
 * the keyboard, and the field's hide event is forwarded through onPwdHide. Every action goes
 * through callback, so nothing reaches the host until the host assigns it.
 */
package com.bribemex.kisslive.ui.fragment

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.ui.activity.PhoneLoginActivity
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.view.PasswordInputView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.ViewUtil

@Layout(R.layout.fragment_password_login)
class PasswordLoginFragment : BaseFragment(), PasswordInputView.PwdInputWatcher, PasswordInputView.PwdHide {

    private val passwordMinNum = 6
    var callback: PhoneLoginActivity.LoginCallback? = null
    override fun initData() {
    }

    override fun initView(view: View?) {
        // Tapping the empty body dismisses the soft keyboard.
        requireView().findViewById<ConstraintLayout>(R.id.body)?.setOnClickListener {
            ViewUtil.closeInputWindow(activity)
        }
        requireView().findViewById<PasswordInputView>(R.id.password)?.setWatcher(this)
        requireView().findViewById<PasswordInputView>(R.id.password)?.setHideListener(this)
        requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.let {
            it.setOnClickListener {
                val submitTv = requireView().findViewById<TouchDownTextView>(R.id.submitTv)
                // The button's state is checked at click time, so a tap before six characters are
                // typed is ignored.
                if (submitTv?.isEnabled == true) {
                    ViewUtil.closeInputWindow(activity)
                    // Falls back to an empty string if the field or its input is null.
                    callback?.login(requireView().findViewById<PasswordInputView>(R.id.password)?.input ?: "")
                }
            }
        }

        requireView().findViewById<TouchDownTextView>(R.id.forgotPasswordTv)?.let {
            it.setOnClickListener {
                callback?.forgot()
            }
        }

        requireView().findViewById<PasswordInputView>(R.id.password).getIsHide()
    }

    override fun onInputChanged() {
        requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.let {
            // A missing field or null input counts as length 0, which keeps submit disabled.
            // Entering "12345" disables it, and entering "123456" enables it.
            val length = requireView().findViewById<PasswordInputView>(R.id.password)?.input?.length ?: 0
            it.isEnabled = length >= passwordMinNum
        }
    }

    override fun onPwdHide() {
        // Always passes true, whatever state the field is in.
        callback?.hidePwd(true)
    }
}
