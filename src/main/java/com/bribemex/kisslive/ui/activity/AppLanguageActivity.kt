/*
 * Shows a list of twelve languages and lets the user pick one as the app language, marking the
 * chosen row with a check image. Each row's click handler stores its Locale in the `locale` field
 * and shows only that row's check. Save turns the stored Locale into a server language code and
 * sends it with `AppApi.updateUserLanguage`. Only after the server accepts it does `onSuccess`
 * apply the language locally, refresh shared language state, broadcast `EventLanguageChange` and
 * close the screen. `initView` fills `locale` from the current app language before the user taps
 * anything, so Save works even without a new selection.
 */
package com.bribemex.kisslive.ui.activity

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.AppApplication
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.eventbus.EventLanguageChange
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import androidx.lifecycle.Lifecycle
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.uber.autodispose.AutoDispose
import org.greenrobot.eventbus.EventBus
import java.util.Locale

@Layout(R.layout.activity_app_language)
class AppLanguageActivity : BaseActivity() {

    /**
     * The pending selection, written by the row handlers and by the initial-selection step in
     * `initView`, and read both by Save and by `onSuccess` when the server responds. It is null
     * only until `initView` finishes, because the fallback branch there sets English when no app
     * language is found.
     */
    var locale: Locale? = null

    /**
     * Wires the row handlers first and then marks the current language. This order does not matter
     * for the result because the handlers only run on later taps, but the initial-selection block
     * must run before the user can press Save so that `locale` is filled.
     */
    override fun initView() {

        this.setupSystemBar()

        val systemBarPlaceHolder = this.findViewById<SystemBarPlaceHolder>(R.id.systemHolder)
        systemBarPlaceHolder?.initHeight()

        val enLay = this.findViewById<RelativeLayout>(R.id.enLay)
        // Every row handler follows the same pattern: assign that row's Locale, make its own check
        // visible and hide the other eleven. Adding a language means adding its check image to all
        // twelve existing handlers and giving the new handler all of the others, or two checks can
        // show at once.
        enLay?.setOnClickListener {
            this.locale = Locale.ENGLISH
            this.findViewById<ImageView>(R.id.enIv)?.visibility = View.VISIBLE
            this.findViewById<ImageView>(R.id.twIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.vnIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.thIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.arIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.inIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.trIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.ptIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.bnIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.hiIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.ruIv)?.gone()
            this.findViewById<ImageView>(R.id.esIv)?.gone()
        }

        val twLay = this.findViewById<RelativeLayout>(R.id.twLay)
        twLay?.setOnClickListener {
            // `Locale.TRADITIONAL_CHINESE` has the string form "zh_TW", which matches none of the
            // cases at Save, so "zh_TW" is sent to the server unchanged.
            this.locale = Locale.TRADITIONAL_CHINESE
            this.findViewById<ImageView>(R.id.enIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.twIv)?.visibility = View.VISIBLE
            this.findViewById<ImageView>(R.id.vnIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.thIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.arIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.inIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.trIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.ptIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.bnIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.hiIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.ruIv)?.gone()
            this.findViewById<ImageView>(R.id.esIv)?.gone()
        }

        val vnLay = this.findViewById<RelativeLayout>(R.id.vnLay)
        vnLay?.setOnClickListener {
            // Its string form is "vi_VN". No case at Save matches it, so this exact string is the
            // code sent to the server.
            this.locale = Locale("vi", "VN")
            this.findViewById<ImageView>(R.id.enIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.twIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.vnIv)?.visibility = View.VISIBLE
            this.findViewById<ImageView>(R.id.thIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.arIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.inIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.trIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.ptIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.bnIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.hiIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.ruIv)?.gone()
            this.findViewById<ImageView>(R.id.esIv)?.gone()
        }

        val thLay = this.findViewById<RelativeLayout>(R.id.thLay)
        thLay?.setOnClickListener {
            this.locale = Locale("th", "TH")
            this.findViewById<ImageView>(R.id.enIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.twIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.vnIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.thIv)?.visibility = View.VISIBLE
            this.findViewById<ImageView>(R.id.arIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.inIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.trIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.ptIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.bnIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.hiIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.ruIv)?.gone()
            this.findViewById<ImageView>(R.id.esIv)?.gone()
        }

        val arLay = this.findViewById<RelativeLayout>(R.id.arLay)
        arLay?.setOnClickListener {
            // With an empty country the string form is just "ar", and that is what Save sends.
            this.locale = Locale("ar", "")
            this.findViewById<ImageView>(R.id.enIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.twIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.vnIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.thIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.arIv)?.visibility = View.VISIBLE
            this.findViewById<ImageView>(R.id.inIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.trIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.ptIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.bnIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.hiIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.ruIv)?.gone()
            this.findViewById<ImageView>(R.id.esIv)?.gone()
        }

        val inLay = this.findViewById<RelativeLayout>(R.id.inLay)
        inLay?.setOnClickListener {
            // As with Arabic, the country is empty, so Save sends only the language part of the
            // string form.
            this.locale = Locale("in", "")
            this.findViewById<ImageView>(R.id.enIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.twIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.vnIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.thIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.arIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.inIv)?.visibility = View.VISIBLE
            this.findViewById<ImageView>(R.id.trIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.ptIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.bnIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.hiIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.ruIv)?.gone()
            this.findViewById<ImageView>(R.id.esIv)?.gone()
        }

        val trLay = this.findViewById<RelativeLayout>(R.id.trLay)
        trLay?.setOnClickListener {
            this.locale = Locale("tr", "TR")
            this.findViewById<ImageView>(R.id.enIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.twIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.vnIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.thIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.arIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.inIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.trIv)?.visibility = View.VISIBLE
            this.findViewById<ImageView>(R.id.ptIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.bnIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.hiIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.ruIv)?.gone()
            this.findViewById<ImageView>(R.id.esIv)?.gone()
        }

        val ptLay = this.findViewById<RelativeLayout>(R.id.ptLay)
        ptLay?.setOnClickListener {
            // The string form "pt_PT" is rewritten to "PT" at Save. Any other Portuguese country
            // would not be rewritten.
            this.locale = Locale("pt", "PT")
            this.findViewById<ImageView>(R.id.enIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.twIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.vnIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.thIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.arIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.inIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.trIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.ptIv)?.visibility = View.VISIBLE
            this.findViewById<ImageView>(R.id.bnIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.hiIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.ruIv)?.gone()
            this.findViewById<ImageView>(R.id.esIv)?.gone()
        }

        val bnLay = this.findViewById<RelativeLayout>(R.id.bnLay)
        bnLay?.setOnClickListener {
            // The string form "bn_BD" is rewritten at Save to the server code "BG", not to "BD" or
            // "BN".
            this.locale = Locale("bn", "BD")
            this.findViewById<ImageView>(R.id.enIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.twIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.vnIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.thIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.arIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.inIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.trIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.ptIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.bnIv)?.visibility = View.VISIBLE
            this.findViewById<ImageView>(R.id.hiIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.ruIv)?.gone()
            this.findViewById<ImageView>(R.id.esIv)?.gone()
        }

        val hiLay = this.findViewById<RelativeLayout>(R.id.hiLay)
        hiLay?.setOnClickListener {
            this.locale = Locale("hi", "IN")
            this.findViewById<ImageView>(R.id.enIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.twIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.vnIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.thIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.arIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.inIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.trIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.ptIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.bnIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.hiIv)?.visibility = View.VISIBLE
            this.findViewById<ImageView>(R.id.ruIv)?.gone()
            this.findViewById<ImageView>(R.id.esIv)?.gone()
        }

        val ruLay = this.findViewById<RelativeLayout>(R.id.ruLay)
        ruLay?.setOnClickListener {
            this.locale = Locale("ru", "RU")
            this.findViewById<ImageView>(R.id.enIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.twIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.vnIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.thIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.arIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.inIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.trIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.ptIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.bnIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.hiIv)?.visibility = View.GONE
            // The Russian and Spanish handlers use the `gone()`/`visible()` extensions for their
            // own checks. Both handlers still end with exactly one visible check, because each
            // targets a different view.
            this.findViewById<ImageView>(R.id.esIv)?.gone()
            this.findViewById<ImageView>(R.id.ruIv)?.visible()
        }

        val esLay = this.findViewById<RelativeLayout>(R.id.esLay)
        esLay?.setOnClickListener {
            this.locale = Locale("es", "ES")
            this.findViewById<ImageView>(R.id.enIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.twIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.vnIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.thIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.arIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.inIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.trIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.ptIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.bnIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.hiIv)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.esIv)?.visible()
            this.findViewById<ImageView>(R.id.ruIv)?.gone()
        }

