/*
 * Checks BaseRetrofitManager through a subclass, and TimeOutInterceptor on its own, against a
 * MockWebServer. The subclass sets timeouts, adds a header interceptor to the builder and adds a
 * converter that reads bodies as strings. A new server is made for each test and shut down
 * afterwards, and the shared logging flag is reset.
 */
package com.torvifen.base.network

import com.torvifen.base.retrofit.BaseRetrofitManager
import com.torvifen.base.retrofit.TimeOutInterceptor
import com.torvifen.base.utils.LogUtils
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Call
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.http.GET

interface PingApi {
    @GET("ping")
    fun ping(): Call<String>
}

/**
 * Has no methods; it only serves to ask for a service with a base URL that can't be parsed.
 */
interface UnusedApi

/**
 * Timeouts are in seconds, as the millisecond checks of 5000, 6000 and 7000 show.
 */
class AppRetrofitManager : BaseRetrofitManager() {
    override val CONNECT_TIME_OUT: Long = 5
    override val READ_TIME_OUT: Long = 6
    override val WRITE_TIME_OUT: Long = 7

    override fun handleBuilder() {
        builder.addInterceptor { it.proceed(it.request().newBuilder().header("X-App", "demo").build()) }
    }

    override fun addFactory(builder: Retrofit.Builder) {
        builder.addConverterFactory(object : Converter.Factory() {
            // Returns the raw body text for any type, which lets Call<String> work without a JSON
            // converter.
            override fun responseBodyConverter(type: java.lang.reflect.Type, annotations: Array<Annotation>, retrofit: Retrofit) =
                Converter<ResponseBody, String> { it.string() }
        })
    }
}

@RunWith(RobolectricTestRunner::class)
class RetrofitJobsTest {
    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
        LogUtils.isLogDebug = false
    }

    @Test
    fun subclassServicesCallTheServerWithItsSettings() {
        // With debug logging on, the client is expected to carry one HttpLoggingInterceptor at
        // BODY level.
        LogUtils.isLogDebug = true
        server.enqueue(MockResponse().setBody("pong"))
        val manager = AppRetrofitManager()
        val api = manager.getService(PingApi::class.java, server.url("/").toString())!!
        assertEquals("pong", api.ping().execute().body())
        // The header added in handleBuilder reaches the server.
        assertEquals("demo", server.takeRequest().getHeader("X-App"))
        with(manager.okHttpClient) {
            assertEquals(listOf(5000, 6000, 7000), listOf(connectTimeoutMillis(), readTimeoutMillis(), writeTimeoutMillis()))
            assertEquals(HttpLoggingInterceptor.Level.BODY, interceptors().filterIsInstance<HttpLoggingInterceptor>().single().level)
        }
        // "not a host" is not a usable base URL, and getService returns null instead of throwing.
        assertNull(manager.getService(UnusedApi::class.java, "not a host"))
    }

    @Test
    fun timedOutCallIsRetriedAndAnsweredWithTheTimeoutCode() {
        // NO_RESPONSE leaves the first request unanswered, so the 300 ms read timeout fires.
        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE))
        server.enqueue(MockResponse().setBody("late"))
        val client = OkHttpClient.Builder().readTimeout(300, TimeUnit.MILLISECONDS)
            .addInterceptor(TimeOutInterceptor()).build()
        val body = client.newCall(Request.Builder().url(server.url("/")).build()).execute().body()!!.string()
        // The caller gets a JSON body whose "code" is TIME_OUT_ERROR instead of an exception, and
        // the server counts two requests, so the call was retried.
        assertEquals(HttpCode.TIME_OUT_ERROR.code, JSONObject(body).getInt("code"))
        assertEquals(2, server.requestCount)
    }
}
