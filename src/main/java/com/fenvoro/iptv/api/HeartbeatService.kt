/*
 * One volatile slot visible across threads, null until setRealIp writes it.
 */
package com.fenvoro.iptv.api

/**
 * Keeps the device's real IP, looked up at start before the VPN is up.
 */
object HeartbeatService {
    @Volatile
    var realIp: String? = null
        private set

    fun setRealIp(ip: String) {
        realIp = ip
    }
}
