/*
 * Runs phone sign-in, sign-up and password reset as a sequence of fragments swapped into one
 * container, with the presenter doing the network work and answering through the ViewPhoneLogin
 * overrides. The phone step stores country, areaCode and phone, then asks the presenter whether
 * the number is registered. An unregistered number goes to SMS code entry, then password set and
 * registration, then the profile step. A registered number goes to password login, or through
 * forgot-password code entry to a reset that returns to the phone step. Avatar images go through
 * pick, crop and compress, then upload before the profile is saved.
 */
package com.bribemex.kisslive.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import androidx.core.net.toUri
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.canhub.cropper.CropImageContract
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventLoginSuccess
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.Code
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.resp.RespLogin
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import com.bribemex.kisslive.presenter.PresenterPhoneLogin
import com.bribemex.kisslive.presenter.view.ViewPhoneLogin
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity
import com.bribemex.kisslive.ui.fragment.CodeInputFragment
import com.bribemex.kisslive.ui.fragment.PasswordLoginFragment
import com.bribemex.kisslive.ui.fragment.PasswordSetFragment
import com.bribemex.kisslive.ui.fragment.PhoneInputFragment
import com.bribemex.kisslive.ui.fragment.ProfileInstallFragment
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.view.TitleView
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.CollectionUtil
import cn.dranovel.other.android_device_unique_identifier.SimpleUniqueIdentifierSingleton
import com.bribemex.kisslive.util.FileUtil
import com.bribemex.kisslive.util.LogHelper
import com.bribemex.kisslive.util.UploadUtil
import com.bribemex.kisslive.util.behaviorNow
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.bribemex.kisslive.util.crop.CropCanhubUtil
import com.bribemex.kisslive.util.log
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.bribemex.kisslive.util.toast
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Observable
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Job
import org.greenrobot.eventbus.EventBus
import top.zibin.luban.Luban

@Layout(R.layout.activity_phone_login)
class PhoneLoginActivity : DaggerBaseActivity(), ViewPhoneLogin {
    /**
     * Injected by Dagger; every call goes through ?. so a missing presenter makes each step
     * silently do nothing.
     */
    @JvmField
    @Inject
    var presenter: PresenterPhoneLogin? = null
    /**
     * Assigned only in registerSuccess, so compress and onActivityResult results that arrive
     * before registration reach no fragment and are dropped.
     */
    private var profileInstallFragment: ProfileInstallFragment? = null
    /**
     * Holds the delayed registration launched on lifecycleScope in checkAuthCodeSuccess.
     */
    var job: Job? = null
    /**
     * Created on the first avatar upload and reused for later ones.
     */
    private var uploadUtil: UploadUtil? = null

    /**
     * country, areaCode and phone are written only by the phone step's next callback; every later
     * SMS, code check, login, register and reset call reads them, so they stay empty until that
     * step has run.
     */
    var country: String = ""
    var areaCode: String = ""
    var phone: String = ""

    // 注册成功后不允许返回
    private var canBack = true
    /**
     * Registered as a property initializer because AndroidX requires registerForActivityResult
     * before the activity starts; the crop result is resolved to a file path and handed to
     * compress.
     */
    private val avatarCropLauncher = registerForActivityResult(CropImageContract()) { result ->
        CropCanhubUtil.getFileFromUri(this@PhoneLoginActivity, result, object : CropCanhubUtil.PathCallback {
            override fun onResult(path: String) {
                compress(path)
            }
        })
    }

    /**
     * The URI's last path segment is used only as a gate: when it is null no crop is launched;
     * otherwise the crop runs with the arguments 1.0f, 1.0f, 500 and 500.
     */
    private fun beginCrop(source: String?) {
        val destinationUri = source?.toUri()?.lastPathSegment
        val file = File(source)
        destinationUri?.let {
            val cropOption = CropCanhubUtil.buildCropContractOptions(file, 1.0f, 1.0f, 500, 500)
            avatarCropLauncher.launch(cropOption)
        }
    }

