/*
 * Shows a tip popup above the gift dialog's send button half a second after being called, if the
 * activity is not yet destroyed. The tip text is saved in NativeDataHolder before the popup is
 * built, and the popup is kept in giftTipPop. Any exception while showing it is swallowed.
 */
package com.bribemex.kisslive.ui.widget.dialog

import com.bribemex.kisslive.R
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.ui.widget.pop.CommonPopupWindow
import com.bribemex.kisslive.ui.widget.pop.ContentTipPop
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.getDp
import com.bribemex.kisslive.util.int
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun RoomGiftDialog.showTipDelayed() {
    delay(500)
    // Checked after the delay, since the activity may be gone by then.
    if (!AppUtil.checkActivityDestroy(context)) {
        withContext(Dispatchers.Main) {
            try {
                context?.let { context ->
                    NativeDataHolder.saveData(
                        "contentTip",
                        context.resources.getString(R.string.gift_tip_2)
                    )
                    giftTipPop = ContentTipPop(context)
                    // The popup takes no touches, so it stays up and does not block the button.
                    giftTipPop?.popupWindow?.isOutsideTouchable = false
                    giftTipPop?.popupWindow?.isTouchable = false
                    // Aligns to the button's right edge, or its left in right-to-left layouts,
                    // above it and raised 2 dp.
                    giftTipPop?.showBashOfAnchor(
                        view!!.findViewById<TouchDownTextView>(R.id.sendIv),
                        CommonPopupWindow.LayoutGravity(
                            (if (ViewUtil.isRtl()) CommonPopupWindow.LayoutGravity.ALIGN_LEFT else CommonPopupWindow.LayoutGravity.ALIGN_RIGHT) or CommonPopupWindow.LayoutGravity.TO_ABOVE
                        ), 0, -int(getDp(2))
                    )
                }
            } catch (_: java.lang.Exception) {
            }
        }
    }
}
