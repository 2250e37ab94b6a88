/*
 * When the dialog is confirmed, asks the adapter callback to block the entity's author; nothing
 * happens if the entity or its user id is null.
 */
package com.bribemex.kisslive.ui.activity

import com.bribemex.kisslive.model.DynamicEntity
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog

internal class ShieldUserConfirmCallback(
    private val entity: DynamicEntity?,
    private val adapter: DynamicDetailAdapter
) : CommonDialog.ConfirmCallback {

    override fun onConfirm() {
        entity?.userId?.let {
            adapter.optionClickCallback?.shieldUser(it)
        }
    }

}
