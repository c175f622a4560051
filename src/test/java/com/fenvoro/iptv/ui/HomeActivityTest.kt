/*
 * Opens HomeActivity against the stub with a fresh cache. It checks the counts, the order of
 * status messages and the settings button. It also checks that a dead server leaves an error
 * status with zero counts.
 */
package com.fenvoro.iptv.ui

import android.app.Activity
import android.app.Application.ActivityLifecycleCallbacks
import android.content.Intent
import android.os.Bundle
import androidx.core.widget.doAfterTextChanged
import com.fenvoro.iptv.StubProvider
import com.fenvoro.iptv.api.DataCache
import com.fenvoro.iptv.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    @Before
    fun setUp() {
        StubProvider.use()
        // Clears cached data so each test preloads from scratch instead of reusing an earlier
        // test's lists.
        DataCache.invalidateAll()
    }

    private fun open(username: String, password: String): HomeActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), HomeActivity::class.java)
            .putExtra("username", username).putExtra("password", password)
        return Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
    }

    @Test
    fun preloadsTheCatalogueAndShowsItsCounts() {
        val messages = mutableListOf<String>()
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            // Runs right after onCreate, the first moment binding exists, so the watcher records
            // every status text set afterwards.
            override fun onActivityPostCreated(activity: Activity, state: Bundle?) {
                (activity as HomeActivity).binding.tvLoadingStatus.doAfterTextChanged { messages.add(it.toString()) }
            }
            override fun onActivityCreated(activity: Activity, state: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        val home = open("demo", "demo123")
        val binding = home.binding
        // The series count is written last, so this waits for the whole update.
        waitUntil { binding.tvSeriesCount.text.isNotEmpty() }

        // Stub catalogue sizes: three live streams, two films and two series.
        assertEquals(listOf("3", "2", "2"), listOf(binding.tvLiveCount, binding.tvMovieCount, binding.tvSeriesCount).map { it.text.toString() })
        assertEquals("", binding.tvLoadingStatus.text.toString())
        // Progress messages arrive in load order, and the final empty text clears the status on
        // success.
        assertEquals(listOf("Caricamento Live TV...", "Caricamento Film...", "Caricamento Serie TV...", ""), messages)
        assertEquals(2, DataCache.liveCategories.size)

        binding.btnSettings.performClick()
        // The click only records the start intent under Robolectric; no settings screen is
        // created.
        assertEquals(SettingsActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
    }

    @Test
    fun failedPreloadIsShown() {
        // Only the API address goes dead, so every preload request fails with connection refused.
        StubProvider.down()
        val binding = open("demo", "demo123").binding
        waitUntil { binding.tvSeriesCount.text.isNotEmpty() }
        assertEquals("Errore di caricamento", binding.tvLoadingStatus.text.toString())
        // The counts are still written on failure, which is also what ends the wait above.
        assertEquals("0", binding.tvLiveCount.text.toString())
    }
}
