/*
 * Forwards a login entity and the re-login event's task to MainActivity.getFromServer.
 */
package com.bribemex.kisslive.ui.activity

import com.bribemex.kisslive.eventbus.EventReLogin
import com.bribemex.kisslive.model.LoginEntity

private fun MainActivity.fetchFromServer(loginEntity: LoginEntity, event: EventReLogin) {
    getFromServer(loginEntity, event.task)
}
