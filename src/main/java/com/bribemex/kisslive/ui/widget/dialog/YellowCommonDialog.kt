/*
 * A two-button text dialog. init copies optional title, content and button labels from the
 * arguments, then wires each button to run its callback and dismiss. Callers set the callbacks and
 * the cancel flags as public fields. onStart applies the flags to the underlying dialog, and
 * onDestroyView drops the callbacks.
 */
package com.bribemex.kisslive.ui.widget.dialog

import androidx.appcompat.widget.AppCompatTextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.ui.widget.TouchDownTextView

@Layout(R.layout.dialog_yellow_common)
class YellowCommonDialog : BaseDialog() {

    /**
     * Read only in onStart, so it must be set before the dialog starts to take effect.
     */
    var mCancelable = true
    var mCanceledOnTouchOutside = true
    var confirmCallback: CommonDialog.ConfirmCallback? = null
    var cancelCallback: CommonDialog.CancelCallback? = null

    override fun init() {
        // Each key is optional; a missing string leaves the layout's own text in place.
        arguments?.let {
            val title = it.getString("title")
            title?.let { str ->
                requireView().findViewById<AppCompatTextView>(R.id.dialogTitle)?.let { view ->
                    view.text = str
                }
            }
            val content = it.getString("content")
            content?.let { str ->
                requireView().findViewById<AppCompatTextView>(R.id.dialogContent)?.let { view ->
                    view.text = str
                }
            }
            val confirm = it.getString("confirm")
            confirm?.let { str ->
                requireView().findViewById<TouchDownTextView>(R.id.dialogConfirm)?.let { view ->
                    view.text = str
                }
            }
            val cancel = it.getString("cancel")
            cancel?.let { str ->
                requireView().findViewById<TouchDownTextView>(R.id.dialogCancel)?.let { view ->
                    view.text = str
                }
            }
        }
        requireView().findViewById<TouchDownTextView>(R.id.dialogConfirm)?.let { view ->
            view.setOnClickListener {
                confirmCallback?.onConfirm()
                // The callback runs before dismissal, while the dialog is still attached.
                dismissAllowingStateLoss()
            }
        }
        requireView().findViewById<TouchDownTextView>(R.id.dialogCancel)?.let { view ->
            view.setOnClickListener {
                cancelCallback?.onCancel()
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Fields are not kept in the arguments, so a dialog recreated by the system has no
        // callbacks and its buttons only dismiss.
        confirmCallback = null
        cancelCallback = null
    }

    override fun onStart() {
        super.onStart()
        // Reapplied on every start, so flags changed while the dialog is stopped apply when it
        // starts again.
        dialog?.let {
            it.setCancelable(mCancelable)
            it.setCanceledOnTouchOutside(mCanceledOnTouchOutside)
        }
    }
}
