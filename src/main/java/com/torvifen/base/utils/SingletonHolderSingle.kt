/*
 * Lazily creates one shared instance on the first getInstance call, using double-checked locking
 * on the holder.
 */
package com.torvifen.base.utils

open class SingletonHolderSingle<out T: Any>(private val creator: () -> T) {
    @Volatile
    private var instance: @UnsafeVariance T? = null

    fun getInstance(): T {
        return instance ?: synchronized(this) {
            // This second check under the lock stops two racing threads from both calling creator.
            instance ?: creator().also { instance = it }
        }
    }
}
