/*
 * Final and field-free, so it cannot be subclassed and each instance carries only its type.
 */
package com.bribemex.kisslive.eventbus;

public final class EventSetPwdSuccess {
}
