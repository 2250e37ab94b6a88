/*
 * Shows a password-setting screen with two password fields that enables the register button only
 * when both hold the same 8 to 12 character value, then hands that value to callBack.
 * PasswordInputView reports edits through onInputChanged, which reruns checkRegister. initView
 * reads the previous-page tag from the arguments, and getBehaviorTitle turns it into the page
 * title for every behavior event. A global layout listener, attached in initView and removed in
 * onDestroyView, scrolls the root layout so the button stays above the soft keyboard.
 */
package com.bribemex.kisslive.ui.fragment

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.bean.req.BaseReqEntity
import com.bribemex.kisslive.ui.activity.PhoneRegisterActivityNew
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.view.PasswordInputView
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.ViewUtil

@Layout(R.layout.fragment_password_set_new)
class PasswordSetFragmentNew : BaseFragment(), PasswordInputView.PwdInputWatcher {

    //注册密码回调
    var callBack: PhoneRegisterActivityNew.PasswordCallback? = null

    //动态修改注册按钮位置
    var moveBtnListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Falls back to an empty string when the device info has no id, so the behavior calls always
     * receive a non-null value.
     */
    val deviceId = BaseReqEntity.DeviceInfo().deviceId ?: ""
    /**
     * Filled from the parentTag argument in initView; until then getBehaviorTitle returns an empty
     * title.
     */
    var parent = ""

    /**
     * The dot matches any character except a line terminator, so "abcdefg" (7) fails while
     * "abcdefgh" (8) passes; setMaxInput(12) in initData keeps fields from exceeding the upper
     * bound.
     */
    private val pwdLimit = "^.{8,12}$" // 8-12 位密码

    /**
     * parentTag is the argument key under which the caller passes one of the Constants.SetPwdType
     * values.
     */
    companion object {
        //上一页面标识
        @JvmStatic
        val parentTag = "parentTag"
    }

    /**
     * Checks run in order: an empty field, then the length rule, then equality. The mismatch tip
     * appears only when both fields are valid but differ, and a click listener is attached only
     * once they match; on every other path the button stays disabled.
     */
    private fun checkRegister() {
        //先置灰
        requireView().findViewById<com.bribemex.kisslive.ui.widget.TouchDownTextView>(R.id.registerImage)?.isEnabled = false

        if (requireView().findViewById<PasswordInputView>(R.id.inputPwd1)?.input.isNullOrBlank() || requireView().findViewById<PasswordInputView>(R.id.inputPwd2)?.input.isNullOrBlank()) {
            requireView().findViewById<TextView>(R.id.pwd_dif_tip)?.let { gone(it) }
            return
        }

        //判断密码输入合法，输入框内容相对应
        if (!(requireView().findViewById<PasswordInputView>(R.id.inputPwd1)?.input ?: "").matches(pwdLimit.toRegex()) || !(requireView().findViewById<PasswordInputView>(R.id.inputPwd2)?.input ?: "").matches(pwdLimit.toRegex())) {
            requireView().findViewById<TextView>(R.id.pwd_dif_tip)?.let { gone(it) }
            return
        }

        if (requireView().findViewById<PasswordInputView>(R.id.inputPwd1)?.input != requireView().findViewById<PasswordInputView>(R.id.inputPwd2)?.input) {
            requireView().findViewById<TextView>(R.id.pwd_dif_tip)?.let { visible(it) }
            return
        }

        requireView().findViewById<TextView>(R.id.pwd_dif_tip)?.let { gone(it) }

        requireView().findViewById<com.bribemex.kisslive.ui.widget.TouchDownTextView>(R.id.registerImage)?.let { it.isEnabled = true
            it.setOnClickListener { ViewUtil.closeInputWindow(activity)
                // Reads inputPwd1 at click time rather than capturing it, so the value sent is
                // whatever the field holds when tapped.
                callBack?.register(requireView().findViewById<PasswordInputView>(R.id.inputPwd1)?.input?:"")
            }
        }
    }

    /**
     * Returns an empty string for a blank or unrecognised parent, so events still fire with no
     * page title.
     */
    private fun getBehaviorTitle(): String {
        var behaviorTitle = ""
        if (parent.isNotBlank()) {
            if (parent == Constants.SetPwdType.PhoneRegister.value) {
                behaviorTitle = "手机号注册页面"
            } else if (parent == Constants.SetPwdType.PhoneForget.value) {
                behaviorTitle = "手机号忘记密码页面"
            } else if (parent == Constants.SetPwdType.EmailForget.value) {
                behaviorTitle = "邮箱忘记密码页面"
            } else if (parent == Constants.SetPwdType.EmailSMSLogin.value) {
                behaviorTitle = "邮箱验证码登录页面"
            }
        }
        return behaviorTitle
    }

