/*
 * Carries a recent-contact entry to delete, as an event payload.
 */
package com.bribemex.kisslive.im.manager

import com.bribemex.kisslive.model.RecentConstanctEneity

data class IMDeleteRecentContactEvent(val recentContact: RecentConstanctEneity)
