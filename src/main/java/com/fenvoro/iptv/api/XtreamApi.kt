/*
 * Fetches account, catalogue, detail and programme-guide data from a player_api.php HTTP endpoint,
 * and builds the playback URLs that go with it. Each suspend fetcher follows the same path: it
 * puts the URL-encoded credentials and an action into a query string, runs a blocking OkHttp call
 * on the IO dispatcher, and parses the body with one shared Gson instance into the nested data
 * classes at the end of the object. The URL builders only concatenate strings and make no network
 * calls. Both server hosts are read from system properties each time they are used, so a property
 * changed at runtime applies to the next request.
 */
package com.fenvoro.iptv.api

import android.net.Uri
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

object XtreamApi {

    /**
     * Shared by every fetcher except the short EPG call, with 15-second connect and read timeouts;
     * it is internal so other code in the module can reuse the same connection pool.
     */
    internal val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    /**
     * Used only by getShortEpg, with a shorter connect timeout and a 30-second read timeout.
     */
    private val epgClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    // The system properties fenvoro.api_server and fenvoro.stream_server point the app at other
    // servers, such as the stub provider on this machine.
    internal val API_SERVER get() = System.getProperty("fenvoro.api_server", "http://api.iptv-provider.example:8880")
    /**
     * This getter reads the property on every access, like API_SERVER, so playback URLs can point
     * at a different host from the metadata calls.
     */
    private val STREAM_SERVER get() = System.getProperty("fenvoro.stream_server", "http://203.0.113.18:2805")
    /**
     * Gson instances can be used from several coroutines at once, so one instance serves every
     * parse.
     */
    internal val gson = Gson()

    // ── Auth ──────────────────────────────────────────────────────────────────

    suspend fun login(username: String, password: String): LoginResponse =
        withContext(Dispatchers.IO) {
            // Uri.encode keeps characters such as & or = in a password from splitting the query;
            // for example, "a&b" is sent as "a%26b".
            val url = "$API_SERVER/player_api.php?username=${Uri.encode(username)}&password=${Uri.encode(password)}"
            // The response status is not inspected, so whatever body arrives is handed to Gson,
            // and only a null body raises here.
            val body = client.newCall(Request.Builder().url(url).build())
                .execute().body?.string() ?: throw Exception("Empty response")
            // Every LoginResponse field is nullable, so a reply missing user_info or server_info
            // still parses, with that field set to null.
            gson.fromJson(body, LoginResponse::class.java)
        }

    // ── Live ──────────────────────────────────────────────────────────────────

    suspend fun getLiveCategories(username: String, password: String): List<Category> =
        withContext(Dispatchers.IO) {
            val url = "$API_SERVER/player_api.php?username=${Uri.encode(username)}&password=${Uri.encode(password)}&action=get_live_categories"
            val body = client.newCall(Request.Builder().url(url).build())
                .execute().body?.string() ?: return@withContext emptyList()
            // A class literal would lose the List element type, so the anonymous TypeToken
            // subclass captures List<Category> for Gson.
            val type = object : TypeToken<List<Category>>() {}.type
            gson.fromJson(body, type)
        }

    suspend fun getLiveStreams(username: String, password: String, categoryId: String? = null): List<LiveStream> =
        withContext(Dispatchers.IO) {
            // A null categoryId leaves the filter out and asks for every live stream; "12" appends
            // "&category_id=12" with no encoding.
            val catParam = if (categoryId != null) "&category_id=$categoryId" else ""
            val url = "$API_SERVER/player_api.php?username=${Uri.encode(username)}&password=${Uri.encode(password)}&action=get_live_streams$catParam"
            val body = client.newCall(Request.Builder().url(url).build())
                .execute().body?.string() ?: return@withContext emptyList()
            val type = object : TypeToken<List<LiveStream>>() {}.type
            gson.fromJson(body, type)
        }

    // ── VOD ───────────────────────────────────────────────────────────────────

    suspend fun getVodCategories(username: String, password: String): List<Category> =
        withContext(Dispatchers.IO) {
            val url = "$API_SERVER/player_api.php?username=${Uri.encode(username)}&password=${Uri.encode(password)}&action=get_vod_categories"
            val body = client.newCall(Request.Builder().url(url).build())
                .execute().body?.string() ?: return@withContext emptyList()
            val type = object : TypeToken<List<Category>>() {}.type
            gson.fromJson(body, type)
        }

