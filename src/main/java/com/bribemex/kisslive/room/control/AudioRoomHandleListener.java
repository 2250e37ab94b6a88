/*
 * Marker interface for audio room handling, with no methods.
 */
package com.bribemex.kisslive.room.control;

public interface AudioRoomHandleListener {

}
