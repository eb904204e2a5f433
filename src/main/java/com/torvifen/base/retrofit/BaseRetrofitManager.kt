/*
 * Lazily builds one OkHttpClient from the subclass's timeouts, given in seconds, and its hooks. It
 * then caches a Retrofit per host string and an API service per interface simple name. getService
 * checks the service cache first. On a miss, it reuses or builds the host's Retrofit, and building
 * one forces the lazy client and calls addFactory before the service is created and stored.
 */
package com.torvifen.base.retrofit

import com.torvifen.base.utils.LogUtils
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

abstract class BaseRetrofitManager {
    private val TAG = this.javaClass.simpleName
    private val retrofitMap: HashMap<String, Retrofit> = HashMap()
    /**
     * Keyed by simple name alone, so a later call for the same interface with another host still
     * returns the service made for the first host.
     */
    private val apiServiceMap: HashMap<String, Any> = HashMap()
    /**
     * handleBuilder can add to this builder, but changes made after the client is first built have
     * no effect on it.
     */
    var builder: OkHttpClient.Builder = OkHttpClient.Builder()
    // 设置连接超时时间
    abstract val CONNECT_TIME_OUT: Long
    // 设置读取超时时间
    abstract val READ_TIME_OUT: Long
    // 设置写入超时时间
    abstract val WRITE_TIME_OUT: Long
    // 处理builder
    abstract fun handleBuilder()
    // 添加工厂
    abstract fun addFactory(builder: Retrofit.Builder)

    private val logging: HttpLoggingInterceptor = HttpLoggingInterceptor()

    val okHttpClient: OkHttpClient
        get() = client


    // Built on first use, once the subclass is constructed, so its timeout values are set.
    val client: OkHttpClient by lazy {
        builder.connectTimeout(CONNECT_TIME_OUT, TimeUnit.SECONDS)
        builder.readTimeout(READ_TIME_OUT, TimeUnit.SECONDS)
        builder.writeTimeout(WRITE_TIME_OUT, TimeUnit.SECONDS)
        // 日志和调试配置
        if (LogUtils.isLogDebug) {
            // Debug builds force HTTP/1.1 and log full bodies; otherwise the logger is still added
            // but stays silent.
            builder.protocols(Collections.singletonList(Protocol.HTTP_1_1))
            logging.level = HttpLoggingInterceptor.Level.BODY
        } else {
            logging.level = HttpLoggingInterceptor.Level.NONE
        }
        builder.addInterceptor(logging)
        // 处理特殊的builder
        handleBuilder()
        builder.build()
    }

    private fun getRetrofitByHostName(hostName: String): Retrofit? {
        return if (retrofitMap.containsKey(hostName)) {
            retrofitMap[hostName]
        } else buildRetrofit(hostName)
    }

    private fun buildRetrofit(hostName: String): Retrofit? {
        // A malformed host gives null and nothing is cached, so each later call for that host
        // parses it again.
        val baseUrl: HttpUrl? = HttpUrl.parse(hostName)
        if (baseUrl != null) {
            val retrofitBuilder = Retrofit.Builder()
            retrofitBuilder.baseUrl(baseUrl)
            retrofitBuilder.client(client)
            addFactory(retrofitBuilder)
            val retrofit: Retrofit = retrofitBuilder.build()
            retrofitMap[hostName] = retrofit
            return retrofit
        }
        LogUtils.w(TAG, "buildRetrofit hostName is null")
        return null
    }

    /**
     * 根据apiService名字缓存Service
     */
    fun <T> getService(service: Class<T>, hostUrl: String): T? {
        val className = service.simpleName
        if (apiServiceMap.containsKey(className)) {
            return apiServiceMap[className] as T?
        }
        val retrofit = getRetrofitByHostName(hostUrl)
        if (retrofit != null) {
            val apiService = retrofit.create(service)
            if (apiService != null) {
                apiServiceMap[className] = apiService
                return apiService
            }
        }
        return null
    }
}
