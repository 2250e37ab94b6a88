/*
 * A final class with no fields or methods, so its instances carry no data.
 */
package com.bribemex.kisslive.model;

public final class EmptyPlaceholder {


}
