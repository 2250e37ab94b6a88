/*
 * Shows a dialog that converts one balance into another, with the kind of exchange chosen by the
 * "type" argument. init reads that type, starts the info request and sets the title and icon. When
 * the reply arrives, bindData fills in the tip and the available amount, and it limits the confirm
 * button to amounts between the minimum and the available balance. Confirm posts the typed amount
 * through exchange. The loading view is shown at the start of each request and hidden when it
 * ends. A failed info load closes the dialog, but a failed exchange leaves it open.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.graphics.Paint
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.resp.RespExchangeInfo
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.visible
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.github.penfeizhou.animation.webp.WebPDrawable

/**
 * 货币兑换
 *
 *
 */
@Layout(R.layout.dialog_currency_exchange)
class CurrencyExchangeDialog : BaseDialog() {
    /**
     * Picks the tip string, title and icon, and is sent unchanged to both API calls; init
     * overwrites it from arguments, so a value set before showing is replaced.
     */
    var type = "1"//兑换类型 1~4
    /**
     * Runs only after loadData gets a non-null reply. Each branch loads a type-specific template
     * and substitutes the first placeholder with minAmount and the second with needAmount; an
     * unknown type leaves the tip untouched.
     */
    private fun bindData(respExchangeInfo: RespExchangeInfo) {
        when (type) {
            "1" -> {
                requireView().findViewById<TextView?>(R.id.tipTv)?.text = context?.resources?.getString(R.string.diamond_exchange_gold)?.replace("$\u007B1\u007D", respExchangeInfo.minAmount)?.replace("$\u007B2\u007D", respExchangeInfo.needAmount)
            }

            "2"-> {
                requireView().findViewById<TextView?>(R.id.tipTv)?.text = context?.resources?.getString(R.string.gold_exchange_diamond)?.replace("$\u007B1\u007D", respExchangeInfo.minAmount)?.replace("$\u007B2\u007D", respExchangeInfo.needAmount)
            }

            "3" -> {
                requireView().findViewById<TextView?>(R.id.tipTv)?.text = context?.resources?.getString(R.string.gold_bean_exchange_gold)?.replace("$\u007B1\u007D", respExchangeInfo.minAmount)?.replace("$\u007B2\u007D", respExchangeInfo.needAmount)
            }

            "4" -> {
                requireView().findViewById<TextView?>(R.id.tipTv)?.text = context?.resources?.getString(R.string.gold_bean_exchange_diamond)?.replace("$\u007B1\u007D", respExchangeInfo.minAmount)?.replace("$\u007B2\u007D", respExchangeInfo.needAmount)
            }
        }

        // The available amount is shown as the server sent it, without reformatting.
        requireView().findViewById<TextView?>(R.id.diamondTv)?.text = respExchangeInfo.canExchangeAmount

        // Fills the field with the full available amount and moves the cursor to its end so
        // further typing appends.
        requireView().findViewById<TextView?>(R.id.allExchangeTv)?.setOnClickListener {
            requireView().findViewById<EditText?>(R.id.et)?.setText(respExchangeInfo.canExchangeAmount)
            requireView().findViewById<EditText?>(R.id.et)?.setSelection(requireView().findViewById<EditText>(R.id.et).text.length)
        }

        // Bounds are parsed by cutting each string at its first dot, so "10.50" gives 10; if
        // parsing throws, min becomes 0 and max becomes Long.MAX_VALUE.
        var min: Long
        var max: Long
        try {
            if (respExchangeInfo.minAmount.contains(".")) {
                min = StringUtil.getLongFromObject(respExchangeInfo.minAmount.substring(0, respExchangeInfo.minAmount.indexOf(".")))
            } else {
                min = StringUtil.getLongFromObject(respExchangeInfo.minAmount)
            }
        } catch (e: Exception) {
            min = 0
        }
        try {
            if (respExchangeInfo.canExchangeAmount.contains(".")) {
                max = StringUtil.getLongFromObject(respExchangeInfo.canExchangeAmount.substring(0, respExchangeInfo.canExchangeAmount.indexOf(".")))
            } else {
                max = StringUtil.getLongFromObject(respExchangeInfo.canExchangeAmount)
            }
        } catch (e: Exception) {
            max = Long.MAX_VALUE
        }

        // Re-checks the bounds after every edit, and empty text counts as 0: with min 100 and max
        // 500, typing 50 disables confirm, 300 enables it and 600 disables it. If parsing throws,
        // the button keeps its previous state.
        requireView().findViewById<EditText?>(R.id.et)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                try {
                    val value =
                        if (s?.toString().isNullOrEmpty()) 0L else StringUtil.getLongFromObject(
                            s.toString()
                        )
                    requireView().findViewById<TouchDownTextView?>(R.id.confirmTv)?.isEnabled =
                        !(min > value || value > max)
                } catch (e: Exception) {
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

    }

    /**
     * The subscription is bound to this dialog's lifecycle through AutoDispose, so replies
     * arriving after it is destroyed are dropped. A non-null body counts as success and closes the
     * dialog; a null body is handled like a network error.
     */
    private fun exchange(number: Long, type: String) {
        showLoading()
        UserApi.exchangeIncome(number, type)
            .`as`(AutoDispose.autoDisposable<Any?>(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<Any?>() {
                override fun onSuccess(obj: Any?) {
                    if (null != obj) {
                        toastNow(R.string.successfully)
                        dismissAllowingStateLoss()
                    } else {
                        onNetError(null)
                    }
                }

                // Unlike a failed load, an API error keeps the dialog open so the amount can be
                // changed and sent again.
                override fun onApiError(code: Int, message: String?, obj: Any?) {
                    toastNow(message)
                    hideLoading()
                }

                override fun onNetError(message: String?) {
                    toastNow(R.string.net_error)
                    hideLoading()
                }
            })
    }

    /**
     * Passes the loading view to clear and then hides it; it is called once per request outcome,
     * except after a successful exchange, where the dialog is dismissed instead.
     */
    private fun hideLoading() {
        requireView().findViewById<AppCompatImageView?>(R.id.loadingView)
            ?.let { clear(it) }
        requireView().findViewById<AppCompatImageView?>(R.id.loadingView)
            ?.let { gone(it) }
    }

    /**
     * Any failure or empty reply closes the dialog, because without the reply no limits or tip are
     * set.
     */
    private fun loadData() {
        showLoading()
        UserApi.getExchangeInfo(type)
            .`as`(AutoDispose.autoDisposable<RespExchangeInfo?>(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespExchangeInfo?>() {
                override fun onSuccess(respExchangeInfo: RespExchangeInfo?) {
                    if (null != respExchangeInfo) {
                        bindData(respExchangeInfo)
                        hideLoading()
                    } else {
                        onNetError(null)
                    }
                }

                override fun onApiError(code: Int, message: String?, obj: Any?) {
                    toastNow(message)
                    hideLoading()
                    dismissAllowingStateLoss()
                }

                override fun onNetError(message: String?) {
                    toastNow(R.string.net_error)
                    hideLoading()
                    dismissAllowingStateLoss()
                }
            })
    }

    private fun showLoading() {
        // A new animated drawable is built from the asset on every call and replaces the one
        // already on the view.
        val loadingDrawable = WebPDrawable(AssetStreamLoader(activity, "loading.webp"))
        requireView().findViewById<AppCompatImageView?>(R.id.loadingView)
            ?.setImageDrawable(loadingDrawable)
        requireView().findViewById<AppCompatImageView?>(R.id.loadingView)
            ?.let { visible(it) }
    }

    /**
     * The request starts before the title and icon are set, but those steps are synchronous, so
     * they finish before any reply is handled. Types 1 and 3 share the gold title and icon, and
     * types 2 and 4 share the diamond ones.
     */
    override fun init() {
        type = arguments?.getString("type", "1") ?: "1"
        loadData()

        when (type) {
            "1" -> {
                requireView().findViewById<TextView?>(R.id.title)?.text = context?.resources?.getString(R.string.exchange_gold)
                requireView().findViewById<ImageView?>(R.id.diamondIv)?.setImageResource(R.mipmap.ic_wallet_gold)
            }

            "2" -> {
                requireView().findViewById<TextView?>(R.id.title)?.text = context?.resources?.getString(R.string.exchange_diamond)
                requireView().findViewById<ImageView?>(R.id.diamondIv)?.setImageResource(R.mipmap.ic_wallet_diamond)
            }

            "3" -> {
                requireView().findViewById<TextView?>(R.id.title)?.text = context?.resources?.getString(R.string.exchange_gold)
                requireView().findViewById<ImageView?>(R.id.diamondIv)?.setImageResource(R.mipmap.ic_wallet_gold)
            }

            "4" -> {
                requireView().findViewById<TextView?>(R.id.title)?.text = context?.resources?.getString(R.string.exchange_diamond)
                requireView().findViewById<ImageView?>(R.id.diamondIv)?.setImageResource(R.mipmap.ic_wallet_diamond)
            }
        }

        // Sends the typed amount without re-checking the bounds; the watcher's enabled state is
        // what keeps out-of-range values from being sent.
        requireView().findViewById<TouchDownTextView?>(R.id.confirmTv)?.setOnClickListener {
            val value = requireView().findViewById<EditText>(R.id.et).text
            exchange(if (value == null) 0L else StringUtil.getLongFromObject(value.toString()), type)
        }
        // Assigning flags replaces every paint flag, including anti-aliasing, so the next line
        // turns anti-aliasing back on.
        requireView().findViewById<TextView?>(R.id.allExchangeTv)?.paint?.flags = Paint.UNDERLINE_TEXT_FLAG /*下划线*/
        requireView().findViewById<TextView?>(R.id.allExchangeTv)?.paint?.isAntiAlias = true
        requireView().findViewById<TouchDownImageView?>(R.id.closeIv)?.setOnClickListener {
            dismissAllowingStateLoss()
        }

    }
}
