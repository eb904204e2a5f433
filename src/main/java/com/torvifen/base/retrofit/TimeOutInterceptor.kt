package com.torvifen.base.retrofit

import com.torvifen.base.network.HttpCode
import com.torvifen.base.utils.LogUtils
import java.net.SocketTimeoutException
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONObject

class TimeOutInterceptor : Interceptor {
    companion object {
        private const val TAG = "TimeOutInterceptor"
    }
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        try {
            return chain.proceed(request)
        } catch (e: SocketTimeoutException) {
            LogUtils.w(TAG, "intercept error: ${e.message}")
            // 超时后重新请求，并以 code 1001 (TIME_OUT_ERROR) 的 JSON 作为响应体
            val response: Response = chain.proceed(request)
            val jsonObject = JSONObject()
            jsonObject.put("code", HttpCode.TIME_OUT_ERROR.code)
            jsonObject.put("message", "$e")
            // The retry's body is replaced with JSON carrying code 1001 and the exception text,
            // while its status and headers are kept.
            val resultBody = ResponseBody.create(response.body()?.contentType(), jsonObject.toString())
            response.body()?.close()
            return response.newBuilder().body(resultBody).build()
        }
    }
}
