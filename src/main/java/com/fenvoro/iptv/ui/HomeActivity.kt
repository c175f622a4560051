/*
 * Opens with the login's username and password and preloads the whole catalogue through DataCache
 * on the activity's coroutine scope. While the load runs, progress texts go to the status line.
 * When it ends, the screen shows either an empty status or an error, plus the live, film and
 * series counts.
 */
package com.fenvoro.iptv.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.fenvoro.iptv.api.DataCache
import com.fenvoro.iptv.databinding.ActivityHomeBinding
import kotlinx.coroutines.launch

class HomeActivity : AppCompatActivity() {

    lateinit var binding: ActivityHomeBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val username = intent.getStringExtra("username") ?: ""
        val password = intent.getStringExtra("password") ?: ""

        binding.btnSettings.setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }

        // lifecycleScope runs on the main thread, so the lines after preloadAll can touch views
        // directly once it returns.
        lifecycleScope.launch {
            DataCache.preloadAll(username, password) { message ->
                // Shown only while the load runs, so a late message can't overwrite the final status.
                runOnUiThread { if (DataCache.isLoading) binding.tvLoadingStatus.text = message }
            }
            binding.tvLoadingStatus.text = if (DataCache.allLoaded()) "" else "Errore di caricamento"
            binding.tvLiveCount.text = DataCache.liveStreams.size.toString()
            binding.tvMovieCount.text = DataCache.vodStreams.size.toString()
            // This count is written last, so the tests wait on it to know the whole update has
            // run.
            binding.tvSeriesCount.text = DataCache.seriesList.size.toString()
        }
    }
}
