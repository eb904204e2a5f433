/*
 * Works like the no-argument holder, but the creator receives the argument passed to getInstance.
 */
package com.torvifen.base.utils

open class SingletonHolderSingleArg<out T: Any, in A>(private val creator: (A) -> T){
    @Volatile
    private var instance: @UnsafeVariance T? = null

    fun getInstance(arg: A): T {
        return instance ?: synchronized(this) {
            // Only the call that creates the instance uses arg; later calls ignore their argument.
            instance ?: creator(arg).also { instance = it }
        }
    }
}
