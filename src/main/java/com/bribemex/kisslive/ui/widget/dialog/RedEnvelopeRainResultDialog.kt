/*
 * Shows the results of a red-envelope rain from the shared list in RoomDataCenter. init dismisses
 * at once when that list is empty; otherwise it sizes a result grid to the count. onStart
 * dismisses if the activity is gone; otherwise it wraps the window and allows back-button cancel
 * but not outside-touch cancel. Because onDestroyView clears redEnvelopeRainResult and resets
 * isClickedRedEnvelopeRain, the list must be filled before this dialog opens, and closing the
 * dialog empties it.
 */
package com.bribemex.kisslive.ui.widget.dialog

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.nim.common.util.sys.ScreenUtil
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.adapter.RedEnvelopeRainResultListAdapter
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible

@Layout(R.layout.dialog_red_envelope_rain_result)
class RedEnvelopeRainResultDialog : BaseDialog() {

    override fun init() {
        requireView().findViewById<TouchDownTextView>(R.id.resultConfirm)?.setOnClickListener {
            dismissAllowingStateLoss()
        }

        val instance = RoomDataCenter.instance
        val resultList = instance.redEnvelopeRainResult
        if (resultList.isEmpty()) {
            dismissAllowingStateLoss()
            return
        }

        // Makes the outer layout wrap its content, overriding the sizes set in the layout file.
        requireView().findViewById<ConstraintLayout>(R.id.resultLayout)?.apply {
            layoutParams = layoutParams.apply {
                width = ConstraintLayout.LayoutParams.WRAP_CONTENT
                height = ConstraintLayout.LayoutParams.WRAP_CONTENT
            }
        }

        requireView().findViewById<RecyclerView>(R.id.resultList)?.apply {
            val count = resultList.size
            if (count <= 0) {
                gone(this)
                return
            }

            visible(this)
            // The column count follows the result count up to three: 1 result gives 1 column, 2
            // give 2, and 5 give 3.
            val span = if (count >= 3) 3 else count
            // The grid uses the room controller's activity context. If that reference is gone, no
            // layout manager or adapter is set.
            instance.controller.mContext?.get()?.let { activityContext ->
                layoutManager = GridLayoutManager(activityContext, span, GridLayoutManager.VERTICAL, false)
                adapter = RedEnvelopeRainResultListAdapter(resultList)
            }

            layoutParams = layoutParams.apply {
                // The width is three quarters of the screen. From nine results, which is three
                // full rows, the height is fixed at 330dp and the grid scrolls; below nine it
                // wraps its content.
                width = (ScreenUtil.screenWidth * 0.75).toInt()

                if (resultList.size >= 9) {
                    height = 330.getDpInt()
                } else {
                    height = ConstraintLayout.LayoutParams.WRAP_CONTENT
                }
            }
        }
    }

    /**
     * Runs however the dialog closes, including an early dismissal from init or onStart, so the
     * shared rain state is always reset here.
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
}
