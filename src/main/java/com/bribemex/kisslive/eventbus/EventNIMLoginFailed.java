/*
 * Final empty class with no members, identified only by its type.
 */
package com.bribemex.kisslive.eventbus;

public final class EventNIMLoginFailed {
}