    /**
     * A blank path shows an error toast and stops. Otherwise the single path is wrapped in a list,
     * compressed with Luban inside map, and the first resulting path is given to the profile
     * fragment; AutoDispose ties the subscription to the activity lifecycle.
     */
    private fun compress(path: String) {
        if (path.isBlank()) {
            toast(R.string.picker_image_error)
            return
        }
        log("compress $path")
        val list: MutableList<String> = ArrayList()
        list.add(path)
        Observable.just(list)
                .map { list1: List<String> ->
                    try {
                        // get() runs Luban synchronously, so the work happens on whatever thread
                        // the map runs on; paths ending in .gif in any case, or empty paths, are
                        // filtered out of compression.
                        val photoList = Luban.with(this@PhoneLoginActivity).ignoreBy(200)
                                .setTargetDir(FileUtil.getImageCachePath())
                                .filter { i: String ->
                                    !TextUtils.isEmpty(i) && !i.lowercase(Locale.getDefault())
                                            .endsWith(".gif")
                                } //不压缩 GIF 图
                                .setFocusAlpha(true)
                                .load(list1)
                                .get() //同步执行
                        // Only a non-empty result replaces the input; a null or empty result falls
                        // through to the original list below.
                        if (photoList != null && photoList.size > 0) {
                            val collect: MutableList<String> = ArrayList()
                            for (file: File in photoList) {
                                collect.add(file.absolutePath)
                            }
                            return@map collect
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                        // On failure the lambda falls through to return the uncompressed list,
                        // and the subscriber sets that path.
                    }
                    // Reached on an IOException or an empty result, so the uncompressed path is
                    // used instead.
                    list1
                }
                .compose(RxSchedulersHelper.threadOnIOMain())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle)))
                .subscribe { newList: List<String> ->
                    profileInstallFragment?.setAvatarPath(if (newList.isEmpty()) list[0] else newList[0])
                }
    }

    /**
     * Only next does anything: it stores the number for later steps, logs the click and asks the
     * presenter whether the number is registered; the forget-password and code-bind callbacks are
     * empty here.
     */
    private fun getPhoneInputFragment(): PhoneInputFragment {
        val inputFragment = PhoneInputFragment().apply {
            callBack = object : PhoneCallback {
                override fun next(country: String, code: String, phone: String, pwd: String) {
                    this@PhoneLoginActivity.country = country
                    this@PhoneLoginActivity.areaCode = code
                    this@PhoneLoginActivity.phone = phone
                    AppApi.uploadBehaviorNow("登录", null, "点击", "phone", "input phone number")
                    presenter?.checkRegistered(phone, code)
                }

                override fun jumpForgetPwd(inputStr: String) {
                }

                override fun jumpCodeBind(country: String, code: String, phone: String, pwd: String) {
                }
            }
        }
        return inputFragment
    }

    /**
     * Passes the fields as fragment arguments; callers use smsCategory "11" on the
     * unregistered-number path and "12" on the forgot-password path, and the same values go to
     * presenter.sendSms.
     */
    private fun getCodeInputFragment(country: String, areaCode: String, phone: String?, smsCategory: String?): CodeInputFragment {
        val codeInputFragment = CodeInputFragment()
        val bundle = Bundle()
        bundle.putString("country", country)
        bundle.putString("areaCode", areaCode)
        bundle.putString("phone", phone)
        bundle.putString("smsCategory", smsCategory)
        codeInputFragment.arguments = bundle
        return codeInputFragment
    }

    /**
     * On save, an avatar that names an existing local file is uploaded first; any other value,
     * including blank, goes straight to saveUserInfo. The birthday is joined as year-month-day,
     * for example 1999, 05, 20 becomes "1999-05-20".
     */
    private fun getProfileInstallFragment(showSkip: Boolean, hometownId: String?, hometown: String?, hometownIcon: String?): ProfileInstallFragment {
        val profileInstallFragment = ProfileInstallFragment().apply {
            profileCallback = object : ProfileCallback {
                override fun save(avatar: String, nick: String, year: String, month: String, day: String, gender: String, hometownId: String?, invitationCode: String) {
                    if (avatar.isNotBlank() && File(avatar).exists()) {
                        uploadImage(avatar, nick, year, month, day, gender, hometownId, invitationCode)
                    } else {
                        presenter?.saveUserInfo(avatar, nick, "$year-$month-$day", getGender(gender), hometownId, invitationCode)
                    }
                }
            }
        }
        val bundle = Bundle()
        bundle.putBoolean("showSkip", showSkip)
        bundle.putString("hometownId", hometownId)
        bundle.putString("hometown", hometown)
        bundle.putString("hometownIcon", hometownIcon)
        profileInstallFragment.arguments = bundle
        return profileInstallFragment
    }

    /**
     * Compares against the localized gender labels, so the input must be the exact displayed text:
     * the male label gives "1", the female label "2", and anything else, including null, gives
     * "3".
     */
    fun getGender(gender: String?): String {
        return when (gender) {
            resources.getString(R.string.gender_male) -> "1"
            resources.getString(R.string.gender_female) -> "2"
            else -> "3"
        }
    }

    /**
     * The title back button logs an event for the current step and then always finishes, without
     * checking canBack the way onBackPressedSupport does.
     */
    override fun initView() {
        setupSystemBar()
        findViewById<SystemBarPlaceHolder>(R.id.systemHolder).initHeight()
        findViewById<TitleView>(R.id.titleView).setOnBackClick {
            val fragment = supportFragmentManager.findFragmentById(R.id.layout_container)
            if (fragment == null) {
                finishActivity()
                return@setOnBackClick
            }
            when (fragment) {
                is PasswordLoginFragment -> {
                    AppApi.uploadBehaviorNow("登录", null, "点击", "phone", "next", "返回")
                }
                is PhoneInputFragment -> {
                    AppApi.uploadBehaviorNow("登录", null, "点击", "phone", "返回")
                }
                is CodeInputFragment -> {
                    behaviorNow("登录", true, "phone", "验证码输入页面", "返回", SimpleUniqueIdentifierSingleton.getDeviceUniqueIdentifierString(context()))
                }
                is PasswordSetFragment -> {
                    behaviorNow("注册", true, "返回", SimpleUniqueIdentifierSingleton.getDeviceUniqueIdentifierString(context()))
                }
            }
            finishActivity()
        }
        initFragments()
    }

    /**
     * For the third-party path the RespLogin stored under "thirdFirstLogin" is taken from
     * NativeDataHolder; if present the activity jumps straight to the profile step, otherwise it
     * starts at phone input like the normal path.
     */
    private fun initFragments() {
        if (intent.getBooleanExtra("isThirdRegisterSuccess", false)) {
           val login = NativeDataHolder.removeData("thirdFirstLogin") as RespLogin?
            login?.let {
                registerSuccess(it)
            } ?: run {
                replaceFragment(getPhoneInputFragment())
            }
        } else {
            replaceFragment(getPhoneInputFragment())
        }
    }

    /**
     * commitNow makes the new fragment current at once, so findFragmentById in the back handlers
     * sees it immediately; allowing state loss lets a swap that comes after onSaveInstanceState go
     * through. Any exception is printed and the previous fragment stays.
     */
    private fun replaceFragment(fragment: BaseFragment) {
        try {
            supportFragmentManager.beginTransaction().replace(R.id.layout_container, fragment).commitNowAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the loading dialog and uploads the file. On completion only the part after the last
     * slash is saved, for example "a/b/c.jpg" gives "c.jpg", and a name without a slash gives
     * lastIndexOf -1 plus 1, which is 0, keeping the whole name. On error the dialog is dismissed
     * and a toast is shown.
     */
    private fun uploadImage(path: String, nick: String, year: String, month: String, day: String, gender: String, hometownId: String?, invitationCode: String) {
        toast(R.string.uploading)
        showLoadingDialog()
        if (uploadUtil == null) {
            uploadUtil = UploadUtil()
        }
        uploadUtil?.upload(context(), path, object : UploadUtil.UploadCallback {
            override fun onCompleted(bucketName: String, pathName: String) {
                // Guards stop a late callback from touching an activity that is finishing or
                // already destroyed.
                if (!isFinishing && !isDestroyed) {
                    // 只保留上传路径中的文件名
                    val fileName = pathName.substring(pathName.lastIndexOf("/") + 1, pathName.length)
                    presenter?.saveUserInfo(fileName, nick, "$year-$month-$day", getGender(gender), hometownId, invitationCode)
                }
            }

            override fun onError() {
                if (!isFinishing && !isDestroyed) {
                    toast(R.string.upload_failed)
                    dismissLoadingDialog()
                }
            }

            override fun onProgress(progress: Int) {
            }
        }, "Image")
    }

    override fun hideLoading() {
        dismissLoadingDialog()
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    /**
     * Forwards to the dialog helper of the base activity.
     */
    override fun showCodeTipDialog() {
        showCodeTipDialogForChild()
    }

    override fun initData() {
    }

    override fun context(): Context {
        return mContext
    }

    override fun lifecycle(): LifecycleOwner {
        return this
    }

    /**
     * isRegistered is true when the code came from the unregistered-number path in
     * checkRegisteredResult, which leads to phoneRegister. It is false from the forgot-password
     * path, which leads to forgetPwd.
     */
    override fun checkAuthCodeSuccess(authCode: String, isRegistered: Boolean) {
        if (isRegistered) {
            AppApi.uploadBehavior("注册", null, "点击", "phone", "next", "设置密码", SimpleUniqueIdentifierSingleton.getDeviceUniqueIdentifierString(context()))
        }
        val fragment = PasswordSetFragment()
        fragment.callBack = object : PasswordCallback {
            override fun next(password: String) {
                if (isRegistered) {
                    showLoading()
                    AppApi.uploadBehavior("注册", null, "点击", "phone", "next", "再次确认", SimpleUniqueIdentifierSingleton.getDeviceUniqueIdentifierString(context()))
                    LogHelper.e("注册：" + System.currentTimeMillis())
                    // A missing "WatchManInitTime" falls back to 0, which makes the interval huge,
                    // so registration runs at once.
                    val initTime = MMKVUtil.instance.decodePrimitive("WatchManInitTime", Long::class.java) ?: 0L
                    val interval = System.currentTimeMillis() - initTime
                    // Within 2000 ms the delay is 2500 minus the interval, for example 600 ms
                    // gives 1900 ms, so registration fires about 2500 ms after that init time; an
                    // interval of exactly 2000 takes the else branch and waits 2000 ms.
                    if (interval > 2000L) {
                        presenter?.phoneRegister(areaCode, phone, authCode, password)
                    } else {
                        // 距初始化不足 2 秒时延迟注册
                        job = CoroutinesUtil.launchMainDelay(lifecycleScope, {
                            presenter?.phoneRegister(areaCode, phone, authCode, password)
                        }, if (interval < 2000L) 2500 - interval else 2000L)
                    }
                } else {
                    presenter?.forgetPwd(areaCode, phone, authCode, password)
                }
            }

            // Logs a back event whenever the password-set fragment reports its own destruction,
            // including after a successful swap.
            override fun onDestroy() {
                AppApi.uploadBehavior("注册", null, "点击", "phone", "next", "返回", SimpleUniqueIdentifierSingleton.getDeviceUniqueIdentifierString(context()))
            }

            override fun confirm() {
            }
        }
        replaceFragment(fragment)
    }

    /**
     * An unregistered number goes to SMS code entry with category "11" and checkAuthCode true; a
     * registered one goes to password login.
     */
    override fun checkRegisteredResult(registered: Boolean) {
        if (!registered) {
            val fragment = getCodeInputFragment(country, areaCode, phone, "11")
            fragment.callBack = object : CodeCallback {
                override fun enterCode() {
                }

                override fun next(verificationCode: String) {
                    presenter?.checkAuthCode(areaCode, phone, verificationCode, true)
                    behaviorNow("登陆", true, "验证码输入界面", "验证码校验", verificationCode)
                }

                override fun sendSms(validateImgType: String) {
                    presenter?.sendSms(areaCode, phone, "11", validateImgType)
                }

                override fun sendEmailSms(email: String) {
                }
            }
            replaceFragment(fragment)
        } else {
            // forgot swaps to code entry with category "12" and checkAuthCode false, so a verified
            // code leads to a password reset rather than registration.
            val fragment = PasswordLoginFragment().apply {
                callback = object : LoginCallback {
                    override fun forgot() {
                        behaviorNow("登录", true, "密码输入页面", "忘记密码", SimpleUniqueIdentifierSingleton.getDeviceUniqueIdentifierString(context()))
                        val codeInputFragment = getCodeInputFragment(country, areaCode, phone, "12")
                        codeInputFragment.callBack = object : CodeCallback {
                            override fun sendSms(validateImgType: String) {
                                AppApi.uploadBehaviorNow("登录", null, "点击", "phone", "next","忘记密码","send")
                                presenter?.sendSms(areaCode, phone, "12", validateImgType)
                            }

                            override fun sendEmailSms(email: String) {
                            }

                            override fun enterCode() {
                                AppApi.uploadBehaviorNow("登录", null, "点击", "phone", "next","忘记密码","输入验证码")
                            }

                            override fun next(verificationCode: String) {
                                AppApi.uploadBehaviorNow("登录", null, "点击", "phone", "next","忘记密码","next")
                                presenter?.checkAuthCode(areaCode, phone, verificationCode, false)
                            }
                        }
                        replaceFragment(codeInputFragment)
                    }

                    override fun login(password: String) {
                        AppApi.uploadBehaviorNow("登录", null, "点击", "phone", "next","输入密码", "next")
                        presenter?.phoneLogin(areaCode, phone, password)
                    }

                    override fun hidePwd(hidden: Boolean) {
                        AppApi.uploadBehaviorNow("登录", null, "点击", "phone", "next","隐藏密码")
                    }
                }
            }
            replaceFragment(fragment)
        }
    }


    /**
     * Either branch finishes this activity; EventLoginSuccess is posted only when going to the
     * main screen.
     */
    override fun loginSuccess(skipUserInfo: Boolean, jumpToData: Boolean) {
        if (jumpToData) {
            Navigator.navToProfileUpData(this, skipUserInfo, "", "","")
        } else {
            Navigator.navToMain(mContext)
            EventBus.getDefault().post(EventLoginSuccess())
        }
        finishActivity()
    }

    /**
     * Only RESULT_OK is handled. An image-picker result crops its first photo, and a country
     * result is forwarded to the profile fragment. Exceptions are printed and otherwise ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) {
            return
        }
        try {
            if (requestCode == Code.REQUEST_SELECT_IMAGE) {
                val photoList = data?.getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")
                if (!CollectionUtil.isEmpty(photoList)) {
                    beginCrop(photoList?.get(0)?.path)
                }
            } else if (requestCode == Code.REQUEST_SELECT_COUNTRY) {
                profileInstallFragment?.onActivityResult(requestCode, resultCode, data)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns to the phone step; country, areaCode and phone keep their previous values until next
     * is called again.
     */
    override fun resetPwdSuccess() {
        replaceFragment(getPhoneInputFragment())
    }

    /**
     * Logs back events for the login and phone steps, but after registerSuccess sets canBack to
     * false the press is swallowed, including when the container is empty.
     */
    override fun onBackPressedSupport() {
        val fragment = supportFragmentManager.findFragmentById(R.id.layout_container)
        if (fragment == null) {
            if (canBack) {
                super.onBackPressedSupport()
            }
            return
        }
        when (fragment) {
            is PasswordLoginFragment -> {
                AppApi.uploadBehaviorNow("登录", null, "点击", "phone", "next", "返回")
            }
            is PhoneInputFragment -> {
                AppApi.uploadBehaviorNow("登录", null, "点击", "phone", "返回")
            }
        }
        if (canBack) {
            super.onBackPressedSupport()
        }
    }

    /**
     * Only the first back key event is handled, since repeatCount is 0. With an empty container
     * the activity finishes and the event still goes to super. On the profile step it navigates to
     * the main screen and consumes the event, so canBack never blocks that case.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) { // 按下手机自带返回键
            val fragment = supportFragmentManager.findFragmentById(R.id.layout_container)
            if (fragment == null) {
                finishActivity()
            } else if (fragment is ProfileInstallFragment) {
                Navigator.navProfileToMain(this)
                finishActivity()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 注册成功
     */
    override fun registerSuccess(login: RespLogin?) {
        // From here on system back presses are ignored by onBackPressedSupport.
        canBack = false
        // Only the string "1" enables skipping; a null login or any other value leaves
        // skipUserInfo false.
        val skipUserInfo = "1" == login?.isSkipUserInfoPage
        if (skipUserInfo) {
            // The skip action stores the "autoShowLotteryDialog" flag and then calls loginSuccess;
            // hideBack runs on whatever setExtra returns, only when that is non-null.
            findViewById<TitleView>(R.id.titleView)?.let {
                it.setExtra(R.mipmap.ic_skip) {
                    NativeDataHolder.saveData("autoShowLotteryDialog", true)
                    loginSuccess("1" == login?.isSkipUserInfoPage, "1" == login?.jumpToData)
                    AppApi.uploadBehaviorNow("注册页面", null, "点击", "跳过")
                }
                    ?.hideBack()
            }
        }
        // Stored in the field before the swap so later crop, compress and country results can
        // reach this fragment.
        profileInstallFragment = getProfileInstallFragment(skipUserInfo, login?.hometownId, login?.hometown, login?.hometownIcon)
        replaceFragment(profileInstallFragment!!)
    }

    /**
     * Nothing is shown if the activity is already destroyed; confirming repeats phoneLogin with
     * the same credentials and an extra true argument.
     */
    override fun showCancellationDialogPhone(areaCode: String, phone: String, pwd: String) {
        if (AppUtil.checkActivityDestroy(this)) return
        DialogProvider.showCommonDialog(getString(R.string.cancellation_title)
                , getString(R.string.cancellation_content)
                , getString(R.string.cancellation_yes)
                , getString(R.string.cancellation_no)
                , object : CommonDialog.ConfirmCallback {
            override fun onConfirm() {
                presenter?.phoneLogin(areaCode, phone, pwd, true)
            }
        }
                , null).show(supportFragmentManager, "CancellationDialog", this)
    }

    /**
     * Both button callbacks are null, so the dialog only shows the content.
     */
    override fun showDeviceNumLimitDialog(content: String) {
        DialogProvider.showCommonDialog(getString(R.string.title_account_protection)
                , content
                , getString(R.string.confirm)
                , getString(R.string.cancel)
                , null
                , null).show(supportFragmentManager, "DeviceNumLimitDialog", this)
    }

    /**
     * Set on PasswordLoginFragment in checkRegisteredResult; the fragment reports the login,
     * forgot-password and hide-password actions through it.
     */
    interface LoginCallback {
        fun forgot()
        fun hidePwd(hidden: Boolean)
        fun login(password: String)
    }

    /**
     * Set on CodeInputFragment; next carries the entered code to checkAuthCode, and sendSms asks
     * for a code with the fragment's image-validation type.
     */
    interface CodeCallback {
        fun next(verificationCode: String)
        fun enterCode()

        /**
         * 发送手机验证码
         */
        fun sendSms(validateImgType: String)

        /**
         * 发送邮箱验证码
         */
        fun sendEmailSms(email: String)
    }

    /**
     * Set on PasswordSetFragment in checkAuthCodeSuccess; next either registers or resets the
     * password, depending on the path.
     */
    interface PasswordCallback {
        fun confirm()
        fun next(password: String)
        fun onDestroy()
    }

    /**
     * Set on PhoneInputFragment; only next is acted on by this activity.
     */
    interface PhoneCallback {
        fun next(country: String, code: String, phone: String, pwd: String)
        fun jumpForgetPwd(inputStr: String)
        fun jumpCodeBind(country: String, code: String, phone: String, pwd: String)
    }

    /**
     * Set on ProfileInstallFragment; save carries the raw birthday parts and gender label, which
     * the activity formats before saving.
     */
    interface ProfileCallback {
        fun save(avatar: String, nick: String, year: String, month: String, day: String, gender: String, hometownId: String?, invitationCode: String)
    }
}
