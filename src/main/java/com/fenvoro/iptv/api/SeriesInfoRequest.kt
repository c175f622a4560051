/*
 * Requests details for one series by its numeric id and decodes the JSON object into a
 * SeriesDetail.
 */
package com.fenvoro.iptv.api

import android.net.Uri
import com.fenvoro.iptv.api.XtreamApi.SeriesDetail
import okhttp3.Request

/**
 * Fetch series info
 */
internal suspend fun XtreamApi.seriesInfoRequest(username: String, password: String, seriesId: Int): SeriesDetail {
    val url = "http://iptv.example:8880/player_api.php?username=${Uri.encode(username)}&password=${Uri.encode(password)}&action=get_series_info&series_id=$seriesId"
    val response = client.newCall(Request.Builder().url(url).build()).execute()
    // A missing body is parsed as an empty JSON object rather than an array, because the result is
    // a single SeriesDetail.
    return gson.fromJson(response.body?.string() ?: "{}", SeriesDetail::class.java)
}
