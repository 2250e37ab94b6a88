/*
 * Maps each app permission category to the Android permission strings it needs, and maps
 * permission strings back to a category or a prompt for the user. Each constant holds its array
 * from class load. The storage entries check the running SDK level once, then. Callers can request
 * the group from getPermissionGroup. They can call valueOf(String[]) on the strings a permission
 * result reports to find the category. For each denied string, getPermissionDesc gives the text to
 * show.
 */
package com.bribemex.kisslive.permissions;

import android.Manifest;
import android.os.Build;
import android.text.TextUtils;

public enum PermissionTypeEnum {

    // 未知
    UNKNOWN(new String[]{"UNKNOWN"}),

    // 存储权限
    STORAGE(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
            new String[]{Manifest.permission.READ_MEDIA_IMAGES} :
            new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}),
    // 位置权限
    LOCATION(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION}),

    // 语音按住说话
    RECORD_AUDIO(new String[]{Manifest.permission.RECORD_AUDIO}),

    // 存储权限 -- 录音存储
    STORAGE_AUDIO(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
            new String[]{Manifest.permission.READ_MEDIA_AUDIO} :
            new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}),

    // 存储权限 -- 视频存储
    STORAGE_VIDEO(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
            new String[]{Manifest.permission.READ_MEDIA_VIDEO} :
            new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}),

    POST_NOTIFICATIONS(new String[]{Manifest.permission.POST_NOTIFICATIONS}),
    CAMERA(new String[]{Manifest.permission.CAMERA});

    /**
     * The array given to the constructor. Each constant has at least one element, so index 0
     * always exists.
     */
    private String[] permissions;

    PermissionTypeEnum(String[] permission) {
        this.permissions = permission;
    }

    /**
     * Returns the stored array itself, not a copy, so writing into it changes the constant for
     * every caller.
     */
    public String[] getPermissionGroup() {
        return permissions;
    }

    /**
     * Returns only the first permission of the group. For example, LOCATION yields
     * ACCESS_COARSE_LOCATION and STORAGE below Android 13 yields READ_EXTERNAL_STORAGE.
     */
    public String getPermissions() {
        return permissions[0];
    }

    /**
     * Checks one permission string against a fixed chain of cases and returns a Chinese prompt.
     * The READ_MEDIA_* permissions, POST_NOTIFICATIONS, null and any unlisted string all fall
     * through to the generic "enable necessary permissions" text.
     */
    public static String getPermissionDesc(String permissions) {
        return TextUtils.equals(permissions, Manifest.permission.CAMERA) ? "开启相机权限，才可以拍照哦~" :
                TextUtils.equals(permissions, Manifest.permission.RECORD_AUDIO) ? "使用这个功能，需要开启麦克风权限哦~" :
                        TextUtils.equals(permissions, Manifest.permission.READ_EXTERNAL_STORAGE)
                                || TextUtils.equals(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE) ? "开启存储权限，才可以上传图片哦~" :
                                TextUtils.equals(permissions, Manifest.permission.ACCESS_COARSE_LOCATION)
                                        || TextUtils.equals(permissions, Manifest.permission.ACCESS_FINE_LOCATION) ? "使用这个功能，需要开启位置权限哦~" :
                                        TextUtils.equals(permissions, Manifest.permission.SYSTEM_ALERT_WINDOW) ? "由于您未开启\"悬浮窗\"权限, 可能会导致部分功能无法正常使用, 是否开启" :
                                                "使用这个功能，需要开启必要权限哦~";
    }

    /**
     * Overloads the enum's built-in valueOf(String) and finds a category from an array of
     * permission strings. It returns UNKNOWN for a null or empty array.
     */
    public static PermissionTypeEnum valueOf(String[] permissions) {
        if (permissions == null || permissions.length <= 0) {
            return UNKNOWN;
        }
        // Scans in array order and returns at the first element that matches any category, so
        // element order decides the result. For {READ_EXTERNAL_STORAGE, CAMERA}, it returns
        // STORAGE below Android 13. On Android 13 and above, the first string is not recognised,
        // so it returns CAMERA.
        for (String permission : permissions) {
            if (TextUtils.equals(permission, Manifest.permission.CAMERA)) {
                return CAMERA;
            } else if (TextUtils.equals(permission, Manifest.permission.RECORD_AUDIO)) {
                return RECORD_AUDIO;
            } else if (TextUtils.equals(permission, Manifest.permission.ACCESS_COARSE_LOCATION)
                    || TextUtils.equals(permission, Manifest.permission.ACCESS_FINE_LOCATION)) {
                return LOCATION;
            } else if (TextUtils.equals(permission, Manifest.permission.POST_NOTIFICATIONS)) {
                return POST_NOTIFICATIONS;
            }
            // Storage is recognised only by the permissions that match the running SDK. Legacy
            // storage strings on Android 13 and above, or media strings below it, match nothing
            // and the scan moves on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (TextUtils.equals(permission, Manifest.permission.READ_MEDIA_IMAGES)) {
                    return STORAGE;
                } else if (TextUtils.equals(permission, Manifest.permission.READ_MEDIA_AUDIO)) {
                    return STORAGE_AUDIO;
                } else if (TextUtils.equals(permission, Manifest.permission.READ_MEDIA_VIDEO)) {
                    return STORAGE_VIDEO;
                }
            } else {
                if (TextUtils.equals(permission, Manifest.permission.READ_EXTERNAL_STORAGE)
                        || TextUtils.equals(permission, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    return STORAGE;
                }
            }
        }
        // Reached when no element matched any category.
        return UNKNOWN;
    }

}
