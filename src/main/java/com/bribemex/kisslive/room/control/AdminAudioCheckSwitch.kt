/*
 * Returns the Boolean stored in MMKV on each call, or false when it is missing or not a Boolean.
 */
package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.util.mmkv.MMKVUtil

internal object AdminAudioCheckSwitch : () -> Boolean {
    override fun invoke(): Boolean {
        return MMKVUtil.getInstance().decodePrimitive("adminAudioCheckSwitch", Boolean::class.java) as? Boolean ?: false
    }
}
