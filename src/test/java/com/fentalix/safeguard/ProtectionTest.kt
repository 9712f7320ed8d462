/*
 * Exercises the protections mostly without the UI: settings are written to the "settings"
 * preferences, PocketService is created through Robolectric, and system events arrive as
 * broadcasts or shadow sensor events. The alarm is judged by the shared media player in Constants
 * together with the back camera's torch. Constants keeps process-wide flags and the player, so
 * device resets them and adds a back camera with flash and a front one without before every test.
 * The Home switches and the permission screen run through MainActivity, and the wrong-password
 * path goes from AdminReceiver into CameraEmailService and ends with a mail in the stub server's
 * outbox.
 */
package com.fentalix.safeguard

import android.Manifest
import android.app.ActivityManager
import android.app.Application
import android.app.admin.DeviceAdminReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.location.Location
import android.location.LocationManager
import android.os.BatteryManager
import android.os.Looper
import android.os.Process
import android.telephony.SmsManager
import android.telephony.TelephonyManager
import android.util.Base64
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ApplicationProvider
import com.fentalix.safeguard.helpers.Constants
import com.fentalix.safeguard.services.CameraEmailService
import com.fentalix.safeguard.services.PocketService
import com.fentalix.safeguard.ui.PermissionScreen
import java.time.Duration
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

