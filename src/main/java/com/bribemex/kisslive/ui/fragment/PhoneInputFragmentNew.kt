/*
 * Collects a phone number, a region (country plus dialing code) and, in password mode, a password,
 * then hands them to the host's callback. initView reads the arguments and wires the input and
 * button listeners. getCache then restores the region from MMKV or the stored IP country and
 * builds the grouped list shown by the region dialog. Every input change runs checkNext, which
 * enables loginImage only when all required fields are filled. A global layout listener scrolls
 * the root layout so the button stays above the keyboard, and onDestroyView removes it.
 */
package com.bribemex.kisslive.ui.fragment

import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver

import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.req.BaseReqEntity
import com.bribemex.kisslive.ui.activity.PhoneLoginActivity
import com.bribemex.kisslive.ui.activity.PhoneLoginActivityNew
import com.bribemex.kisslive.ui.activity.PhoneRegisterActivityNew
import com.bribemex.kisslive.ui.adapter.RegionMultiAdapter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.view.PasswordInputView
import com.bribemex.kisslive.ui.widget.dialog.RegionSelectDialog
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.ChineseUtil
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.inVisible
import com.bribemex.kisslive.util.isVisible
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.with
import com.bribemex.kisslive.util.mmkv.MMKVUtil

import kotlinx.android.synthetic.main.fragment_phone_input_new.*

/**
 * 手机号输入界面
 */
@Layout(R.layout.fragment_phone_input_new)
class PhoneInputFragmentNew : BaseFragment(), PasswordInputView.PwdInputWatcher {
    // Set by the host; while it is null, the next and forgot-password clicks do nothing.
    var callBack: PhoneLoginActivity.PhoneCallback? = null
    // True selects login mode, where the button calls next and the password field is shown; false
    // selects the mode that calls jumpCodeBind. Behavior events fire only for a login activity in
    // login mode or a register activity in the other mode.
    private var showPwdLayout = false
    private val passwordMinNum = 6
    var country = ""
    var code = ""
    // Flat list for the region dialog: type 1 items are letter headers and type 0 items are raw
    // region strings, filled once by getCache.
    private val multiArray = ArrayList<MultiItemEntity>()
    // Read once when the fragment is built; a null id becomes an empty string.
    val deviceId = BaseReqEntity.DeviceInfo().deviceId ?: ""

    // Argument keys that initView reads to choose the mode, the prefilled phone and the title
    // text.
    companion object {
        @JvmStatic
        val showPwdLayoutTag = "showPwdLayoutTag"
        @JvmStatic
        val inputPhoneTag = "inputPhoneTag"
        @JvmStatic
        val titleGuideStrTag = "titleGuideStrTag"
    }

    override fun onInputChanged() {
        checkNext()
    }

    // The button is disabled first, so every early return leaves it disabled. For example, a
    // visible password field holding 5 characters fails 5 < 6 and the button stays off.
    private fun checkNext() {
        loginImage?.isEnabled = false
        if (inputPhone?.text?.toString().isNullOrBlank()) return
        if (country.isBlank() || code.isBlank()) return
        // The password checks apply only while pwdLayout reports visible, so in the other mode
        // only the phone and region are needed.
        if (pwdLayout?.isVisible() == true && inputPwd?.input?.isBlank() == true) return
        if (pwdLayout?.isVisible() == true && ((inputPwd?.input?.length ?: 0) < passwordMinNum)) return
        loginImage?.isEnabled = true
    }

