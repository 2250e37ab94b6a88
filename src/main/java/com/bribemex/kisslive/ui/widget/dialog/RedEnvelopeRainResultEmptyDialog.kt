/*
 * Tells the user that a red-envelope rain gave nothing. When its view is destroyed, it clears the
 * same RoomDataCenter state as the result dialog. init binds the confirm button to dismissal and
 * calls showEmptyResult, which sets the empty-result text, sizes it to 80% of the screen width and
 * makes it visible. onStart dismisses if the activity is gone; otherwise it wraps the window and
 * allows back-button cancel but not outside-touch cancel.
 */
package com.bribemex.kisslive.ui.widget.dialog

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.nim.common.util.sys.ScreenUtil
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.visible

@Layout(R.layout.dialog_red_envelope_rain_result_empty)
class RedEnvelopeRainResultEmptyDialog : BaseDialog() {

    override fun init() {
        requireView().findViewById<TouchDownTextView>(R.id.resultConfirm)?.setOnClickListener {
            dismissAllowingStateLoss()
        }

        showEmptyResult()
    }

    /**
     * Empties redEnvelopeRainResult and resets isClickedRedEnvelopeRain however this dialog
     * closes.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        RoomDataCenter.instance.redEnvelopeRainResult.clear()
        RoomDataCenter.instance.isClickedRedEnvelopeRain = false
    }

    override fun onStart() {
        super.onStart()
        if (AppUtil.checkActivityDestroy(context)) {
            dismissAllowingStateLoss()
            return
        }

        dialog?.window?.setLayout(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(false)
    }

    fun showEmptyResult() {
        requireView().findViewById<AppCompatTextView>(R.id.resultEmptyText)?.apply {
            // A null context leaves the text null, so the view shows empty.
            text = context?.resources?.getString(R.string.red_envelope_rain_empty_result)
            layoutParams = layoutParams.apply {
                width = (ScreenUtil.screenWidth * 0.8).toInt()
                height = ConstraintLayout.LayoutParams.WRAP_CONTENT
            }
            visible(this)
        }
    }
}
