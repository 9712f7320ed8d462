/*
 * Hosts the whole app as one Compose activity. onCreate obtains seven activity-scoped view models
 * and shows every message any of them posts to its toastMessage LiveData as a short Toast. It then
 * starts PocketService as a foreground service and sets the Home composable as content inside
 * MobiSafeGuardTheme. Home receives the view models, the "user" and "settings" preference files
 * and the device's ANDROID_ID. Greeting and DefaultPreview are a plain text composable and its
 * design-time preview.
 */
package com.fentalix.safeguard

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import com.fentalix.safeguard.services.PocketService
import com.fentalix.safeguard.ui.theme.MobiSafeGuardTheme
import com.fentalix.safeguard.ui.viewModel.ActivationViewModel
import com.fentalix.safeguard.ui.viewModel.ForgotViewModel
import com.fentalix.safeguard.ui.viewModel.LoginViewModel
import com.fentalix.safeguard.ui.viewModel.MPinViewModel
import com.fentalix.safeguard.ui.viewModel.PasswordViewModel
import com.fentalix.safeguard.ui.viewModel.RegisterViewModel
import com.fentalix.safeguard.ui.viewModel.SettingViewModel

class MainActivity : ComponentActivity() {
    /**
     * viewModels() creates each model lazily on first access and ties it to this activity, so the
     * same instance survives rotation. The toast observers and Home below all receive these same
     * instances.
     */
    private val registerViewModel: RegisterViewModel by viewModels()
    private val activationViewModel: ActivationViewModel by viewModels()
    private val mPinViewModel: MPinViewModel by viewModels()
    private val loginViewModel: LoginViewModel by viewModels()
    private val forgotViewModel: ForgotViewModel by viewModels()
    private val passwordViewModel: PasswordViewModel by viewModels()
    private val settingViewModel: SettingViewModel by viewModels()

    /**
     * Silences the lint warning for reading ANDROID_ID below.
     */
    @SuppressLint("HardwareIds")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The same preference files that AdminReceiver and ScreenActionReceiver read.
        val sharedPref = getSharedPreferences("user", Context.MODE_PRIVATE)
        val sharedPrefSettings = getSharedPreferences("settings", Context.MODE_PRIVATE)
        // getString can return null for ANDROID_ID; the elvis turns that into an empty string, so
        // Home always gets a non-null deviceId.
        val deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: ""

        listOf<LiveData<String>>(
            registerViewModel.toastMessage, activationViewModel.toastMessage, mPinViewModel.toastMessage,
            loginViewModel.toastMessage, forgotViewModel.toastMessage, passwordViewModel.toastMessage,
            settingViewModel.toastMessage
        ).forEach { message ->
            message.observe(this) { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
        }

        // The Home switches only store their settings; PocketService is what acts on them.
        ContextCompat.startForegroundService(this, Intent(this, PocketService::class.java))

        // Runs only after the toast observers are attached and the service is started. This
        // activity is passed both as _activity and as context.
        setContent {
            MobiSafeGuardTheme {
                Home(
                    _activity = this,
                    _registerViewModel = registerViewModel,
                    _activationViewModel = activationViewModel,
                    _mPinViewModel = mPinViewModel,
                    _loginViewModel = loginViewModel,
                    _forgotViewModel = forgotViewModel,
                    _passwordViewModel = passwordViewModel,
                    _settingViewModel = settingViewModel,
                    sharedPref = sharedPref,
                    sharedPrefSettings = sharedPrefSettings,
                    context = this,
                    deviceId = deviceId
                )
            }
        }
    }
}

@Composable
fun Greeting(name: String) {
    Text(text = "Hello $name!")
}

/**
 * Renders Greeting("Android") inside the theme, for the IDE preview only.
 */
@Preview(showBackground = true)
@Composable
fun DefaultPreview() {
    MobiSafeGuardTheme {
        Greeting("Android")
    }
}

// The splash screen's greeting: the same text as Greeting.
@Composable
fun Greeting2(name: String) = Greeting(name)
