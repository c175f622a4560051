/*
 * Fetches a channel's EPG table over HttpURLConnection and Base64-decodes each listing's title and
 * description. It then returns a window of at most six listings, starting at the one airing now
 * or, when none is airing, covering the last six. Any exception is logged and becomes an empty
 * list.
 */
package com.fenvoro.iptv.api

import android.net.Uri
import android.util.Base64
import com.fenvoro.iptv.api.XtreamApi.EpgContainer
import com.fenvoro.iptv.api.XtreamApi.EpgListing
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

/**
 * Fetch short EPG for a channel
 */
internal suspend fun XtreamApi.shortEpgRequest(username: String, password: String, streamId: Int): List<EpgListing> =
    try {
        val urlStr = "http://iptv.example:8880/player_api.php?username=${Uri.encode(username)}&password=${Uri.encode(password)}&action=get_simple_data_table&stream_id=$streamId"
        // The encoded password is masked before the URL is logged.
        android.util.Log.e("XtreamApi", "EPG URL: ${urlStr.replace("password=${Uri.encode(password)}", "password=***")}")
        val conn = URL(urlStr).openConnection() as HttpURLConnection
        conn.connectTimeout = 10000
        conn.readTimeout = 30000
        conn.requestMethod = "GET"
        conn.connect()
        val code = conn.responseCode
        android.util.Log.e("XtreamApi", "EPG response code: $code")
        // The finally block disconnects the connection whether or not reading the body throws.
        val body = try {
            BufferedReader(InputStreamReader(conn.inputStream, Charsets.UTF_8)).use { it.readText() }
        } finally {
            conn.disconnect()
        }
        android.util.Log.e("XtreamApi", "EPG body length: ${body.length}, first 200: ${body.take(200)}")
        val container = gson.fromJson(body, EpgContainer::class.java)
        val rawEpgs = container.epg_listings ?: emptyList()
        android.util.Log.e("XtreamApi", "EPG parsed listings: ${rawEpgs.size}")
        // Listing timestamps are in seconds, so the millisecond clock is divided by 1000.
        val now = System.currentTimeMillis() / 1000

        val decoded = rawEpgs.map { epg ->
            epg.copy(
                title = try { String(Base64.decode(epg.title ?: "", Base64.DEFAULT)) } catch (e: Exception) { epg.title ?: "" },
                description = try { String(Base64.decode(epg.description ?: "", Base64.DEFAULT)) } catch (e: Exception) { epg.description ?: "" }
            )
        }

        val current = decoded.indexOfFirst {
            // A missing stop becomes 0 and never matches, while a missing start becomes 0 and
            // matches any time up to stop.
            val start = it.start_timestamp?.toLongOrNull() ?: 0L
            val stop = it.stop_timestamp?.toLongOrNull() ?: 0L
            start <= now && now <= stop
        }
        // With 10 listings and none current, startIdx is 4 and endIdx is 10; with the current
        // listing at index 8, the window covers indices 8 and 9 only.
        val startIdx = if (current >= 0) current else (decoded.size - 6).coerceAtLeast(0)
        val endIdx = (startIdx + 6).coerceAtMost(decoded.size)
        decoded.subList(startIdx, endIdx)
    } catch (e: Exception) {
        android.util.Log.e("XtreamApi", "EPG error: ${e.message}", e)
        emptyList()
    }
