/*
 * Installs a process-wide crash recorder at app start. Each uncaught exception's class, message
 * and stack trace is saved to private preferences with a timestamp. It is then handed to whichever
 * handler was installed before, so normal crash handling still runs.
 */
package com.fenvoro.iptv

import android.app.Application
import android.util.Log

class NewVisionApp : Application() {
    override fun onCreate() {
        super.onCreate()
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            try {
                val stackTrace = Log.getStackTraceString(throwable)
                val info = "${throwable::class.java.simpleName}: ${throwable.message}\n${stackTrace}"
                getSharedPreferences("fenvoro_crash", MODE_PRIVATE)
                    .edit()
                    .putString("last_crash", info)
                    .putLong("crash_time", System.currentTimeMillis())
                    .commit()
                Log.e("NewVisionApp", "CRASH saved: ${throwable.message}")
            } catch (_: Exception) {}
            defaultHandler?.uncaughtException(thread, throwable)
        }
    }
}
