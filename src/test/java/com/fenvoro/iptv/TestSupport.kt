/*
 * Shared by the Robolectric tests: one stub server per JVM, switches that point the app at it or
 * at a dead port, a looper-pumping wait and a VPN state reset.
 */
package com.fenvoro.iptv

import android.os.Looper
import com.fenvoro.iptv.vpn.VpnManager
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket
import java.time.Duration

/** Starts the stub provider (stubs/xtream_server.py) once and points the app's servers at it. */
object StubProvider {
    val url: String by lazy {
        // Binds port 0 to get a free port from the system, then closes it so the stub can take it.
        val port = ServerSocket(0).use { it.localPort }
        val process = ProcessBuilder("python3", "stubs/xtream_server.py", port.toString()).redirectErrorStream(true).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        // Blocks until the stub prints its first line, so no request is sent before it listens.
        process.inputStream.bufferedReader().readLine()
        "http://127.0.0.1:$port"
    }

    fun use() {
        System.setProperty("fenvoro.api_server", url)
        System.setProperty("fenvoro.stream_server", url)
    }

    /** A server address where nothing listens. */
    fun down() = System.setProperty("fenvoro.api_server", "http://127.0.0.1:" + ServerSocket(0).use { it.localPort })
}

/** Runs the main looper, with its clock, until the condition holds; work on other threads goes on meanwhile. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        // Advances the main looper's clock by 100 ms and runs what falls due; the short sleep
        // gives background threads time; the whole wait fails after 20 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(5)
    }
}

fun disconnectVpn() {
    // Clears the private flag by reflection, so the next login goes through VPN consent and
    // connect again.
    VpnManager::class.java.getDeclaredField("connected").apply { isAccessible = true }.setBoolean(VpnManager, false)
}
