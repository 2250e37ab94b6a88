/*
 * Supplies a new RoomDataCenter each time it is invoked.
 */
package com.bribemex.kisslive.room.data

internal object RoomDataCenterInstanceFactory : () -> RoomDataCenter {
    override fun invoke(): RoomDataCenter {
        return RoomDataCenter()
    }
}
