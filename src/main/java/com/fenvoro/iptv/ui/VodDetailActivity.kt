/*
 * Shows one VOD film picked by intent extras and lets the user play it or mark it as a favorite.
 * onCreate reads the credentials and film fields, shows the title and intent poster, reads the
 * saved favorite state and wires the buttons. It then calls loadVodDetail, which fetches the
 * details in lifecycleScope and hands them to displayInfo. displayInfo can overwrite vodExtension
 * and vodName, so Play clicks and favorite metadata saved after the fetch use the server's values.
 * Favorite ids live as a string set in one preferences file, and each favorite's name, icon and
 * extension live in a second file keyed by id.
 */
package com.fenvoro.iptv.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import coil.Coil
import coil.request.ImageRequest
import com.fenvoro.iptv.R
import com.fenvoro.iptv.api.XtreamApi
import com.fenvoro.iptv.databinding.ActivityVodDetailBinding
import kotlinx.coroutines.launch

/**
 * Schermata dettaglio film VOD: copertina, trama, regia, cast, durata, rating
 * + bottoni Riproduci e Preferiti + selezione del player
 */
class VodDetailActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any listener or loadVodDetail touches a view.
     */
    private lateinit var binding: ActivityVodDetailBinding

    private var username = ""
    private var password = ""
    /**
     * Stays 0 when the extra is missing, and 0 is still used for the stream URL, the detail
     * request and the favorites key.
     */
    private var vodId = 0
    private var vodName = ""
    /**
     * Used when the intent gives no extension, until displayInfo replaces it with the server's
     * container_extension.
     */
    private var vodExtension = "mp4"
    private var vodIcon = ""
    private var isFavorite = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hides the status and navigation bars; with the sticky immersive flag, a swipe shows them
        // only briefly.
        window.decorView.systemUiVisibility = (
            View.SYSTEM_UI_FLAG_FULLSCREEN
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        )
        binding = ActivityVodDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Missing string extras become empty strings, and a missing id becomes 0.
        username = intent.getStringExtra("username") ?: ""
        password = intent.getStringExtra("password") ?: ""
        vodId = intent.getIntExtra("vod_id", 0)
        vodName = intent.getStringExtra("vod_name") ?: ""
        vodExtension = intent.getStringExtra("vod_extension") ?: "mp4"
        vodIcon = intent.getStringExtra("vod_icon") ?: ""

        binding.tvTitle.text = vodName

        binding.btnBack.setOnClickListener { finish() }

        // Poster iniziale
        if (vodIcon.isNotEmpty()) {
            // Shows the intent's poster at once; displayInfo may later load movie_image into the
            // same view.
            val imageLoader = Coil.imageLoader(binding.ivPoster.context)
            val request = ImageRequest.Builder(binding.ivPoster.context)
                .data(vodIcon)
                .target(binding.ivPoster)
                .crossfade(true)
                .build()
            imageLoader.enqueue(request)
        }

        // Stato Preferiti iniziale
        val prefs = getSharedPreferences("fenvoro_favorites", Context.MODE_PRIVATE)
        // Ids are stored as strings, so vodId is converted before the lookup.
        val favoriteIds = prefs.getStringSet("vod_favorites", emptySet()) ?: emptySet()
        isFavorite = favoriteIds.contains(vodId.toString())
        updateFavoriteButton()

        binding.btnPlay.setOnClickListener {
            // The URL is built at click time, so it picks up an extension that displayInfo has
            // already updated.
            val url = XtreamApi.buildVodUrl(username, password, vodId, vodExtension)
            // Usa il player selezionato nelle impostazioni (1 = MX Player)
            if (SettingsActivity.getSelectedPlayer(this) == 1) {
                // If launchMxPlayer returns false, playback falls back to the internal player.
                if (!SettingsActivity.launchMxPlayer(this, url, vodName)) {
                    launchInternalPlayer(url, vodName, "movie")
                }
            } else {
                launchInternalPlayer(url, vodName, "movie")
            }
        }

        binding.btnFavorite.setOnClickListener { toggleFavorite() }

        loadVodDetail()
    }

    private fun loadVodDetail() {
        binding.progressVod.visibility = View.VISIBLE
        lifecycleScope.launch {
            try {
                val detail = XtreamApi.getVodInfo(username, password, vodId)
                displayInfo(detail)
            } catch (e: Exception) {
                binding.tvGenre.text = ""
                binding.tvRatingDuration.text = ""
                binding.tvCast.text = ""
                binding.tvPlot.text = ""
            }
            // Runs after both the success path and the failure path.
            binding.progressVod.visibility = View.GONE
        }
    }

    private fun displayInfo(detail: XtreamApi.VodDetail) {
        // With no info block, every field keeps its current text.
        val info = detail.info ?: return

        // Poster
        val imageUrl = info.movie_image
        if (!imageUrl.isNullOrEmpty()) {
            val imageLoader = Coil.imageLoader(binding.ivPoster.context)
            val request = ImageRequest.Builder(binding.ivPoster.context)
                .data(imageUrl)
                .target(binding.ivPoster)
                .crossfade(true)
                .build()
            imageLoader.enqueue(request)
        }

        // Genere
        binding.tvGenre.text = info.genre ?: ""

        // Rating + durata + anno
        val parts = mutableListOf<String>()
        // A rating of "0" counts as missing; for example, rating "7.5", duration "120 min" and an
        // empty release date give two parts joined by the separator.
        if (!info.rating.isNullOrEmpty() && info.rating != "0") parts.add("\u2b50 ${info.rating}")
        if (!info.duration.isNullOrEmpty()) parts.add("\u23f1 ${info.duration}")
        if (!info.releasedate.isNullOrEmpty()) parts.add(info.releasedate)
        binding.tvRatingDuration.text = parts.joinToString("  \u2022  ")

        // Regia + Cast
        val castParts = mutableListOf<String>()
        if (!info.director.isNullOrEmpty()) castParts.add("Regia: ${info.director}")
        if (!info.cast.isNullOrEmpty()) castParts.add(info.cast)
        // The director line, when present, comes first, with the cast on the next line.
        binding.tvCast.text = castParts.joinToString("\n")

        // Trama
        binding.tvPlot.text = info.plot ?: ""

        // Dati aggiornati
        detail.movie_data?.container_extension?.let { vodExtension = it }
        // An empty or null name keeps the name from the intent.
        info.name?.takeIf { it.isNotEmpty() }?.let {
            vodName = it
            binding.tvTitle.text = vodName
        }
    }

    private fun toggleFavorite() {
        val prefs = getSharedPreferences("fenvoro_favorites", Context.MODE_PRIVATE)
        // Copies into a new set, because the set that getStringSet returns must not be modified.
        val favorites = prefs.getStringSet("vod_favorites", emptySet())?.toMutableSet() ?: mutableSetOf()
        val idStr = vodId.toString()

        if (isFavorite) {
            favorites.remove(idStr)
            isFavorite = false
            Toast.makeText(this, "Rimosso dai preferiti", Toast.LENGTH_SHORT).show()
        } else {
            favorites.add(idStr)
            isFavorite = true
            Toast.makeText(this, "Aggiunto ai preferiti", Toast.LENGTH_SHORT).show()
        }
        // apply saves in the background without blocking the UI.
        prefs.edit().putStringSet("vod_favorites", favorites).apply()

        // Salva nome, icona ed estensione del film aggiunto ai preferiti
        val metaPrefs = getSharedPreferences("fenvoro_fav_meta", Context.MODE_PRIVATE)
        // Metadata is written only when adding; removing a favorite leaves its metadata entries in
        // place.
        if (isFavorite) {
            metaPrefs.edit()
                .putString("vod_${vodId}_name", vodName)
                .putString("vod_${vodId}_icon", vodIcon)
                .putString("vod_${vodId}_ext", vodExtension)
                .apply()
        }

        updateFavoriteButton()
    }

    /**
     * Called after the initial read and after each toggle, so the icon follows isFavorite.
     */
    private fun updateFavoriteButton() {
        binding.btnFavorite.setImageResource(
            if (isFavorite) R.drawable.ic_heart_filled else R.drawable.ic_heart_outline
        )
    }

    /**
     * PlayerActivity receives the URL, title and type as extras, and the play button always passes
     * the type "movie".
     */
    private fun launchInternalPlayer(url: String, title: String, type: String) {
        val intent = Intent(this, PlayerActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("title", title)
        intent.putExtra("type", type)
        startActivity(intent)
    }
}
