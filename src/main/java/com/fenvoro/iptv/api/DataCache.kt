/*
 * Keeps the Xtream catalogue in a process-wide singleton. preloadAll fetches live, movie and
 * series categories and items in that order on the IO dispatcher, setting each section's loaded
 * flag as it finishes. allLoaded reports whether all three succeeded, and invalidateAll empties
 * lists and flags so a later preload refetches.
 */
package com.fenvoro.iptv.api

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object DataCache {
    private const val TAG = "DataCache"

    var isLoading = false
    var liveLoaded = false
    var vodLoaded = false
    var seriesLoaded = false

    var liveCategories: List<XtreamApi.Category> = emptyList()
    var liveStreams: List<XtreamApi.LiveStream> = emptyList()
    var vodCategories: List<XtreamApi.Category> = emptyList()
    var vodStreams: List<XtreamApi.VodStream> = emptyList()
    var seriesCategories: List<XtreamApi.Category> = emptyList()
    var seriesList: List<XtreamApi.SeriesInfo> = emptyList()

    suspend fun preloadAll(username: String, password: String, onProgress: ((String) -> Unit)? = null) {
        // A call made while another preload runs returns at once without waiting, so its caller
        // may see partly filled data.
        if (isLoading) return
        isLoading = true
        try {
            withContext(Dispatchers.IO) {
                // The callback runs on an IO thread, not the caller's dispatcher.
                onProgress?.invoke("Caricamento Live TV...")
                Log.i(TAG, "Loading live...")
                liveCategories = XtreamApi.getLiveCategories(username, password)
                liveStreams = XtreamApi.getLiveStreams(username, password)
                liveLoaded = true
                Log.i(TAG, "Live loaded: ${liveStreams.size} streams")

                onProgress?.invoke("Caricamento Film...")
                Log.i(TAG, "Loading movies...")
                vodCategories = XtreamApi.getVodCategories(username, password)
                vodStreams = XtreamApi.getVodStreams(username, password)
                vodLoaded = true
                Log.i(TAG, "Movies loaded: ${vodStreams.size} streams")

                onProgress?.invoke("Caricamento Serie TV...")
                Log.i(TAG, "Loading series...")
                seriesCategories = XtreamApi.getSeriesCategories(username, password)
                seriesList = XtreamApi.getSeries(username, password)
                seriesLoaded = true
                Log.i(TAG, "Series loaded: ${seriesList.size} items")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Preload failed: ${e.message}", e)
        } finally {
            // Cleared in every case so a later call can retry.
            isLoading = false
        }
    }

    fun invalidateAll() {
        liveLoaded = false
        vodLoaded = false
        seriesLoaded = false
        liveCategories = emptyList()
        liveStreams = emptyList()
        vodCategories = emptyList()
        vodStreams = emptyList()
        seriesCategories = emptyList()
        seriesList = emptyList()
    }

    fun allLoaded(): Boolean = liveLoaded && vodLoaded && seriesLoaded
}