    /**
     * This works like getLiveStreams, but each item carries container_extension, which buildVodUrl
     * needs.
     */
    suspend fun getVodStreams(username: String, password: String, categoryId: String? = null): List<VodStream> =
        withContext(Dispatchers.IO) {
            // The category filter is built the same way as in getLiveStreams, so the ids come from
            // Category.category_id.
            val catParam = if (categoryId != null) "&category_id=$categoryId" else ""
            val url = "$API_SERVER/player_api.php?username=${Uri.encode(username)}&password=${Uri.encode(password)}&action=get_vod_streams$catParam"
            val body = client.newCall(Request.Builder().url(url).build())
                .execute().body?.string() ?: return@withContext emptyList()
            val type = object : TypeToken<List<VodStream>>() {}.type
            gson.fromJson(body, type)
        }

    // ── Series ────────────────────────────────────────────────────────────────

    suspend fun getSeriesCategories(username: String, password: String): List<Category> =
        withContext(Dispatchers.IO) {
            // The series categories use the same Category shape as the live and VOD categories.
            val url = "$API_SERVER/player_api.php?username=${Uri.encode(username)}&password=${Uri.encode(password)}&action=get_series_categories"
            val body = client.newCall(Request.Builder().url(url).build())
                .execute().body?.string() ?: return@withContext emptyList()
            val type = object : TypeToken<List<Category>>() {}.type
            gson.fromJson(body, type)
        }

    suspend fun getSeries(username: String, password: String, categoryId: String? = null): List<SeriesInfo> =
        withContext(Dispatchers.IO) {
            // With no categoryId, the whole series list is requested.
            val catParam = if (categoryId != null) "&category_id=$categoryId" else ""
            val url = "$API_SERVER/player_api.php?username=${Uri.encode(username)}&password=${Uri.encode(password)}&action=get_series$catParam"
            val body = client.newCall(Request.Builder().url(url).build())
                .execute().body?.string() ?: return@withContext emptyList()
            val type = object : TypeToken<List<SeriesInfo>>() {}.type
            gson.fromJson(body, type)
        }

    /**
     * A missing body throws rather than returning an empty result, because a single object is
     * expected and there is no empty value to fall back on.
     */
    suspend fun getSeriesInfo(username: String, password: String, seriesId: Int): SeriesDetail =
        withContext(Dispatchers.IO) {
            // seriesId is an Int, so it goes into the query without encoding.
            val url = "$API_SERVER/player_api.php?username=${Uri.encode(username)}&password=${Uri.encode(password)}&action=get_series_info&series_id=${seriesId}"
            val body = client.newCall(Request.Builder().url(url).build())
                .execute().body?.string() ?: throw Exception("Empty response")
            gson.fromJson(body, SeriesDetail::class.java)
        }

    // ── VOD Info ──────────────────────────────────────────────────────────────

    suspend fun getVodInfo(username: String, password: String, vodId: Int): VodDetail =
        withContext(Dispatchers.IO) {
            // vodId is normally a VodStream.stream_id, and the reply's
            // movie_data.container_extension can feed buildVodUrl.
            val url = "$API_SERVER/player_api.php?username=${Uri.encode(username)}&password=${Uri.encode(password)}&action=get_vod_info&vod_id=${vodId}"
            val body = client.newCall(Request.Builder().url(url).build())
                .execute().body?.string() ?: throw Exception("Empty response")
            gson.fromJson(body, VodDetail::class.java)
        }

    // ── EPG ───────────────────────────────────────────────────────────────────

    suspend fun getShortEpg(username: String, password: String, streamId: Int): List<EpgListing> =
        withContext(Dispatchers.IO) {
            // limit=5 caps how many listings the server is asked for; the request goes through
            // epgClient for its longer read timeout.
            val url = "$API_SERVER/player_api.php?username=${Uri.encode(username)}&password=${Uri.encode(password)}&action=get_short_epg&stream_id=$streamId&limit=5"
            val body = epgClient.newCall(Request.Builder().url(url).build())
                .execute().body?.string() ?: return@withContext emptyList()
            // The listings arrive wrapped in an object under epg_listings, not as a bare array.
            val container = gson.fromJson(body, EpgContainer::class.java)
            // If the key is absent or null, the caller gets an empty list instead of null.
            container.epg_listings ?: emptyList()
        }

    // ── URL Builders ──────────────────────────────────────────────────────────

    fun buildStreamUrl(username: String, password: String, streamId: Int) =
        "$STREAM_SERVER/live/${Uri.encode(username)}/${Uri.encode(password)}/$streamId.ts"

    /**
     * For example, streamId 42 with extension "mp4" ends in /movie/<user>/<pass>/42.mp4; the
     * credentials are encoded as path segments.
     */
    fun buildVodUrl(username: String, password: String, streamId: Int, extension: String) =
        "$STREAM_SERVER/movie/${Uri.encode(username)}/${Uri.encode(password)}/$streamId.$extension"

