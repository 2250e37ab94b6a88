/*
 * Tag adapter for a flow layout that inflates item_nearby_user_interests_tag for each interest and
 * shows its content text.
 */
package com.bribemex.kisslive.ui.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.InterestEntity
import com.bribemex.kisslive.ui.view.flowlayout.BaseTagAdapter

class NearbyUserInterestsTagAdapter(context: Context?) : BaseTagAdapter<InterestEntity, TextView>(context) {
    override fun convert(holder: TextView, item: InterestEntity, position: Int) {
        holder.text = item.content
    }

    /**
     * The holder is the layout's tv view itself, cast to TextView, so convert can set the text
     * directly on it.
     */
    override fun newViewHolder(convertView: View): TextView {
        return convertView.findViewById<View>(R.id.tv) as TextView
    }

    override fun getLayoutId(): Int {
        return R.layout.item_nearby_user_interests_tag
    }
}
