/*
 * Declares an empty final class with no fields or methods.
 */
package com.bribemex.kisslive.app;

public final class Placeholder {}
