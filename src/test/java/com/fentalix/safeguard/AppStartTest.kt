/*
 * Checks how MainActivity starts and where its first screens lead: the welcome slider and its
 * exits to Login Options, the Login and Register buttons, the app bar's back arrow, and which
 * screen each stored step opens. Each test starts the app through launchApp, which clears the
 * "user" preferences and sets the step. A stub server runs for the whole class because creating it
 * sets the server address the app uses.
 */
package com.fentalix.safeguard

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.fentalix.safeguard.services.PocketService
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Starting the app: the slider, Login Options, the stored step and the app bar. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Two left swipes, each followed by idling so the pager settles, bring up the slide that holds
     * GET START NOW.
     */
    @Test
    fun sliderLeadsToLoginOptions() {
        launchApp()
        // MainActivity starts the service behind the Home switches.
        val service = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedService
        assertEquals(PocketService::class.java.name, service.component!!.className)
        rule.onNodeWithText("Welcome To Mobi APP").assertIsDisplayed()
        rule.onNodeWithText("SKIP").assertIsDisplayed()
        repeat(2) {
            rule.onRoot().performTouchInput { swipeLeft() }
            rule.waitForIdle()
        }
        rule.onNodeWithText("GET START NOW").performClick()
        rule.onNodeWithText("Login Options").assertIsDisplayed()
    }

    /**
     * Back from Login returns to Login Options, from which CREATE AN ACCOUNT opens Register.
     */
    @Test
    fun loginOptionsLeadToLoginAndRegister() {
        launchApp()
        rule.onNodeWithText("SKIP").performClick()
        rule.onNodeWithText("LOGIN").performClick()
        rule.onNodeWithText("LOGIN NOW").assertIsDisplayed()
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithText("CREATE AN ACCOUNT").performClick()
        rule.onNodeWithText("Create New Account").assertIsDisplayed()
        rule.onNodeWithText("CREATE NOW").assertIsDisplayed()
        // Register's bottom button leads to Login.
        rule.onNodeWithText("LOGIN").performClick()
        rule.onNodeWithText("LOGIN NOW").assertIsDisplayed()
    }

    @Test
    fun storedStepChoosesTheFirstScreen() {
        // Each pair maps a stored step to the title it opens; step 0 opens the same welcome slider
        // as no stored step in the other tests.
        for ((step, title) in listOf(1 to "Activation Key", 2 to "Create MPin", 3 to "MPin Login", 4 to "Mobile Safe Guard", 0 to "Welcome To Mobi APP")) {
            // use closes each activity before the next step is launched, and launchApp clears the
            // preferences, so the order of the pairs does not matter.
            launchApp(step).use {
                rule.onAllNodesWithText(title).onFirst().assertIsDisplayed()
                // The first screen has nothing to go back to.
                rule.onNodeWithContentDescription("Back").assertDoesNotExist()
            }
        }
    }

    /**
     * Back from Login Options returns to the slider, which as the first screen shows no back
     * arrow.
     */
    @Test
    fun appBarBackArrowReturns() {
        launchApp()
        rule.onNodeWithText("SKIP").performClick()
        rule.onNodeWithText("Login Options").assertIsDisplayed()
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithText("Welcome To Mobi APP").assertIsDisplayed()
        rule.onNodeWithContentDescription("Back").assertDoesNotExist()
    }

    companion object {
        private lateinit var stubs: StubServer

        @BeforeClass @JvmStatic
        fun startStubs() { stubs = StubServer() }

        @AfterClass @JvmStatic
        fun stopStubs() = stubs.close()
    }
}
