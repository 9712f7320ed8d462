/*
 * Starts in the foreground in onCreate, registers ScreenActionReceiver and registers itself as
 * listener for the proximity sensor and accelerometer; onDestroy undoes both. onSensorChanged
 * routes each reading to onProximity or onAcceleration. These act only while
 * Constants.pocket_Sensor or motion_Sensor is set; they raise the matching Constants alarm flag
 * and call soundAlarm. The companion builds the notification that CameraEmailService also uses.
 */
package com.fentalix.safeguard.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.fentalix.safeguard.R
import com.fentalix.safeguard.ScreenActionReceiver
import com.fentalix.safeguard.helpers.Constants
import kotlin.math.sqrt

/**
 * Long-running foreground service behind the Home switches: it keeps ScreenActionReceiver
 * registered for the screen, unlock and power broadcasts, and watches the proximity sensor
 * (pocket) and the accelerometer (motion).
 */
class PocketService : Service(), SensorEventListener {
    /**
     * A single instance, so onDestroy unregisters exactly the receiver registered in onCreate.
     */
    private val screenActionReceiver = ScreenActionReceiver()
    private lateinit var sensorManager: SensorManager
    private var restingPosition = FloatArray(3)

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        startForeground(1, foregroundNotification(this, "Mobile Safe Guard is protecting your phone"))
        Constants.initMediaPlayer(this)
        ContextCompat.registerReceiver(
            this, screenActionReceiver, screenActionReceiver.getFilter()!!, ContextCompat.RECEIVER_EXPORTED
        )
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // On a device without one of these sensors, that alarm simply never fires.
        for (type in listOf(Sensor.TYPE_PROXIMITY, Sensor.TYPE_ACCELEROMETER)) {
            sensorManager.getDefaultSensor(type)?.let {
                sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_NORMAL)
            }
        }
    }

    /**
     * START_STICKY asks the system to recreate the service after killing it. Repeated starts, such
     * as each MainActivity launch, reach only this method, so the registration in onCreate happens
     * once per instance.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onDestroy() {
        unregisterReceiver(screenActionReceiver)
        sensorManager.unregisterListener(this)
        super.onDestroy()
    }

    override fun onSensorChanged(event: SensorEvent) {
        when (event.sensor.type) {
            // Any reading below the sensor's maximum range counts as near. For example, a sensor
            // that reports only 0 or its maximum of 5 cm reads near at 0 and far at 5.
            Sensor.TYPE_PROXIMITY -> onProximity(event.values[0] < event.sensor.maximumRange)
            Sensor.TYPE_ACCELEROMETER -> onAcceleration(event.values)
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    // Near puts the phone in the pocket; far after that means it was taken out.
    private fun onProximity(near: Boolean) {
        if (!Constants.pocket_Sensor) return
        if (near) {
            Constants.pocket_Status = true
        } else if (Constants.pocket_Status && !Constants.pocket_alarm) {
            Constants.pocket_alarm = true
            soundAlarm()
        }
    }

    // The first reading after motion_Status is set becomes the resting position; a reading that
    // differs from it by more than MOVE_THRESHOLD is a move.
    private fun onAcceleration(values: FloatArray) {
        if (!Constants.motion_Sensor || Constants.motion_alarm) return
        if (Constants.motion_Status) {
            restingPosition = values.copyOf(3)
            Constants.motion_Status = false
            return
        }
        // Euclidean distance between the current reading and the resting one. Example: rest (0, 0,
        // 9.8) and now (1.5, 0, 8.3) give sqrt(1.5² + 1.5²) ≈ 2.12, which is above 2.0, so the
        // alarm sounds.
        val change = sqrt((0..2).sumOf { ((values[it] - restingPosition[it]) * (values[it] - restingPosition[it])).toDouble() })
        if (change > MOVE_THRESHOLD) {
            Constants.motion_alarm = true
            soundAlarm()
        }
    }

    private fun soundAlarm() {
        Constants.startMediaPlayer()
        Constants.setFlash(this, true)
    }

    companion object {
        private const val MOVE_THRESHOLD = 2.0 // m/s²

        /** The notification that a foreground service of the app shows while it runs. */
        fun foregroundNotification(context: Context, text: String): android.app.Notification {
            // Notification channels exist only from API 26; creating the same "safeguard" id again
            // on each call keeps a single channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                    NotificationChannel("safeguard", "Protection", NotificationManager.IMPORTANCE_LOW)
                )
            }
            return NotificationCompat.Builder(context, "safeguard")
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setOngoing(true)
                .build()
        }
    }
}
