package com.torvifen.base.system

import com.torvifen.base.utils.LogUtils

/**
 * 读写系统属性相关工具类
 *
 */
object SystemPropertyUtils {

    private const val TAG = "SystemPropertyUtils"

    /**
     * Looked up once by reflection; if the class is absent this stays null and every accessor
     * falls back to null or the default.
     */
    private val mSystemProperties: Class<*>? = findClass("android.os.SystemProperties")

    private fun findClass(className: String): Class<*>? {
        try {
            return Class.forName(className)
        } catch (e: ClassNotFoundException) {
            LogUtils.e(TAG, "findClass error: ${e.message}")
        }
        return null
    }

    /**
     * Get the value for the given key.
     * @return null if the lookup fails
     */
    operator fun get(key: String): String? {
        if (mSystemProperties != null) {
            try {
                // The method is looked up again on every call and is not cached.
                val getMethod = mSystemProperties.getMethod("get", String::class.java)
                // The cast is to a non-null String, so a null result throws and is caught, which
                // makes this return null.
                return getMethod.invoke(null, key) as String
            } catch (e: Throwable) {
                // Throwable is caught so reflection and access failures are logged instead of
                // reaching the caller.
                LogUtils.e(TAG, "get error: ${e.message}")
            }

        }
        return null
    }

    /**
     * Get the value for the given key.
     * @return def if the lookup fails
     */
    operator fun get(key: String, def: String): String {
        if (mSystemProperties != null) {
            try {
                val getMethod = mSystemProperties.getMethod(
                    "get", String::class.java, String::class.java
                )
                // Any failure during reflection or invocation is logged and def is returned
                // instead.
                return getMethod.invoke(null, key, def) as String
            } catch (e: Throwable) {
                LogUtils.e(TAG, "get error: ${e.message}")
            }

        }
        return def
    }

    /**
     * Set the value for the given key. Errors are logged.
     */
    operator fun set(key: String, value: String) {
        if (mSystemProperties != null) {
            try {
                val setMethod = mSystemProperties.getMethod(
                    "set", String::class.java, String::class.java
                )
                // A failed write is only logged, so the caller cannot tell that the property was
                // not set.
                setMethod.invoke(null, key, value)
            } catch (e: Throwable) {
                LogUtils.e(TAG, "set error: ${e.message}")
            }

        }
    }

    /**
     * Get the value for the given key, and return as an integer.
     * @param key the key to lookup
     * @param def a default value to return
     * @return the key as an integer, or def if the lookup fails
     */
    fun getInt(key: String, def: Int): Int {
        if (mSystemProperties != null) {
            try {
                val getMethod = mSystemProperties.getMethod(
                    "getInt", String::class.java, Integer.TYPE
                )
                // The boxed result unboxes to Int; a wrong type is caught and def is returned.
                return getMethod.invoke(null, key, def) as Int
            } catch (e: Throwable) {
                LogUtils.e(TAG, "getInt error: ${e.message}")
            }

        }
        return def
    }

    /**
     * Get the value for the given key, and return as an Long.
     * @param key the key to lookup
     * @param def a default value to return
     * @return the key as an Long, or def if the lookup fails
     */
    fun getLong(key: String, def: Long): Long {
        if (mSystemProperties != null) {
            try {
                val getMethod = mSystemProperties.getMethod(
                    "getLong", String::class.java, java.lang.Long.TYPE
                )
                return getMethod.invoke(null, key, def) as Long
            } catch (e: Throwable) {
                LogUtils.e(TAG, "getLong error: ${e.message}")
            }

        }
        return def
    }

    /**
     * Get the value for the given key, returned as a boolean.
     * @param key the key to lookup
     * @param def a default value to return
     *
     * @return the key as a boolean, or def if the lookup fails
     */
    fun getBoolean(key: String, def: Boolean): Boolean {
        if (mSystemProperties != null) {
            try {
                val getMethod = mSystemProperties.getMethod(
                    "getBoolean", String::class.java, java.lang.Boolean.TYPE
                )
                return getMethod.invoke(null, key, def) as Boolean
            } catch (e: Throwable) {
                LogUtils.e(TAG, "getBoolean error: ${e.message}")
            }

        }
        return def
    }
}
