/*
 * Drives an email entry screen that either takes only an email or, when the password panel is
 * shown, an email and a password. initView reads the fragment arguments and an optional stored
 * domain list, then wires the email field, the next button and a global layout listener, in that
 * order. Every edit in either field goes through checkNext, which gates the next button, and a
 * click on it hands the entered values to callBack. The showPwdLayout flag decides what the button
 * does and whether touches and domain taps are reported through behavior.
 */
package com.bribemex.kisslive.ui.fragment

import android.graphics.Rect
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.bean.req.BaseReqEntity
import com.bribemex.kisslive.ui.activity.EmailLoginActivity
import com.bribemex.kisslive.ui.adapter.EmailDomainAdapter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.view.PasswordInputView
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.inVisible
import com.bribemex.kisslive.util.isVisible
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.mmkv.MMKVUtil

import kotlinx.android.synthetic.main.fragment_email_input.view.*

@Layout(R.layout.fragment_email_input)
class EmailInputFragment : BaseFragment(), PasswordInputView.PwdInputWatcher {

    // Keys for the fragment's argument bundle; initView reads values under the first two.
    companion object {
        @JvmStatic
        val showPwdLayoutTag = "showPwdLayoutTag"
        @JvmStatic
        val inputEmailTag = "inputEmailTag"
        @JvmStatic
        val titleGuideStrTag = "titleGuideStrTag"
    }

    // When true, the password panel is visible, the button submits email and password, and touches
    // and domain taps are reported through behavior.
    private var showPwdLayout = false
    // Falls back to an empty string when DeviceInfo has no id, and is the last argument of each
    // behavior call here.
    val deviceId: String = BaseReqEntity.DeviceInfo().deviceId ?: ""
    private var inputEmailStr = ""
    private var titleGuideStr = ""

    // May be null, in which case the button and links do nothing beyond closing the keyboard.
    var callBack: EmailLoginActivity.EmailLoginCallback? = null

    // Defaults used by the domain click handler to strip an existing domain; initView replaces
    // them with the stored list when one is present.
    private var emailDomainList: List<String> = ArrayList<String>().apply {
        add(Constants.EmailDomain.Gmail.value)
        add(Constants.EmailDomain.Hotmail.value)
        add(Constants.EmailDomain.Yahoo.value)
    }

    // Disables the button first and re-enables it only after every check passes, so any early
    // return leaves it off. Example: "a@b" with the panel hidden is enabled; "a@b" with the panel
    // visible and a blank password stays disabled.
    private fun checkNext() {
        requireView().nextImage?.isEnabled = false

        if (requireView().inputEmail?.text?.toString().isNullOrBlank()) {
            return
        }

        // Only the presence of an "@" is checked, not the rest of the address.
        if (requireView().inputEmail?.text?.contains("@") != true) {
            return
        }

        // A blank password blocks only while the panel is visible, so email-only mode ignores it.
        if (requireView().pwdLayout?.isVisible() == true
            && requireView().inputPwd.input.isBlank()
        ) {
            return
        }

        requireView().nextImage?.isEnabled = true
    }

