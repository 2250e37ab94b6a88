// Stand-in for FFmpegKit's return code: 0 is success.
package com.arthenica.ffmpegkit;

/**
 * Has only SUCCESS and isSuccess, unlike FFmpegKit's ReturnCode, which also offers CANCEL,
 * isCancel and getValue.
 */
public class ReturnCode {
    public static final int SUCCESS = 0;

    private final int value;

    public ReturnCode(int value) {
        this.value = value;
    }

    public static boolean isSuccess(ReturnCode returnCode) {
        return returnCode != null && returnCode.value == SUCCESS;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
