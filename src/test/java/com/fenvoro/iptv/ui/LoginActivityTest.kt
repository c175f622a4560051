/*
 * Drives LoginActivity against the stub with Robolectric. A good login saves the account and opens
 * Home, while bad input, inactive accounts and a dead server show errors. VPN consent is checked
 * both granted and refused, and a saved account must log in by itself at start. A crash caught by
 * the app's handler is shown once at the next start unless it is too old.
 */
package com.fenvoro.iptv.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.InputType
import android.view.View
import org.robolectric.RuntimeEnvironment
import com.fenvoro.iptv.NewVisionApp
import com.fenvoro.iptv.StubProvider
import com.fenvoro.iptv.api.HeartbeatService
import com.fenvoro.iptv.disconnectVpn
import com.fenvoro.iptv.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StubProvider.use()
        // The user allowed this app's VPN before.
        ShadowVpnService.setPrepareResult(null)
    }

    /**
     * setup runs create, start and resume, so everything the activity does at start has begun on
     * return.
     */
    private fun start(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    private fun LoginActivity.login(username: String, password: String) {
        binding.etUsername.setText(username)
        binding.etPassword.setText(password)
        // The click starts the login; the tests then wait on the activity finishing or the error
        // view appearing.
        binding.btnLogin.performClick()
    }

    private fun LoginActivity.errorShown(): String? =
        binding.tvError.text.toString().takeIf { binding.tvError.visibility == View.VISIBLE }

    @Test
    fun activeAccountIsSavedAndOpensHome() {
        val activity = start()
        activity.login("demo", "demo123")
        // The activity finishes itself after starting Home, so finishing marks a completed login.
        waitUntil { activity.isFinishing }

        val home = shadowOf(activity).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, home.component?.className)
        assertEquals("demo", home.getStringExtra("username"))
        assertEquals("demo123", home.getStringExtra("password"))
        val prefs = context.getSharedPreferences("fenvoro", Context.MODE_PRIVATE)
        assertEquals("demo", prefs.getString("username", null))
        // The expiry is stored as the string the stub returns, in the same preferences as the
        // username.
        assertEquals("1924905600", prefs.getString("exp_date", null))
    }

    @Test
    fun loginErrors() {
        val activity = start()
        activity.login("", "demo123")
        // No wait is needed: empty fields are rejected before any request.
        assertEquals("Inserisci username e password", activity.errorShown())

        activity.login("scaduto", "scaduto123")
        waitUntil { activity.errorShown() != null }
        assertEquals("Account non attivo o credenziali errate", activity.errorShown())
        // The button must be clickable again after a failed attempt, or the next login below could
        // not start.
        assertTrue(activity.binding.btnLogin.isClickable)

        // With the API unreachable, the exception text follows "Errore: " and the screen stays
        // open.
        StubProvider.down()
        activity.login("demo", "demo123")
        waitUntil { activity.errorShown() != null }
        assertTrue(activity.errorShown()!!.startsWith("Errore: "))
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun deniedVpnPermissionShowsError() {
        disconnectVpn()
        // A non-null prepare result makes the login ask for consent through
        // startActivityForResult.
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.PREPARE"))
        val activity = start()
        activity.login("demo", "demo123")
        // Read with no wait, so the consent request is started during the click itself.
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        assertEquals("Permesso VPN negato", activity.errorShown())
    }

    @Test
    fun savedAccountLogsInByItselfAtStart() {
        context.getSharedPreferences("fenvoro", Context.MODE_PRIVATE).edit()
            .putString("username", "demo").putString("password", "demo123").commit()
        val activity = start()
        waitUntil { activity.isFinishing }
        // The saved username is filled into the field before the automatic login.
        assertEquals("demo", activity.binding.etUsername.text.toString())
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun startWithoutAccountAsksForTheVpnAndConnectsIt() {
        disconnectVpn()
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.PREPARE"))
        val activity = start()
        // Even without a stored account, the start asks for consent once the flag is cleared and
        // prepare returns an intent.
        waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        waitUntil { activity.binding.tvVpnStatus.text == "🔐 VPN Connessa" }
        // api.ipify.org can't be reached from here: the look-up fails and the start goes on.
        assertNull(HeartbeatService.realIp)
    }

    @Test
    fun eyeButtonTogglesPasswordVisibility() {
        val activity = start()
        val password = activity.binding.etPassword
        activity.binding.btnTogglePassword.performClick()
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.inputType)
        activity.binding.btnTogglePassword.performClick()
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, password.inputType)
    }

    @Test
    fun crashIsSavedPassedOnAndShownOnceAtNextStart() {
        val passedOn = mutableListOf<Throwable>()
        // Installed before the app's onCreate, so the app's handler can be seen passing crashes on
        // to it.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> passedOn.add(e) }
        val app = RuntimeEnvironment.getApplication() as NewVisionApp
        // Called by hand so the app installs its crash handler over the one set above.
        app.onCreate()
        val crash = IllegalStateException("boom")
        // Invokes the app's handler directly; it must keep the crash and pass exactly this
        // throwable on.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
        assertEquals(listOf<Throwable>(crash), passedOn)

        start()
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        // The kept crash appears at the next start as class name and message.
        assertTrue(dialog.message.startsWith("IllegalStateException: boom"))

        ShadowAlertDialog.reset()
        // The second start shows nothing, so the kept crash is removed once shown.
        start()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun crashOlderThanFiveMinutesIsDropped() {
        context.getSharedPreferences("fenvoro_crash", Context.MODE_PRIVATE).edit()
            .putString("last_crash", "old").putLong("crash_time", System.currentTimeMillis() - 301_000).commit()
        start()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertNull(context.getSharedPreferences("fenvoro_crash", Context.MODE_PRIVATE).getString("last_crash", null))
    }
}
