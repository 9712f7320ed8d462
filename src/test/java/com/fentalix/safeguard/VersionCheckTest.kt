/*
 * With a stub server that reports 2.0 as the latest version, opening MPin Login runs the version
 * check, which offers DOWNLOAD NOW. Clicking it starts an activity on the store link for the app's
 * package.
 */
package com.fentalix.safeguard

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The version check that the MPin screen runs, against a server whose latest version is newer. */
@RunWith(RobolectricTestRunner::class)
class VersionCheckTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun newerVersionOpensDownloadWhichOpensTheStore() {
        // Step 3 with a customer opens MPin Login, where the check runs.
        val scenario = launchApp(step = 3, customer = stubs.customer("ver@example.com", "9000000020", "secret", mPin = "1234"))
        // The prompt appears only after the stub replies, hence the wait.
        rule.waitForText("DOWNLOAD NOW")
        rule.onNodeWithText("DOWNLOAD NOW").performClick()
        scenario.onActivity {
            assertEquals("market://details?id=com.fentalix.safeguard", shadowOf(it).nextStartedActivity.data.toString())
        }
    }

    companion object {
        private lateinit var stubs: StubServer

        @BeforeClass @JvmStatic
        fun startStubs() { stubs = StubServer(latestVersion = "2.0") }

        @AfterClass @JvmStatic
        fun stopStubs() = stubs.close()
    }
}
