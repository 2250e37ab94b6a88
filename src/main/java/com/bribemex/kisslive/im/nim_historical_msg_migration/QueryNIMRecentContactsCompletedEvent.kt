/*
 * Carries the local recent-contact list delivered when a recent-contacts query completes.
 */
package com.bribemex.kisslive.im.nim_historical_msg_migration

import com.bribemex.kisslive.model.RecentConstanctEneity

data class QueryNIMRecentContactsCompletedEvent(
    val localRecentContacts: List<RecentConstanctEneity>
)
