/*
 * A two-field password screen with a fixed title, where a new password is entered twice. Both
 * fields report edits to onInputChanged, which enables submit only when the two entries match and
 * are at least six characters long. A click on submit closes the soft keyboard and passes the
 * first field's text to callBack.check. If callBack is still null, the click only closes the
 * keyboard.
 */
package com.bribemex.kisslive.ui.fragment

import android.view.View
import android.widget.TextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.ui.activity.PhoneBindActivity
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.view.PasswordInputView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.ViewUtil

@Layout(R.layout.fragment_password_set)
class PasswordBindPhoneFragment : BaseFragment(), PasswordInputView.PwdInputWatcher {

    /**
     * Minimum length for both fields: five characters keep submit disabled, six matching
     * characters enable it.
     */
    private val passwordMinNum = 6
    var callBack: PhoneBindActivity.ResetPasswordCallback? = null
    override fun initData() {
    }

    override fun initView(view: View?) {
        // Watching both fields means a change to either one rechecks the pair.
        requireView().findViewById<PasswordInputView>(R.id.password1).setWatcher(this)
        requireView().findViewById<PasswordInputView>(R.id.password2).setWatcher(this)
        requireView().findViewById<TextView>(R.id.titleTv).text = getString(R.string.enter_new_password)
        requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.let {
            it.setOnClickListener {
                val submitTv = requireView().findViewById<TouchDownTextView>(R.id.submitTv)
                // The enabled state is checked again inside the handler, so taps on a disabled
                // button do nothing.
                if (submitTv?.isEnabled == true) {
                    ViewUtil.closeInputWindow(activity)
                    // Only password1 is sent, since submit is enabled only while it equals
                    // password2.
                    callBack?.check(requireView().findViewById<PasswordInputView>(R.id.password1).input)
                }
            }
        }
    }

    override fun onInputChanged() {
        val password1 = requireView().findViewById<PasswordInputView>(R.id.password1).input
        val password2 = requireView().findViewById<PasswordInputView>(R.id.password2).input
        // Example: "abcdef" and "abcdeg" pass the length checks but fail equality, so submit stays
        // disabled.
        val enable = (password1.length >= passwordMinNum && password2.length >= passwordMinNum && password1 == password2)
        requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.isEnabled = enable
    }
}
