/*
 * Makes every medal grid item occupy exactly one span of the GridLayoutManager.
 */
package com.bribemex.kisslive.ui.activity

import androidx.recyclerview.widget.GridLayoutManager

internal class MedalSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        return 1
    }
}
