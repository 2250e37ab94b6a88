/*
 * Shows a two-button confirmation dialog: cancel only dismisses it, while confirm dismisses it,
 * posts EventFinishGameConfirm on the default EventBus and then runs the callback stored by
 * showDialog, so subscribers get the event before the callback runs.
 */
package com.bribemex.kisslive.ui.activity

import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventFinishGameConfirm
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.ui.widget.dialog.BaseDialog

import org.greenrobot.eventbus.EventBus

@Layout(R.layout.finish_game_confirm_dialog_layout)
class FinishGameConfirmDialog : BaseDialog() {

    private var callback: (() -> Unit)? = null

    override fun init() {
        this.view!!.findViewById<TextView>(R.id.cancel_btn)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        this.view!!.findViewById<TextView>(R.id.confirm_btn)?.setOnClickListener {
            dismissAllowingStateLoss()
            EventBus.getDefault().post(EventFinishGameConfirm())
            callback?.invoke()
        }
    }

    /**
     * A null manager throws at the !! before anything is shown, while a null callback just means
     * confirm posts the event and does nothing more.
     */
    fun showDialog(manager: FragmentManager?, tag: String?, callback: (() -> Unit)?) {
        this.callback = callback
        super.show(manager!!, tag)
    }
}
