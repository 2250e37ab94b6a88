/*
 * An event that carries both the previous and the new app Locale.
 */
package com.bribemex.kisslive.eventbus

import java.util.Locale

data class EventAppLocaleChanged(val oldLocale: Locale, val newLocale: Locale)
