/*
 * Shows a settlement with a gold count and an optional not-enough-gold notice, both read from the
 * arguments, and closes itself after a countdown. init reads the bundle and fills the views, which
 * starts the countdown job. onStop cancels that job, and onStart restarts it from the full delay
 * if it was cancelled, so leaving and returning starts the countdown over. Removing the dialog
 * with the notice flag set opens the pay-gold prompt.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.bribemex.kisslive.util.getLuckyBoxConfig
import kotlinx.android.synthetic.main.dialog_room_burst_settlement.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

@Layout(R.layout.dialog_room_burst_settlement)
class RoomBurstSettlementDialog : BaseDialog() {

    /**
     * Argument keys: callers must put the gold count as a Long and the notice flag as a Boolean
     * under these names.
     */
    companion object {
        @JvmStatic
        var goldsNumFlag = "goldsNumFlag"
        @JvmStatic
        var showGoldNotEnoughFlag = "goldNotEnoughFlag"
    }

    /**
     * Runs in the lifecycle scope of the room controller's context, not the dialog's, so onStop
     * has to cancel it. It stays null when that context is gone, and then the dialog never closes
     * by itself.
     */
    private var dismissJob: Job? = null
    var showGoldNotEnough = false

    private fun setDialogData(goldsNum: Long) {
        view?.burst_gift_settlement_golds?.text = goldsNum.toString()

        view?.burst_gift_settlement_close?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        
        view?.burst_gift_settlement_golds_not_enough?.visibility = if (showGoldNotEnough) View.VISIBLE else View.GONE

        startDismissJob()
    }

    override fun init() {
        val bundle = arguments
        // Without arguments there is nothing to show, so the dialog closes at once.
        if (bundle != null) {
            val goldsNum = bundle.getLong(goldsNumFlag)
            showGoldNotEnough = bundle.getBoolean(showGoldNotEnoughFlag)
            setDialogData(goldsNum)
        } else {
            dismissAllowingStateLoss()
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
        // A null job gives false here, and so does a job that ran to its end, so only a job
        // stopped by onStop is started again.
        if (dismissJob?.isCancelled == true) {
            startDismissJob()
        }
    }

    override fun onStop() {
        super.onStop()
        // The pay-gold prompt opens only when the dialog is being removed, whether closed by the
        // button, a touch outside or the countdown, and only when the flag was set.
        dismissJob?.cancel()
        if (isRemoving && showGoldNotEnough) {
            RoomDataCenter.instance.controller.showPayGold("1")
        }
    }

    // Closes the dialog by itself once the configured countdown has passed
    private fun startDismissJob() {
        dismissJob = RoomDataCenter.instance.controller.mContext?.get()?.lifecycleScope?.let { scope ->
            CoroutinesUtil.launchIO(scope) {
                val luckyBoxConfig = getLuckyBoxConfig()
                // A missing config falls back to 3000 ms.
                val downTime = luckyBoxConfig?.burstGiftSettlementDownTime ?: 3000L
                delay(downTime)
                withContext(Dispatchers.Main) {
                    dismissAllowingStateLoss()
                }
            }
        }
    }
}
