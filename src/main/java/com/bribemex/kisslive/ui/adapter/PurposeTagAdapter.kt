/*
 * Shows each PurposeEntity's content text as a tag, inside the TextView found at R.id.tv in the
 * item_purpose_tag layout that BaseTagAdapter inflates.
 */
package com.bribemex.kisslive.ui.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.PurposeEntity
import com.bribemex.kisslive.ui.view.flowlayout.BaseTagAdapter

class PurposeTagAdapter(context: Context?) :
    BaseTagAdapter<PurposeEntity, TextView>(context) {

    override fun getLayoutId(): Int = R.layout.item_purpose_tag

    override fun newViewHolder(convertView: View): TextView {
        return convertView.findViewById(R.id.tv)
    }

    override fun convert(holder: TextView, item: PurposeEntity, position: Int) {
        holder.text = item.content
    }
}