    private fun setEmailDomainRv(emailList: List<String>) {
        requireView().emailDomainRV?.apply {
            visible()
            layoutManager = GridLayoutManager(this.context, 3, GridLayoutManager.VERTICAL, false)
            adapter = EmailDomainAdapter(emailList) {
                if (showPwdLayout) {
                    behavior(
                        "\u767b\u5f55",
                        true,
                        "\u90ae\u7bb1\u5bc6\u7801\u767b\u5f55\u9875\u9762",
                        "\u5feb\u6377\u90ae\u7bb1\u540e\u7f00",
                        "",
                        deviceId
                    )
                }

                // Removes every listed domain found anywhere in the text before appending the
                // value the adapter passes in, so tapping a second chip swaps the suffix instead
                // of stacking both.
                var email = requireView().inputEmail.text.toString()
                emailDomainList.forEach { domain ->
                    if (email.contains(domain)) {
                        email = email.replace(domain, "")
                    }
                }
                requireView().inputEmail?.setText(email + it)
            }

            //间隔
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State,
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Every cell gets an 8dp left inset except one: position 0 normally, or the
                    // last position when AppUtil.isAr() is true.
                    val pos = parent.getChildLayoutPosition(view)
                    if (AppUtil.isAr()) {
                        if (pos != emailList.size - 1) {
                            outRect.set(8.getDpInt(), 0, 0, 0)
                        }
                    } else {
                        if (pos != 0) {
                            outRect.set(8.getDpInt(), 0, 0, 0)
                        }
                    }
                }
            })

            ViewUtil.setNoFlash(this)
        }
    }

    private fun setInputEmail() {
        // Returns false so the touch is not consumed and the field still takes focus and places
        // the cursor.
        requireView().inputEmail?.setOnTouchListener { _, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN && showPwdLayout) {
                behavior(
                    "\u767b\u5f55",
                    true,
                    "\u90ae\u7bb1\u5bc6\u7801\u767b\u5f55\u9875\u9762",
                    "\u8d26\u6237\u8f93\u5165\u680f",
                    "",
                    deviceId
                )
            }
            false
        }

        requireView().inputEmail?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Blank text hides the clear icon; any other text, or a null editable, shows it.
                if (s != null && s.isBlank()) {
                    requireView().clearEmailIv?.gone()
                } else {
                    requireView().clearEmailIv?.visible()
                }
                checkNext()
            }
        })

        requireView().clearEmailIv?.setOnClickListener {
            // The empty text reaches afterTextChanged, which hides the icon and disables the
            // button.
            requireView().inputEmail?.setText("")
        }
    }

    private fun setInputEmailStr(str: String) {
        inputEmailStr = str
        if (inputEmailStr.isNotBlank()) {
            // Spaces are removed before filling the field; a blank argument leaves it untouched.
            // This runs before setInputEmail adds the watcher, so this setText does not reach
            // checkNext.
            requireView().inputEmail?.setText(inputEmailStr.replace(" ", ""))
        }
    }

    private fun setInputPwd() {
        // Password edits reach onInputChanged through this watcher and from there checkNext.
        requireView().inputPwd?.setWatcher(this)
        requireView().inputPwd?.hideLine()

        // The custom cursor drawable is applied only on API 29 (Q) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            requireView().inputPwd?.setTextCursorDrawable(R.drawable.cursor_login)
        }

        requireView().inputPwd?.editText?.setOnTouchListener { _, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN && showPwdLayout) {
                behavior(
                    "\u767b\u5f55",
                    true,
                    "\u90ae\u7bb1\u5bc6\u7801\u767b\u5f55\u9875\u9762",
                    "\u5bc6\u7801\u8f93\u5165\u680f",
                    "",
                    deviceId
                )
            }
            false
        }
    }

    var moveBtnListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private fun setMoveBtnListener() {
        // Scrolls the root up just enough to keep the button 70dp above the keyboard. Example:
        // decor height 2000, visible bottom 1200 gives hiddenHeight 800; button bottom 1500 gives
        // bottomHeight 500; with 70dp at 210px, finalHeight is 800 - (500 - 210) = 510, so the
        // root scrolls by 510 plus 10dp. When the keyboard closes, finalHeight drops to zero or
        // below and the scroll resets.
        moveBtnListener = ViewTreeObserver.OnGlobalLayoutListener {
            val rect = Rect()
            activity?.window?.decorView?.getWindowVisibleDisplayFrame(rect)
            val screenHeight = activity?.window?.decorView?.height ?: 0
            val visibleHeight = rect.bottom

            val hiddenHeight = screenHeight - visibleHeight

            //按钮和底部的间隔
            val bottomInterval = 70.getDpInt()
            // nextImage.bottom is in its parent's coordinates, and the value is 0 when the view is
            // absent.
            val bottomHeight = screenHeight - (requireView().nextImage?.bottom ?: 0)

            val finalHeight = hiddenHeight - (bottomHeight - bottomInterval)
            if (finalHeight > 0) {
                //上移
                requireView().rootLayout?.scrollTo(0, finalHeight + 10.getDpInt())
            } else {
                requireView().rootLayout?.scrollTo(0, 0)
            }
        }

        // Removed again in onDestroyView.
        requireView().rootLayout?.viewTreeObserver?.addOnGlobalLayoutListener(moveBtnListener)
    }

    private fun setForgetClick() {
        requireView().jumpForgetPwdClick?.setOnClickListener {
            callBack?.jumpForgetPwd("")
        }
    }

    private fun setJumpEmailCodeLogin() {
        requireView().jumpEmailCodeLoginClick?.setOnClickListener {
            callBack?.jumpCodeLogin("")
        }
    }

    private fun setNextClick() {
        requireView().nextImage?.setOnClickListener {
            //收起键盘
            ViewUtil.closeInputWindow(activity)

            // Password mode submits both values; email-only mode passes the email to code login.
            if (showPwdLayout) {
                callBack?.next(
                    requireView().inputEmail?.text.toString(),
                    requireView().inputPwd?.input.toString()
                )
            } else {
                callBack?.jumpCodeLogin(requireView().inputEmail?.text.toString())
            }
        }
    }

    private fun setShowPwdLayout(showLayout: Boolean) {
        showPwdLayout = showLayout
        // The forgot-password and code-login links and the password field are wired only in
        // password mode, so in email-only mode they get no listeners here.
        if (showPwdLayout) {
            requireView().pwdLayout?.visible()
            setForgetClick()
            setJumpEmailCodeLogin()
            setInputPwd()
            requireView().nextImage?.text =
                resources.getString(R.string.title_login)
        } else {
            requireView().pwdLayout?.inVisible()
            requireView().nextImage?.text =
                resources.getString(R.string.title_next_step)
        }
    }

    private fun setTitleGuideStr(str: String) {
        titleGuideStr = str
        if (titleGuideStr.isNotBlank()) {
            requireView().titleGuide?.text = titleGuideStr
        }
    }

    // The mode is set first so pwdLayout visibility is settled before the text watcher and
    // checkNext run.
    override fun initView(view: View?) {
        requireView().rootLayout?.setOnClickListener {
            ViewUtil.closeInputWindow(activity)
        }

        setShowPwdLayout(arguments?.getBoolean(showPwdLayoutTag) ?: false)

        setInputEmailStr(
            arguments?.getString(inputEmailTag) ?: ""
        )

        setTitleGuideStr(
            arguments?.getString(PhoneInputFragmentNew.titleGuideStrTag) ?: ""
        )

        // A non-blank stored value replaces the defaults, split on commas without trimming: "a,b"
        // becomes [a, b], and "a, b" keeps the space in " b".
        val domainStr =
            MMKVUtil.instance.decodePrimitive(
                "domainList",
                String::class.java
            ) as? String ?: ""
        if (domainStr.isNotBlank()) {
            emailDomainList = domainStr.split(",")
        }

        setInputEmail()
        setNextClick()
        setMoveBtnListener()
    }

    // Called by PasswordInputView through the watcher registered in setInputPwd.
    override fun onInputChanged() {
        checkNext()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in setMoveBtnListener, so the layout callback stops
        // scrolling the root once the view is destroyed. The listener sits on the window's tree
        // observer, which the decor view shares.
        activity?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(moveBtnListener)
        // Dropping the reference lets the lambda, which captures the fragment, be released.
        moveBtnListener = null
    }

}
