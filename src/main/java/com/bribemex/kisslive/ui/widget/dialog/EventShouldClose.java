/*
 * An empty final class with no fields, methods or state.
 */
package com.bribemex.kisslive.ui.widget.dialog;

public final class EventShouldClose {
}
