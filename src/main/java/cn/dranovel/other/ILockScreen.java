/*
 * Declares a single boolean query, isLockScreen, for implementers to answer.
 */
package cn.dranovel.other;

public interface ILockScreen {

  public boolean isLockScreen();
}