    /**
     * 获取缓存的国家和区号，没有则取IP所在国家
     */
    private fun getCache() {
        // The cached pair is used only when both values are non-blank; otherwise the region is
        // derived again below.
        val cacheCountry = MMKVUtil.instance.decodePrimitive("area_cache_country", String::class.java) as? String ?: ""
        val cacheCode = MMKVUtil.instance.decodePrimitive("area_cache_code", String::class.java) as? String ?: ""
        if (!cacheCountry.isNullOrBlank() && !cacheCode.isNullOrBlank()) {
            country = cacheCountry
            code = cacheCode
        } else {
            val ipCountry =
                MMKVUtil.instance.decodePrimitive("ipCountryId_ipCountryId", String::class.java) as? String ?: ""
            if (ipCountry.isBlank()) {
                // With no IP country, this sets a provisional "SA"; the matching code comes from
                // the list search, or setCountryCode supplies its default.
                country = "SA"
                //埋点-获取定位失败
                if (!AppUtil.checkActivityDestroy(activity)) {
                    if (activity is PhoneLoginActivityNew && showPwdLayout) {
                        AppApi.uploadBehavior("登录", null, "调起", "手机号登录页面", "获取失败", ipCountry, deviceId)
                    } else if (activity is PhoneRegisterActivityNew && !showPwdLayout) {
                        AppApi.uploadBehavior("登录", null, "调起", "手机号注册页面", "获取失败", ipCountry, deviceId)
                    }
                }
            } else {
                country = ipCountry
                //埋点-获取定位成功
                if (!AppUtil.checkActivityDestroy(activity)) {
                    if (activity is PhoneLoginActivityNew && showPwdLayout) {
                        AppApi.uploadBehavior("登录", null, "调起", "手机号登录页面", "获取成功", ipCountry, deviceId)
                    } else if (activity is PhoneRegisterActivityNew && !showPwdLayout) {
                        AppApi.uploadBehavior("登录", null, "调起", "手机号注册页面", "获取成功", ipCountry, deviceId)
                    }
                }
            }
            // Blanking code makes the loop below look up the code that matches the chosen country.
            code = ""
        }
        //处理数据
        val countries = resources.getStringArray(R.array.cities_data)
        // Only the first character of the first entry decides the ordering. Non-Chinese lists are
        // sorted so same-letter entries sit together, while Chinese lists keep resource order. An
        // empty array would throw here.
        val chinese = StringUtil.isChinese(countries[0][0])
        var lastHead = ""
        (if (!chinese) countries.sortedArray() else countries).forEach {
            //截取首字母
            val head = try {
                // A Chinese entry is headed by its pinyin initial, others by their first
                // character, both upper-cased. Any exception yields "unknow", which adds no
                // header.
                if (chinese) {
                    Character.toUpperCase(ChineseUtil.getPinYinHeadChar(it)[0]).toString()
                } else {
                    Character.toUpperCase(it[0]).toString()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                "unknow"
            }
            //显示头部
            if (lastHead != head && head != "unknow") {
                // A header is added whenever the head differs from the previous entry's, so an
                // unsorted list can repeat a letter.
                multiArray.add(MultiItemEntity(1, head))
                lastHead = head
            }
            //数据区域
            multiArray.add(MultiItemEntity(0, it))
            //找到默认code
            if (country.isNotBlank() && code.isBlank()) {
                // The contains test is a quick filter; the exact comparison below is still needed.
                // For example, country "AB" contains-matches ",ABC+12", but "ABC" != "AB", so no
                // code is taken from it.
                if (it.contains(",${country}")) {
                    if (country == it.substring(it.indexOf(",") + 1, it.indexOf("+"))) {
                        // The code runs from '+' to the end, sign included, so "Name,AB+123" gives
                        // "+123". Once code is set, later entries skip the search.
                        code = it.substring(it.indexOf("+"))
                    }
                }
            }
        }
        // This persists and displays the result; a country with no code found falls back to the
        // defaults there.
        setCountryCode(country, code)
        //国家选择点击
        regionLay?.setOnClickListener {
            //埋点-国家选择
            if (!AppUtil.checkActivityDestroy(activity)) {
                if (activity is PhoneLoginActivityNew && showPwdLayout) {
                    behavior(
                        "登录",
                        true,
                        "手机号登录页面",
                        "国家选择",
                        "",
                        deviceId
                    )
                } else if (activity is PhoneRegisterActivityNew && !showPwdLayout) {
                    behavior(
                        "登录",
                        true,
                        "手机号注册页面",
                        "国家选择",
                        "",
                        deviceId
                    )
                }
            }
            showRegionSelectDialog()
        }
    }

    /**
     * 设置国家和区号
     */
    private fun setCountryCode(country: String, code: String) {
        // A blank code replaces the country too. An IP country missing from the list therefore
        // ends up as "SA" "+966".
        if (code.isBlank()) {
            this.country = "SA"
            this.code = "+966"
        } else {
            this.country = country
            this.code = code
        }
        //缓存国家和区号
        MMKVUtil.instance.encodePrimitive("area_cache_country", this.country)
        MMKVUtil.instance.encodePrimitive("area_cache_code", this.code)
        regionTv?.text = "${this.country} ${this.code}"
        flagIv.with(StringUtil.getCountryFlag(this.country))
        // The region is part of the enabling rule, so the button state is rechecked.
        checkNext()
    }

    /**
     * 手机号输入框
     */
    private var inputPhoneStr = ""

    private fun setInputPhone() {
        // The listener returns false so the EditText still handles the touch itself; the event is
        // only logged on ACTION_DOWN.
        inputPhone?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN && !AppUtil.checkActivityDestroy(activity)) {
                //埋点-输入框聚焦
                if (activity is PhoneLoginActivityNew && showPwdLayout) {
                    behavior("登录", true, "手机号登录页面", "手机号输入栏", "", deviceId)
                } else if (activity is PhoneRegisterActivityNew && !showPwdLayout) {
                    behavior("登录", true, "手机号注册页面", "手机号输入栏", "", deviceId)
                }
            }
            false
        }
        inputPhone?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The clear icon shows for any non-blank text and hides for blank or null.
                if (s?.isBlank() != true) clearPhoneIv?.visible() else clearPhoneIv?.gone()
                checkNext()
            }
        })
        clearPhoneIv?.setOnClickListener { inputPhone?.setText("") }
        // Setting the prefilled text after the watcher is added runs afterTextChanged. The clear
        // icon then matches the text, and checkNext runs again once getCache sets the region.
        inputPhone?.setText(inputPhoneStr)
    }


    /**
     * 密码输入框
     */
    private fun setInputPwd() {
        // Registering this fragment routes every password edit through onInputChanged to
        // checkNext.
        inputPwd?.setWatcher(this)
        inputPwd?.hideLine()
        inputPwd?.editText?.hint = resources.getString(R.string.password_hint)
        //Android 10 以上版本光标颜色设置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            inputPwd?.setTextCursorDrawable(R.drawable.cursor_login)
        }
        inputPwd?.editText?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN && !AppUtil.checkActivityDestroy(activity)) {
                //埋点-输入框聚焦
                if (activity is PhoneLoginActivityNew && showPwdLayout) {
                    behavior("登录", true, "手机号登录页面", "密码输入栏", "", deviceId)
                }
            }
            false
        }
    }


    /**
     * 键盘弹出时上移布局，露出按钮
     */
    var moveBtnListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private fun setMoveBtnListener() {
        // The keyboard height is the decor height minus the bottom of the visible frame. With a
        // height of 2000, a frame bottom of 1200, a loginImage bottom of 1500 and a 70dp gap of
        // 210px: keyboard 800, room 2000-1500-210 = 290, offset 510. The layout then scrolls by
        // 510 plus 10dp.
        moveBtnListener =
            ViewTreeObserver.OnGlobalLayoutListener {
                //获取界面高度
                val rect = Rect()
                activity?.window?.decorView?.getWindowVisibleDisplayFrame(rect)
                val rootHeight = activity?.window?.decorView?.height ?: 0
                //输入法高度
                val keyboardHeight = rootHeight - rect.bottom
                //底部距离
                val bottomDistance: Int = getDpInt(70)

                //按钮的位置
                val moveBtnHeight = rootHeight - (loginImage?.bottom ?: 0) - bottomDistance
                //滚动的高度
                val maxOffset = keyboardHeight - moveBtnHeight
                if (maxOffset > 0) {
                    rootLayout?.scrollTo(0, maxOffset + getDpInt(10))
                } else {
                    // When the keyboard is hidden or the button already clears it, the scroll
                    // resets to the top.
                    rootLayout?.scrollTo(0, 0)
                }
            }
        rootLayout?.viewTreeObserver?.addOnGlobalLayoutListener(moveBtnListener)
    }


    /**
     * 忘记密码
     */
    private fun setForgetClick() {
        jumpForgetPwdClick?.setOnClickListener {
            // The current phone text is passed along so the next screen can prefill it.
            callBack?.jumpForgetPwd(inputPhone.text?.toString() ?: "")
        }
    }

    /**
     * 下一步
     */
    private fun setNextClick() {
        loginImage?.setOnClickListener {
            // The keyboard closes before control passes to the host.
            ViewUtil.closeInputWindow(activity)
            // Both branches pass the password, which is empty when its field was never filled in
            // the non-login mode.
            if (showPwdLayout) {
                callBack?.next(
                    country = country, code = code, phone = inputPhone?.text.toString(),
                    pwd = inputPwd?.input ?: ""
                )
            } else {
                callBack?.jumpCodeBind(
                    country = country, code = code, phone = inputPhone?.text.toString(),
                    pwd = inputPwd?.input ?: ""
                )
            }
        }
    }

    /**
     * 是否显示密码输入框
     */
    private fun setShowPwdLayout(showPwdLayout: Boolean) {
        // The forgot-password click and password field are wired only in login mode; the other
        // mode hides the layout and relabels the button.
        this.showPwdLayout = showPwdLayout
        if (showPwdLayout) {
            pwdLayout?.visible()
            setForgetClick()
            setInputPwd()
            loginImage?.text = resources.getString(R.string.title_login)
        } else {
            pwdLayout?.inVisible()
            loginImage?.text = resources.getString(R.string.title_next_step)
        }
    }

    /**
     * 标题引导文案
     */
    private var titleGuideStr = ""
    private fun setTitleGuideStr(str: String) {
        titleGuideStr = str
        // Blank text leaves the layout's own title unchanged.
        if (!titleGuideStr.isNullOrBlank()) {
            titleGuide?.text = titleGuideStr
        }
    }


    /**
     * 选择地区对话框
     */
    private fun showRegionSelectDialog() {
        val dialog = RegionSelectDialog()
        val bundle = Bundle()
        // The whole list, headers included, goes to the dialog as a Serializable argument.
        bundle.putSerializable("region", multiArray)
        dialog.arguments = bundle
        dialog.callBack = object : RegionMultiAdapter.RegionSelectedCallBack {
            override fun onRegionSelected(region: String) {
                //国家和区号
                val country = region.substring(region.indexOf(",") + 1, region.indexOf("+"))
                val code = region.substring(region.indexOf("+"), region.length)
                setCountryCode(country, code)
            }
        }
        dialog.show(childFragmentManager, "region", activity)
    }

    // Order matters here. inputPhoneStr is read before setInputPhone uses it, and the mode is set
    // before getCache, whose behavior events read showPwdLayout.
    override fun initView(view: View?) {
        rootLayout?.setOnClickListener { ViewUtil.closeInputWindow(activity) }
        inputPhoneStr = arguments?.getString(inputPhoneTag) ?: ""
        setShowPwdLayout(arguments?.getBoolean(showPwdLayoutTag) ?: false)
        setTitleGuideStr(arguments?.getString(titleGuideStrTag) ?: "")
        setInputPhone()
        setNextClick()
        getCache()
        setMoveBtnListener()
    }

    override fun onDestroyView() {
        // The listener added in setMoveBtnListener was merged into the window's observer on
        // attach, and rootLayout is already out of the window here, so it is removed there.
        activity?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(moveBtnListener)
        // Clearing the field drops the reference, so a later view gets a fresh listener from
        // setMoveBtnListener.
        moveBtnListener = null
        super.onDestroyView()
    }
}
