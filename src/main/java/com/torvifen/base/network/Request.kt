/*
 * Models async request state as loading, success carrying data, or error with optional code and
 * exception.
 */
package com.torvifen.base.network

/**
 * Request 用于封装异步请求数据后返回的状态
 */
sealed class Request<out T>{
    object Loading: Request<Nothing>()
    data class Success<T>(val data:T):Request<T>()
    data class Error(val code:String ? = null, val error:Exception ?= null):Request<Nothing>()
}
