/*
 * Drives the phone-number step of login: it chooses a country and dialing code, lets the user type
 * a number, and hands all three to the activity's callback. initView first resolves country and
 * code, from values cached by an earlier region choice or else from the system locale, and builds
 * the grouped region list that the selection dialog shows. Picking a region in that dialog
 * rewrites the same country and code fields and caches them, so the next launch starts from that
 * choice. The social-login buttons close the host activity and post an EventBus event for another
 * screen to handle.
 */
package com.bribemex.kisslive.ui.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.dranovel.other.utils.ApplicationSingleton
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventBackToThirdLogin
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.LoginType
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.ui.activity.PhoneLoginActivity
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.adapter.RegionMultiAdapter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.ui.widget.dialog.RegionSelectDialog
import com.bribemex.kisslive.util.ChineseUtil
import cn.dranovel.other.android_device_unique_identifier.SimpleUniqueIdentifierSingleton
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.behaviorNow
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.bribemex.kisslive.util.with
import com.hjq.language.MultiLanguages
import org.greenrobot.eventbus.EventBus

@Layout(R.layout.fragment_phone_input)
class PhoneInputFragment : BaseFragment() {
    /**
     * Receives the result of checkPhone; while it is null, submitting does nothing beyond closing
     * the keyboard.
     */
    var callBack: PhoneLoginActivity.PhoneCallback? = null
    /**
     * Two-letter region used for the label and the flag; code is the dialing prefix, always
     * including its leading "+" once found.
     */
    var country = ""
    var code = ""
    /**
     * Flat list for the region dialog, where type 1 items are letter headers and type 0 items are
     * raw resource entries; it fills only in initView, so a second call would append duplicates.
     */
    val multiArray = ArrayList<MultiItemEntity>()
    override fun initView(view: View?) {
        //默认地区
        val areaCacheCountry = MMKVUtil.instance.decodePrimitive("area_cache_country", String::class.java)
        val areaCacheCode = MMKVUtil.instance.decodePrimitive("area_cache_code", String::class.java)
        var lastChar = ""
        if (areaCacheCountry != null && areaCacheCode != null) {
            country = areaCacheCountry.toString()
            code = areaCacheCode.toString()
        } else {
            val locale = MultiLanguages.getSystemLanguage(ApplicationSingleton.getInstance.getApplication<android.app.Application>())
            country = locale.country
            code = ""
        }

        // Each entry holds the region between "," and "+" and the code from "+" to the end: for a
        // made-up "Foo,AB+12", country is "AB" and code is "+12".
        val intArray = resources.getStringArray(R.array.cities_data)
        // The first character of the first entry decides the mode: non-Chinese lists are sorted
        // alphabetically, while Chinese lists keep resource order and are grouped by the pinyin
        // initial.
        val ischi = StringUtil.isChinese(intArray[0][0])
        val sortedArray = if (!ischi) intArray.sortedArray() else intArray
        for (ib in sortedArray) {
            var c: String
            try {
                c = if (ischi) ChineseUtil.getPinYinHeadChar(ib)[0].uppercaseChar().toString() else ib[0].uppercaseChar().toString()
            } catch (e: Exception) {
                e.printStackTrace()
                // An entry whose initial cannot be read gets no header of its own and is listed
                // under the previous letter.
                c = "unknow"
            }
            // a new header item starts each letter group
            if (lastChar != c && c != "unknow") {
                multiArray.add(MultiItemEntity(1, c))
                lastChar = c
            }
            multiArray.add(MultiItemEntity(0, ib))
            // without a cached code, take the one listed for the current country
            if (!country.isBlank() && code.isBlank()) {
                if (ib.contains(",$country")) {
                    // Equality is checked because contains also matches longer prefixes, for
                    // example ",AB" inside ",ABC+…". Once code is set, the blank check skips later
                    // entries, so the first exact match wins.
                    val entryCountry = ib.substring(ib.indexOf(",") + 1, ib.indexOf("+"))
                    if (country == entryCountry) {
                        code = ib.substring(ib.indexOf("+"), ib.length)
                    }
                }
            }
        }
        requireView().findViewById<TextView>(R.id.regionTv)?.text = "$country $code"
        AppApi.uploadBehaviorNow("登录", null, "点击", "phone", code, SimpleUniqueIdentifierSingleton.getDeviceUniqueIdentifierString(context))
        requireView().findViewById<ImageView>(R.id.flagIv).with(StringUtil.getCountryFlag(country))

        requireView().findViewById<EditText>(R.id.phoneEt)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val notEmpty = s != null && s.isNotEmpty()
                // INVISIBLE keeps the clear controls' space in the layout, so the row does not
                // shift as text appears.
                val clearVisibility = if (notEmpty) View.VISIBLE else View.INVISIBLE
                requireView().findViewById<TouchDownImageView>(R.id.clearPhoneIv)?.visibility = clearVisibility
                requireView().findViewById<TextView>(R.id.clearPhoneTv)?.visibility = clearVisibility
                requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.isEnabled = notEmpty
            }
        })
        requireView().findViewById<EditText>(R.id.phoneEt)?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                behaviorNow("登陆", true, "phone", "手机号输入框", SimpleUniqueIdentifierSingleton.getDeviceUniqueIdentifierString(context))
            }
            // Returning false leaves the touch to the EditText, so focus and cursor placement
            // still work after the event is logged.
            false
        }
        requireView().findViewById<TouchDownImageView>(R.id.clearPhoneIv)?.setOnClickListener {
            requireView().findViewById<EditText>(R.id.phoneEt)?.setText("")
        }
        requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.setOnClickListener {
            // The log below runs even when checkPhone returned early on an empty number.
            checkPhone()
            behaviorNow(
                "登陆", true, "phone", "下一步",
                "$code ${requireView().findViewById<EditText>(R.id.phoneEt)?.text?.toString()}",
                SimpleUniqueIdentifierSingleton.getDeviceUniqueIdentifierString(context)
            )
        }
        requireView().findViewById<ConstraintLayout>(R.id.regionLay)?.setOnClickListener {
            showRegionSelectDialog()
            context?.let {
                AppApi.uploadBehaviorNow("登录", null, "点击", "phone", "选择国家", SimpleUniqueIdentifierSingleton.getDeviceUniqueIdentifierString(it))
            }
        }
        requireView().findViewById<ConstraintLayout>(R.id.body).setOnClickListener {
            ViewUtil.closeInputWindow(activity)
        }
        requireView().findViewById<TouchDownImageView>(R.id.login_fb)?.setOnClickListener {
            // The host activity finishes first, then the event is posted; subscribers must outlive
            // this activity to receive it.
            finishActivty()
            EventBus.getDefault().post(EventBackToThirdLogin(LoginType.FACEBOOK))
            behaviorNow("登录", true, "phone", "facebook", SimpleUniqueIdentifierSingleton.getDeviceUniqueIdentifierString(context))
        }
        requireView().findViewById<TouchDownImageView>(R.id.login_google)?.setOnClickListener {
            finishActivty()
            EventBus.getDefault().post(EventBackToThirdLogin(LoginType.GOOGLE))
            behaviorNow("登录", true, "phone", "google", SimpleUniqueIdentifierSingleton.getDeviceUniqueIdentifierString(context))
        }
        requireView().findViewById<TouchDownImageView>(R.id.login_line)?.setOnClickListener {
            finishActivty()
            EventBus.getDefault().post(EventBackToThirdLogin(LoginType.LINE))
            behaviorNow("登录", true, "phone", "line", SimpleUniqueIdentifierSingleton.getDeviceUniqueIdentifierString(context))
        }
        requireView().findViewById<TouchDownImageView>(R.id.login_twitter)?.setOnClickListener {
            finishActivty()
            EventBus.getDefault().post(EventBackToThirdLogin(LoginType.TWITTER))
            behaviorNow("登录", true, "phone", "twitter", SimpleUniqueIdentifierSingleton.getDeviceUniqueIdentifierString(context))
        }
    }

    override fun initData() {}

    /**
     * Stops silently on an empty field. The submit button is disabled then anyway, but this guards
     * direct calls; the fourth argument passed to next is always empty here.
     */
    private fun checkPhone() {
        val phone =
            requireView().findViewById<EditText>(R.id.phoneEt)?.text?.toString() ?: return
        if (phone.isEmpty()) {
            return
        }
        ViewUtil.closeInputWindow(activity)
        callBack?.next(country, code, phone, "")
    }

    /**
     * Requires the fragment's context to be a BaseActivity; any other host makes the cast throw
     * ClassCastException.
     */
    private fun finishActivty() {
        (context as BaseActivity).finishActivity()
    }

    /**
     * The dialog receives multiArray through its arguments bundle, and the chosen entry comes back
     * as the same raw string format parsed in initView.
     */
    private fun showRegionSelectDialog() {
        val regionSelectDialog = RegionSelectDialog()
        val argument = Bundle()
        argument.putSerializable("region", multiArray)
        regionSelectDialog.arguments = argument
        regionSelectDialog.callBack = object : RegionMultiAdapter.RegionSelectedCallBack {
            override fun onRegionSelected(region: String) {
                country = region.substring(
                    region.indexOf(",") + 1,
                    region.indexOf("+")
                )
                code = region.substring(
                    region.indexOf("+"),
                    region.length
                )
                requireView().findViewById<TextView>(R.id.regionTv)?.text = "${country} ${code}"
                requireView().findViewById<ImageView>(R.id.flagIv)
                    .with(StringUtil.getCountryFlag(country))
                // Writing both keys makes the next initView take the cached branch and skip the
                // locale lookup.
                MMKVUtil.instance
                    .encodePrimitive("area_cache_country", country)
                MMKVUtil.instance.encodePrimitive("area_cache_code", code)


                // The context check skips logging if the fragment has been detached by the time
                // the dialog reports a choice.
                context?.let {
                    AppApi.uploadBehaviorNow(
                        "登录",
                        null,
                        "点击",
                        "phone",
                        "$country $code",
                        SimpleUniqueIdentifierSingleton.getDeviceUniqueIdentifierString(it)
                    )
                }
            }
        }
        regionSelectDialog.show(childFragmentManager, "region", activity)
    }

}