/** The protections through the classes that the app joins: Home, PocketService, the receivers. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.fentalix.safeguard"]) // the receiver's clock follows Robolectric's
class ProtectionTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * "settings" holds the switch keys; "user" holds the alert numbers and email.
     */
    private val settings = app.getSharedPreferences("settings", Context.MODE_PRIVATE)
    private val user = app.getSharedPreferences("user", Context.MODE_PRIVATE)
    /**
     * The camera shadow is used to add cameras and to read the torch state.
     */
    private val cameras = shadowOf(app.getSystemService(CameraManager::class.java))

    @Before
    fun device() {
        // Constants lives as long as the process; each test starts from a phone at rest.
        Constants.mediaPlayer = null
        Constants.charging_alarm = false; Constants.full_battery_alarm = false
        Constants.pocket_alarm = false; Constants.motion_alarm = false; Constants.pattern_alarm = false
        Constants.pocket_Status = false; Constants.motion_Status = true
        // Every data source gets a 1000 ms length and no preparation delay, so the alarm player
        // can start at once.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // Camera "0" is the back camera, whose torch torch() reads; "1" is the front camera
        // without flash.
        cameras.addCamera("0", characteristics(CameraCharacteristics.LENS_FACING_BACK, flash = true))
        cameras.addCamera("1", characteristics(CameraCharacteristics.LENS_FACING_FRONT, flash = false))
    }

    /**
     * Only the facing and flash-availability keys are set; nothing else is present in these
     * characteristics.
     */
    private fun characteristics(facing: Int, flash: Boolean) = ShadowCameraCharacteristics.newCameraCharacteristics().also {
        shadowOf(it).set(CameraCharacteristics.LENS_FACING, facing)
        shadowOf(it).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash)
    }

    // The torch has no mode until it is first set.
    private fun torch() = runCatching { cameras.getTorchMode("0") }.getOrDefault(false)

    /**
     * Both checks need Constants.mediaPlayer, which device resets to null, so the tested code must
     * have created the player first or the test fails.
     */
    private fun alarmOn() = Constants.mediaPlayer!!.isPlaying && torch()

    /**
     * Sound and torch must both be off, so a stopped sound with the torch still lit counts as
     * neither on nor off.
     */
    private fun alarmOff() = !Constants.mediaPlayer!!.isPlaying && !torch()

    /**
     * Delivers one event to every registered listener; the values are the raw array, such as a
     * distance for proximity or x, y, z for the accelerometer.
     */
    private fun sense(sensor: Sensor, vararg values: Float) = shadowOf(app.getSystemService(SensorManager::class.java))
        .sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build())

    /**
     * Only onCreate runs, not onStartCommand, so these tests rely on what the service sets up when
     * it is created.
     */
    private fun startPocketService(): PocketService = Robolectric.buildService(PocketService::class.java).create().get()

    private fun broadcast(intent: Intent) {
        app.sendBroadcast(intent)
        // Robolectric dispatches broadcasts through the main looper; idling runs the receivers
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * All eleven switches are turned on and stored. Off All Alerts, the first toggleable node,
     * then clears them; the check covers the seven keys that do not start with "fake".
     */
    @Test
    fun homeSwitchesStoreTheirSettingsAndOffAllAlertsClearsThem() {
        launchApp(step = 4)
        val keys = listOf("pattern", "sim", "battery", "charging", "motion", "pocket",
            "fake_power", "fake_location", "fake_airplane", "fake_internet", "sos")
        val switches = rule.onAllNodes(isToggleable()) // Off All Alerts, then one a row
        for (row in keys.indices) switches[row + 1].performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForIdle()
        for ((row, key) in keys.withIndex()) {
            assertTrue(key, settings.getBoolean(key, false))
            switches[row + 1].assertIsOn()
        }
        switches[0].performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForIdle()
        for ((row, key) in keys.withIndex().filter { !it.value.startsWith("fake") }) {
            // The default true makes a key that was removed, and not just cleared, fail here too.
            assertFalse(key, settings.getBoolean(key, true))
            switches[row + 1].assertIsOff()
        }
    }

    @Test
    fun chargingSenseSoundsOnUnplugAndStopsOnPlug() {
        // commit rather than apply, so the value is on disk before the service reads it.
        settings.edit().putBoolean("charging", true).commit()
        startPocketService()
        // Unplugging with the charging guard set sounds the alarm, and plugging back in stops it.
        broadcast(Intent(Intent.ACTION_POWER_DISCONNECTED))
        assertTrue(alarmOn())
        broadcast(Intent(Intent.ACTION_POWER_CONNECTED))
        assertTrue(alarmOff())
    }

    @Test
    fun batteryChargedSoundsWhenFullAndStopsOnUnplug() {
        settings.edit().putBoolean("battery", true).commit()
        startPocketService()
        // A charging status alone does not sound; only BATTERY_STATUS_FULL does, and unplugging
        // then stops it.
        broadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING))
        assertTrue(alarmOff())
        broadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL))
        assertTrue(alarmOn())
        broadcast(Intent(Intent.ACTION_POWER_DISCONNECTED))
        assertTrue(alarmOff())
    }

    @Test
    fun sosCallsTheFirstAlertNumberAfterThreeQuickScreenOffs() {
        // Three screen-offs each followed by 3 s start no call, while three with no time between
        // them start ACTION_CALL to the first alert number only.
        settings.edit().putBoolean("sos", true).commit()
        user.edit().putString("setting_alert_number1", "9111111111").putString("setting_alert_number2", "9222222222").commit()
        startPocketService()
        repeat(3) {
            broadcast(Intent(Intent.ACTION_SCREEN_OFF))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        }
        // No started activity means that no call was made.
        assertNull(shadowOf(app).nextStartedActivity) // spread over 9 s
        repeat(3) { broadcast(Intent(Intent.ACTION_SCREEN_OFF)) }
        val call = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:9111111111", call.data.toString())
    }

    @Test
    fun simChangeTextsBothAlertNumbers() {
        settings.edit().putBoolean("sim", true).commit()
        // With the second number empty, the only text goes to the first number.
        user.edit().putString("setting_alert_number1", "9111111111").putString("setting_alert_number2", "").commit()
        // The SIM reports READY when the change is handled.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimState(TelephonyManager.SIM_STATE_READY)
        val sms = shadowOf(app.getSystemService(SmsManager::class.java))
        broadcast(Intent("android.intent.action.SIM_STATE_CHANGED"))
        assertEquals("9111111111", sms.lastSentTextMessageParams.destinationAddress)
        user.edit().putString("setting_alert_number2", "9222222222").commit()
        // Cleared, so the next assert cannot read the message from the first broadcast.
        sms.clearLastSentTextMessageParams()
        broadcast(Intent("android.intent.action.SIM_STATE_CHANGED"))
        // Only the latest send is kept, so with both numbers set the second number's text is the
        // one seen here.
        assertEquals("9222222222", sms.lastSentTextMessageParams.destinationAddress)
        assertEquals("Sim Changed, New Number", sms.lastSentTextMessageParams.text)
    }

    @Test
    fun pocketSenseSoundsWhenTakenOutAndUnlockStopsIt() {
        // A maximum range of 5 makes 5 the far reading and 0 the near one.
        val proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY).also { shadowOf(it).setMaximumRange(5f) }
        shadowOf(app.getSystemService(SensorManager::class.java)).addSensor(proximity)
        settings.edit().putBoolean("pocket", true).commit()
        Constants.pocket_Sensor = true // as the Home screen sets it from "pocket"
        startPocketService()
        sense(proximity, 5f)
        assertTrue(alarmOff()) // far before near: not yet in a pocket
        sense(proximity, 0f)
        // A near reading followed by a far one reads as being taken out of a pocket and sounds the
        // alarm; unlocking, USER_PRESENT, stops it.
        sense(proximity, 5f)
        assertTrue(alarmOn())
        broadcast(Intent(Intent.ACTION_USER_PRESENT))
        assertTrue(alarmOff())
    }

    @Test
    fun motionSenseSoundsWhenMoved() {
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        shadowOf(app.getSystemService(SensorManager::class.java)).addSensor(accelerometer)
        Constants.motion_Sensor = true
        startPocketService()
        // The first reading is the phone at rest; a 0.5 step in x does not sound, and a 4 step
        // does, so the trigger lies between them.
        sense(accelerometer, 0f, 0f, 9.8f)
        sense(accelerometer, 0.5f, 0f, 9.8f)
        assertTrue(alarmOff()) // a tremor is no move
        sense(accelerometer, 4f, 0f, 9.8f)
        assertTrue(alarmOn())
    }

    @Test
    fun wrongPasswordMailsAFrontCameraPhotoAndRightPasswordStopsIt() {
        settings.edit().putBoolean("pattern", true).commit()
        user.edit().putString("setting_alert_email", "alert@example.com").commit()
        // Location and camera permissions are granted so the service can read the last location
        // and open a camera.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 28.6; longitude = 77.2 })
        // The intent carries EXTRA_USER with this process's user handle, as the system's
        // device-admin broadcast does.
        val failed = Intent(DeviceAdminReceiver.ACTION_PASSWORD_FAILED).putExtra(Intent.EXTRA_USER, Process.myUserHandle())
        AdminReceiver().onReceive(app, failed)
        val started = shadowOf(app).nextStartedService
        assertEquals(CameraEmailService::class.java.name, started.component!!.className)

        // Built with the intent AdminReceiver sent, so onStartCommand sees the same extras; flags
        // 0, start id 1.
        val service = Robolectric.buildService(CameraEmailService::class.java, started).create().startCommand(0, 1).get()
        // Idling runs the camera callbacks queued on the main looper, after which the camera is
        // open and the alarm is on.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(alarmOn())
        assertEquals("1", service.cameraDevice!!.id) // the front camera
        // Robolectric's camera delivers no frame: the capture step gets a small JPEG.
        val jpeg = byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 0xD9.toByte())
        service.onPhotoTaken(jpeg)
        // The mail reaches the stub from another thread, so the outbox is polled every 100 ms for
        // up to 10 s.
        val deadline = System.nanoTime() + Duration.ofSeconds(10).toNanos()
        while (stubs.outbox().none { it.getString("type") == "mail" } && System.nanoTime() < deadline) Thread.sleep(100)
        // single fails on no mail as well as on more than one.
        val mail = stubs.outbox().single { it.getString("type") == "mail" }
        assertEquals("alert@example.com", mail.getString("to"))
        assertEquals(28.6, mail.getDouble("latitude"), 1e-9)
        // The photo travels as Base64 without line breaks, which NO_WRAP reproduces for the
        // comparison.
        assertEquals(Base64.encodeToString(jpeg, Base64.NO_WRAP), mail.getString("photo"))

        // The running-service list is made to hold CameraEmailService before the right password
        // comes in; the success path is then expected to stop it and silence the player.
        val running = ActivityManager.RunningServiceInfo().apply { this.service = ComponentName(app, CameraEmailService::class.java) }
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(running))
        AdminReceiver().onReceive(app, Intent(DeviceAdminReceiver.ACTION_PASSWORD_SUCCEEDED).putExtra(Intent.EXTRA_USER, Process.myUserHandle()))
        assertEquals(CameraEmailService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertFalse(Constants.mediaPlayer!!.isPlaying)
    }

    @Test
    fun permissionScreenCameraSwitchAsksForCamera() {
        // Nothing in the app navigates to the permission screen yet: it is shown in MainActivity here.
        val scenario = launchApp(step = 4)
        scenario.onActivity {
            it.setContent { PermissionScreen(onSettingsClicked = {}, activity = it, sharedPrefSettings = settings, context = it, sharedPref = user) }
        }
        rule.onNodeWithText("Camera Permission").assertExists()
        // The first toggle is the camera switch, which starts off; turning it on must request the
        // camera permission.
        rule.onAllNodes(isToggleable())[0].assertIsOff().performSemanticsAction(SemanticsActions.OnClick)
        scenario.onActivity {
            // lastRequestedPermission keeps the latest permission request the activity made.
            assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(it).lastRequestedPermission.requestedPermissions.toList())
        }
    }

    companion object {
        private lateinit var stubs: StubServer

        @BeforeClass @JvmStatic
        fun startStubs() { stubs = StubServer() }

        @AfterClass @JvmStatic
        fun stopStubs() = stubs.close()
    }
}
