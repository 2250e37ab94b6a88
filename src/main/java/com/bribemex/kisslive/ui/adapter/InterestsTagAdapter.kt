/*
 * Binds InterestEntity items into a flow-layout tag list, where each tag's text, highlight and
 * close icon follow the entity's content, selected and removable fields. Tapping the close icon
 * asks the adapter to remove the element and then tells removeListener. Tapping the tag body flips
 * selected on switchable entities, re-renders that position and tells switchListener. When
 * maxSelectedSize is not -1, a tap that would select past the limit calls beyondListener and
 * leaves the selection as it was. Entities are changed in place, so each tap counts the selected
 * ones afresh from items.
 */
package com.bribemex.kisslive.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.InterestEntity
import com.bribemex.kisslive.ui.view.flowlayout.BaseTagAdapter

class InterestsTagAdapter(context: Context?) :
    BaseTagAdapter<InterestEntity, ConstraintLayout>(context) {
    override fun getLayoutId(): Int {
        return R.layout.item_interest;
    }

    //可选中的最大数量，-1表示不限制
    var maxSelectedSize: Int = -1


    /**
     * Called with no argument when a tap is refused because maxSelectedSize tags are already
     * selected.
     */
    var beyondListener: SelectBeyondListener? = null

    var removeListener: RemoveListener? = null

    var switchListener: SwitchListener? = null

    override fun convert(
        viewHolder: ConstraintLayout?,
        element: InterestEntity?,
        position: Int
    ) {
        element?.let {
            viewHolder?.apply {
                // Selected state goes on both the text and the container, so state-based
                // backgrounds on either view follow the entity.
                findViewById<TextView>(R.id.tagTxv)?.apply {
                    text = element.content
                    isSelected = element.selected
                    setTextColor(Color.parseColor(if (element.selected) "#FFFFFF" else "#000000"))
                }
                isSelected = element.selected
                findViewById<ImageView>(R.id.closeIv)?.apply {
                    visibility = if (element.removable) View.VISIBLE else View.GONE
                    setOnClickListener {
                        // removeElement runs before the listener, so the listener is called only
                        // after the adapter has been asked to drop the element.
                        removeElement(element);
                        removeListener?.remove(element);
                    }
                }
                setOnClickListener {
                    if (element.switchable) {
                        // The limit is checked only when turning a tag on; deselecting always goes
                        // through. For example, with maxSelectedSize 3 and three tags selected,
                        // tapping an unselected tag fires beyond(), while tapping a selected one
                        // drops the count to 2.
                        if (maxSelectedSize != -1 && !element.selected) {
                            if (items.filter { it.selected }.size >= maxSelectedSize) {
                                beyondListener?.beyond();
                                return@setOnClickListener
                            }
                        }
                        element.selected = !element.selected;
                        updateElement(element, position)
                        switchListener?.switch(element);
                    }
                }
            }
        }
    }

    /**
     * The holder is the ConstraintLayout with id body inside the inflated item view, not the
     * inflated root.
     */
    override fun newViewHolder(convertView: View): ConstraintLayout {
        return convertView.findViewById(R.id.body)
    }

    interface SwitchListener {
        fun switch(element: InterestEntity);
    }

    interface RemoveListener {
        fun remove(element: InterestEntity);
    }

    interface SelectBeyondListener {
        fun beyond();
    }
}
