/*
 * Asks for the old password during phone binding by reusing the password-login layout, with
 * forgot-password hidden and the labels changed. Each change in the input re-checks its length, so
 * submit is enabled only at six characters or more. A submit click closes the keyboard and passes
 * the typed text to the host's check callback.
 */
package com.bribemex.kisslive.ui.fragment

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.ui.activity.PhoneBindActivity
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.view.PasswordInputView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.ViewUtil

@Layout(R.layout.fragment_password_login)
class CheckPasswordFragment : BaseFragment(), PasswordInputView.PwdInputWatcher {
    var callback: PhoneBindActivity.PasswordCallback? = null
    /**
     * Minimum input length for enabling submit; 5 characters leave it disabled and 6 enable it.
     */
    private val passwordMinNum = 6

    override fun initView(view: View?) {
        requireView().findViewById<ConstraintLayout>(R.id.body)?.setOnClickListener {
            ViewUtil.closeInputWindow(activity)
        }
        requireView().findViewById<TouchDownTextView>(R.id.forgotPasswordTv).visibility = View.GONE
        requireView().findViewById<TouchDownTextView>(R.id.submitTv).text = getString(R.string.next)
        requireView().findViewById<TextView>(R.id.titleTv).text = getString(R.string.enter_old_password)
        requireView().findViewById<PasswordInputView>(R.id.password)?.setWatcher(this)
        requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.setOnClickListener {
            // Ignores clicks while the button is disabled.
            if (requireView().findViewById<TouchDownTextView>(R.id.submitTv) == null || !requireView().findViewById<TouchDownTextView>(R.id.submitTv).isEnabled) {
                return@setOnClickListener
            }
            ViewUtil.closeInputWindow(activity)
            // A missing view or input is sent as an empty string.
            callback?.check(requireView().findViewById<PasswordInputView>(R.id.password)?.input ?: "")
        }
    }

    override fun initData() {

    }

    override fun onInputChanged() {
        requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.run {
            // A null input counts as length 0, so submit stays disabled.
            isEnabled = (requireView().findViewById<PasswordInputView>(R.id.password)?.input?.length
                ?: 0) >= passwordMinNum
        }
    }
}
