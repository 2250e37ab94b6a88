/*
 * Lets view-layer code launch activities for a result and request runtime permissions through a
 * host.
 */
package cn.dranovel.other.views;

import android.content.Intent;

/**
 * 视图层所使用的 Android 特有功能的提供者接口。
 */
public interface IAndroidSpecialAPIProviderForViews {

    void startActivityForResult(final Intent intent, final int requestCode);

    // 动态权限申请
    void requestPermissions(final String[] permissions, final int requestCode);


}
