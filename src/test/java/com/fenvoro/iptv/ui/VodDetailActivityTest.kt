/*
 * Drives VodDetailActivity under Robolectric with a film's intent extras. It then checks the
 * details the activity shows, the intent its play button starts, and how its favourite button
 * writes and clears shared preferences. Both tests go through open(), which waits until the genre
 * view has text, since the details only fill in after setup returns.
 */
package com.fenvoro.iptv.ui

import android.content.Context
import android.content.Intent
import android.widget.ImageButton
import android.widget.TextView
import com.fenvoro.iptv.R
import com.fenvoro.iptv.StubProvider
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
class VodDetailActivityTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StubProvider.use()
    }

    private fun open(): VodDetailActivity {
        val intent = Intent(context, VodDetailActivity::class.java)
            .putExtra("vod_id", 201).putExtra("vod_name", "Il viaggio").putExtra("vod_extension", "mp4")
            .putExtra("vod_icon", "icon.png").putExtra("username", "demo").putExtra("password", "demo123")
        val activity = Robolectric.buildActivity(VodDetailActivity::class.java, intent).setup().get()
        // The genre view stays empty until the details arrive, so a non-empty genre marks the
        // screen as loaded.
        waitUntil { activity.text(R.id.tvGenre).isNotEmpty() }
        return activity
    }

    private fun VodDetailActivity.text(id: Int) = requireViewById<TextView>(id).text.toString()

    @Test
    fun showsTheFilmAndPlaysIt() {
        val activity = open()
        assertEquals("Il viaggio (2019)", activity.text(R.id.tvTitle))
        assertEquals("Commedia", activity.text(R.id.tvGenre))
        assertEquals("⭐ 7.5  •  ⏱ 01:52:00  •  2019", activity.text(R.id.tvRatingDuration))
        assertEquals("Regia: Luca Verdi\nAnna Rossi, Marco Bianchi", activity.text(R.id.tvCast))
        assertEquals("Due amici attraversano l'Italia.", activity.text(R.id.tvPlot))

        activity.requireViewById<TextView>(R.id.btnPlay).performClick()
        val play = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, play.component?.className)
        // The extension checked here is mkv although the intent passed mp4, so the URL must use
        // the extension from the loaded details, not the extra.
        assertEquals("${StubProvider.url}/movie/demo/demo123/201.mkv", play.getStringExtra("url"))
        assertEquals("Il viaggio (2019)", play.getStringExtra("title"))
    }

    @Test
    fun favouriteKeepsNameIconAndExtension() {
        val favButton = open().requireViewById<ImageButton>(R.id.btnFavorite)
        favButton.performClick()
        val favorites = context.getSharedPreferences("fenvoro_favorites", Context.MODE_PRIVATE)
        val meta = context.getSharedPreferences("fenvoro_fav_meta", Context.MODE_PRIVATE)
        assertEquals(setOf("201"), favorites.getStringSet("vod_favorites", null))
        // The stored name includes the year, as the title does, and the stored extension is again
        // mkv rather than the mp4 extra.
        assertEquals(listOf("Il viaggio (2019)", "icon.png", "mkv"), listOf("name", "icon", "ext").map { meta.getString("vod_201_$it", null) })
        assertEquals(R.drawable.ic_heart_filled, shadowOf(favButton.drawable).createdFromResId)

        // A second click must undo the first: the id set is left empty rather than removed, and
        // the icon goes back to the outline.
        favButton.performClick()
        assertEquals(emptySet<String>(), favorites.getStringSet("vod_favorites", null))
        assertEquals(R.drawable.ic_heart_outline, shadowOf(favButton.drawable).createdFromResId)
    }
}
