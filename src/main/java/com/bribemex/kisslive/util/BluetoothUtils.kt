/*
 * Reports device audio and Bluetooth state. The adapter is fetched lazily and kept in the object.
 * The wired-headset, audio-profile, support and enabled checks each catch their own failures or
 * treat a missing adapter as a plain boolean answer.
 */
package com.bribemex.kisslive.util

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.media.AudioManager

object BluetoothUtils {

    private var mBluetoothAdapter: BluetoothAdapter? = null

    /**
     * The adapter is cached after the first success. On a device with no Bluetooth it stays null,
     * so each call asks the platform again.
     */
    private val instance: BluetoothAdapter?
        get() {
            if (mBluetoothAdapter == null) {
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            }
            return mBluetoothAdapter
        }

    /**
     * 是否有线耳机连接
     */
    private fun isWiredHeadsetConnected(context: Context): Boolean {
        return try {
            (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).isWiredHeadsetOn
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 是否有蓝牙音频设备连接
     */
    @SuppressLint("MissingPermission")
    fun hasBluetoothAudioDevice(context: Context): Boolean {
        // This takes the default adapter directly rather than the cached one. If it is null, the
        // profile query throws and the catch below leaves both flags false.
        val bt = BluetoothAdapter.getDefaultAdapter()
        var connectedHeadset = false
        var connectedA2dp = false
        // Both flags start false, so if the HEADSET query throws after A2DP succeeded, the A2DP
        // result is still used.
        try {
            //获取蓝牙A2DP状态，主要用于音乐播放
            connectedA2dp =
                bt.getProfileConnectionState(
                    BluetoothProfile.A2DP
                ) != BluetoothAdapter.STATE_DISCONNECTED
            //获取蓝牙HEADSET状态，主要用于通话
            connectedHeadset =
                bt.getProfileConnectionState(
                    BluetoothProfile.HEADSET
                ) != BluetoothAdapter.STATE_DISCONNECTED
        } catch (_: Throwable) {
        }
        // Any state other than disconnected counts, so connecting or disconnecting profiles also
        // yield true.
        return if (connectedHeadset ||
            connectedA2dp
        )
        // 有蓝牙连接（耳机和音乐播放设备都包含在内）
            true
        else false
    }

    /**
     * 判断设备是否不支持蓝牙
     */
    fun checkBluetoothEnable(): Boolean{
        // This returns true only when no adapter is available, meaning Bluetooth is unsupported.
        instance ?: return true
        return false
    }

    /**
     * 是否打开蓝牙开关
     */
    fun checkBluetoothStateEnable(): Boolean {
        val bluetoothAdapter = instance
        // Both a missing adapter and a turned-off adapter give false.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled) {
            return true
        } else {
            return false
        }
    }

}
