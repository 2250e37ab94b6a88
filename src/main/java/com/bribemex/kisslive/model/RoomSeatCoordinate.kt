/*
 * Places a numbered room seat at x and y with scale factors, optionally holding its view through a
 * soft reference.
 */
package com.bribemex.kisslive.model

import com.bribemex.kisslive.room.ui.widget.RoomSeatView
import java.lang.ref.SoftReference

data class RoomSeatCoordinate(val num: Int, val x: Double, val y: Double,val scaleX:Float,val scaleY:Float,val seatView: SoftReference<RoomSeatView>? = null)
