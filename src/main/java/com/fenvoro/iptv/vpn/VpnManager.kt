/*
 * Tracks whether this process has opened the VPN tunnel; autoConnectIfNeeded opens it at most once
 * on success, and a call after a failure tries again.
 */
package com.fenvoro.iptv.vpn

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.VpnService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object VpnManager {
    @Volatile
    private var connected = false

    fun isConnected(): Boolean = connected

    /**
     * The system's consent intent while the user has not yet allowed this app's VPN, else null.
     */
    fun prepareVpn(activity: Activity): Intent? = VpnService.prepare(activity)

    /**
     * Opens the tunnel unless it is already up; a failure comes back as Result.failure.
     */
    suspend fun autoConnectIfNeeded(context: Context): Result<Unit> = withContext(Dispatchers.IO) {
        if (connected) return@withContext Result.success(Unit)
        runCatching {
            VpnTunnel.open(context)
            // Set only after open returns, so a failed open leaves the flag false; the tests reset
            // this field by its name through reflection.
            connected = true
        }
    }
}
