/*
 * Shows one series' details and episodes, and starts playback of a chosen episode. onCreate reads
 * the series identity and credentials from intent extras and restores the favorite flag from
 * shared preferences. It then calls loadSeriesDetail, which fetches the series through XtreamApi
 * and passes it to displayInfo and setupSeasonChips. The fields seriesDetail and selectedSeason
 * are shared state: season chips change selectedSeason, and showEpisodes rebuilds the list from
 * both. Clicking an episode builds URL and title lists for the whole season, then opens either
 * PlayerActivity or the player reached through SettingsActivity.
 */
package com.fenvoro.iptv.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.google.android.material.chip.Chip
import com.fenvoro.iptv.R
import com.fenvoro.iptv.api.XtreamApi
import com.fenvoro.iptv.databinding.ActivitySeriesDetailBinding
import com.fenvoro.iptv.databinding.ItemEpisodeBinding
import kotlinx.coroutines.launch

class SeriesDetailActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySeriesDetailBinding
    private var username = ""
    private var password = ""
    /**
     * Stays 0 when the extra is missing; its decimal string is also the key stored in the
     * favorites set.
     */
    private var seriesId: Int = 0
    private var seriesName = ""
    private var seriesCover = ""
    /**
     * Null until getSeriesInfo returns, so displayInfo and showEpisodes must read it through safe
     * calls.
     */
    private var seriesDetail: XtreamApi.SeriesDetail? = null

    private var isFavorite = false
    /**
     * A key of seriesDetail.episodes, also stored as each chip's tag so highlightSeasonChip can
     * match chips by equality.
     */
    private var selectedSeason: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Fullscreen
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = (
            View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        )

        binding = ActivitySeriesDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Missing extras become empty strings or 0, so later code never null-checks these fields.
        username = intent.getStringExtra("username") ?: ""
        password = intent.getStringExtra("password") ?: ""
        seriesId = intent.getIntExtra("series_id", 0)
        seriesName = intent.getStringExtra("series_name") ?: ""
        seriesCover = intent.getStringExtra("series_cover") ?: ""

        binding.tvSeriesName.text = seriesName

        // Back button
        binding.btnBack.setOnClickListener { finish() }

        // Favorite
        val seriesFavPrefs = getSharedPreferences("fenvoro_favorites", Context.MODE_PRIVATE)
        val favSet = seriesFavPrefs.getStringSet("series_favorites", emptySet()) ?: emptySet()
        // Membership is by id string, so series 42 is a favorite when the set holds "42".
        isFavorite = favSet.contains(seriesId.toString())
        updateFavoriteButton()
        binding.btnFavorite.setOnClickListener { toggleFavorite() }

        // Setup RecyclerView
        binding.rvEpisodes.layoutManager = LinearLayoutManager(this)

        // Load series detail
        loadSeriesDetail()
    }

    private fun loadSeriesDetail() {
        binding.progressSeries.visibility = View.VISIBLE

        // The coroutine is tied to the activity lifecycle, so the fetch does not outlive the
        // screen.
        lifecycleScope.launch {
            try {
                seriesDetail = XtreamApi.getSeriesInfo(username, password, seriesId)
                displayInfo()
                setupSeasonChips()
            } catch (e: Exception) {
                Toast.makeText(this@SeriesDetailActivity, "Errore: ${e.message}", Toast.LENGTH_LONG).show()
            }
            // Reached after success or a caught exception, so the spinner is hidden in both cases.
            binding.progressSeries.visibility = View.GONE
        }
    }

    private fun displayInfo() {
        // Returns without making layoutInfo visible when the fetch produced no info block.
        val info = seriesDetail?.info ?: return

        binding.layoutInfo.visibility = View.VISIBLE

        // Cover
        val cover = info.cover
        // An absent cover leaves ivCover as the layout defines it instead of loading an empty
        // request.
        if (!cover.isNullOrEmpty()) {
            binding.ivCover.load(cover) { crossfade(true) }
        }

        // Info
        binding.tvGenre.text = info.genre ?: ""

        val ratingParts = mutableListOf<String>()
        // A rating of "0" counts as no rating; rating "7.5" with cast "A, B" gives the two lines
        // "⭐ 7.5" and "A, B", and neither gives empty text.
        if (!info.rating.isNullOrEmpty() && info.rating != "0") ratingParts.add("⭐ ${info.rating}")
        if (!info.cast.isNullOrEmpty()) ratingParts.add(info.cast)
        binding.tvRating.text = ratingParts.joinToString("\n")

        binding.tvPlot.text = info.plot ?: ""
    }

    private fun setupSeasonChips() {
        // Clears old chips first so that a repeated call does not duplicate them.
        binding.chipGroupSeasons.removeAllViews()
        val episodes = seriesDetail?.episodes
        if (episodes.isNullOrEmpty()) {
            Toast.makeText(this, "Nessun episodio disponibile", Toast.LENGTH_SHORT).show()
            return
        }

        // Season keys sort numerically, so "10", "2", "1" becomes "1", "2", "10". Non-numeric keys
        // sort as 0, and the stable sort keeps their map order among themselves.
        val seasons = episodes.keys.sortedBy { it.toIntOrNull() ?: 0 }
        if (seasons.isEmpty()) return

        // The lowest season is preselected before the chips and the list are built.
        selectedSeason = seasons.first()

        for (season in seasons) {
            val chip = Chip(this).apply {
                text = "Stagione $season"
                // Chips are not checkable; highlightSeasonChip shows selection by recoloring
                // instead.
                isCheckable = false
                setChipBackgroundColorResource(R.color.bg_input)
                setTextColor(resources.getColor(R.color.text_primary, theme))
                tag = season

                setOnClickListener {
                    selectedSeason = season
                    highlightSeasonChip()
                    showEpisodes()
                }
            }
            binding.chipGroupSeasons.addView(chip)
        }

        highlightSeasonChip()
        showEpisodes()

        // Focus on first episode
        binding.rvEpisodes.post {
            // The post runs after the adapter lays out, so row 0 can have a holder. With no rows
            // this is null and nothing takes focus.
            val firstChild = binding.rvEpisodes.findViewHolderForAdapterPosition(0)
            firstChild?.itemView?.requestFocus()
        }
    }

    private fun highlightSeasonChip() {
        // Children that are not Chip are skipped; every chip is recolored, so only the selected
        // one looks active.
        for (i in 0 until binding.chipGroupSeasons.childCount) {
            val chip = binding.chipGroupSeasons.getChildAt(i) as? Chip
            if (chip != null) {
                val isSelected = chip.tag == selectedSeason
                if (isSelected) {
                    chip.setChipBackgroundColorResource(R.color.purple_primary)
                    chip.setTextColor(resources.getColor(R.color.white, theme))
                } else {
                    chip.setChipBackgroundColorResource(R.color.bg_input)
                    chip.setTextColor(resources.getColor(R.color.text_primary, theme))
                }
            }
        }
    }

    private fun showEpisodes() {
        // A null selection or an unknown season yields an empty list, and so an empty
        // RecyclerView.
        val episodes = selectedSeason?.let { seriesDetail?.episodes?.get(it) } ?: emptyList()
        // Episodes without a number sort as 0, ahead of numbered ones.
        val sortedEpisodes = episodes.sortedBy { it.episode_num ?: 0 }

        // A new adapter is made on each call, replacing the previous season's adapter.
        val adapter = EpisodeAdapter(sortedEpisodes) { episode ->
            val ext = episode.container_extension ?: "mp4"
            val epId = episode.id
            // Without an id no stream URL can be built, so the click only shows a message.
            if (epId.isNullOrEmpty()) {
                Toast.makeText(this, "ID episodio non disponibile", Toast.LENGTH_SHORT).show()
                return@EpisodeAdapter
            }

            // Costruisci lista episodi
            val allUrls = ArrayList<String>()
            val allTitles = ArrayList<String>()
            var clickedIndex = 0
            sortedEpisodes.forEachIndexed { idx, ep ->
                val epIdEp = ep.id ?: return@forEachIndexed
                val epExtEp = ep.container_extension ?: "mp4"
                allUrls.add(XtreamApi.buildSeriesUrl(username, password, epIdEp, epExtEp))
                // The fallback number is the position within sortedEpisodes plus one.
                val epNumEp = ep.episode_num ?: (idx + 1)
                val seasonNumEp = ep.season ?: selectedSeason
                val epTitleEp = ep.title ?: "Episodio $epNumEp"
                allTitles.add("$seriesName - S${seasonNumEp}E${epNumEp} $epTitleEp".trim())
                // Matching is by id; if ids repeat, the last match sets the index.
                if (epIdEp == epId) clickedIndex = allUrls.size - 1
            }

            val streamUrl = XtreamApi.buildSeriesUrl(username, password, epId, ext)
            val episodeNum = episode.episode_num ?: ""
            val seasonNum = episode.season ?: selectedSeason
            val episodeTitle = episode.title ?: "Episodio $episodeNum"
            val fullTitle = "$seriesName - S${seasonNum}E${episodeNum} $episodeTitle"

            // Player type 1 sends only the single URL to SettingsActivity.launchMxPlayer. If that
            // returns false, the internal player opens with the full season lists.
            val playerType = SettingsActivity.getSelectedPlayer(this)
            if (playerType == 1) {
                if (!SettingsActivity.launchMxPlayer(this, streamUrl, fullTitle.trim())) {
                    launchInternalPlayer(streamUrl, fullTitle.trim(), allUrls, allTitles, clickedIndex)
                }
            } else {
                launchInternalPlayer(streamUrl, fullTitle.trim(), allUrls, allTitles, clickedIndex)
            }
        }

        binding.rvEpisodes.adapter = adapter
    }

    private fun toggleFavorite() {
        val prefs = getSharedPreferences("fenvoro_favorites", Context.MODE_PRIVATE)
        // The stored set is copied into a new mutable set before editing, and the copy is written
        // back.
        val favSet = prefs.getStringSet("series_favorites", emptySet())?.toMutableSet() ?: mutableSetOf()
        val key = seriesId.toString()
        // The branch follows the in-memory flag set in onCreate, without re-reading preferences.
        if (isFavorite) {
            favSet.remove(key)
            isFavorite = false
            Toast.makeText(this, "Rimosso dai preferiti", Toast.LENGTH_SHORT).show()
        } else {
            favSet.add(key)
            isFavorite = true
            Toast.makeText(this, "Aggiunto ai preferiti", Toast.LENGTH_SHORT).show()
        }
        // apply() writes in the background; the button updates at once from isFavorite.
        prefs.edit().putStringSet("series_favorites", favSet).apply()
        updateFavoriteButton()
    }

    private fun updateFavoriteButton() {
        if (isFavorite) {
            binding.btnFavorite.setImageResource(R.drawable.ic_heart_filled)
        } else {
            binding.btnFavorite.setImageResource(R.drawable.ic_heart_outline)
        }
    }

    /**
     * PlayerActivity gets the clicked URL and title plus the season lists and the index into them,
     * so it can move between episodes.
     */
    private fun launchInternalPlayer(url: String, title: String, episodeUrls: ArrayList<String>, episodeTitles: ArrayList<String>, index: Int) {
        val intent = Intent(this, PlayerActivity::class.java).apply {
            putExtra("url", url)
            putExtra("title", title)
            putExtra("type", "series")
            putStringArrayListExtra("episode_urls", episodeUrls)
            putStringArrayListExtra("episode_titles", episodeTitles)
            putExtra("episode_index", index)
        }
        startActivity(intent)
    }

    // ==================== Adapter ====================

    class EpisodeAdapter(
        private val episodes: List<XtreamApi.Episode>,
        private val onClick: (XtreamApi.Episode) -> Unit
    ) : RecyclerView.Adapter<EpisodeAdapter.ViewHolder>() {

        /**
         * Keeps the row binding so onBindViewHolder can set views without lookups.
         */
        class ViewHolder(val binding: ItemEpisodeBinding) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val binding = ItemEpisodeBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return ViewHolder(binding)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val ep = episodes[position]
            // A missing number falls back to the row position plus one, so row 0 shows "1".
            val num = ep.episode_num ?: (position + 1)
            holder.binding.tvEpisodeNum.text = num.toString()
            val title = if (ep.title.isNullOrEmpty()) "Episodio $num" else ep.title
            // A present duration is appended after a bullet, for example "Pilot • 45:00".
            val duration = ep.info?.duration?.let { " • $it" } ?: ""
            holder.binding.tvEpisodeTitle.text = "$title$duration"

            // The listener is reset on every bind, so a recycled row reports the episode it now
            // shows.
            holder.itemView.setOnClickListener { onClick(ep) }
        }

        override fun getItemCount() = episodes.size
    }
}
