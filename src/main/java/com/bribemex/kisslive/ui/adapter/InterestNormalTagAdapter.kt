/*
 * Supplies flow-layout tags for InterestEntity items. Each tag uses the TextView with id tv as its
 * holder and shows the item's content.
 */
package com.bribemex.kisslive.ui.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.InterestEntity
import com.bribemex.kisslive.ui.view.flowlayout.BaseTagAdapter

class InterestNormalTagAdapter (context: Context?): BaseTagAdapter<InterestEntity, TextView>(context) {

    override fun getLayoutId(): Int = R.layout.item_interests_normal_tag
    /**
     * The view with id tv must exist and be a TextView, or this cast throws.
     */
    override fun newViewHolder(convertView: View): TextView = convertView.findViewById(R.id.tv) as TextView

    override fun convert(holder: TextView, item: InterestEntity, position: Int) {
        holder.text = item.content
    }

}
