/*
 * Calls the API object against the stub provider and checks login outcomes, each catalogue call
 * and the exact shapes of stream urls, including percent-encoded credentials.
 */
package com.fenvoro.iptv.api

import com.fenvoro.iptv.StubProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import java.util.Base64

class XtreamApiTest {
    /**
     * Reading the url here starts the stub, once per JVM.
     */
    private val url = StubProvider.url

    @Before
    fun setUp() {
        StubProvider.use()
    }

    @Test
    fun loginReportsTheAccountStatus() = runBlocking {
        assertEquals("Active", XtreamApi.login("demo", "demo123").user_info?.status)
        assertEquals("Expired", XtreamApi.login("scaduto", "scaduto123").user_info?.status)
        // A wrong password yields a response without user_info, not an exception.
        assertNull(XtreamApi.login("demo", "wrong").user_info)
        // Reserved URL characters in a password reach the server as typed.
        assertEquals("Active", XtreamApi.login("ospite", "p&ss #1+").user_info?.status)
    }

    @Test
    fun catalogueEpgAndStreamUrls() = runBlocking {
        assertEquals(listOf("Notizie", "Sport"), XtreamApi.getLiveCategories("demo", "demo123").map { it.category_name })
        // Category "2" narrows the live list to one stream.
        assertEquals(listOf(103), XtreamApi.getLiveStreams("demo", "demo123", "2").map { it.stream_id })
        assertEquals(2, XtreamApi.getVodCategories("demo", "demo123").size)
        assertEquals(listOf("mkv", "mp4"), XtreamApi.getVodStreams("demo", "demo123").map { it.container_extension })
        assertEquals(1, XtreamApi.getSeriesCategories("demo", "demo123").size)
        assertEquals(listOf(301, 302), XtreamApi.getSeries("demo", "demo123", "20").map { it.series_id })
        // Season keys are strings compared as a set, so "10" is checked without any ordering.
        assertEquals(setOf("1", "2", "10"), XtreamApi.getSeriesInfo("demo", "demo123", 301).episodes?.keys)
        assertEquals("Luca Verdi", XtreamApi.getVodInfo("demo", "demo123", 201).info?.director)

        val epg = XtreamApi.getShortEpg("demo", "demo123", 101)
        // The EPG title arrives Base64-encoded, so the test decodes it before comparing.
        assertEquals("Telegiornale", String(Base64.getDecoder().decode(epg.first().title)))
        assertEquals(3, epg.size)

        // Live streams end in .ts; films and episodes take the container extension passed in.
        assertEquals("$url/live/demo/demo123/101.ts", XtreamApi.buildStreamUrl("demo", "demo123", 101))
        assertEquals("$url/movie/demo/demo123/201.mkv", XtreamApi.buildVodUrl("demo", "demo123", 201, "mkv"))
        assertEquals("$url/series/demo/demo123/3012.mkv", XtreamApi.buildSeriesUrl("demo", "demo123", "3012", "mkv"))
        // Each reserved character is encoded: & as %26, space as %20 rather than +, # as %23 and +
        // as %2B.
        assertEquals("$url/live/ospite/p%26ss%20%231%2B/101.ts", XtreamApi.buildStreamUrl("ospite", "p&ss #1+", 101))
    }
}
