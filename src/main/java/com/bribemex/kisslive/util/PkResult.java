/*
 * Maps PK outcomes to string codes: iWin and iLose use digits "1" and "0", while aWin and bWin use
 * letters.
 */
package com.bribemex.kisslive.util;

import org.jetbrains.annotations.NotNull;

//PK 结果
public enum PkResult {
  iWin("1"),
  aWin("A"),
  iLose("0"),
  bWin("B");
  @NotNull
  private final String value;

  PkResult(String v) {
    value = v;
  }

  @NotNull
  public final String getValue() {
    return this.value;
  }
}
