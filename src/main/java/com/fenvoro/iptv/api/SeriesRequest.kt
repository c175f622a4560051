/*
 * Requests the series list from the player API, optionally restricted to one category, and decodes
 * the JSON array into SeriesInfo objects.
 */
package com.fenvoro.iptv.api

import android.net.Uri
import com.fenvoro.iptv.api.XtreamApi.SeriesInfo
import okhttp3.Request

/**
 * Fetch series
 */
internal suspend fun XtreamApi.seriesRequest(
    username: String,
    password: String,
    categoryId: String? = null
): List<SeriesInfo> {
    var url = "http://iptv.example:8880/player_api.php?username=${Uri.encode(username)}&password=${Uri.encode(password)}&action=get_series"
    // A null categoryId leaves the category_id parameter out entirely.
    if (categoryId != null) url += "&category_id=$categoryId"
    val response = client.newCall(Request.Builder().url(url).build()).execute()
    return gson.fromJson(response.body?.string() ?: "[]", SeriesType().type)
}
