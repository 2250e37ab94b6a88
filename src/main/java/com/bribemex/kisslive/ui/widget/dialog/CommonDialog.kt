/*
 * Builds a general-purpose dialog from its arguments bundle: each optional key (title, content,
 * confirm, cancel, timestamp, noLonger, imgRes, imgUrl, showClose) turns on and fills its own view
 * in init. Confirm and cancel clicks report through the nullable callback fields, then dismiss. A
 * future timestamp starts a coroutine countdown that also dismisses the dialog when it runs out.
 * Callers set callbacks and the cancelable flags on the instance before it shows. onDismiss stops
 * the countdown and onDestroyView drops the callbacks.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.nim.common.util.sys.TimeUtil
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil.launchIO
import com.bribemex.kisslive.util.load
import com.bribemex.kisslive.util.visible
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * 参数
 *
 *  title content confirm cancel noLonger noLongerDefaultCheck imgRes timestamp
 *
 */
@Layout(R.layout.dialog_common)
class CommonDialog : BaseDialog() {

    /**
     * Set by the caller and read only at click time; cleared in onDestroyView so a destroyed view
     * holds no caller references.
     */
    var confirmCallback: ConfirmCallback? = null
    var cancelCallback: CancelCallback? = null
    /**
     * Fired just before confirmCallback, and only when the noLonger group is shown and its check
     * icon is selected at confirm time.
     */
    var noLongerCallback: NoLongerCallback? = null

    fun interface ConfirmCallback {
        fun onConfirm()
    }

    fun interface CancelCallback {
        fun onCancel()
    }

    fun interface NoLongerCallback {
        fun onNoLonger()
    }

    /**
     * Held so onDismiss can cancel the loop; without that it would keep ticking after the dialog
     * is gone.
     */
    var countDownJob: Job? = null

    private fun showCountDown(timestamp: Long) {
        getView()?.findViewById<AppCompatTextView>(R.id.timeTv)?.visible()
        // The remaining time is computed once, then counted down by a fixed 1000 per loop without
        // rereading the clock. For example, 5500 ms remaining shows 5500, 4500, …, 500, exits at
        // -500 and dismisses after about six ticks.
        var time = timestamp - System.currentTimeMillis()
        countDownJob = activity?.lifecycleScope?.launchIO {

            while (time >= 0) {
                // The loop runs on the IO launcher, so the text update switches to Main.
                withContext(Dispatchers.Main) {
                    getView()?.findViewById<AppCompatTextView>(R.id.timeTv)?.text =
                        TimeUtil.getCountDownTimer(time)
                }
                time -= 1 * 1000
                delay(1 * 1000)
            }
            dismissAllowingStateLoss()
        }
    }


    override fun init() {
        arguments?.let {
            it.getString("title")?.let {
                getView()?.findViewById<AppCompatTextView>(R.id.titleTv)?.text = it
            }
            it.getString("content")?.let {
                getView()?.findViewById<AppCompatTextView>(R.id.contentTv)?.text = it
                getView()?.findViewById<AppCompatTextView>(R.id.contentTv)?.visibility = View.VISIBLE
            }
            it.getString("confirm")?.let {
                getView()?.findViewById<TouchDownTextView>(R.id.confirmTv)?.text = it
                getView()?.findViewById<TouchDownTextView>(R.id.confirmTv)?.visibility = View.VISIBLE
            }
            it.getString("cancel")?.let {
                getView()?.findViewById<TouchDownTextView>(R.id.cancelTv)?.text = it
                getView()?.findViewById<TouchDownTextView>(R.id.cancelTv)?.visibility = View.VISIBLE
            }
            // getLong returns 0 when the key is absent, which is never in the future, so no
            // countdown starts.
            it.getLong("timestamp").let {
                if (it > System.currentTimeMillis()) {
                    showCountDown(it)
                }
            }

            if (it.getBoolean("noLonger")) {
                getView()?.findViewById<View>(R.id.noLongerGroup)?.visibility = View.VISIBLE
                // The initial check state comes from noLongerDefaultCheck, and each tap on
                // noLongerClickView toggles it.
                getView()?.findViewById<AppCompatImageView>(R.id.noLongerIv)!!.isSelected =
                    it.getBoolean("noLongerDefaultCheck", false)
                getView()?.findViewById<View>(R.id.noLongerClickView)?.setOnClickListener {
                    getView()?.findViewById<AppCompatImageView>(R.id.noLongerIv)!!.apply {
                        isSelected = !isSelected
                    }
                }
            }
            // -1 marks "no image"; any other value is used as a drawable resource id.
            it.getInt("imgRes", -1).apply {
                if (this != -1) {
                    getView()?.findViewById<View>(R.id.iv)?.visibility = View.VISIBLE
                    getView()?.findViewById<AppCompatImageView>(R.id.iv)
                        ?.setImageResource(this)
                }
            }
            // This runs after imgRes, so when both keys are given the URL load is applied to the
            // same iv last.
            it.getString("imgUrl")?.let { url ->
                if (url.isNotBlank()) {
                    getView()?.findViewById<View>(R.id.iv)?.visibility = View.VISIBLE
                    getView()?.findViewById<AppCompatImageView>(R.id.iv).load(url)
                }
            }
            // The close icon dismisses without calling any callback.
            if (it.getBoolean("showClose")){
                getView()?.findViewById<TouchDownImageView>(R.id.closeIv)?.visibility=View.VISIBLE
                getView()?.findViewById<TouchDownImageView>(R.id.closeIv)?.setOnClickListener {
                    dismissAllowingStateLoss()
                }
            }
        }

        getView()?.findViewById<TouchDownTextView>(R.id.confirmTv)?.setOnClickListener {
            // The group's visibility is used as the flag for whether the noLonger option was
            // requested.
            if (getView()?.findViewById<View>(R.id.noLongerGroup)!!.visibility == View.VISIBLE) {
                if (getView()?.findViewById<AppCompatImageView>(R.id.noLongerIv)!!.isSelected) {
                    noLongerCallback?.onNoLonger()
                }
            }
            confirmCallback?.onConfirm()
            dismissAllowingStateLoss()
        }

        // cancelCallback fires only from this button; closing by the close icon or by the dialog's
        // own cancel handling does not call it.
        getView()?.findViewById<TouchDownTextView>(R.id.cancelTv)?.setOnClickListener {
            cancelCallback?.onCancel()
            dismissAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        confirmCallback = null
        cancelCallback = null
        noLongerCallback = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        countDownJob?.cancel()
        countDownJob = null
        super.onDismiss(dialog)
    }

    /**
     * Applied to the dialog in onStart, so values must be set before the dialog starts.
     */
    var mCancelable = true
    var mCanceledOnTouchOutside = true

    override fun onStart() {
        super.onStart()
        this.dialog?.setCancelable(mCancelable)
        this.dialog?.setCanceledOnTouchOutside(mCanceledOnTouchOutside)
    }


}
