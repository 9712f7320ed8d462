/*
 * Turns system broadcasts into safety actions, each gated by a boolean flag in the "settings"
 * preferences, with alert numbers read from the "user" preferences. When the SIM becomes ready
 * after a change, it texts each stored alert number. Three screen-offs within six seconds call one
 * of those numbers. Unplugging, a full charge, plugging in and unlocking start or stop an alarm
 * through the media player and flash in Constants. The alarm flags in Constants link these
 * branches, so a stop in one branch undoes a start in another. getFilter supplies the actions for
 * registering the receiver in code.
 */
package com.fentalix.safeguard

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.net.Uri
import android.os.BatteryManager
import android.telephony.SmsManager
import android.telephony.TelephonyManager
import android.util.Log
import androidx.core.content.ContextCompat
import com.fentalix.safeguard.helpers.Constants
import java.util.Timer
import java.util.TimerTask

class ScreenActionReceiver() : BroadcastReceiver() {

    private val TAG = "ScreenActionReceiver"
    /**
     * Counts screen-off presses seen by this instance. It only builds up while the same registered
     * instance keeps receiving the broadcasts, and it returns to 0 on every third press.
     */
    var count = 0
    /**
     * Time of the first press in the current group of three, set when count is 0.
     */
    var firstTime: Long = 0

    override fun onReceive(context: Context, intent: Intent) {

        val action = intent.action
        val sharedPreferencesSettings = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
        val sharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE)
        val audioManager: AudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Read once per broadcast. The alarm branches below start only in MODE_NORMAL, so they do
        // not start while a call or ringtone mode is active.
        val mode = audioManager.mode

        Log.d(TAG, "Intent Action: $action")

        if ("android.intent.action.SIM_STATE_CHANGED" == action) {
            Log.d(TAG, "SIM CHANGED")
            val telephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val simState = telephonyManager.simState
            Log.d(TAG, "SIM STATE $simState")
            // Only a ready SIM triggers the texts, so states such as absent or locked send
            // nothing.
            if (simState == TelephonyManager.SIM_STATE_READY) {
                if (sharedPreferencesSettings.getBoolean("sim", false)) {
                    val smsManager: SmsManager =
                        context.getSystemService(SmsManager::class.java)!!
                    val sentPI: PendingIntent =
                        PendingIntent.getBroadcast(
                            context, 0, Intent("SMS_SENT"),
                            PendingIntent.FLAG_IMMUTABLE
                        )

                    val deliveredPI: PendingIntent =
                        PendingIntent.getBroadcast(
                            context, 0, Intent("SMS_DELIVERED"),
                            PendingIntent.FLAG_IMMUTABLE
                        )
                    // A missing key reads as the empty default, so an unset number is skipped
                    // rather than texted.
                    if (sharedPreferences.getString("setting_alert_number1", "") != "") {
                        smsManager.sendTextMessage(
                            sharedPreferences.getString("setting_alert_number1", ""),
                            null,
                            "Sim Changed, New Number",
                            sentPI,
                            deliveredPI
                        );
                    }
                    if (sharedPreferences.getString("setting_alert_number2", "") != "") {
                        smsManager.sendTextMessage(
                            sharedPreferences.getString("setting_alert_number2", ""),
                            null,
                            "Sim Changed, New Number",
                            sentPI,
                            deliveredPI
                        );
                    }
                }
            }
        }

