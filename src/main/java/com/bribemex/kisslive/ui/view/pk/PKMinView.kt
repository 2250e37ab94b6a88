/*
 * Shows the avatars of the two sides of a PK match in a compact panel. initView inflates the
 * layout into this view, and pkStateChange reads the shared PK state from the RoomDataCenter
 * singleton and loads the head image of the first user in group A and in group B into the two
 * image views. The method only sets images and never clears them, so a stale avatar stays until a
 * later call loads a new one.
 */
package com.bribemex.kisslive.ui.view.pk

import android.content.Context
import android.util.AttributeSet
import com.bribemex.kisslive.R
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout
import com.bribemex.kisslive.util.PkFlag
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.loadUrl
import com.google.android.material.imageview.ShapeableImageView

class PKMinView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : BaseConstraintLayout(context, attrs, defStyleAttr) {

    override fun initView() {
        inflate(context, R.layout.view_pk_min, this)
    }

    fun pkStateChange() {
        val pkInfo = RoomDataCenter.getInstance().pkState
        // Avatars are shown only while a PK against a rival is running or in its punishment phase
        if (pkInfo != null && !pkInfo.rivalId.isNullOrBlank() && (pkInfo.status == PkFlag.pking.value || pkInfo.status == PkFlag.punishing.value)
        ) {
            // Each side is handled on its own: an empty or null group, or a blank headImg, skips
            // only that side's image.
            pkInfo.groupA?.firstOrNull()?.apply {
                if (!headImg.isNullOrBlank()) {
                    // The image URL is built by StringUtil.getImageUrl from the first group
                    // member's headImg, the same object as this apply receiver, with a fixed size
                    // suffix.
                    findViewById<ShapeableImageView>(R.id.aHeadIv).loadUrl(
                        StringUtil.getImageUrl(pkInfo.groupA.firstOrNull()?.headImg, "_200x200_100_100")
                    )
                }
            }
            pkInfo.groupB?.firstOrNull()?.apply {
                if (!headImg.isNullOrBlank()) {
                    findViewById<ShapeableImageView>(R.id.bHeadIv).loadUrl(
                        StringUtil.getImageUrl(pkInfo.groupB.firstOrNull()?.headImg, "_200x200_100_100")
                    )
                }
            }
        }
    }

}
