/*
 * Shows, hides or toggles the soft keyboard through the system InputMethodManager. Any exception
 * is swallowed, and the boolean result of a show or hide is only logged.
 */
package cn.dranovel.other.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.dranovel.simple_network_engine.other.DebugLog;

/**
 * 软件盘操作的相关工具
 */
public class SimpleSoftKeyboardTools {

    private static final String TAG = "SimpleSoftKeyboardTools";

    private SimpleSoftKeyboardTools() {
        throw new AssertionError("这个是一个工具类, 不能创建实例对象.");
    }

    /**
     * 强制打开EditText的软键盘
     *
     * @param context 上下文
     * @param editText 输入控件
     */
    public static void openSoftKeyboard(Context context, EditText editText) {
        if (context == null || editText == null) {
            return;
        }

        try {
            // Focus is requested first because the input method shows the keyboard for the focused
            // view; whether showSoftInput succeeded is only logged.
            editText.requestFocus();
            DebugLog.e(TAG, "openSoftKeyboard-->" + "结果 : " + ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0));
        } catch (Exception e) {
        }
    }


    /**
     * 关闭输入EditText的软键盘
     * @param context 上下文
     * @param editText 输入控件
     */
    public static void closeSoftKeyboard(Context context, EditText editText) {
        if (context == null || editText == null) {
            return;
        }
        // Hiding is attempted only while the field holds focus; an unfocused field returns without
        // touching the keyboard.
        if (editText.hasFocus() == false) {
            return;
        }

        try {
            // The field's window token identifies which window's keyboard to hide.
            DebugLog.e(TAG, "openSoftKeyboard-->" + "结果 : " + ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0));
        } catch (Exception e) {
        }
    }

    /**
     * 切换软件盘的开关
     *
     * @param context 上下文
     */
    public static void switchSoftKeyboard(Context context){

        // There is no null check here: a null context throws inside the try, the exception is
        // swallowed, and the call does nothing.
        try {
            ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } catch (Exception e) {
        }
    }
}