        val saveTv = this.findViewById<TouchDownTextView>(R.id.saveTv)
        saveTv?.setOnClickListener {
            // Shadows the field with a non-null local copy. After `initView` this early return
            // cannot trigger, because `locale` has already been set.
            val locale = this.locale ?: return@setOnClickListener

            // Chooses the code sent to the server by exact string match on the full Locale string.
            // Example traces: tapping Bengali gives "bn_BD" → "BG", and Hindi gives "hi_IN" →
            // "HI". Thai gives "th_TH", which matches no case and is sent as is. English gives
            // "en", also sent unchanged.
            val client = when (locale.toString()) {
                "bn_BD" -> "BG"
                "pt_PT" -> "PT"
                "hi_IN" -> "HI"
                "ru_RU" -> "RU"
                "es_ES" -> "ES"
                else -> locale.toString()
            }
            // Only the server code is passed. The Locale applied locally on success is read again
            // from the `locale` field.
            this.setLanguage(client)
        }

        // Mark the current app language as selected, falling back to English
        val l = AppUtil.getAppLanguage()
        // The field takes the current app language itself, not the row's canonical Locale. If the
        // user saves without tapping, the mapping above receives this full value. For example, a
        // stored "pt_BR" checks the Portuguese row but is sent as "pt_BR", because only "pt_PT" is
        // rewritten.
        this.locale = l
        // Matching compares the language part only, and the first matching branch wins. A null `l`
        // fails every comparison and falls through to the English fallback. This block only shows
        // one check and hides none, so the other checks depend on their state in the layout.
        when {
            l?.language == Locale.ENGLISH.language -> this.findViewById<ImageView>(R.id.enIv)?.visibility = View.VISIBLE
            l?.language == Locale.TRADITIONAL_CHINESE.language -> this.findViewById<ImageView>(R.id.twIv)?.visibility = View.VISIBLE
            l?.language == Locale("vi", "VN").language -> this.findViewById<ImageView>(R.id.vnIv)?.visibility = View.VISIBLE
            l?.language == Locale("th", "TH").language -> this.findViewById<ImageView>(R.id.thIv)?.visibility = View.VISIBLE
            l?.language == Locale("ar", "").language -> this.findViewById<ImageView>(R.id.arIv)?.visibility = View.VISIBLE
            l?.language == Locale("in", "").language -> this.findViewById<ImageView>(R.id.inIv)?.visibility = View.VISIBLE
            l?.language == Locale("tr", "TR").language -> this.findViewById<ImageView>(R.id.trIv)?.visibility = View.VISIBLE
            l?.language == Locale("pt", "PT").language -> this.findViewById<ImageView>(R.id.ptIv)?.visibility = View.VISIBLE
            l?.language == Locale("bn", "BD").language -> this.findViewById<ImageView>(R.id.bnIv)?.visibility = View.VISIBLE
            l?.language == Locale("hi", "IN").language -> this.findViewById<ImageView>(R.id.hiIv)?.visibility = View.VISIBLE
            l?.language == Locale("ru", "RU").language -> this.findViewById<ImageView>(R.id.ruIv)?.visible()
            l?.language == Locale("es", "ES").language -> this.findViewById<ImageView>(R.id.esIv)?.visible()
            else -> {
                this.findViewById<ImageView>(R.id.enIv)?.visibility = View.VISIBLE
                this.locale = Locale.ENGLISH
            }
        }

