/*
 * Final class declaring no fields or methods.
 */
package com.bribemex.kisslive.ui.view;

public final class ViewConstants {
}
