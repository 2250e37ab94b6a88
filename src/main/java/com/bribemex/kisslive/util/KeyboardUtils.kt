/*
 * Wraps the system InputMethodManager to hide, show or toggle the soft keyboard for a view. It
 * also infers keyboard visibility by watching layout passes on the activity's decor view and
 * comparing the window's visible height. SoftKeyBoardListener stores the first visible height it
 * sees as a baseline. After that, a shrink of more than 200 px is reported as a show and a growth
 * of more than 200 px as a hide, with the difference passed as the height. destroy only clears the
 * callback and does not detach the layout listener.
 */
package com.bribemex.kisslive.util

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {

    /**
     * Returns the result of hideSoftInputFromWindow; the view needs to be attached so its window
     * token is not null.
     */
    fun hideKeyboard(view: View):Boolean{
        val imm = view.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        return imm.hideSoftInputFromWindow(view.windowToken,0)

    }
    fun showKeyboard(view: View){
        val imm = view.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        // Focus is requested first because the input method shows for the focused view.
        view.requestFocus()
        imm.showSoftInput(view, 0)
    }

    fun toggleSoftInput(view: View) {
        val imm = view.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        // Flags of 0 give no show or hide hints; the view is used only to reach the system
        // service.
        imm.toggleSoftInput(0, 0)
    }

    class SoftKeyBoardListener(activity: Activity, onSoftKeyBoardChangeListener: OnSoftKeyBoardChangeListener?) {
        private var rootView: View? = null
        /**
         * Baseline visible height in pixels; 0 means not measured yet, so the first layout pass
         * only stores it and returns.
         */
        var rootViewVisibleHeight = 0
        var onSoftKeyBoardChangeListener: OnSoftKeyBoardChangeListener? = null

        interface OnSoftKeyBoardChangeListener {
            fun keyBoardShow(height: Int)
            fun keyBoardHide(height: Int)
        }

        fun destroy() {
            onSoftKeyBoardChangeListener = null
        }

        init {
            this.onSoftKeyBoardChangeListener = onSoftKeyBoardChangeListener
            rootView = activity.window.decorView
            rootView?.viewTreeObserver
                ?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        val r = Rect()
                        rootView?.getWindowVisibleDisplayFrame(r)
                        val visibleHeight = r.height()
                        println(visibleHeight)
                        if (rootViewVisibleHeight == 0) {
                            rootViewVisibleHeight = visibleHeight
                            return
                        }
                        // Equal heights mean no change; gaps of 1 to 200 px fall through every
                        // branch and leave the baseline unchanged.
                        if (rootViewVisibleHeight == visibleHeight) {
                            return
                        }
                        // A visible height change of more than 200 px is taken as the keyboard showing or hiding
                        if (rootViewVisibleHeight - visibleHeight > 200) {
                            // Example: a baseline of 1920 and a visible height of 1100 report a
                            // show with height 820 and set the baseline to 1100.
                            val listener = this@SoftKeyBoardListener.onSoftKeyBoardChangeListener
                            if (listener != null) {
                                listener.keyBoardShow(rootViewVisibleHeight - visibleHeight)
                            }
                            rootViewVisibleHeight = visibleHeight
                            // The layout listener removes itself after this report, so this
                            // instance reports at most one show or hide.
                            rootView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                            return
                        }
                        // Example: a baseline of 1100 and a visible height of 1920 report a hide
                        // with height 820.
                        if (visibleHeight - rootViewVisibleHeight > 200) {
                            val listener = this@SoftKeyBoardListener.onSoftKeyBoardChangeListener
                            if (listener != null) {
                                listener.keyBoardHide(visibleHeight - rootViewVisibleHeight)
                            }
                            rootViewVisibleHeight = visibleHeight
                            rootView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                            return
                        }
                    }
                })
        }

        companion object {
            /**
             * Same as calling the constructor, but the callback cannot be null.
             */
            fun setListener(
                activity: Activity,
                onSoftKeyBoardChangeListener: OnSoftKeyBoardChangeListener
            ): KeyboardUtils.SoftKeyBoardListener {
                return KeyboardUtils.SoftKeyBoardListener(activity, onSoftKeyBoardChangeListener)
            }
        }
    }
}
