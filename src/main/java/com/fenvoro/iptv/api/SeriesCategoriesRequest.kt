/*
 * Requests the series category list from the player API and decodes the JSON array into the same
 * Category type used for live categories.
 */
package com.fenvoro.iptv.api

import android.net.Uri
import com.fenvoro.iptv.api.XtreamApi.Category
import okhttp3.Request

/**
 * Fetch series categories
 */
internal suspend fun XtreamApi.seriesCategoriesRequest(username: String, password: String): List<Category> {
    val url = "http://iptv.example:8880/player_api.php?username=${Uri.encode(username)}&password=${Uri.encode(password)}&action=get_series_categories"
    val response = client.newCall(Request.Builder().url(url).build()).execute()
    // An absent body is parsed as an empty JSON array, so the result is then an empty list.
    return gson.fromJson(response.body?.string() ?: "[]", SeriesCategoriesType().type)
}
