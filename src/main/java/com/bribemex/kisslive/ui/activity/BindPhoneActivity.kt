/*
 * Shows whether the account has a verified phone and lets the user bind one or change it. initView
 * subscribes to EventBus and renders once from the stored account, each EventRefreshPhone renders
 * again with its phone, and onDestroy unsubscribes. setData picks a bound layout, which shows the
 * number after parseNick and a change-limit tip, or an unbound layout with the bind prompt. Each
 * layout sets a click handler that opens the phone screen with a ChangBind or Bind type.
 */
package com.bribemex.kisslive.ui.activity

import android.graphics.Color
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventRefreshPhone
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.parseNick
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import kotlinx.android.synthetic.main.activity_bind_phone_new.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Layout(R.layout.activity_bind_phone_new)
class BindPhoneActivity : BaseActivity() {

    override fun initView() {
        setupSystemBar(R.color.transparent)
        systemHolder.initHeight()
        // This guard prevents a second registration, which EventBus would reject with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // The empty argument makes setData fall back to the stored user's authPhone.
        setData("")
    }


    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe
    fun onEvent(event: EventRefreshPhone) {
        // A null phone becomes "", so the stored authPhone is used rather than the unbound layout.
        setData(event.phone ?: "")
    }

    fun setData(phone: String) {
        var phone = phone
        if (phone.isBlank()) {
            // If this is also null or blank, the unbound branch below runs.
            phone = UserAccountProvider.instance().user?.authPhone ?: ""
        }

        if (phone.isNotBlank()) {
            jumpBindPhone?.setTextColor(Color.parseColor("#000000"))
            jumpBindPhone?.text = jumpBindPhone.resources.getString(R.string.title_bind_change_phone)
            jumpBindPhone?.setBackgroundResource(R.mipmap.bg_not_bind_btn)
            // The listener is replaced on every call, so the click target follows the current
            // branch.
            jumpBindPhone?.setOnClickListener {
                Navigator.navToPhoneLogin(
                    this@BindPhoneActivity,
                    Constants.EmailSMSType.ChangBind.value
                )
            }
            // The number passes through parseNick before display instead of being shown as given.
            phoneTv?.text = parseNick(phone)
            // The limit defaults to "30" when MMKV has no value under this key.
            val day = MMKVUtil.instance.decodePrimitive(
                "userChangePhoneLimitDayTag",
                String::class.java
            ) ?: "30"


            // The literal ${name} placeholder, escaped from Kotlin templating, is swapped for the
            // day count. For example, "30" appears when nothing is stored.
            changeTip?.text = changeTip.resources.getString(R.string.title_bind_change_day_limit)
                .replace("\${name}", day)
            changeTip?.visible()
        } else {
            jumpBindPhone?.setTextColor(Color.parseColor("#ffffff"))
            jumpBindPhone?.text = jumpBindPhone.resources.getString(R.string.title_bind_phone)
            jumpBindPhone?.setBackgroundResource(R.mipmap.bg_login_btn_selected)
            jumpBindPhone?.setOnClickListener {
                Navigator.navToPhoneLogin(
                    this@BindPhoneActivity,
                    Constants.EmailSMSType.Bind.value
                )
            }

            phoneTv?.text = resources?.getString(R.string.tip_bind_phone)
            // With no bound phone the change-limit tip does not apply and is hidden.
            changeTip?.gone()
        }
    }

    override fun initData() {
        backImageClick?.setOnClickListener {
            finishActivity()
        }
    }
}
