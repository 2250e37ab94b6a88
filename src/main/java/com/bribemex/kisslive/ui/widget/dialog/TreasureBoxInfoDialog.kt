/*
 * Displays the text from the "info" argument and shows the tomorrow label only when the
 * "showTomorrow" argument is true. The main button dismisses the dialog and then runs callBack,
 * which is set only through the one-argument constructor. The close icon dismisses without running
 * it.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.view.View
import android.widget.TextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView

@Layout(R.layout.dialog_treasure_box_info)
class TreasureBoxInfoDialog : BaseDialog {

    constructor() : super() {

    }


    var callBack: (() -> Unit)? = null


    constructor(callBack: (() -> Unit)?) : this() {
        this.callBack = callBack
    }

    override fun init() {
        val info = arguments?.getString("info")
        requireView().findViewById<TextView>(R.id.tv)?.let {
            it.text = info
        }
        requireView().findViewById<TextView>(R.id.tomorrowTv)?.let {
            // A missing arguments bundle or key counts as false, so the label is hidden.
            it.visibility = if (arguments?.getBoolean("showTomorrow", false) == true) View.VISIBLE else View.GONE
        }
        requireView().findViewById<TouchDownTextView>(R.id.buttonTv)
            ?.setOnClickListener {
                dismissAllowingStateLoss()
                callBack?.invoke()
            }

        requireView().findViewById<TouchDownImageView>(R.id.closeIv)
            ?.setOnClickListener {
                dismissAllowingStateLoss()
            }
    }
}
