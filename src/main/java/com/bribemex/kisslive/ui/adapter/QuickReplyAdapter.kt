/*
 * Shows each quick-reply string in the TextView at R.id.tv of the item_quick_reply layout.
 */
package com.bribemex.kisslive.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R

class QuickReplyAdapter(data: MutableList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_quick_reply, data) {
    /**
     * A null item leaves the text empty.
     */
    override fun convert(helper: BaseViewHolder?, item: String?) {
        helper?.getTextView(R.id.tv)?.run {
            text = item
        }
    }
}
