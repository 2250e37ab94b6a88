/*
 * Lists email domain suggestions with a single-selection highlight. A tap moves the highlight
 * through notifySingle, then passes the domain string to onItemClick. selectedPosition is the only
 * state, and rows compare it with their layoutPosition to choose a background.
 */
package com.bribemex.kisslive.ui.adapter

import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R

class EmailDomainAdapter(
    data: List<String>,
    private val onItemClick: (String) -> Unit
) : BaseQuickAdapter<String, BaseViewHolder>(
    R.layout.item_login_email_domain,
    data
) {

    /**
     * A value of -1 means no row is highlighted.
     */
    private var selectedPosition = -1

    /**
     * Redraws at most two rows, the old selection and the new one. For example, moving from 2 to 5
     * refreshes rows 2 and 5, and passing -1 refreshes only the old row, which clears the
     * highlight.
     */
    fun notifySingle(position: Int) {
        val old = selectedPosition
        //同一个
        if (old == position) {
            return
        }
        selectedPosition = position
        if (old != -1) {
            notifyItemChanged(old)
        }
        if (selectedPosition != -1) {
            notifyItemChanged(selectedPosition)
        }
    }

    override fun convert(holder: BaseViewHolder?, item: String?) {
        if (holder != null && item != null) {
            //0、更新图
            holder.getView<ViewGroup>(R.id.rootLayout)?.let { layout ->
                layout.background = if (selectedPosition != holder.layoutPosition) {
                    // Only the row whose layoutPosition equals selectedPosition gets the selected
                    // background.
                    mContext?.resources?.getDrawable(R.mipmap.bg_email_domain_normal, null)
                } else {
                    mContext?.resources?.getDrawable(R.mipmap.bg_email_domain_selected, null)
                }
            }

            //1、邮箱域名
            val tvEmailDomain = holder.itemView.findViewById<TextView>(R.id.emailDomain)
            tvEmailDomain.text = item
            tvEmailDomain.setOnClickListener {
                // The highlight is updated before the callback runs.
                notifySingle(holder.layoutPosition)
                onItemClick.invoke(item)
            }
        }
    }

}
