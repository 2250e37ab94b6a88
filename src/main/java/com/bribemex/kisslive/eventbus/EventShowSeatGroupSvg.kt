/*
 * Holds two nullable head-image strings and an SVG URL, all defaulting to empty.
 */
package com.bribemex.kisslive.eventbus

data class EventShowSeatGroupSvg(
    var headImg0: String? = "",
    var headImg1: String? = "",
    var svgUrl: String? = ""
) {
}
