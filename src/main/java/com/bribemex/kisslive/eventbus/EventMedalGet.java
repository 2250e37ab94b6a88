/*
 * Final empty class with no members, so only its type carries meaning.
 */
package com.bribemex.kisslive.eventbus;

public final class EventMedalGet {
}
