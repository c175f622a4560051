/*
 * Shows a failed speed test's exception message, re-enables the start button and hides the
 * progress bar.
 */
package com.fenvoro.iptv.ui

import android.view.View

internal fun SettingsActivity.showSpeedtestError(e: Exception) {
    binding.tvSpeedtestStatus.text = "Errore: ${e.message}"
    binding.btnStartSpeedtest.isEnabled = true
    binding.progressSpeedtest.visibility = View.GONE
}
