/*
 * Starts the Node stub API as a child process, on a port the OS picks, with its data in a fresh
 * temporary directory and the latest app version given to the constructor. The system property
 * safeguard.server is set to its address so that the app under test calls it. post talks to the
 * API directly to create customers, and outbox reads the file in which the stub records each text
 * and mail it sends. Top-level helpers launch MainActivity with prepared "user" preferences and
 * wait for texts or toasts.
 */
package com.fentalix.safeguard

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.Closeable
import java.io.File
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import java.nio.file.Files
import org.json.JSONObject
import org.robolectric.Shadows
import org.robolectric.shadows.ShadowToast

/** Runs stubs/server.js on a free port of 127.0.0.1 and points the app's server setting at it. */
class StubServer(latestVersion: String = "1.0") : Closeable {
    /**
     * A new directory for each server, so customers and the outbox start empty.
     */
    private val dataDir: File = Files.createTempDirectory("stubs").toFile()
    /**
     * Port 0 lets the OS pick a free port; the socket is closed right away so node can bind it.
     */
    private val port = ServerSocket(0).use { it.localPort }
    private val process: Process

    init {
        // Fails at once, with the install command, when the stub's dependencies are not present.
        check(File("stubs/node_modules").isDirectory) { "stubs are not installed: npm ci --prefix stubs" }
        // Errors are merged into stdout so that a failed start shows up in the line read below.
        process = ProcessBuilder("node", "stubs/server.js").redirectErrorStream(true).apply {
            environment().putAll(mapOf("PORT" to "$port", "DATA_DIR" to dataDir.path, "LATEST_VERSION" to latestVersion))
        }.start()
        // Blocks until the first line; it is null if node exits without printing anything.
        val line = process.inputStream.bufferedReader().readLine()
        check(line?.contains("listening") == true) { "stubs did not start: $line" }
        // Set only after the server reports that it is listening.
        System.setProperty("safeguard.server", "http://127.0.0.1:$port")
    }

    /** Calls the API directly, as another device would, to set up a customer. */
    fun post(call: String, body: JSONObject): JSONObject {
        val connection = URL("http://127.0.0.1:$port/api/$call").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(body.toString().toByteArray()) }
        // For an error status, HttpURLConnection's inputStream throws, so only successful replies
        // come back as JSON.
        return JSONObject(connection.inputStream.bufferedReader().readText())
    }

    /**
     * One JSON object per line; a missing file means nothing has been sent yet, which gives an
     * empty list.
     */
    fun outbox(): List<JSONObject> =
        File(dataDir, "outbox.jsonl").takeIf { it.exists() }?.readLines()?.map { JSONObject(it) } ?: emptyList()

    /**
     * Takes the latest message to this phone and its last six characters; it throws
     * NoSuchElementException if none was sent.
     */
    fun lastOtp(phone: String): String = outbox().last { it.getString("to") == phone }.getString("text").takeLast(6)

    /** A registered customer with a password and, if given, an MPin; returns the register reply. */
    fun customer(email: String, phone: String, password: String, mPin: String? = null): JSONObject {
        val added = post("addCustomer", JSONObject().put("name", "Ann").put("email", email).put("phone", phone))
        // customer_id is sent as a string; a copy of this object starts each authenticated call.
        val auth = JSONObject().put("customer_id", "${added.getInt("customer_id")}").put("app_token", added.getString("app_token"))
        // The password is set through the forgot-password path: an OTP request, validation with
        // the OTP read from the outbox, then the reset.
        post("forgotRequest", JSONObject().put("mobile", phone))
        post("validateOtp", JSONObject(auth.toString()).put("otp", lastOtp(phone)))
        post("resetPassword", JSONObject(auth.toString()).put("password", password))
        if (mPin != null) post("saveMPin", JSONObject(auth.toString()).put("mpin", mPin).put("device_id", ""))
        return added
    }

    override fun close() {
        process.destroy()
    }
}

/**
 * Polls for up to 10 s until any node shows the text, and throws on timeout.
 */
fun ComposeTestRule.waitForText(text: String) =
    waitUntil(10_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

// The reply's callback is posted to the main looper, which only a look at the UI would run.
fun ComposeTestRule.waitForToast(text: String) = waitUntil(10_000) {
    // Idles the main looper on each poll so queued callbacks run and their toast can appear.
    Shadows.shadowOf(Looper.getMainLooper()).idle()
    ShadowToast.getTextOfLatestToast() == text
}

/** Starts MainActivity with the "user" preferences holding the given step and customer. */
fun launchApp(step: Int? = null, customer: JSONObject? = null): ActivityScenario<MainActivity> {
    // Clears earlier toasts so that waitForToast cannot match one left by a previous launch.
    ShadowToast.reset()
    val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("user", Context.MODE_PRIVATE)
    // Cleared first, so nothing from an earlier test remains; commit writes synchronously, before
    // the activity reads the file.
    prefs.edit().clear().apply {
        step?.let { putInt("step", it) }
        customer?.let {
            // The customer id is stored as a string, like the id the API calls send.
            putString("customer_id", "${it.getInt("customer_id")}")
            putString("app_token", it.getString("app_token"))
            putString("name", "Ann")
        }
    }.commit()
    return ActivityScenario.launch(MainActivity::class.java)
}
