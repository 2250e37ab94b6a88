package cn.dranovel.other.android_device_unique_identifier;

import android.content.Context;

import java.util.UUID;

/**
 * 描述 : 获取当前设备唯一标识的单例类
 */
public final class SimpleUniqueIdentifierSingleton {

    /**
     * 获得一个稳定的本机 UUID 字符串, 此 UUID 不具备唯一性.
     * 此 UUID 不具备唯一性.
     * 此 UUID 不具备唯一性.
     * (第一次生成会有耗时, 推荐在子线程方法第一次被调用.)
     * @param context 上下文对象.
     */
    public static String getDeviceUniqueIdentifierString(Context context) {
        final UUID deviceUUID = DeviceUUIDFactory.getDeviceUUID(context);
        // A null UUID from the factory, for example on a null context, becomes an empty string.
        return deviceUUID == null ? "" : deviceUUID.toString();
    }

    /**
     * Holds only static methods, so no instances are made.
     */
    private SimpleUniqueIdentifierSingleton() {}

    /**
     * 获得一个本机的唯一识别码(其格式为带有 - 号的 UUID), 只要不卸载重装都不会改变.
     * (第一次生成会有耗时, 推荐在子线程方法第一次被调用.)
     * @param context 上下文对象.
     */
    public static String getInstallationIdentifierString(Context context) {
        return InstallationID.id(context);
    }

}