    /**
     * episodeId is a String, normally Episode.id, and is inserted without encoding.
     */
    fun buildSeriesUrl(username: String, password: String, episodeId: String, extension: String) =
        "$STREAM_SERVER/series/${Uri.encode(username)}/${Uri.encode(password)}/$episodeId.$extension"

    // ── Data Classes ──────────────────────────────────────────────────────────

    data class LoginResponse(
        val user_info: UserInfo?,
        val server_info: ServerInfo?
    )

    /**
     * Counts and exp_date are kept as strings, so callers convert them themselves.
     */
    data class UserInfo(
        val username: String?,
        val password: String?,
        val status: String?,
        val exp_date: String?,
        val active_cons: String?,
        val max_connections: String?,
        val allowed_output_formats: List<String>?
    )

    data class ServerInfo(
        val url: String?,
        val port: String?,
        val server_protocol: String?
    )

    /**
     * category_id is a String so it can pass straight into the category_id query parameter.
     */
    data class Category(
        val category_id: String,
        val category_name: String,
        val parent_id: Int?
    )

    /**
     * Gson fills fields without Kotlin's null checks, so name or stream_id can still be null at
     * runtime if the JSON lacks them.
     */
    data class LiveStream(
        val num: Int?,
        val name: String,
        val stream_id: Int,
        val stream_icon: String?,
        val category_id: String?,
        val epg_channel_id: String?
    )

    /**
     * container_extension supplies the extension argument of buildVodUrl.
     */
    data class VodStream(
        val num: Int?,
        val name: String,
        val stream_id: Int,
        val stream_icon: String?,
        val category_id: String?,
        val container_extension: String?,
        val rating: String?,
        val added: String?
    )

    /**
     * series_id is the Int that getSeriesInfo takes.
     */
    data class SeriesInfo(
        val num: Int?,
        val name: String,
        val series_id: Int,
        val cover: String?,
        val category_id: String?,
        val rating: String?,
        val last_modified: String?
    )

    /**
     * This wrapper exists only so getShortEpg can unwrap the epg_listings array.
     */
    data class EpgContainer(val epg_listings: List<EpgListing>?)

    /**
     * All fields stay strings, including the start and stop timestamps, so callers parse any times
     * themselves.
     */
    data class EpgListing(
        val id: String?,
        val epg_id: String?,
        val title: String?,
        val lang: String?,
        val start: String?,
        val end: String?,
        val description: String?,
        val channel_id: String?,
        val start_timestamp: String?,
        val stop_timestamp: String?
    )

    /**
     * Both parts are nullable, so callers must handle a reply that has only one of them.
     */
    data class VodDetail(
        val info: VodDetailInfo?,
        val movie_data: VodMovieData?
    )

    data class VodDetailInfo(
        val name: String?,
        val movie_image: String?,
        val plot: String?,
        val genre: String?,
        val cast: String?,
        val director: String?,
        val releasedate: String?,
        val rating: String?,
        val duration: String?,
        val youtube_trailer: String?,
        val tmdb_id: String?,
        val category_id: String?
    )

    /**
     * These values can override the list entry when building a playback URL, since they come from
     * the detail call.
     */
    data class VodMovieData(
        val stream_id: Int?,
        val name: String?,
        val container_extension: String?
    )

    /**
     * Episodes are grouped under string keys taken from the JSON object, and each Episode also
     * carries its own season number.
     */
    data class SeriesDetail(
        val seasons: List<Season>?,
        val info: SeriesDetailInfo?,
        val episodes: Map<String, List<Episode>>?
    )

    /**
     * Season metadata is separate from the episodes map, so a season can be listed without any
     * episodes present.
     */
    data class Season(
        val season_number: Int?,
        val name: String?,
        val episode_count: Int?,
        val cover: String?
    )

    /**
     * Gson matches field names exactly, so this object's JSON key must be releaseDate, not the
     * releasedate used by VodDetailInfo and EpisodeInfo.
     */
    data class SeriesDetailInfo(
        val name: String?,
        val cover: String?,
        val plot: String?,
        val genre: String?,
        val releaseDate: String?,
        val cast: String?,
        val rating: String?,
        val category_id: String?
    )

    /**
     * id and container_extension together give the arguments for buildSeriesUrl.
     */
    data class Episode(
        val id: String?,
        val episode_num: Int?,
        val title: String?,
        val container_extension: String?,
        val season: Int?,
        val info: EpisodeInfo?
    )

    /**
     * This holds per-episode display data, all of it optional.
     */
    data class EpisodeInfo(
        val movie_image: String?,
        val plot: String?,
        val duration: String?,
        val releasedate: String?
    )
}
