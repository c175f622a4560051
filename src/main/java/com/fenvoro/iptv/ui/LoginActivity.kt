/*
 * Handles sign-in: on start it looks up the device's public IP over HTTPS, then either logs in
 * automatically with stored credentials or brings up the VPN on its own. Every login goes through
 * the VPN first. When VpnManager reports no connection, the system VPN consent is requested if
 * needed, the tunnel is started and polled until connected, and only then are the credentials
 * checked with XtreamApi. The pending fields carry the credentials across the consent round trip,
 * because the result callback receives none. An active account has its credentials and account
 * data saved and opens HomeActivity; any failure re-enables the login button and shows an error.
 */
package com.fenvoro.iptv.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.fenvoro.iptv.api.HeartbeatService
import com.fenvoro.iptv.api.XtreamApi
import com.fenvoro.iptv.databinding.ActivityLoginBinding
import com.fenvoro.iptv.vpn.VpnManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection
import java.net.URL

class LoginActivity : AppCompatActivity() {

    lateinit var binding: ActivityLoginBinding
    private var passwordVisible = false
    /**
     * Set to true once the tunnel is up, whether it was already connected, was connected by
     * connectVpn, or was connected by doVpnConnectAndLogin.
     */
    private var vpnReady = false
    /**
     * Holds the credentials between startVpnThenLogin and the consent result. They stay empty when
     * the VPN is started without a login attempt.
     */
    private var pendingUsername = ""
    private var pendingPassword = ""