    override fun initData() {
        requireView().findViewById<PasswordInputView>(R.id.inputPwd1)?.setWatcher(this)
        requireView().findViewById<PasswordInputView>(R.id.inputPwd1)?.hideLine()
        requireView().findViewById<PasswordInputView>(R.id.inputPwd1)?.setMaxInput(12)
        requireView().findViewById<PasswordInputView>(R.id.inputPwd1)?.editText?.hint = resources.getString(R.string.password_set_hint)
        // Logs a behavior event on the first touch of the field; returning false leaves the event
        // unconsumed, so the EditText still takes focus and opens the keyboard.
        requireView().findViewById<PasswordInputView>(R.id.inputPwd1)?.editText?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                behavior(
                    "登录",
                    true,
                    getBehaviorTitle(),
                    "设置密码页面",
                    "输入密码栏",
                    deviceId,
                )
            }
            false
        }

        requireView().findViewById<PasswordInputView>(R.id.inputPwd2)?.setWatcher(this)
        requireView().findViewById<PasswordInputView>(R.id.inputPwd2)?.hideLine()
        requireView().findViewById<PasswordInputView>(R.id.inputPwd2)?.setMaxInput(12)
        requireView().findViewById<PasswordInputView>(R.id.inputPwd2)?.editText?.hint = resources.getString(R.string.password_again_hint)
        requireView().findViewById<PasswordInputView>(R.id.inputPwd2)?.editText?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                behavior(
                    "登录",
                    true,
                    getBehaviorTitle(),
                    "设置密码页面",
                    "再次输入密码栏",
                    deviceId,
                )
            }
            false
        }

    }

    /**
     * parent must be read before the behavior call below, because getBehaviorTitle depends on it.
     */
    override fun initView(view: View?) {
        setMoveBtnListener()
        parent = arguments?.getString(parentTag)?:""
        // Only the phone-register flow relabels the button; other flows keep the layout's text.
        if (parent == Constants.SetPwdType.PhoneRegister.value) requireView().findViewById<TextView>(R.id.registerImage)?.setText(R.string.register)
        behavior(
            "登录",
            false,
            getBehaviorTitle(),
            "设置密码页面",
            "",
            deviceId,
        )

        requireView().findViewById<PasswordInputView>(R.id.inputPwd1)?.setTextSize(14f)
        requireView().findViewById<PasswordInputView>(R.id.inputPwd2)?.setTextSize(14f)
    }

    override fun onDestroyView() {
        // The root is already out of the window here, so the listener is removed from the
        // window's observer, which is the one it was merged into on attach.
        activity?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(moveBtnListener)
        moveBtnListener = null
        super.onDestroyView()
    }

    /**
     * 监听布局变化，键盘弹出时将注册按钮移到键盘上方
     */
    private fun setMoveBtnListener() {
        moveBtnListener = ViewTreeObserver.OnGlobalLayoutListener {
            // 取得窗口可见区域
            val r = Rect()
            activity?.window?.decorView?.getWindowVisibleDisplayFrame(r)
            //获取屏幕的高度
            val screenHeight: Int = activity?.window?.decorView?.height?:0
            // 获得键盘高度
            val keyboardHeight = screenHeight - r.bottom

            // 底部安全距离70dp
            val deviceSafeBottom = getDpInt(70)
            // 计算位移，将注册按钮移动到键盘上方
            val moveBtnDistance =  keyboardHeight - (screenHeight - (requireView().findViewById<com.bribemex.kisslive.ui.widget.TouchDownTextView>(R.id.registerImage)?.bottom?:0) - deviceSafeBottom)
            // scrollTo is absolute and scrolling does not change the button's laid-out bottom, so
            // repeated layout callbacks yield the same offset instead of accumulating; the 510 px
            // case scrolls to 510 + 10dp (30 px) = 540.
            if (moveBtnDistance > 0) {
                requireView().findViewById<ConstraintLayout>(R.id.rootLayout)?.scrollTo(0,moveBtnDistance + getDpInt(10))
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.rootLayout)?.scrollTo(0,0)
            }
        }
        requireView().findViewById<ConstraintLayout>(R.id.rootLayout)?.viewTreeObserver?.addOnGlobalLayoutListener(moveBtnListener)
    }

    /**
     * Both fields register this fragment as their watcher, so a change in either one re-validates.
     */
    override fun onInputChanged() {
        checkRegister()
    }

}
