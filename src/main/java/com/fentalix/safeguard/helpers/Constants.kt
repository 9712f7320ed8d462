package com.fentalix.safeguard.helpers

import android.app.ActivityManager
import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.MediaPlayer
import com.fentalix.safeguard.R

/**
 * Process-wide alarm flags shared by the Home switches, the receivers and the services, plus the
 * siren and the torch they all drive.
 */
object Constants {
    // Set while the alarm of that protection is sounding.
    var pattern_alarm = false
    var pocket_alarm = false
    var charging_alarm = false
    var full_battery_alarm = false
    var sos_alarm = false
    var motion_alarm = false
    var sim_alarm = false

    // pocket_Status is true while the phone lies in a pocket (proximity near); motion_Status asks
    // PocketService to take a new resting position before it watches for a move again.
    var pocket_Status = false
    var motion_Status = true

    // Mirrors of the "pocket" and "motion" settings, read by PocketService's sensor listener.
    var pocket_Sensor = false
    var motion_Sensor = false

    var mediaPlayer: MediaPlayer? = null

    fun isMyServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        @Suppress("DEPRECATION")
        return manager.getRunningServices(Int.MAX_VALUE).any { it.service.className == serviceClass.name }
    }

    /** Loads the looping siren once; the services call this before any alarm can sound. */
    fun initMediaPlayer(context: Context) {
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(context.applicationContext, R.raw.siren)?.apply { isLooping = true }
        }
    }

    fun startMediaPlayer() {
        mediaPlayer?.let { if (!it.isPlaying) it.start() }
    }

    fun pauseMediaPlayer() {
        mediaPlayer?.let { if (it.isPlaying) it.pause() }
    }

    /** Turns the torch of the first camera that has a flash on or off. */
    fun setFlash(context: Context, on: Boolean) {
        val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        try {
            val cameraId = cameraManager.cameraIdList.firstOrNull {
                cameraManager.getCameraCharacteristics(it).get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
            } ?: return
            cameraManager.setTorchMode(cameraId, on)
        } catch (e: Exception) {
            println("Flash: ${e.message}")
        }
    }
}