        // Back closes the screen without calling the server or changing the language, and any
        // tapped selection is discarded.
        this.findViewById<TouchDownImageView>(R.id.backIv)?.setOnClickListener {
            this.finish()
        }
    }

    /**
     * All setup happens in `initView`; this screen loads no data here.
     */
    override fun initData() {}

    /**
     * Receives the server code built at Save and shows the loading dialog. Each of the three
     * callbacks below dismisses that dialog before doing anything else.
     */
    private fun setLanguage(client: String) {
        this.showLoading()
        // The server is told first, and the app language changes only in onSuccess. On an API or
        // network error the local language stays as it was and the screen stays open. The
        // AutoDispose scope ends the subscription when the activity is destroyed, and after that
        // none of these callbacks run.
        AppApi.updateUserLanguage(client)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe(object : DefaultSubscriber<Any?>() {
                // `locale` here is the activity field, read when the response arrives. The screen
                // finishes whether or not `setAppLanguage` reports success. When it returns false,
                // the cached language reset, the event broadcast and the footer rebuild are all
                // skipped.
                override fun onSuccess(data: Any?) {
                    hideLoading()
                    if (AppUtil.setAppLanguage(this@AppLanguageActivity, locale)) {
                        // Resets `CommonInfoProvider`'s language state right after the new app
                        // language is stored, so the refresh steps that follow run after the
                        // change.
                        CommonInfoProvider.resetLanguage()
                        // Subscribers to `EventLanguageChange` on the default EventBus are
                        // notified here. Other screens can use it to refresh their text.
                        EventBus.getDefault().post(EventLanguageChange())
                        AppApplication.mInstance.initFooter()
                    }
                    finish()
                }

                // Shows the server's message as a toast. The screen and the current selection stay
                // as they are, so the user can press Save again.
                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    hideLoading()
                    toast(msg)
                }

                // Network failures show a fixed string resource instead of a server message. As
                // with API errors, nothing is applied locally.
                override fun onNetError(msg: String?) {
                    hideLoading()
                    toast(R.string.net_error)
                }
            })
    }

    /**
     * Thin wrapper around the base activity's loading dialog, used by `setLanguage` before the
     * request starts.
     */
    fun showLoading() {
        this.showLoadingDialog()
    }

    /**
     * Counterpart of `showLoading`, called once in each of the request callbacks.
     */
    fun hideLoading() {
        this.dismissLoadingDialog()
    }

    /**
     * Sets the title and Save texts from string resources in the current app language rather than
     * the activity's configuration. It fetches each string through
     * `StringUtil.getLocaleStringResource` with the Locale from `AppUtil.getAppLanguage`.
     */
    fun setText() {
        val l = AppUtil.getAppLanguage()
        val titleTv = this.findViewById<TextView>(R.id.titleTv)
        titleTv?.text = StringUtil.getLocaleStringResource(l, R.string.language, mContext)

        val saveTv = this.findViewById<TouchDownTextView>(R.id.saveTv)
        saveTv?.text = StringUtil.getLocaleStringResource(l, R.string.save, mContext)
    }
}
