/*
 * Plays one url with its title and, when the intent carries a season playlist, lets previous and
 * next move an index through it. The first video always comes from the url and title extras. The
 * episode_index extra only sets the point that the first step counts from. Both lists share that
 * index, and play is the single place that updates the title and the video surface.
 */
package com.fenvoro.iptv.ui

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.fenvoro.iptv.databinding.ActivityPlayerBinding

/**
 * Internal player: plays the url with its title; a series brings its season as a playlist, which
 * previous and next walk through.
 */
class PlayerActivity : AppCompatActivity() {

    lateinit var binding: ActivityPlayerBinding
    private var episodeUrls: List<String> = emptyList()
    private var episodeTitles: List<String> = emptyList()
    private var episodeIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Absent extras become empty lists, which hides both buttons and makes every step a no-op.
        episodeUrls = intent.getStringArrayListExtra("episode_urls") ?: emptyList()
        episodeTitles = intent.getStringArrayListExtra("episode_titles") ?: emptyList()
        // Steps count from here, not from the url extra: with index 1 of two entries, next does
        // nothing and previous plays entry 0.
        episodeIndex = intent.getIntExtra("episode_index", 0)

        val hasPlaylist = episodeUrls.isNotEmpty()
        binding.btnPrev.visibility = if (hasPlaylist) View.VISIBLE else View.GONE
        binding.btnNext.visibility = if (hasPlaylist) View.VISIBLE else View.GONE
        binding.btnPrev.setOnClickListener { playEpisode(episodeIndex - 1) }
        binding.btnNext.setOnClickListener { playEpisode(episodeIndex + 1) }

        play(intent.getStringExtra("url") ?: "", intent.getStringExtra("title") ?: "")
    }

    private fun playEpisode(index: Int) {
        // Out-of-range steps are ignored, so the playlist simply stops at its ends; a missing
        // title falls back to an empty one.
        if (index !in episodeUrls.indices) return
        episodeIndex = index
        play(episodeUrls[index], episodeTitles.getOrElse(index) { "" })
    }

    private fun play(url: String, title: String) {
        binding.tvTitle.text = title
        binding.videoSurface.setVideoURI(Uri.parse(url))
        binding.videoSurface.start()
    }
}
