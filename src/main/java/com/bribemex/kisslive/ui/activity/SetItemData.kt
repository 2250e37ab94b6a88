/*
 * Holds one settings row: an item type, an optional string pair and some text.
 */
package com.bribemex.kisslive.ui.activity

data class SetItemData(
    var itemType: Int,
    var pair: Pair<String, String>? =  null,
) {
    /**
     * Declared in the body, so equals, hashCode, copy and toString ignore content.
     */
    var content: String = ""
}
