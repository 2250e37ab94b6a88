/*
 * Wraps a single encrypted MMKV store in a lazily built singleton; writes pick a typed MMKV encode
 * call from the value's runtime type, and reads pick the matching decode call from a class token.
 */
package com.bribemex.kisslive.util.mmkv

import com.tencent.mmkv.MMKV

class MMKVUtil private constructor() {
    companion object {
        /*懒汉式单例*/
        @get:JvmName("instance")
        val instance: MMKVUtil by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { MMKVUtil() }

        /**
         * Java callers reach the same lazy instance through the static MMKVUtil.getInstance().
         */
        @JvmStatic
        fun getInstance() = instance
    }

    private val cryptKey: String = "CRYPT_KEY_PLACEHOLDER"
    /**
     * Single-process mode keeps the store to one app process; the id names the store and the key
     * encrypts it.
     */
    val mmkv: MMKV = MMKV.mmkvWithID("kiss_live", MMKV.SINGLE_PROCESS_MODE, cryptKey)

    fun getMMKV(): MMKV = mmkv

    /**
     * Only the listed classes are read, and any other class returns null. A boxed class such as
     * java.lang.Integer (the form Java callers pass) reads as its primitive.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> decodePrimitive(key: String, boxedOrPrimitive: Class<T>?): T? {
        // A boxed class maps to its primitive through the Kotlin class, so java.lang.Integer
        // becomes int; String has no primitive and stays as it is.
        val type = (boxedOrPrimitive as Class<Any>?)?.kotlin?.javaPrimitiveType ?: boxedOrPrimitive
        var result: Any? = null
        if (type == Int::class.javaPrimitiveType) {
            result = mmkv.decodeInt(key)
        } else if (type == Double::class.javaPrimitiveType) {
            result = mmkv.decodeDouble(key)
        } else if (type == Float::class.javaPrimitiveType) {
            result = mmkv.decodeFloat(key)
        } else if (type == Char::class.javaPrimitiveType) {
            result = mmkv.decodeString(key)
        } else if (type == Long::class.javaPrimitiveType) {
            result = mmkv.decodeLong(key)
        } else if (type == Byte::class.javaPrimitiveType) {
            result = mmkv.decodeBytes(key)
        } else if (type == String::class.java) {
            result = mmkv.decodeString(key)
        } else if (type == Boolean::class.javaPrimitiveType) {
            result = mmkv.decodeBool(key)
        }
        return result as T?
    }

    /** The same read with the class taken from the type argument, e.g. decodePrimitive<String>(key). */
    inline fun <reified T : Any> decodePrimitive(key: String): T? =
        decodePrimitive(key, T::class.javaPrimitiveType ?: T::class.java) as T?

    fun encodePrimitive(key: String, o: Any?) {
        // A null value writes nothing, and the key keeps any old value.
        if (o == null) return
        // A value of any type not listed here is not stored.
        if (o is Int) {
            mmkv.encode(key, o)
        } else if (o is Double) {
            mmkv.encode(key, o)
        } else if (o is Float) {
            mmkv.encode(key, o)
        } else if (o is Long) {
            mmkv.encode(key, o)
        } else if (o is String) {
            mmkv.encode(key, o)
        } else if (o is Char) {
            // A Char is stored as its Int code, and a Byte, below, is widened to Int.
            mmkv.encode(key, o.code)
        } else if (o is Byte) {
            mmkv.encode(key, o.toInt())
        } else if (o is Boolean) {
            mmkv.encode(key, o)
        }
    }

    fun remove(key: String) {
        // The containsKey check skips removal when the key is absent.
        if (mmkv.containsKey(key)) mmkv.removeValueForKey(key)
    }

}
