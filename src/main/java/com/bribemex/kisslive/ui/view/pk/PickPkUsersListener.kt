/*
 * Filters a selection from the PK user picker before passing the user's id to a (String) -> Unit
 * callback. It reads the chosen side's group from RoomDataCenter's PK state, and nothing happens
 * when that state or group is null.
 */
package com.bribemex.kisslive.ui.view.pk

import com.bribemex.kisslive.model.RoomPKInfoEntity
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.widget.pop.RoomPKPickUserPop

/**
 * Passes the picked user's id to [next] when the user is in neither team yet
 * and the chosen team still has an unlocked empty seat.
 */
class PickPkUsersListener internal constructor(private val isA: Boolean, private val next: (String) -> Unit) :
    RoomPKPickUserPop.OnPKItemSelectedListener {

    override fun onItemSelected(entity: RoomPKInfoEntity.GroupUser) {
        // A user flagged as already in team A or B is ignored, with no feedback.
        if (!entity.pkInBTeam && !entity.pkInATeam) {
            if (isA) {
                val groupA = RoomDataCenter.getInstance().pkState?.groupA
                // contains relies on GroupUser equality, so a picked entry equal to one already in
                // the group is skipped.
                if (groupA == null || groupA.contains(entity)) {
                    return
                }

                val groupALock = RoomDataCenter.getInstance().pkState?.groupA
                if (groupALock != null) {
                    // Example: for seats [locked and empty, open and taken, open and empty], the
                    // first seat is skipped and the third calls next once before the loop stops.
                    for (groupUser in groupALock) {
                        if (!groupUser.lock) {
                            if (groupUser.userId == null || groupUser.userId.isBlank()) {
                                // A null user id is passed on as an empty string.
                                next(entity.userId ?: "")
                                break
                            }
                        }
                    }
                }
            } else {
                // Team B gets the same checks against its own group.
                val groupB = RoomDataCenter.getInstance().pkState?.groupB
                if (groupB == null || groupB.contains(entity)) {
                    return
                }

                val groupBLock = RoomDataCenter.getInstance().pkState?.groupB
                if (groupBLock != null) {
                    for (groupUser in groupBLock) {
                        if (!groupUser.lock) {
                            if (groupUser.userId == null || groupUser.userId.isBlank()) {
                                next(entity.userId ?: "")
                                break
                            }
                        }
                    }
                }
            }
        }
    }
}
