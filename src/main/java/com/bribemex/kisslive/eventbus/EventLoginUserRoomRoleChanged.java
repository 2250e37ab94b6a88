/*
 * Final empty class: it cannot be subclassed and carries no data.
 */
package com.bribemex.kisslive.eventbus;

public final class EventLoginUserRoomRoleChanged {
}
