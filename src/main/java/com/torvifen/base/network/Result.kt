package com.torvifen.base.network

/**
 * 简单封装操作结果，表示操作是否成功
 */
sealed class Result<out T : Any?> {

    data class Success<out T : Any?>(var data: @UnsafeVariance T? = null) : Result<T>()
    data class Error(val exception: java.lang.Exception) : Result<Nothing>()

    /**
     * Success is matched with a star projection because erasure hides T at runtime. Final, so
     * the data classes below keep this form instead of generating their own.
     */
    final override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
        }
    }
}
