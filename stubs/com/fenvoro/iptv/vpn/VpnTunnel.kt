// Stand-in for the VPN tunnel: the VPN server and its engine can't be had here, so opening the
// tunnel does nothing and reports it up. VpnManager's own logic around it is real.
package com.fenvoro.iptv.vpn

import android.content.Context

internal object VpnTunnel {
    fun open(context: Context) {}
}
