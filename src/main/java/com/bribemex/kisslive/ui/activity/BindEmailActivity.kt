/*
 * Shows whether the account has a bound email and lets the user bind one or change it. initView
 * subscribes the activity to EventBus and renders once from the stored account, each
 * EventRefreshEmail renders again with the email it carries, and onDestroy unsubscribes. setData
 * chooses between two layouts: a bound one that shows the address and the change-limit tip, and an
 * unbound one with the bind prompt. Each layout sets its own click handler, which opens the email
 * screen with a ChangBind or Bind type.
 */
package com.bribemex.kisslive.ui.activity

import android.graphics.Color
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventRefreshEmail
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import kotlinx.android.synthetic.main.activity_bind_email.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Layout(R.layout.activity_bind_email)
class BindEmailActivity : BaseActivity() {

    override fun initView() {
        setupSystemBar(R.color.transparent)
        systemHolder.initHeight()
        // The guard keeps the activity from being registered twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // The empty argument makes setData fall back to the email of the user held by
        // UserAccountProvider.
        setData("")
    }


    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe
    fun onEvent(event: EventRefreshEmail) {
        // A null email becomes "", so setData uses the stored user's email instead of switching to
        // the unbound layout.
        setData(event.email ?: "")
    }

    fun setData(email: String) {
        var email = email
        // Blank also covers whitespace-only input. If both the argument and the stored email are
        // blank, the unbound branch runs.
        if (email.isBlank()) {
            email = UserAccountProvider.instance().user?.email ?: ""
        }

        if (email.isNotBlank()) {
            jumpBindEmail?.setTextColor(Color.parseColor("#000000"))
            jumpBindEmail?.text = jumpBindEmail.resources.getString(R.string.title_bind_change_email)
            jumpBindEmail?.setBackgroundResource(R.mipmap.bg_not_bind_btn)
            // Each call replaces the click listener, so a click always matches the branch rendered
            // last.
            jumpBindEmail?.setOnClickListener {
                Navigator.navToEmailLogin(
                    this@BindEmailActivity,
                    Constants.EmailSMSType.ChangBind.value, ""
                )
            }
            notBind?.gone()
            tipTv?.text = email
            // The day limit is read from MMKV as a string and defaults to "30" when absent. For
            // example, a stored "15" shows 15 in the tip.
            val day = MMKVUtil.instance.decodePrimitive(
                "userChangeEmailLimitDayTag",
                String::class.java
            ) ?: "30"

            // The backslash stops Kotlin templating, so the literal text ${name} in the resource
            // is replaced. If the resource lacks that placeholder, the text is unchanged.
            changeTip?.text = changeTip.resources.getString(R.string.title_bind_change_day_limit)
                .replace("\${name}", day)
            changeTip?.visible()
        } else {
            jumpBindEmail?.setTextColor(Color.parseColor("#ffffff"))
            jumpBindEmail?.text = jumpBindEmail.resources.getString(R.string.title_bind_email)
            jumpBindEmail?.setBackgroundResource(R.mipmap.bg_login_btn_selected)
            jumpBindEmail?.setOnClickListener {
                behavior(
                    "\u8bbe\u7f6e\u9875\u9762", true, "\u8d26\u6237\u5b89\u5168",
                    "\u7ed1\u5b9a\u90ae\u7bb1", "\u7ed1\u5b9a\u90ae\u7bb1"
                )
                Navigator.navToEmailLogin(
                    this@BindEmailActivity,
                    Constants.EmailSMSType.Bind.value, ""
                )
            }
            notBind?.visible()
            tipTv?.text = resources?.getString(R.string.tip_bind_email)
            // The change-limit tip only applies to an address that is already bound, so it is
            // hidden here.
            changeTip?.gone()
        }

    }

    override fun initData() {
        // The back control closes this screen through finishActivity.
        backImageClick?.setOnClickListener {
            finishActivity()
        }
    }
}
