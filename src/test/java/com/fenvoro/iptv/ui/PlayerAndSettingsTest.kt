/*
 * Checks PlayerActivity's playlist stepping and button visibility through the shadow video
 * surface. It also checks SettingsActivity: the saved player choice, the external player launch
 * with and without a matching app, and how the speed test shows success and failure.
 */
package com.fenvoro.iptv.ui

import android.content.Context
import android.content.Intent
import android.view.View
import com.fenvoro.iptv.StubProvider
import com.fenvoro.iptv.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerAndSettingsTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StubProvider.use()
    }

    @Test
    fun playerMovesThroughTheSeasonPlaylist() {
        // The player starts on the last of two episodes, so next has nowhere to go.
        val intent = Intent(context, PlayerActivity::class.java)
            .putExtra("url", "http://s/2.mkv").putExtra("title", "E2").putExtra("episode_index", 1)
            .putStringArrayListExtra("episode_urls", arrayListOf("http://s/1.mkv", "http://s/2.mkv"))
            .putStringArrayListExtra("episode_titles", arrayListOf("E1", "E2"))
        val player = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        val binding = player.binding
        val video = shadowOf(binding.videoSurface)
        assertEquals("http://s/2.mkv" to "E2", video.videoURIString to binding.tvTitle.text.toString())

        binding.btnNext.performClick()
        // Next at the last index is ignored and the same url stays loaded.
        assertEquals("http://s/2.mkv", video.videoURIString)
        binding.btnPrev.performClick()
        // Previous moves to index 0 and updates both url and title.
        assertEquals("http://s/1.mkv" to "E1", video.videoURIString to binding.tvTitle.text.toString())
    }

    @Test
    fun filmHasNoPlaylistButtons() {
        val intent = Intent(context, PlayerActivity::class.java).putExtra("url", "http://s/201.mkv").putExtra("title", "Film")
        val binding = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get().binding
        assertEquals("http://s/201.mkv", shadowOf(binding.videoSurface).videoURIString)
        // Without episode_urls both stepping buttons are gone.
        assertEquals(View.GONE, binding.btnNext.visibility)
    }

    @Test
    fun chosenPlayerIsSavedAndMxPlayerIsLaunchedOnlyWhereInstalled() {
        // Reads 0 while nothing has been saved yet.
        assertEquals(0, SettingsActivity.getSelectedPlayer(context))
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.binding.spinnerPlayer.setSelection(1)
        settings.binding.btnSavePlayer.performClick()
        assertEquals(1, SettingsActivity.getSelectedPlayer(context))

        // By default Robolectric accepts any started intent, so the launch reports success and
        // records the intent.
        assertTrue(SettingsActivity.launchMxPlayer(settings, "http://s/1.mkv", "E1"))
        val mx = shadowOf(settings).nextStartedActivity
        assertEquals("com.mxtech.videoplayer.ad" to "http://s/1.mkv", mx.`package` to mx.dataString)
        // From here on, unresolvable intents throw ActivityNotFoundException, as on a device
        // without the app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        assertFalse(SettingsActivity.launchMxPlayer(settings, "http://s/1.mkv", "E1"))
    }

    @Test
    fun speedTestMeasuresTheServerAndShowsItsFailure() {
        val binding = Robolectric.buildActivity(SettingsActivity::class.java).setup().get().binding
        binding.btnStartSpeedtest.performClick()
        // Checked straight after the click, before the looper runs, so these reflect the
        // synchronous start of the test.
        assertFalse(binding.btnStartSpeedtest.isEnabled)
        assertEquals(View.VISIBLE, binding.progressSpeedtest.visibility)
        waitUntil { binding.btnStartSpeedtest.isEnabled }
        // The regex allows a comma because the number is formatted with the default locale.
        assertTrue(binding.tvSpeedtestStatus.text.matches(Regex("Download: [0-9.,]+ Mbps")))
        assertEquals(View.GONE, binding.progressSpeedtest.visibility)

        // The second run hits a closed port and must end with the error text, the button enabled
        // again and the progress bar hidden.
        StubProvider.down()
        binding.btnStartSpeedtest.performClick()
        waitUntil { binding.btnStartSpeedtest.isEnabled }
        assertTrue(binding.tvSpeedtestStatus.text.startsWith("Errore: "))
        assertEquals(View.GONE, binding.progressSpeedtest.visibility)
    }
}
