/*
 * Checks the network helpers against Robolectric shadows: HttpCode mapping, Response defaults,
 * device network state, LiveData request observation and URL helpers. Device state is driven
 * through Settings.System and the ConnectivityManager and TelephonyManager shadows, then read back
 * through NetworkUtils. The observation test keeps its owner resumed so each LiveData value is
 * delivered as soon as it is set.
 */
package com.torvifen.base.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.provider.Settings
import android.telephony.TelephonyManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.torvifen.base.TestOwner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class NetworkJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun httpCodesMapToTheirConstants() {
        // Listed codes map to their constants; an unlisted code such as 201 falls back to ERROR.
        assertEquals(HttpCode.SUCCESS, HttpCode.code(200))
        assertEquals(HttpCode.TIMESTAMP_EXPIRED, HttpCode.code(402))
        assertEquals(HttpCode.TIME_OUT_ERROR, HttpCode.code(1001))
        assertEquals(HttpCode.ERROR, HttpCode.code(201))
        // The result depends on the argument, not on the constant it is called on:
        // ERROR.isSuccess(200) is true.
        assertTrue(HttpCode.ERROR.isSuccess(200))
        assertFalse(HttpCode.SUCCESS.isSuccess(500))
        assertTrue(HttpCode.SUCCESS.isExpired(201))
        assertFalse(HttpCode.SUCCESS.isExpired(402))
    }

    @Test
    fun responseWithoutDataHoldsNone() {
        // A Response built with only code and message has null data.
        assertNull(Response<String>(200, message = "ok").data?.length)
    }

    @Test
    fun networkStateReflectsTheDevice() {
        Settings.System.putInt(app.contentResolver, Settings.System.AIRPLANE_MODE_ON, 1)
        assertTrue(NetworkUtils.isAirPlaneMode(app))
        Settings.System.putInt(app.contentResolver, Settings.System.AIRPLANE_MODE_ON, 0)
        assertFalse(NetworkUtils.isAirPlaneMode(app))

        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // Each pass installs a connected network of one type; exactly one of isWifiOn and
        // isCellularDataOpen is expected true.
        for (type in listOf(ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE)) {
            connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED))
            assertTrue(NetworkUtils.isNetworkConnected(app))
            assertEquals(type, NetworkUtils.getCurrentActiveNetwork(app)!!.type)
            assertEquals(type == ConnectivityManager.TYPE_WIFI, NetworkUtils.isWifiOn(app))
            assertEquals(type == ConnectivityManager.TYPE_MOBILE, NetworkUtils.isCellularDataOpen(app))
        }
        // With no active network, every check reads as disconnected and the active network is
        // null.
        connectivity.setActiveNetworkInfo(null)
        assertFalse(NetworkUtils.isNetworkConnected(app))
        assertNull(NetworkUtils.getCurrentActiveNetwork(app))
        assertFalse(NetworkUtils.isWifiOn(app) || NetworkUtils.isCellularDataOpen(app))

        val telephony = shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT)
        assertFalse(NetworkUtils.hasSimCard(app))
        telephony.setSimState(TelephonyManager.SIM_STATE_READY)
        assertTrue(NetworkUtils.hasSimCard(app))
        // Only the dotted four-number IPv4 form is checked, since the address depends on the host.
        assertTrue(NetworkUtils.getIpAddress().matches(Regex("""\d+\.\d+\.\d+\.\d+""")))
    }

    @Test
    fun eachRequestStateReachesItsCallback() {
        // Moving to RESUMED makes observers active, so each value set below is delivered at once.
        val owner = TestOwner().apply { move(Lifecycle.State.RESUMED) }
        val mutable = MutableLiveData<Request<String>>()
        val plain = MutableLiveData<Request<String>>()
        val seen = mutableListOf<String>()
        // The callbacks are loading, success with data, and error with its throwable; the cast on
        // the next line selects the LiveData receiver instead of the MutableLiveData one.
        mutable.observeState(owner, { seen += "loading" }, { seen += it }, { seen += it!!.message!! })
        (plain as LiveData<Request<String>>).observeState(owner, { seen += "loading" }, { seen += it }, { seen += it!!.message!! })
        for (live in listOf(mutable, plain)) {
            live.value = Request.Loading
            live.value = Request.Success("ok")
            live.value = Request.Error("1", Exception("failed"))
        }
        // Each of the two observers sees all three states in order, once per LiveData.
        assertEquals(listOf("loading", "ok", "failed", "loading", "ok", "failed"), seen)
    }

    @Test
    fun urlsAreEncodedDecodedAndJoined() {
        // Form encoding turns the space into "+", "&" into %26 and "/" into %2F; decodeUrl
        // reverses it.
        val encoded = UrlUtils.encodeUrl("a b&c/d")
        assertEquals("a+b%26c%2Fd", encoded)
        assertEquals("a b&c/d", UrlUtils.decodeUrl(encoded))
        // linkedMapOf keeps insertion order, so the parameters are joined as a=1 then b=2.
        assertEquals("http://h/p?a=1&b=2", UrlUtils.getUrlWithParams("http://h/p", linkedMapOf("a" to "1", "b" to "2")))
    }
}
