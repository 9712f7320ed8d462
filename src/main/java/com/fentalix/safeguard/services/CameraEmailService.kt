/*
 * Runs one capture chain per start. onStartCommand goes foreground, starts the shared siren and
 * torch, and calls takePhoto, which opens the front camera asynchronously. When the camera opens,
 * capture fires one still request into an ImageReader, and the reader's listener passes the JPEG
 * to onPhotoTaken for sending over the socket. All callbacks run on the main-thread handler;
 * onDestroy closes the camera and reader and turns the torch off.
 */
package com.fentalix.safeguard.services

import android.annotation.SuppressLint
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.location.Location
import android.location.LocationManager
import android.media.ImageReader
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Base64
import android.util.Size
import com.fentalix.safeguard.SocketInstance
import com.fentalix.safeguard.helpers.Constants
import org.json.JSONObject

/**
 * Started by AdminReceiver after a wrong screen-lock attempt while "pattern" is on: sounds the
 * siren, turns the flash on, takes a photo with the front camera and sends it with the last known
 * location to the server, which mails it to the alert email stored in Settings.
 */
class CameraEmailService : Service() {
    /**
     * Every camera, session and reader callback runs on the main thread through this handler.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var imageReader: ImageReader? = null
    var cameraDevice: CameraDevice? = null
        private set

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Notification id 2 differs from PocketService's id 1, so this notification is shown next
        // to that one rather than replacing it.
        startForeground(2, PocketService.foregroundNotification(this, "Wrong screen lock attempt"))
        // initMediaPlayer loads the siren only when none is loaded yet, so this works whether or
        // not PocketService loaded it first.
        Constants.initMediaPlayer(this)
        Constants.startMediaPlayer()
        Constants.setFlash(this, true)
        takePhoto()
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        cameraDevice?.close()
        imageReader?.close()
        Constants.setFlash(this, false)
        super.onDestroy()
    }

    @SuppressLint("MissingPermission")
    private fun takePhoto() {
        val manager = getSystemService(Context.CAMERA_SERVICE) as CameraManager
        try {
            // Takes the first front-facing camera. If there is none, takePhoto returns with the
            // siren and torch left on and sends no photo or mail.
            val cameraId = manager.cameraIdList.firstOrNull {
                manager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) ==
                    CameraCharacteristics.LENS_FACING_FRONT
            } ?: return
            val sizes = manager.getCameraCharacteristics(cameraId)
                .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)?.getOutputSizes(ImageFormat.JPEG)
            // Orders the JPEG output sizes by the key NearestToFurthestSizeSelector gives for
            // PHOTO_AREA and takes the first. Without a size map, or with no sizes, 640 x 480 is
            // used.
            val size = sizes?.sortedWith(compareBy(NearestToFurthestSizeSelector(PHOTO_AREA)))?.firstOrNull()
                ?: Size(640, 480)
            val reader = ImageReader.newInstance(size.width, size.height, ImageFormat.JPEG, 1)
            reader.setOnImageAvailableListener({
                // use closes the Image after the bytes are copied; with maxImages 1, the reader
                // can't deliver another image until this one is closed.
                it.acquireLatestImage()?.use { image ->
                    val buffer = image.planes[0].buffer
                    onPhotoTaken(ByteArray(buffer.remaining()).also { bytes -> buffer.get(bytes) })
                }
            }, handler)
            imageReader = reader
            // openCamera returns at once, and the capture starts only in onOpened. A
            // SecurityException from a missing camera permission lands in the catch below.
            manager.openCamera(cameraId, object : CameraDevice.StateCallback() {
                override fun onOpened(camera: CameraDevice) {
                    cameraDevice = camera
                    capture(camera, reader)
                }

                override fun onDisconnected(camera: CameraDevice) = camera.close()

                override fun onError(camera: CameraDevice, error: Int) = camera.close()
            }, handler)
        } catch (e: Exception) {
            println("Camera: ${e.message}")
        }
    }

    private fun capture(camera: CameraDevice, reader: ImageReader) {
        @Suppress("DEPRECATION")
        camera.createCaptureSession(listOf(reader.surface), object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(session: CameraCaptureSession) {
                val request = camera.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE)
                request.addTarget(reader.surface)
                session.capture(request.build(), null, handler)
            }

            override fun onConfigureFailed(session: CameraCaptureSession) {
                println("Camera: capture session failed")
            }
        }, handler)
    }

    /** The capture step: mails the JPEG with the last known location to the alert email. */
    fun onPhotoTaken(jpeg: ByteArray) {
        // org.json drops a key whose value is null, so without a location the mail object has no
        // latitude or longitude fields.
        val location = lastKnownLocation()
        val mail = JSONObject()
            .put("email", getSharedPreferences("user", Context.MODE_PRIVATE).getString("setting_alert_email", ""))
            .put("latitude", location?.latitude)
            .put("longitude", location?.longitude)
            .put("photo", Base64.encodeToString(jpeg, Base64.NO_WRAP))
        SocketInstance.setSocket()
        SocketInstance.establishConnection()
        SocketInstance.getSocket().emit("send_mail", mail)
    }

    @SuppressLint("MissingPermission")
    private fun lastKnownLocation(): Location? {
        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return try {
            // Tries GPS first, then the network provider. With neither fix, or without location
            // permission, the mail goes out without coordinates.
            manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                ?: manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        } catch (e: SecurityException) {
            null
        }
    }

    companion object {
        // The photo size closest to 640 x 480 is taken.
        private const val PHOTO_AREA = 640 * 480
    }
}
