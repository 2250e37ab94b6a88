/*
 * Produces a per-device UUID that is cached in memory and persisted to a SharedPreferences file,
 * so later calls and later launches reuse it. The first call reads the stored string. If that
 * string is absent or invalid, a name-based UUID is derived from ANDROID_ID, or from the telephony
 * device id for one specific ANDROID_ID value, with a random UUID as the fallback. The result is
 * then saved. Any exception along the way makes the method return null.
 */
package cn.dranovel.other.android_device_unique_identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.dranovel.simple_network_engine.other.DebugLog;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

class DeviceUUIDFactory {

    /** TAG */
    private static final String TAG = "DeviceUuidFactory";

    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";
    /**
     * Process-wide cache, assigned only inside the class lock while it is null; volatile so the
     * unlocked first null check sees a fully published value.
     */
    private static volatile UUID uuid;

    /**
     * 获得一个稳定的 DeviceUUID 字符串.
     * 每一次生成的结果都是相同的, 除非手机被刷机或恢复出厂设置.
     * (注意: 此方法会进行 IO 操作, 如调用频繁, 请稍微在子线程中获取.)
     *
     * @param context 上下文对象.
     */
    public static UUID getDeviceUUID(Context context) {
        try {

            // A null context becomes an exception that the outer catch turns into a null return.
            if (context == null) {
                throw new NullPointerException("入参 context 为空.");
            }

            // Double-checked locking: the outer check skips the lock once the cache is filled, and
            // the inner check stops a second thread from regenerating after waiting on the lock.
            if (uuid == null) {
                synchronized (DeviceUUIDFactory.class) {
                    if (uuid == null) {
                        final SharedPreferences prefs =
                                context.getSharedPreferences(PREFS_FILE, 0);
                        final String id = prefs.getString(PREFS_DEVICE_ID, null);
                        final UUID stored = parseStoredUUID(id);

                        if (stored != null) { // 本地已存有, 则直接从本地获取.
                            // A malformed stored string is treated as missing, so a new id is
                            // generated and saved below.
                            uuid = stored;
                            DebugLog.e(TAG, TAG + " --> 本地缓存已有 DeviceUUID = " + uuid.toString());
                        } else { // 本地没有, 则重新生成保存到本地.

                            DebugLog.e(TAG, TAG + " --> 本地缓存暂无 DeviceUUID , 需要重新生成.");

                            // ANDROID_ID 为已知的无效值时, 从 TelephonyManager(READ_PHONE_STATE) 中获取 device Id
                            final String androidId = Settings.Secure.getString( context.getContentResolver(),
                                    Settings.Secure.ANDROID_ID);

                            DebugLog.e(TAG, TAG + " --> Secure.getString(Secure.ANDROID_ID) - androidId = " + androidId);

                            try {
                                if (!"9774d56d682e549c".equals(androidId)) {
                                    // nameUUIDFromBytes gives a deterministic, MD5-based UUID, so
                                    // the same ANDROID_ID always maps to the same UUID; a null or
                                    // empty id gets a random UUID instead.
                                    uuid = !TextUtils.isEmpty(androidId) ? UUID.nameUUIDFromBytes(androidId.getBytes("utf8"))
                                            : UUID.randomUUID();

                                    final String tmp = uuid.toString();
                                    DebugLog.e( TAG, TAG + " --> UUID.nameUUIDFromBytes(androidId.getBytes(\"utf8\")) = " + tmp );
                                } else {
                                    // Without READ_PHONE_STATE, or with no telephony service, this
                                    // throws. A random UUID is then used and saved instead.
                                    String deviceId = null;
                                    try {
                                        deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                                    } catch (RuntimeException e) {
                                        DebugLog.e(TAG, TAG + " --> getDeviceId() failed: " + e);
                                    }

                                    DebugLog.e( TAG, TAG
                                            + " --> getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId() = " + deviceId );

                                    uuid = !TextUtils.isEmpty(deviceId) ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"))
                                            : UUID.randomUUID();
                                }
                            } catch (UnsupportedEncodingException e) {
                                // Wrapped as a RuntimeException, which the outer catch then
                                // converts into a null return.
                                throw new RuntimeException(e);
                            }

                            // 保存至本地.
                            prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).apply();

                            DebugLog.e(TAG, TAG + " --> 本次新生成的 DeviceUUID = " + uuid.toString());
                        }
                    }
                }
            }

            return uuid;

        } catch (Exception e) { // 静默捕获.
            // Callers get null for a null context or for any failure while reading, deriving or
            // saving; the wrapper in this package maps that null to an empty string.
            return null;
        }
    }

    /**
     * Returns null both for a missing entry and for a string that UUID.fromString rejects, so the
     * caller handles the two cases the same way.
     */
    private static UUID parseStoredUUID(String id) {
        if (id == null) {
            return null;
        }
        try {
            return UUID.fromString(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
