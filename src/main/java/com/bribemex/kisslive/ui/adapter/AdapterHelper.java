/*
 * Empty final class with no fields, constructors or methods.
 */
package com.bribemex.kisslive.ui.adapter;

public final class AdapterHelper {
}
