package com.torvifen.base.network

/**
 * Response 数据统一封装
 */
data class Response<T : Any?>(
    val code: Int,
    val userKey: String = "",
    val message: String,
    val data: T? = null
)
