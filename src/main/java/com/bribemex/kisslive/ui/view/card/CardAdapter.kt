package com.bribemex.kisslive.ui.view.card

import android.view.View
import android.view.ViewGroup
import com.beyondsw.lib.widget.StackCardsView

/**
 * Cards of the swipe stack, top card first.
 */
class CardAdapter : StackCardsView.Adapter() {

    private val items = mutableListOf<BaseCardItem>()

    fun appendItems(newItems: List<BaseCardItem>) {
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    fun getItem(position: Int): BaseCardItem? = items.getOrNull(position)

    /** Drops the card at the position; the card is told it was removed. */
    fun remove(position: Int) {
        if (position in items.indices) {
            items.removeAt(position).onRemoved()
            notifyDataSetChanged()
        }
    }

    fun clear() {
        items.forEach { it.onRemoved() }
        items.clear()
        notifyDataSetChanged()
    }

    override fun getCount(): Int = items.size

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View =
        items[position].getView(convertView, parent)
}
