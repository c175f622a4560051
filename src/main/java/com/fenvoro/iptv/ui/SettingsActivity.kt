/*
 * Lets the user pick and store which player to use, and runs a download speed test. The choice is
 * a list position saved in private preferences, which other screens read through
 * getSelectedPlayer. launchMxPlayer hands a url to an external app fixed by its package name. The
 * speed test disables its button, measures on the IO dispatcher and writes the result back on the
 * main thread.
 */
package com.fenvoro.iptv.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.fenvoro.iptv.api.XtreamApi
import com.fenvoro.iptv.databinding.ActivitySettingsBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request

class SettingsActivity : AppCompatActivity() {

    lateinit var binding: ActivitySettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The list position is the stored value, so this order must match getSelectedPlayer's 0
        // and 1.
        binding.spinnerPlayer.adapter = ArrayAdapter(
            this, android.R.layout.simple_spinner_dropdown_item, listOf("Player interno", "MX Player")
        )
        binding.spinnerPlayer.setSelection(getSelectedPlayer(this))
        binding.btnSavePlayer.setOnClickListener {
            // apply writes to disk in the background, but the in-memory preferences change at
            // once, so getSelectedPlayer sees the new value straight away.
            getSharedPreferences(PREFS, MODE_PRIVATE).edit()
                .putInt(KEY_PLAYER, binding.spinnerPlayer.selectedItemPosition)
                .apply()
            Toast.makeText(this, "Player salvato", Toast.LENGTH_SHORT).show()
        }

        binding.btnStartSpeedtest.setOnClickListener { startSpeedtest() }
    }

    private fun startSpeedtest() {
        // The button stays disabled for the whole run, so only one test runs at a time; the tests
        // expect it enabled again and the progress bar hidden after both success and failure.
        binding.btnStartSpeedtest.isEnabled = false
        binding.progressSpeedtest.visibility = View.VISIBLE
        binding.tvSpeedtestStatus.text = "Test in corso..."
        lifecycleScope.launch {
            try {
                // execute blocks, hence the IO dispatcher; the result or any exception comes back
                // to this main-thread coroutine.
                val mbps = withContext(Dispatchers.IO) { measureDownloadMbps() }
                // Formatted with the default locale, so the decimal separator may be a comma.
                binding.tvSpeedtestStatus.text = "Download: %.1f Mbps".format(mbps)
                binding.btnStartSpeedtest.isEnabled = true
                binding.progressSpeedtest.visibility = View.GONE
            } catch (e: Exception) {
                showSpeedtestError(e)
            }
        }
    }

    /** Downloads from the provider's server for at most SPEEDTEST_BYTES or SPEEDTEST_MILLIS. */
    private fun measureDownloadMbps(): Double {
        val request = Request.Builder().url("${XtreamApi.API_SERVER}/speedtest").build()
        // Taken before the request is sent, so connect and server response time count in the
        // elapsed time.
        val start = System.nanoTime()
        var total = 0L
        XtreamApi.client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw Exception("HTTP ${response.code}")
            val input = response.body!!.byteStream()
            val buffer = ByteArray(64 * 1024)
            // Stops at 20 MiB (20,971,520 bytes), after 10 s (10,000,000,000 ns) or at the end of
            // the stream; time is checked only between reads, so one slow read can overrun it.
            while (total < SPEEDTEST_BYTES && System.nanoTime() - start < SPEEDTEST_MILLIS * 1_000_000) {
                val n = input.read(buffer)
                if (n < 0) break
                total += n
            }
        }
        // An empty body raises an error instead of reporting 0 Mbps.
        if (total == 0L) throw Exception("Nessun dato ricevuto")
        val seconds = (System.nanoTime() - start) / 1e9
        // Converts bytes to megabits per second: 10,000,000 bytes in 4 s give 80,000,000 bits / 4
        // / 1,000,000 = 20 Mbps.
        return total * 8 / seconds / 1_000_000
    }

    companion object {
        private const val PREFS = "fenvoro_settings"
        private const val KEY_PLAYER = "player"
        private const val SPEEDTEST_BYTES = 20L * 1024 * 1024
        private const val SPEEDTEST_MILLIS = 10_000L
        private const val MX_PLAYER_PACKAGE = "com.mxtech.videoplayer.ad"

        /** 0 = internal player, 1 = MX Player. */
        fun getSelectedPlayer(context: Context): Int =
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_PLAYER, 0)

        /** Starts MX Player on the url; false where it is not installed. */
        fun launchMxPlayer(context: Context, url: String, title: String): Boolean {
            // setPackage pins the intent to that one app, so when it is absent startActivity
            // throws ActivityNotFoundException instead of offering another player.
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(Uri.parse(url), "video/*")
                setPackage(MX_PLAYER_PACKAGE)
                putExtra("title", title)
            }
            return try {
                context.startActivity(intent)
                true
            } catch (e: ActivityNotFoundException) {
                false
            }
        }
    }
}
