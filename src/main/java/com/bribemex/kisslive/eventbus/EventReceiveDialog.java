/*
 * Empty class with no fields or methods, so only its type carries meaning.
 */
package com.bribemex.kisslive.eventbus;

public class EventReceiveDialog {


}
