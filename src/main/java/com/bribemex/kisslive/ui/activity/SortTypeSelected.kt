/*
 * Applies a sort choice picked by its label: it writes the label into the header's collapse_text
 * view, then reports a numeric sort code through the adapter's optionClickCallback.
 */
package com.bribemex.kisslive.ui.activity

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R

class SortTypeSelected(
    val adapter: DynamicDetailAdapter,
    val helper: BaseViewHolder
) : (String) -> Unit {

    /**
     * The label is matched against localized strings, so a value matching none of them changes
     * neither the text nor the sort.
     */
    override fun invoke(type: String) {
        when (type) {
            adapter.mContext.getString(R.string.dynamic_rank_asc) -> {
                helper.getView<TextView>(R.id.collapse_text)
                    .setText(adapter.mContext.getString(R.string.dynamic_rank_asc))
                // Ascending maps to code 2, descending to 3 and popularity to 1; the codes are
                // passed on unchanged to onSortClick.
                adapter.optionClickCallback?.onSortClick(2)
            }

            adapter.mContext.getString(R.string.dynamic_rank_desc) -> {
                helper.getView<TextView>(R.id.collapse_text)
                    .setText(adapter.mContext.getString(R.string.dynamic_rank_desc))
                adapter.optionClickCallback?.onSortClick(3)
            }

            adapter.mContext.getString(R.string.dynamic_rank_pop) -> {
                helper.getView<TextView>(R.id.collapse_text)
                    .setText(adapter.mContext.getString(R.string.dynamic_rank_pop))
                adapter.optionClickCallback?.onSortClick(1)
            }
        }
    }

}
