/*
 * Empty class with no fields or methods, so only its type distinguishes it.
 */
package com.bribemex.kisslive.eventbus;

public class EventLoginSuccess {
}