    /**
     * Registered as a field initializer so it exists before the activity starts, as the Activity
     * Result API requires. When consent is granted, it picks between connect-and-login and
     * connect-only; when refused, it unlocks the button and hides the spinner.
     */
    private val vpnPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Both values are non-empty only after startVpnThenLogin. The startVpnFlow path leaves
            // them empty, so approval there only connects.
            if (pendingUsername.isNotEmpty() && pendingPassword.isNotEmpty()) {
                doVpnConnectAndLogin()
            } else {
                connectVpn()
            }
        } else {
            showError("Permesso VPN negato")
            binding.btnLogin.isClickable = true
            binding.btnLogin.alpha = 1f
            binding.progressLogin.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnTogglePassword.setOnClickListener {
            passwordVisible = !passwordVisible
            if (passwordVisible) {
                binding.etPassword.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                binding.etPassword.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
            // Puts the cursor back at the end of the text after the input type is switched.
            binding.etPassword.setSelection(binding.etPassword.text.length)
        }

        binding.btnLogin.setOnClickListener {
            val username = binding.etUsername.text.toString().trim()
            // The password is trimmed like the username, so leading and trailing spaces are never
            // sent.
            val password = binding.etPassword.text.toString().trim()

            if (username.isEmpty() || password.isEmpty()) {
                showError("Inserisci username e password")
                return@setOnClickListener
            }

            // Clickability is turned off and the button dimmed to half opacity, which blocks
            // repeat taps while a VPN or login step is running.
            binding.btnLogin.isClickable = false
            binding.btnLogin.alpha = 0.5f
            binding.progressLogin.visibility = View.VISIBLE
            binding.tvError.visibility = View.GONE

            // A tunnel that is already up skips VPN setup and goes straight to the server check.
            if (VpnManager.isConnected()) {
                doLogin(username, password)
            } else {
                startVpnThenLogin(username, password)
            }
        }

        showLastCrashIfAny()

        // Fetch real IP first, then auto-login or show VPN
        fetchRealIpThenContinue()
    }

    private fun showLastCrashIfAny() {
        try {
            val crashPrefs = getSharedPreferences("fenvoro_crash", MODE_PRIVATE)
            val lastCrash = crashPrefs.getString("last_crash", null)
            if (lastCrash != null) {
                val crashTime = crashPrefs.getLong("crash_time", 0)
                // 300000 ms is five minutes. A crash recorded six minutes ago gives 360000 >
                // 300000 and is discarded without a dialog. A missing crash_time defaults to 0, so
                // it is always discarded.
                if (System.currentTimeMillis() - crashTime > 300000) {
                    crashPrefs.edit().clear().apply()
                    return
                }
                // Cleared before the dialog is built, so each crash report is shown at most once.
                crashPrefs.edit().clear().apply()
                // The message is capped at 500 characters to keep the dialog short.
                AlertDialog.Builder(this)
                    .setTitle("Errore precedente")
                    .setMessage(lastCrash.take(500))
                    .setPositiveButton("OK", null)
                    .setCancelable(true)
                    .show()
            }
        } catch (_: Exception) {}
    }

    private fun fetchRealIpThenContinue() {
        lifecycleScope.launch {
            // Fetch real IP in background
            try {
                // The 3-second connect and read timeouts bound the lookup to about six seconds.
                // Any failure is only logged, and startup continues.
                val ip = withContext(Dispatchers.IO) {
                    val url = URL("https://api.ipify.org")
                    val conn = url.openConnection() as HttpURLConnection
                    conn.connectTimeout = 3000
                    conn.readTimeout = 3000
                    try {
                        conn.inputStream.bufferedReader().use { it.readText() }.trim()
                    } finally {
                        conn.disconnect()
                    }
                }
                // An empty reply is not passed to HeartbeatService.
                if (ip.isNotEmpty()) {
                    HeartbeatService.setRealIp(ip)
                    Log.i("LoginActivity", "Real IP: $ip")
                }
            } catch (e: Exception) {
                Log.w("LoginActivity", "Failed to fetch real IP: ${e.message}")
            }

            // Now auto-login
            runOnUiThread {
                // Reached whether or not the IP lookup succeeded, so login or VPN setup is never
                // blocked by it.
                continueAfterIpFetch()
            }
        }
    }

    private fun continueAfterIpFetch() {
        // Auto-login with saved credentials
        val prefs = getSharedPreferences("fenvoro", MODE_PRIVATE)
        // Auto-login needs both values. doLogin writes them only after an account has been
        // confirmed active.
        val savedUser = prefs.getString("username", null)
        val savedPass = prefs.getString("password", null)
        if (savedUser != null && savedPass != null) {
            binding.etUsername.setText(savedUser)
            binding.etPassword.setText(savedPass)
            binding.btnLogin.isClickable = false
            binding.btnLogin.alpha = 0.5f
            binding.progressLogin.visibility = View.VISIBLE
            binding.tvVpnStatus.text = "Accesso automatico..."
            // The fields are filled in and the UI locked just as a manual tap would do.
            // startVpnThenLogin then logs in directly if the tunnel is already up.
            startVpnThenLogin(savedUser, savedPass)
            return
        }

        try {
            // Without stored credentials, the VPN is brought up in advance, so a later manual
            // login can skip VPN setup.
            if (!VpnManager.isConnected()) {
                binding.tvVpnStatus.text = "Connessione VPN in corso..."
                startVpnFlow()
            } else {
                vpnReady = true
                binding.tvVpnStatus.text = "VPN Connessa"
            }
        } catch (e: Exception) {
            Log.e("LoginActivity", "VPN init error: ${e.message}", e)
            binding.tvVpnStatus.text = "⚠️ Errore VPN: ${e.message}"
        }
    }

    private fun startVpnFlow() {
        try {
            val vpnIntent = VpnManager.prepareVpn(this)
            if (vpnIntent != null) {
                // After consent, the callback calls connectVpn, because the pending credentials
                // are still empty on this path.
                vpnPermissionLauncher.launch(vpnIntent)
            } else {
                connectVpn()
            }
        } catch (e: Exception) {
            Log.e("LoginActivity", "VPN prepare error: ${e.message}", e)
            binding.tvVpnStatus.text = "⚠️ Errore VPN: ${e.message}"
        }
    }

    private fun connectVpn() {
        lifecycleScope.launch {
            try {
                // Unlike doVpnConnectAndLogin, this path does not poll isConnected. It only
                // reports the result in the status text.
                val result = VpnManager.autoConnectIfNeeded(this@LoginActivity)
                if (result.isSuccess) {
                    vpnReady = true
                    runOnUiThread { binding.tvVpnStatus.text = "🔐 VPN Connessa" }
                    Log.i("LoginActivity", "VPN connected before login")
                } else {
                    runOnUiThread { binding.tvVpnStatus.text = "⚠️ VPN non disponibile" }
                    Log.e("LoginActivity", "VPN failed: ${result.exceptionOrNull()?.message}")
                }
            } catch (e: Exception) {
                runOnUiThread { binding.tvVpnStatus.text = "⚠️ Errore VPN: ${e.message}" }
                Log.e("LoginActivity", "VPN error: ${e.message}")
            }
        }
    }

    private fun startVpnThenLogin(username: String, password: String) {
        // Saved before any branch, so the consent callback can resume the login with the same
        // values.
        pendingUsername = username
        pendingPassword = password

        // Check VPN already connected
        if (VpnManager.isConnected()) {
            doLogin(username, password)
            return
        }

        // Check permission
        val vpnIntent = VpnManager.prepareVpn(this)
        if (vpnIntent != null) {
            vpnPermissionLauncher.launch(vpnIntent)
        } else {
            doVpnConnectAndLogin()
        }
    }

    private fun doVpnConnectAndLogin() {
        lifecycleScope.launch {
            try {
                runOnUiThread { binding.tvVpnStatus.text = "Connessione VPN..." }
                val result = VpnManager.autoConnectIfNeeded(this@LoginActivity)
                if (result.isSuccess) {
                    runOnUiThread { binding.tvVpnStatus.text = "Attesa connessione VPN..." }
                    // Wait up to 15 s for the VPN to report connected
                    var waited = 0
                    // Polls every 500 ms for at most 15000 ms, which is about 30 checks. If the
                    // tunnel never reports connected, the exception below sends control to the
                    // catch block, which unlocks the UI.
                    while (!VpnManager.isConnected() && waited < 15000) {
                        delay(500)
                        waited += 500
                    }
                    if (!VpnManager.isConnected()) throw Exception("connessione non riuscita")
                    // Extra wait before logging in
                    delay(2000)
                    // This is reached only after the tunnel reports connected and a further
                    // 2-second pause has passed.
                    vpnReady = true
                    runOnUiThread { binding.tvVpnStatus.text = "VPN Connessa" }
                    // Uses the pending fields rather than parameters, because this method is also
                    // entered from the consent callback.
                    doLogin(pendingUsername, pendingPassword)
                } else {
                    runOnUiThread {
                        showError("VPN: ${result.exceptionOrNull()?.message}")
                        binding.btnLogin.isClickable = true
                        binding.btnLogin.alpha = 1f
                        binding.progressLogin.visibility = View.GONE
                    }
                }
            } catch (e: Exception) {
                runOnUiThread {
                    showError("VPN: ${e.message}")
                    binding.btnLogin.isClickable = true
                    binding.btnLogin.alpha = 1f
                    binding.progressLogin.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Repeats the UI locking because it is also reached from auto-login and from the VPN
     * coroutine, not only from the button.
     */
    private fun doLogin(username: String, password: String) {
        binding.btnLogin.isClickable = false
        binding.btnLogin.alpha = 0.5f
        binding.progressLogin.visibility = View.VISIBLE
        binding.tvError.visibility = View.GONE
        binding.tvVpnStatus.text = "🔄 Accesso in corso..."

        lifecycleScope.launch {
            try {
                val response = XtreamApi.login(username, password)
                val userInfo = response.user_info
                // Only a status of exactly "Active" is accepted. A null user_info and any other
                // status get the same message.
                if (userInfo != null && userInfo.status == "Active") {
                    getSharedPreferences("fenvoro", MODE_PRIVATE)
                        .edit()
                        .putString("username", username)
                        .putString("password", password)
                        .putString("exp_date", userInfo.exp_date ?: "")
                        .putString("max_connections", userInfo.max_connections ?: "")
                        .apply()

                    val intent = Intent(this@LoginActivity, HomeActivity::class.java)
                    intent.putExtra("username", username)
                    intent.putExtra("password", password)
                    startActivity(intent)
                    // Finishing removes this screen from the back stack, so pressing back in
                    // HomeActivity does not return to login.
                    finish()
                } else {
                    showError("Account non attivo o credenziali errate")
                    binding.btnLogin.isClickable = true
                    binding.btnLogin.alpha = 1f
                    binding.progressLogin.visibility = View.GONE
                }
            } catch (e: Exception) {
                // Network and parsing failures from XtreamApi end up here, and their message is
                // shown to the user.
                showError("Errore: ${e.message}")
                binding.btnLogin.isClickable = true
                binding.btnLogin.alpha = 1f
                binding.progressLogin.visibility = View.GONE
            }
        }
    }

    /**
     * The error view stays visible until the next login tap or the next doLogin call hides it.
     */
    fun showError(msg: String) {
        binding.tvError.text = msg
        binding.tvError.visibility = View.VISIBLE
    }
}
