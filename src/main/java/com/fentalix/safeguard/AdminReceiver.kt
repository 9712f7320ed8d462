/*
 * Handles device-admin unlock results. A failed attempt starts CameraEmailService in the
 * foreground and sets Constants.pattern_alarm, but only when the "pattern" setting is on and the
 * service is not reported running. A successful attempt pauses the media player, clears the flag
 * and stops the service if it is running, whatever the setting. The two callbacks share state only
 * through Constants and the running service.
 */
package com.fentalix.safeguard

import android.app.admin.DeviceAdminReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.UserHandle
import androidx.core.content.ContextCompat
import com.fentalix.safeguard.helpers.Constants
import com.fentalix.safeguard.services.CameraEmailService

class AdminReceiver : DeviceAdminReceiver() {
    /**
     * Loaded at the start of onPasswordFailed before it is read, and nothing else here uses it.
     */
    lateinit var sharedPreferencesSettings: SharedPreferences

    override fun onDisableRequested(context: Context, intent: Intent): CharSequence {
        return "This is an optional message to warn the user about disabling."
    }


    override fun onEnabled(ctxt: Context, intent: Intent) {

    }

    override fun onDisabled(context: Context, intent: Intent) {

    }

    override fun onPasswordFailed(ctxt: Context, intent: Intent, user: UserHandle) {
        sharedPreferencesSettings = ctxt.getSharedPreferences("settings", Context.MODE_PRIVATE)
        if (sharedPreferencesSettings.getBoolean("pattern", false)) {
            // The running check stops repeated wrong attempts from starting the service again or
            // setting the flag again.
            if (!Constants.isMyServiceRunning(
                    ctxt,
                    CameraEmailService::class.java
                )
            ) {
                Constants.pattern_alarm = true
                ContextCompat.startForegroundService(
                    ctxt,
                    Intent(ctxt, CameraEmailService::class.java)
                )
            }
        }
        println("WRONG PASSWORD ATTEMPT")
    }

    override fun onPasswordSucceeded(context: Context, intent: Intent, user: UserHandle) {
        Constants.pauseMediaPlayer()
        Constants.pattern_alarm = false
        if (Constants.isMyServiceRunning(
                context,
                CameraEmailService::class.java
            )
        ) {
            context.stopService(Intent(context, CameraEmailService::class.java))
            println("SERVICE STOP")
        }
        println("RIGHT  PASSWORD ATTEMPT")
    }
}
