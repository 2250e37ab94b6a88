/*
 * Shows a short message popup whose text and background come from the "content" and "bg"
 * arguments. Once created, it ignores touches and closes itself: it waits two seconds on an IO
 * coroutine, then dismisses on the main thread.
 */
package com.bribemex.kisslive.ui.widget.pop

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class MessagePop(context: Context, arguments: Bundle?) : CommonPopupWindow(context, R.layout.pop_message, arguments) {

    override fun initView() {
        contentView?.findViewById<TextView>(R.id.tvContent)?.run {
            // With no bundle or no "bg" key the id is 0, which clears the background.
            setBackgroundResource(arguments?.getInt("bg", 0) ?: 0)
            text = arguments?.getString("content")
        }
    }

    override fun onPopupWindowCreated() {
        super.onPopupWindowCreated()
        mInstance?.isTouchable = false
        mInstance?.isOutsideTouchable = false
        // Dismiss automatically after two seconds
        CoroutinesUtil.launchIO {
            delay(2000)
            withContext(Dispatchers.Main) {
                mInstance?.dismiss()
            }
        }
    }
}
