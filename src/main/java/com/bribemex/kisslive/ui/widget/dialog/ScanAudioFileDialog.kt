/*
 * Dialog showing a progress text with a cancel control that dismisses it. Text and dismiss
 * listener come from the constructor and are applied in init, and updateText changes the text
 * while it is shown.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.widget.TextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.ui.view.RichTextView

@Layout(R.layout.dialog_progress_text)
class ScanAudioFileDialog : BaseDialog {

    var text: String? = null
    var listener: BaseDialogFragment.OnDismissListener? = null

    /** Empty constructor(required)! */
    constructor() : super()

    /**
     * Both values live in plain fields, not fragment arguments, so init only sees them on this
     * instance.
     */
    constructor(text: String?, listener: BaseDialogFragment.OnDismissListener?) : this() {
        this.text = text
        this.listener = listener
    }

    override fun init() {
        requireView().findViewById<RichTextView>(R.id.tv_content)?.text = text
        listener?.let { setOnDismissListener(it) }
        requireView().findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    /**
     * Uses requireView, so it must be called after the view exists or it throws
     * IllegalStateException.
     */
    fun updateText(updateText: String?) {
        requireView().findViewById<RichTextView>(R.id.tv_content)?.text = updateText
    }
}
