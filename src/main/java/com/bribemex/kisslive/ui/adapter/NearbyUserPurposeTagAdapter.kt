/*
 * Tag adapter for a flow layout that inflates item_nearby_user_purpose_tag for each purpose and
 * shows its content text.
 */
package com.bribemex.kisslive.ui.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.PurposeEntity
import com.bribemex.kisslive.ui.view.flowlayout.BaseTagAdapter

class NearbyUserPurposeTagAdapter(context: Context?) : BaseTagAdapter<PurposeEntity, TextView>(context) {
    override fun convert(holder: TextView, item: PurposeEntity, position: Int) {
        holder.text = item.content
    }

    /**
     * The holder is the layout's tv TextView itself, so convert writes the text directly to it.
     */
    override fun newViewHolder(convertView: View): TextView {
        return convertView.findViewById<View>(R.id.tv) as TextView
    }

    override fun getLayoutId(): Int {
        return R.layout.item_nearby_user_purpose_tag
    }
}
