/*
 * Categories of network connection, from unknown through Wi-Fi and mobile generations.
 */
package com.torvifen.base.network

enum class NetworkType {
    UNKNOWN,
    WIFI,
    MOBILE,
    MOBILE2G,
    MOBILE3G,
    MOBILE4G,
    MOBILE5G
}
