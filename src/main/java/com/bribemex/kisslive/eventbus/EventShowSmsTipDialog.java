/*
 * Final class with no members, so only its type is meaningful.
 */
package com.bribemex.kisslive.eventbus;

public final class EventShowSmsTipDialog {
}
