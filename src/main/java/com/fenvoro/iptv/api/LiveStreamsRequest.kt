/*
 * Requests live streams from the player API, optionally narrowed to one category, and decodes the
 * JSON array into LiveStream objects.
 */
package com.fenvoro.iptv.api

import android.net.Uri
import com.fenvoro.iptv.api.XtreamApi.LiveStream
import okhttp3.Request

/**
 * Fetch live streams
 */
internal suspend fun XtreamApi.liveStreamsRequest(
    username: String,
    password: String,
    categoryId: String? = null
): List<LiveStream> {
    var url = "http://iptv.example:8880/player_api.php?username=${Uri.encode(username)}&password=${Uri.encode(password)}&action=get_live_streams"
    // Only a non-null categoryId adds the category_id parameter, so null sends the query with no
    // category filter.
    if (categoryId != null) url += "&category_id=$categoryId"
    val response = client.newCall(Request.Builder().url(url).build()).execute()
    return gson.fromJson(response.body?.string() ?: "[]", LiveStreamsType().type)
}
