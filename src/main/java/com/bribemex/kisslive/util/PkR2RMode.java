/*
 * Maps each PK mode to its string code, "1" through "4", returned by getValue.
 */
package com.bribemex.kisslive.util;

import org.jetbrains.annotations.NotNull;

public enum PkR2RMode {
  CyclePK("1"),
  Qualifying("2"),
  P2pPk("3"),
  Recreation("4");
  @NotNull
  private final String value;

  PkR2RMode(String v) {
    value = v;
  }

  @NotNull
  public final String getValue() {
    return this.value;
  }
}
