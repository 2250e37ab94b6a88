/*
 * Copies an option picked in a bottom selection dialog onto the who-can-comment button. A plain
 * String is used as-is unless it equals the cancel label. A CommonItemData supplies its text
 * unless it is flagged cancel or confirm. Any other obj type leaves the button unchanged.
 */
package com.bribemex.kisslive.ui.activity

import androidx.core.content.ContextCompat
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.ui.widget.dialog.CommonBottomOptionsSelectDialog
import com.google.android.material.button.MaterialButton

class WhoCanCommentSelectCallback(private val activity: DynamicPublishActivity) :
    (MultiItemEntity) -> Unit {
    override fun invoke(entity: MultiItemEntity) {
        if (entity.obj is String && entity.obj != activity.getString(R.string.cancel_easy_photos
            )
        ) {
            activity.findViewById<MaterialButton>(R.id.who_can_comment)?.text = entity.obj as String
        } else if (entity.obj is CommonBottomOptionsSelectDialog.CommonItemData) {
            val tmp = entity.obj as CommonBottomOptionsSelectDialog.CommonItemData
            // Cancel and confirm rows act as dialog controls rather than choices, so they return
            // without changing the button.
            if (tmp?.isCancel == true || tmp?.isConfirm == true) {
                return
            } else {
                activity.findViewById<MaterialButton>(R.id.who_can_comment)?.text = tmp?.text
            }
        }
    }
}
