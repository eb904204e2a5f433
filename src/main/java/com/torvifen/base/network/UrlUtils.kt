/*
 * Wraps UTF-8 URL decoding and encoding so that any failure is logged and the input is returned
 * unchanged. It also builds a query URL from a map of parameters.
 */
package com.torvifen.base.network

import com.torvifen.base.utils.LogUtils
import java.net.URLDecoder
import java.net.URLEncoder

object UrlUtils {
    private const val TAG = "UrlUtils"

    /**
     * Url解码
     */
    fun decodeUrl(schemeUrl: String): String {
        return try {
            URLDecoder.decode(schemeUrl, "UTF-8")
        } catch (e: Throwable) {
            LogUtils.w(TAG, "decodeUrl error: ${e.message}")
            // Because the raw string is returned, callers never see an exception from this method.
            schemeUrl
        }
    }

    /**
     * Url编码
     */
    fun encodeUrl(schemeUrl: String): String {
        return try {
            URLEncoder.encode(schemeUrl, "UTF-8")
        } catch (e: Throwable) {
            LogUtils.w(TAG, "encodeUrl error: ${e.message}")
            schemeUrl
        }
    }

    /**
     * 生成带参数的URL
     */
    fun getUrlWithParams(url: String, params: Map<String, String>) : String {
        // For example, "a" with {x=1, y=2} gives "a?x=1&y=2", and an empty map gives "a?". Keys
        // and values are appended without encoding.
        return "$url?${joinParam(params)}"
    }

    /**
     * 拼接参数
     */
    private fun joinParam(params: Map<String, String>) : StringBuffer {
        val result = StringBuffer()
        params.entries.forEachIndexed { index, it ->
            result.append(it.key).append('=').append(it.value)
            // Only entries before the last one get a trailing '&'.
            if (index < params.size - 1) {
                result.append('&')
            }
        }
        return result
    }
}
