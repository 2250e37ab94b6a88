/*
 * Makes every grid item take exactly one span, whatever its position.
 */
package com.bribemex.kisslive.ui.widget.dialog

import androidx.recyclerview.widget.GridLayoutManager

class OneSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        return 1
    }
}