        if (Intent.ACTION_SCREEN_ON == action) {
            Log.d(TAG, "screen is on...")
        } else if (Intent.ACTION_SCREEN_OFF == action) {
            // Prefers the first alert number and falls back to the second. The check before the
            // call requires at least one of them to be set, so the dialled number is never empty.
            var mnumber = ""
            if (sharedPreferences.getString("setting_alert_number1", "") != "") {
                mnumber = sharedPreferences.getString("setting_alert_number1", "").toString()
            } else {
                mnumber = sharedPreferences.getString("setting_alert_number2", "").toString()
            }
            if (count == 0) {
                firstTime = System.currentTimeMillis()
            }
            count++
            Log.d(TAG, "SCREEN OFF COUNT $count")
            val secondTime: Long = System.currentTimeMillis()
            val timeDifferent: Long = secondTime - firstTime
            // Three screen-off events within six seconds trigger the SOS call
            if (count >= 3) {
                // The counter resets after every third press, fast or not, so each group of three
                // is judged alone. Presses at 0, 2000 and 4500 ms give 4500 < 6000 and dial;
                // presses at 0, 3000 and 7000 ms only log and start over.
                count = 0
                if (timeDifferent < 6000) {
                    if (sharedPreferencesSettings.getBoolean("sos", false)) {
                        if (sharedPreferences.getString("setting_alert_number1", "") != "" || sharedPreferences.getString(
                                "setting_alert_number2",
                                ""
                            ) != ""
                        ) {
                            // Places the call directly with ACTION_CALL. NEW_TASK is needed
                            // because a receiver has no activity task to start from.
                            ContextCompat.startActivity(
                                context, Intent(
                                    Intent.ACTION_CALL,
                                    Uri.parse("tel:$mnumber")
                                )
                                    .addFlags(
                                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or
                                            Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                                            Intent.FLAG_GRANT_PREFIX_URI_PERMISSION or Intent.FLAG_FROM_BACKGROUND
                                    ), null
                            )
                        }
                    }
                    Log.d(TAG, "POWER BUTTON DETECT...")
                } else {
                    Log.d(TAG, "TIME INCREASED...$timeDifferent")
                }
            }
            Log.d(TAG, "screen is off...")
        } else if (Intent.ACTION_USER_PRESENT == action) {
            // Unlocking ends the pocket alarm only when the "pocket" setting is on; otherwise the
            // flags stay as they are.
            if (sharedPreferencesSettings.getBoolean("pocket", false)) {
                Constants.pauseMediaPlayer()
                Constants.setFlash(context, false)
                Constants.pocket_Status = false
                Constants.pocket_alarm = false
            }
            Log.d(TAG, "screen is unlock...")
        } else if ("android.intent.action.SIM_STATE_CHANGED" != action) {
            // Plugging in silences the unplug alarm, but only while the "charging" setting is on.
            if (Intent.ACTION_POWER_CONNECTED == action) {
                if (sharedPreferencesSettings.getBoolean("charging", false)) {
                    Constants.charging_alarm = false
                    Constants.pauseMediaPlayer()
                    Constants.setFlash(context, false)
                }
            } else if (Intent.ACTION_POWER_DISCONNECTED == action) {
                Log.d(TAG, "A: " + Constants.full_battery_alarm)
                // Unplugging first stops a full-battery alarm. The flag is cleared 2000 ms later
                // on a Timer thread that then cancels itself, so BATTERY_CHANGED broadcasts
                // arriving in that window cannot restart the alarm.
                if (Constants.full_battery_alarm) {
                    Log.d(TAG, "Charging Alarm stop")
                    Constants.pauseMediaPlayer()
                    Constants.setFlash(context, false)
                    val timer = Timer()
                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            Constants.full_battery_alarm = false
                            timer.cancel() //Terminate the timer thread
                        }
                    }, 2000)
                    Log.d(TAG, "Charging Alarm stop done")
                }
                // Runs after the full-battery stop, so with both settings on, an unplug replaces
                // that alarm with the unplug alarm.
                if (sharedPreferencesSettings.getBoolean(
                        "charging",
                        false
                    ) && mode == AudioManager.MODE_NORMAL
                ) {
                    Log.d(TAG, "Disconnect  Alarm Start")
                    Constants.charging_alarm = true
                    Constants.startMediaPlayer()
                    Constants.setFlash(context, true)
                }
                Log.d(TAG, "The device is not charging...")
            } else if (Intent.ACTION_BATTERY_CHANGED == action) {
                if (sharedPreferencesSettings.getBoolean(
                        "battery",
                        false
                    ) && mode == AudioManager.MODE_NORMAL
                ) {
                    val status: Int = intent.getIntExtra(
                        BatteryManager.EXTRA_STATUS,
                        -1
                    )
                    if (status == BatteryManager.BATTERY_STATUS_FULL) {
                        // BATTERY_CHANGED keeps arriving while the battery stays full; the flag
                        // lets only the first one start the alarm.
                        if (!Constants.full_battery_alarm) {
                            Log.d(TAG, "BATTERY FULL CHARGED")
                            Constants.full_battery_alarm = true
                            Constants.startMediaPlayer()
                            Constants.setFlash(context, true)
                        }
                    }
                }
            }
        }
    }

    /**
     * The filter has no SIM_STATE_CHANGED, so a receiver registered with only this filter never
     * runs the SIM branch.
     */
    fun getFilter(): IntentFilter? {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        filter.addAction(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_USER_PRESENT)
        filter.addAction(Intent.ACTION_POWER_CONNECTED)
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED)
        filter.addAction(Intent.ACTION_BATTERY_CHANGED)
        return filter
    }


}
