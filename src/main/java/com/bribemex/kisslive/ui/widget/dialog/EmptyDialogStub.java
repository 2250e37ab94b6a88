/*
 * Declares an empty final class with no fields or methods.
 */
package com.bribemex.kisslive.ui.widget.dialog;

public final class EmptyDialogStub {
}
