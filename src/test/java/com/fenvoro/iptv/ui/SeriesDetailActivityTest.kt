/*
 * Opens SeriesDetailActivity for stub series and checks the header, season chips and episode rows.
 * It checks the playlist handed to the player and the favourite toggle kept in preferences. It
 * also checks the fallback to the internal player when the chosen external one is absent.
 */
package com.fenvoro.iptv.ui

import android.content.Context
import android.content.Intent
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenvoro.iptv.R
import com.fenvoro.iptv.StubProvider
import com.fenvoro.iptv.waitUntil
import com.google.android.material.chip.ChipGroup
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SeriesDetailActivityTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StubProvider.use()
    }

    private fun open(seriesId: Int, name: String): SeriesDetailActivity {
        val intent = Intent(context, SeriesDetailActivity::class.java)
            .putExtra("series_id", seriesId).putExtra("series_name", name)
            .putExtra("username", "demo").putExtra("password", "demo123")
        val activity = Robolectric.buildActivity(SeriesDetailActivity::class.java, intent).setup().get()
        // The wait ends once season chips exist or a toast appears, since a series without
        // episodes only shows a toast.
        waitUntil { activity.requireViewById<ChipGroup>(R.id.chipGroupSeasons).childCount > 0 || ShadowToast.getLatestToast() != null }
        return activity
    }

    private fun SeriesDetailActivity.chips() = requireViewById<ChipGroup>(R.id.chipGroupSeasons).let { group ->
        (0 until group.childCount).map { group.getChildAt(it) as TextView }
    }

    private fun SeriesDetailActivity.episodeRows(): List<String> {
        val list = requireViewById<RecyclerView>(R.id.rvEpisodes)
        // A RecyclerView creates its rows only during layout, so it is measured and laid out by
        // hand before the rows are read.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        return (0 until list.childCount).map {
            val row = list.getChildAt(it)
            // Each row reads as number, space and title, for example "2 La spiaggia • 00:47:00".
            row.requireViewById<TextView>(R.id.tvEpisodeNum).text.toString() + " " + row.requireViewById<TextView>(R.id.tvEpisodeTitle).text
        }
    }

    private fun SeriesDetailActivity.tapEpisode(position: Int): Intent {
        requireViewById<RecyclerView>(R.id.rvEpisodes).getChildAt(position).performClick()
        // Returns the intent the tap started; under Robolectric no player is created.
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun showsInfoSeasonsAndEpisodesAndPlaysTheSeason() {
        val activity = open(301, "Il commissario")
        assertEquals("Il commissario", activity.requireViewById<TextView>(R.id.tvSeriesName).text.toString())
        // The rating and the line after it come from the stub's series info, joined by a line
        // break.
        assertEquals("⭐ 8.1\nPaolo Neri", activity.requireViewById<TextView>(R.id.tvRating).text.toString())
        // Seasons are ordered by number, so "10" comes after "2" rather than after "1".
        assertEquals(listOf("Stagione 1", "Stagione 2", "Stagione 10"), activity.chips().map { it.text.toString() })
        // Season 1's rows in episode order; the first row has no duration part.
        assertEquals(listOf("1 Anteprima", "2 La spiaggia • 00:47:00", "3 Il porto • 00:48:00"), activity.episodeRows())

        // The first episode has no id, so the playlist holds two episodes and the tapped one is its first.
        val play = activity.tapEpisode(1)
        assertEquals(PlayerActivity::class.java.name, play.component?.className)
        assertEquals("${StubProvider.url}/series/demo/demo123/3012.mkv", play.getStringExtra("url"))
        // The title joins series name, season and episode number, and episode title: S1E2 for the
        // second episode of season 1.
        assertEquals("Il commissario - S1E2 La spiaggia", play.getStringExtra("title"))
        assertEquals(0, play.getIntExtra("episode_index", -1))
        assertEquals(
            listOf("${StubProvider.url}/series/demo/demo123/3012.mkv", "${StubProvider.url}/series/demo/demo123/3013.mkv"),
            play.getStringArrayListExtra("episode_urls")
        )

        // Tapping the second chip swaps the list to season 2's episodes.
        activity.chips()[1].performClick()
        assertEquals(listOf("1 Il faro", "2 La lettera"), activity.episodeRows())
    }

    @Test
    fun seriesWithoutEpisodesSaysSo() {
        open(302, "Senza episodi")
        assertEquals("Nessun episodio disponibile", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun favouriteIsToggledAndKept() {
        // Favourites persist in preferences across openings within the test, which the reopen
        // below relies on.
        val favButton = open(301, "Il commissario").requireViewById<ImageButton>(R.id.btnFavorite)
        assertEquals(R.drawable.ic_heart_outline, shadowOf(favButton.drawable).createdFromResId)
        favButton.performClick()
        val favorites = context.getSharedPreferences("fenvoro_favorites", Context.MODE_PRIVATE)
        // The series id is stored as a string inside a string set.
        assertEquals(setOf("301"), favorites.getStringSet("series_favorites", null))

        val reopened = open(301, "Il commissario").requireViewById<ImageButton>(R.id.btnFavorite)
        assertEquals(R.drawable.ic_heart_filled, shadowOf(reopened.drawable).createdFromResId)
        reopened.performClick()
        // Toggling off leaves an empty set rather than removing the key.
        assertEquals(emptySet<String>(), favorites.getStringSet("series_favorites", null))
    }

    @Test
    fun mxPlayerChosenButAbsentFallsBackToTheInternalPlayer() {
        // Player choice 1 selects the external player; commit makes it visible before the tap.
        context.getSharedPreferences("fenvoro_settings", Context.MODE_PRIVATE).edit().putInt("player", 1).commit()
        // With activity checking on, the external launch fails and the tap must fall back to
        // PlayerActivity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        // Row 2 is the third episode, which is the second entry of the playlist.
        val play = open(301, "Il commissario").tapEpisode(2)
        assertEquals(PlayerActivity::class.java.name, play.component?.className)
        assertEquals("${StubProvider.url}/series/demo/demo123/3013.mkv", play.getStringExtra("url"))
    }
}
