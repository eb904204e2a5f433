package com.torvifen.base.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.provider.Settings
import android.telephony.TelephonyManager
import com.torvifen.base.utils.LogUtils
import java.net.Inet4Address
import java.net.NetworkInterface

class NetworkUtils {

    companion object {

        private const val TAG = "NetworkUtils"

        @JvmStatic
        fun isAirPlaneMode(context: Context): Boolean {
            // Reads the setting with a default of 0, so a missing value counts as off; only the
            // value 1 counts as on.
            return Settings.System.getInt(
                context.contentResolver,
                Settings.System.AIRPLANE_MODE_ON,
                0
            ) == 1
        }

        @JvmStatic
        fun isNetworkConnected(context: Context): Boolean {
            return try {
                val connectivityManager =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetworkInfo = connectivityManager.activeNetworkInfo
                // Needs both an active network and isAvailable; an active network that is not
                // available gives false.
                activeNetworkInfo != null && activeNetworkInfo.isAvailable
            } catch (throwable: Throwable) {
                LogUtils.w(TAG, "isNetworkConnected error: " + throwable.message)
                false
            }
        }

        @JvmStatic
        fun getCurrentActiveNetwork(context: Context): NetworkInfo? {
            return try {
                val connectivityManager =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // Returns null both when no network is active and when the lookup throws, so
                // callers cannot tell these two cases apart.
                connectivityManager.activeNetworkInfo
            } catch (throwable: Throwable) {
                LogUtils.w(TAG, "getCurrentActiveNetwork error: " + throwable.message)
                null
            }
        }

        @JvmStatic
        fun hasSimCard(context: Context): Boolean {
            return try {
                val telephonyManager =
                    context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                // Only ABSENT and UNKNOWN count as no SIM; any other state, such as a locked or
                // not-ready SIM, counts as present.
                when (telephonyManager.simState) {
                    TelephonyManager.SIM_STATE_ABSENT,
                    TelephonyManager.SIM_STATE_UNKNOWN -> false
                    else -> true
                }
            } catch (throwable: Throwable) {
                LogUtils.w(TAG, "hasSimCard error: " + throwable.message)
                false
            }
        }

        @JvmStatic
        fun isWifiOn(context: Context): Boolean {
            return try {
                val connectivityManager =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val info = connectivityManager.activeNetworkInfo
                // Checks only the type of the active network, so Wi-Fi that is on but is not the
                // active network gives false.
                info != null && info.type == ConnectivityManager.TYPE_WIFI
            } catch (throwable: Throwable) {
                LogUtils.w(TAG, "isWifiOn error: " + throwable.message)
                false
            }
        }

        @JvmStatic
        fun isCellularDataOpen(context: Context): Boolean {
            return try {
                val connectivityManager =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val info = connectivityManager.activeNetworkInfo
                // True only when mobile data is the active network; mobile data that is enabled
                // while Wi-Fi is active gives false.
                info != null && info.type == ConnectivityManager.TYPE_MOBILE
            } catch (throwable: Throwable) {
                LogUtils.w(TAG, "isCellularDataOpen error: " + throwable.message)
                false
            }
        }

        @JvmStatic
        fun getIpAddress(): String {
            try {
                // Walks interfaces and their addresses in enumeration order and returns the first
                // non-loopback IPv4 address, skipping all IPv6 addresses.
                val networkInterfaces = NetworkInterface.getNetworkInterfaces()
                while (networkInterfaces.hasMoreElements()) {
                    val addresses = networkInterfaces.nextElement().inetAddresses
                    while (addresses.hasMoreElements()) {
                        val address = addresses.nextElement()
                        if (!address.isLoopbackAddress && address is Inet4Address) {
                            return address.hostAddress
                        }
                    }
                }
            } catch (throwable: Throwable) {
                LogUtils.w(TAG, "getIpAddress error: " + throwable.message)
            }
            // Fallback when no address matches or the enumeration throws.
            return "0.0.0.0"
        }
    }
}
