/*
 * Serializable PK invite record; inviteType defaults to PkR2RMode.Qualifying's value when not
 * given.
 */
package com.bribemex.kisslive.ui.widget.pop

import com.bribemex.kisslive.util.PkR2RMode
import java.io.Serializable

data class PkInviteData (
    var inviteId: String,
    var fromRoomId: String,
    var fromUserId: String,
    var inviteType: String = PkR2RMode.Qualifying.value
): Serializable
