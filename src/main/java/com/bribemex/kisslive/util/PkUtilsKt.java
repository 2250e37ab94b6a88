/*
 * Holds two string constants: the rival identity code "1" and the key pkEndTimeStamp.
 */
package com.bribemex.kisslive.util;

import org.jetbrains.annotations.NotNull;

public final class PkUtilsKt {
  @NotNull public static final String pkRivalIdentity = "1";
  @NotNull public static final String pkEndTimeStamp = "pkEndTimeStamp";
}
