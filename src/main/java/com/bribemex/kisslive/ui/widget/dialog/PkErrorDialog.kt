/*
 * Shows a dialog whose title, message and button labels come from string arguments, and wires the
 * confirm and cancel buttons to optional callbacks. The confirm button is hidden when its text
 * ends up blank. Each button calls its callback and then dismisses the dialog. Callbacks are
 * cleared when the view is destroyed, and the two cancelable flags are applied in onStart.
 */
package com.bribemex.kisslive.ui.widget.dialog

import androidx.appcompat.widget.AppCompatTextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible

@Layout(R.layout.dialog_pk_error)
class PkErrorDialog : BaseDialog() {
    var confirmCallback: CommonDialog.ConfirmCallback? = null

    var cancelCallback: CommonDialog.CancelCallback? = null

    /**
     * Relies on requireView, so it must run after the view is inflated. A key missing from the
     * bundle leaves that view's layout text in place.
     */
    override fun init() {
        arguments?.let {


            it.getString("title")?.let { title ->
                requireView().findViewById<AppCompatTextView>(R.id.title)?.let { tv ->
                    tv.text = title
                }
            }
            it.getString("content")?.let { content ->
                requireView().findViewById<AppCompatTextView>(R.id.content)?.let { tv ->
                    tv.text = content
                }
            }

            it.getString("confirm")?.let { confirm ->
                requireView().findViewById<TouchDownTextView>(R.id.confirmBtn)?.let { tv ->
                    tv.text = confirm
                }
            }
            it.getString("cancel")?.let { cancel ->
                requireView().findViewById<TouchDownTextView>(R.id.cancelBtn)?.let { tv ->
                    tv.text = cancel
                }
            }
        }

        // A missing button or missing text keeps the confirm button visible
        val isEmpty =
            requireView().findViewById<TouchDownTextView>(R.id.confirmBtn)?.text?.isBlank() == true
        // isBlank is also true for text made only of whitespace, so a label of spaces hides the
        // button too.
        if (isEmpty) {
            requireView().findViewById<TouchDownTextView>(R.id.confirmBtn)?.gone()
        } else {
            requireView().findViewById<TouchDownTextView>(R.id.confirmBtn)?.visible()
            requireView().findViewById<TouchDownTextView>(R.id.confirmBtn)
                ?.setOnClickListener {
                    confirmCallback?.onConfirm()
                    dismissAllowingStateLoss()
                }
        }

        requireView().findViewById<TouchDownTextView>(R.id.cancelBtn)?.setOnClickListener {
            cancelCallback?.onCancel()
            dismissAllowingStateLoss()
        }


    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Once cleared, the callbacks must be set again before the dialog's view is shown again.
        confirmCallback = null
        cancelCallback = null
    }

    var mCancelable = true
    var mCanceledOnTouchOutside = true

    /**
     * The flags are read only here, so changes made after the dialog starts take effect at the
     * next onStart.
     */
    override fun onStart() {
        super.onStart()
        dialog?.let {
            it.setCancelable(mCancelable)
        }
        dialog?.let {
            it.setCanceledOnTouchOutside(mCanceledOnTouchOutside)
        }
    }
}
