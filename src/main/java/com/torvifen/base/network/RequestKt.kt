/*
 * Adds lifecycle-bound observers that split a LiveData of Request states into separate loading,
 * success and error callbacks. Every callback defaults to a no-op, so callers pass only the ones
 * they need.
 */
@file:JvmName("RequestKt")

package com.torvifen.base.network

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * 以扩展函数的方式观察网络请求状态
 */
@MainThread
fun <T> LiveData<Request<T>>.observeState(
    owner: LifecycleOwner,
    onLoading: () -> Unit = {},
    onSuccess: (data: T) -> Unit = {},
    onError: (error: Exception?) -> Unit = {},
) {
    // The when is exhaustive over the sealed class. On Error only the exception reaches onError,
    // and the code field is dropped.
    observe(owner, Observer { state ->
        when (state) {
            is Request.Loading -> onLoading()
            is Request.Success -> onSuccess(state.data)
            is Request.Error -> onError.invoke(state.error)
        }
    })
}

/**
 * Mirrors the LiveData version. For a MutableLiveData receiver, Kotlin picks this more specific
 * overload.
 */
@MainThread
fun <T> MutableLiveData<Request<T>>.observeState(
    owner: LifecycleOwner,
    onLoading: () -> Unit = {},
    onSuccess: (data: T) -> Unit = {},
    onError: (error: Exception?) -> Unit = {},
) {
    observe(owner, Observer { state ->
        when (state) {
            is Request.Loading -> onLoading()
            is Request.Success -> onSuccess(state.data)
            is Request.Error -> onError.invoke(state.error)
        }
    })
}
