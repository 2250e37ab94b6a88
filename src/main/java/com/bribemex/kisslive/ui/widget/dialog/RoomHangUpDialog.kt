/*
 * Shows a non-cancelable hang-up prompt that counts down from the "time" argument once per second
 * and reports the outcome through Callback. A coroutine launched in init runs the countdown off
 * the main thread and switches to Main for each text update and for the final timeOut. Tapping
 * confirm cancels that job and calls cancel instead. onDestroyView cancels the job and drops the
 * callback.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.widget.TextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

@Layout(R.layout.dialog_room_hang_up)
class RoomHangUpDialog : BaseDialog() {

    private var callback: Callback? = null

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }
    private var job: Job? = null

    override fun init() {
        val image = arguments?.getString("image")
        val content = arguments?.getString("content")
        val confirm = arguments?.getString("confirm")
        val bottomContent = arguments?.getString("bottomContent")
        // A missing argument gives 0, which skips the loop and fires timeOut at once.
        var time = arguments?.getInt("time") ?: 0
        val overTime = arguments?.getInt("overTime") ?: 0
        Loader.load(StringUtil.getImageUrl(image, ""), requireView().findViewById(R.id.iv))
        // The "${time}" placeholder becomes whole minutes: overTime 300 gives "5", 90 gives "1",
        // and anything under 60 gives "0".
        requireView().findViewById<TextView>(R.id.contentTv)?.text =
            content?.replace("\${time}", (overTime / 60).toString())
        requireView().findViewById<TouchDownTextView>(R.id.confirmTv)?.text = confirm
        requireView().findViewById<TouchDownTextView>(R.id.confirmTv)?.setOnClickListener {
            job?.cancel()
            callback?.cancel()
            dismissAllowingStateLoss()
        }
        // With time 3, bottomTv shows 3, 2 and 1 about a second apart before timeOut fires.
        job = CoroutinesUtil.launchIO {
            while (time > 0) {
                withContext(Dispatchers.Main) {
                    requireView().findViewById<TextView>(R.id.bottomTv)?.text =
                        bottomContent?.replace("\${time}", time.toString())
                }
                delay(1000L)
                time--
            }
            withContext(Dispatchers.Main) {
                callback?.timeOut()
                try {
                    dismissAllowingStateLoss()
                } catch (e: Exception) {
                    // the dialog may already be gone
                }
            }
        }
    }

    /**
     * Cancelling here keeps the countdown from calling timeOut after the view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        job?.cancel()
        job = null
        callback = null
    }

    override fun onStart() {
        super.onStart()
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
    }

    interface Callback {
        fun cancel()
        fun timeOut()
    }

}
