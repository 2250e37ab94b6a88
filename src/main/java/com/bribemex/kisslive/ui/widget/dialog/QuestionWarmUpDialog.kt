/*
 * Shows the dialog_question_warm_up layout, and its only behavior is that tapping
 * uploadWarmUpUpload dismisses it.
 */
package com.bribemex.kisslive.ui.widget.dialog

import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.ui.widget.TouchDownTextView

@Layout(R.layout.dialog_question_warm_up)
class QuestionWarmUpDialog : BaseDialog() {

    override fun init() {
        requireView().findViewById<TouchDownTextView>(R.id.uploadWarmUpUpload)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }
}
