/*
 * Declares an empty, non-extendable class holding no fields or methods.
 */
package com.bribemex.kisslive.ui.activity;

public final class ActivityMarkerFirst{

}
