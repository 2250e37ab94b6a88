/*
 * Final empty class whose instances hold no data, only their type.
 */
package com.bribemex.kisslive.eventbus;

public final class EventShowBuyTheme {
}
