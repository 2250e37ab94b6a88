/*
 * Shows either the phone-binding status or the password status of the current user, chosen by the
 * "type" string extra. configItemStatus redraws everything from UserAccountProvider on each
 * onResume and on each EventRefreshPhone, so changes made on the bind screens appear when the user
 * comes back. The action button leads to Navigator.navToPhoneBind in "phone", "setPassword" or
 * "changePassword" mode. In set_pwd mode with no bound phone, the button reopens this activity in
 * bind_phone mode. The public helpers expose the base loading dialog and context to other classes.
 */
package com.bribemex.kisslive.ui.activity

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventRefreshPhone
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible
import org.greenrobot.eventbus.Subscribe

@Layout(R.layout.activity_phone)
class PhoneActivity : BaseActivity() {
    /**
     * Either "bind_phone" or "set_pwd". Any other value leaves the title empty and the item views
     * untouched.
     */
    var type = ""

    override fun initView() {
        setupSystemBar()
        val holder = findViewById<SystemBarPlaceHolder>(R.id.systemHolder)
        holder?.initHeight()

        val backIv = findViewById<TouchDownImageView>(R.id.backIv)
        backIv?.setOnClickListener { finishActivity() }

        // A missing extra gives "", which matches neither mode.
        type = intent?.getStringExtra(typeTag) ?: ""

    }

    override fun initData() {
    }

    /**
     * Redraws when another screen reports that the phone data has changed.
     */
    @Subscribe
    fun onEvent(event: EventRefreshPhone) {
        configItemStatus()

    }

    /**
     * Redraws on every return, because binding or setting a password happens in other activities.
     */
    override fun onResume() {
        super.onResume()
        configItemStatus()
    }

    companion object {
        @JvmStatic
        val typeTag = "PhoneActivityType"
    }


    /**
     * If getUser() returns null, only the title is set. The title is written once at the end,
     * after the branch has chosen it.
     */
    private fun configItemStatus() {

        var titleText = ""

        when (type) {
            "bind_phone" -> {
                titleText = resources?.getString(R.string.setting_phone) ?: ""
                UserAccountProvider.instance().getUser()?.let { user ->
                    user.authPhone.let {
                        // With no bound phone, the tip and the bind button are shown and the
                        // number view is hidden.
                        if (it.isNullOrBlank()) {
                            findViewById<TextView>(R.id.noBindPhoneText)?.let {
                                visible(it)
                                it.text = it.resources?.getString(R.string.tip_bind_phone)
                            }
                            findViewById<TextView>(R.id.phoneNumTv)?.let { gone(it) }
                            findViewById<TouchDownTextView>(R.id.noBindPhoneBtn)?.let {
                                it.text = it.resources?.getString(R.string.bind_phone)
                                visible(it)
                                it.setOnClickListener { Navigator.navToPhoneBind(mContext, "phone") }
                            }

                            val iv = findViewById<ImageView>(R.id.titleIv)
                            iv?.setImageResource(R.mipmap.phone_unbind_bg)


                        } else {
                            // With a bound phone, the tip and the button are hidden and the number
                            // is shown.
                            findViewById<TextView>(R.id.noBindPhoneText)?.let { gone(it) }
                            findViewById<TouchDownTextView>(R.id.noBindPhoneBtn)?.let { gone(it) }
                            findViewById<TextView>(R.id.phoneNumTv)?.let {
                                visible(it)
                                it.text = user.authPhone
                            }

                            val iv = findViewById<ImageView>(R.id.titleIv)
                            iv?.setImageResource(R.mipmap.phone_bind_bg)
                        }
                    }
                }
            }
            "set_pwd" -> {
                titleText = resources?.getString(R.string.set_password) ?: ""

                UserAccountProvider.instance().getUser()?.let { user ->
                    user.authPhone.let {
                        // Setting a password needs a bound phone. The button closes this screen
                        // and opens it again in bind_phone mode.
                        if (it.isNullOrBlank()) {
                            findViewById<TextView>(R.id.noBindPhoneText)?.let { visible(it) }
                            findViewById<TextView>(R.id.noBindPhoneText)?.let {
                                it.text = it.resources?.getString(R.string.tip_set_Password)
                            }
                            findViewById<TouchDownTextView>(R.id.noBindPhoneBtn)?.let {
                                visible(it)
                                it.text = it.resources?.getString(R.string.title_bind_phone)
                                it.setOnClickListener {
                                    finishActivity()
                                    Navigator.navToPhone(mContext, "bind_phone")
                                }
                            }

                            val iv = findViewById<ImageView>(R.id.titleIv)
                            iv?.setImageResource(R.mipmap.phone_unbind_bg)
                        } else {
                            // The button is not hidden here: the password check below always shows
                            // it, with the set or change action.
                            findViewById<TextView>(R.id.noBindPhoneText)?.let { gone(it) }

                            findViewById<TextView>(R.id.phoneNumTv)?.let {
                                visible(it)
                                it.text = user.authPhone ?: ""
                            }

                            val iv = findViewById<ImageView>(R.id.titleIv)
                            iv?.setImageResource(R.mipmap.phone_bind_bg)

                            // 密码未设置
                            if (user.authPwd.isNullOrBlank()) {
                                // The button opens the bind screen in "setPassword" mode.
                                findViewById<TouchDownTextView>(R.id.noBindPhoneBtn)?.let {
                                    visible(it)
                                    val string = it.resources?.getString(R.string.set_password)
                                    it.text = string ?: ""
                                    it.setOnClickListener { Navigator.navToPhoneBind(mContext, "setPassword") }
                                }
                            } else {
                                // A password already exists, so the button opens the bind screen
                                // in "changePassword" mode.
                                findViewById<TouchDownTextView>(R.id.noBindPhoneBtn)?.let {
                                    visible(it)
                                    val string = it.resources?.getString(R.string.change_password)
                                    it.text = string ?: ""
                                    it.setOnClickListener { Navigator.navToPhoneBind(mContext, "changePassword") }
                                }
                            }

                        }
                    }
                }
            }
        }


        // Empty when type matched no branch.
        findViewById<TextView>(R.id.titleTv)?.let { it.text = titleText }

    }


    /**
     * Public wrappers, so other classes can reach the base activity's context and loading dialog.
     */
    fun context(): Context {
        return mContext
    }

    fun showLoading(){
        showLoadingDialog()
    }

    fun hideLoading(){
        dismissLoadingDialog()
    }
}
