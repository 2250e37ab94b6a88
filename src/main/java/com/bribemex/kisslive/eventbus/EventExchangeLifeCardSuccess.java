/*
 * Empty class whose only signal is its type.
 */
package com.bribemex.kisslive.eventbus;

public class EventExchangeLifeCardSuccess {
}
