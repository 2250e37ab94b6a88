/*
 * One no-argument onDismiss callback.
 */
package cn.dranovel.other.utils;

public interface DialogDismiss {
    void onDismiss();
}
