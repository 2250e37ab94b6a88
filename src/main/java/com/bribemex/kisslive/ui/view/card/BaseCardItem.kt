package com.bribemex.kisslive.ui.view.card

import android.content.Context
import android.view.View
import android.view.ViewGroup

/**
 * One card of the swipe stack: builds its own view and hears when it is swiped away.
 */
abstract class BaseCardItem(protected val mContext: Context) {

    abstract fun getView(convertView: View?, parent: ViewGroup?): View

    open fun onRemoved() {}
}
