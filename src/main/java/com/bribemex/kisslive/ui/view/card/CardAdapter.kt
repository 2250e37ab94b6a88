package com.bribemex.kisslive.ui.view.card

import android.view.View
import android.view.ViewGroup
import com.beyondsw.lib.widget.StackCardsView

/**
 * Feeds a StackCardsView from a list of card items; position 0 is the top card.
 */
class CardAdapter : StackCardsView.Adapter() {

    private val items = mutableListOf<BaseCardItem>()

    override fun getCount(): Int = items.size

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View =
        items[position].getView(convertView, parent)

    fun getItem(position: Int): BaseCardItem? = items.getOrNull(position)

    fun appendItems(list: List<BaseCardItem>) {
        if (list.isEmpty()) return
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun remove(position: Int) {
        if (position !in items.indices) return
        items.removeAt(position).onRemoved()
        notifyDataSetChanged()
    }

    fun clear() {
        val removed = items.toList()
        items.clear()
        removed.forEach { it.onRemoved() }
        notifyDataSetChanged()
    }
}
