/*
 * Handler object that shows a MyAppException's error message as an immediate toast.
 */
package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.api.network.MyAppException
import com.bribemex.kisslive.util.toastNow

internal object LudoKickOffRoomToaster : (MyAppException) -> Unit {
    override fun invoke(exception: MyAppException) {
        toastNow(exception.errorMsg)
    }

}
