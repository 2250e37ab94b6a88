/*
 * Adapts a room controller into a one-argument function that passes each received string to its
 * doSubscription.
 */
package com.bribemex.kisslive.room.control

/**
 * 【订阅】
 */
internal class DoSubscriptionLambda(private val roomController: RoomController) : (String) -> Unit {
    override fun invoke(it: String) {
        roomController.run {
            doSubscription(it)
        }
    }
}
