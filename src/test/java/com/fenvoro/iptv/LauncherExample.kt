/*
 * Drives the app from its launcher entry to the screen after login inside Robolectric and prints
 * the visible texts of each screen. Credentials come from system properties. The shared waitUntil
 * helper pumps the main looper between steps.
 */
package com.fenvoro.iptv

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The README's start, not part of the test run: does the launcher's part under Robolectric. It starts
 * the launcher activity, types -Dusername and -Dpassword, presses login, follows to the screen that
 * opens and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class LauncherExample {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        var activity = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        show(activity)
        // Missing properties become empty text.
        activity.requireViewById<TextView>(R.id.etUsername).text = System.getProperty("username", "")
        activity.requireViewById<TextView>(R.id.etPassword).text = System.getProperty("password", "")
        println("> login pressed")
        activity.requireViewById<View>(R.id.btnLogin).performClick()
        val error = activity.requireViewById<View>(R.id.tvError)
        // Each pass answers any pending for-result start with RESULT_OK; the loop ends when login
        // finishes the activity or shows its error.
        waitUntil {
            // The system's VPN consent dialog: the user allows it.
            shadowOf(activity).nextStartedActivityForResult?.let { shadowOf(activity).receiveResult(it.intent, Activity.RESULT_OK, null) }
            activity.isFinishing || error.visibility == View.VISIBLE
        }
        // Drains the started activities and takes the first with an explicit component; if there
        // is none, login failed and only the login screen is printed.
        val next = generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.component != null }
            ?: return show(activity)
        activity = start(next)
        // HomeActivity fills the series count last, so a non-empty value means the preload has
        // finished.
        waitUntil { activity.requireViewById<TextView>(R.id.tvSeriesCount).text.isNotEmpty() }
        show(activity)
    }

    private fun start(intent: android.content.Intent): Activity {
        // Builds whichever activity class the intent names, so this works for any launcher
        // activity.
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun show(activity: Activity) {
        println("== ${activity.javaClass.simpleName}")
        fun walk(view: View) {
            // Hidden views are skipped together with their whole subtree; only non-empty texts are
            // printed.
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotEmpty()) println("${view.javaClass.simpleName}: ${view.text}")
            if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
        }
        walk(activity.window.decorView)
    }
}
