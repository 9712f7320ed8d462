/*
 * Drives the account screens end to end through MainActivity: each test starts the app with
 * launchApp and a chosen stored step and customer, clicks and types through the Compose rule, then
 * checks the screen reached, the toasts and what was written to the "user" preferences. The
 * customers a test needs are created beforehand on the stub server in the companion object. That
 * server is started once before the class's tests and stopped after them, so every test shares one
 * server and its data. Fields are found by their label or by their index among the nodes that
 * accept text, and titles by their first match.
 */
package com.fentalix.safeguard

import android.content.Context
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The account screens through MainActivity and the real view models, against the stubs server. */
@RunWith(RobolectricTestRunner::class)
class AccountFlowTest {
    /**
     * An empty rule launches no activity of its own; launchApp starts MainActivity and the rule
     * works on whatever Compose content is then on screen.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * The same "user" file that launchApp fills before each start, read here to check what the
     * screens stored, such as the step and the email.
     */
    private val user get() =
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("user", Context.MODE_PRIVATE)

    /**
     * onNodeWithText requires exactly one match, so the label must be unique on screen when this
     * is called.
     */
    private fun type(label: String, text: String) = rule.onNodeWithText(label).performTextInput(text)

    /**
     * The index counts every node with a set-text action in semantics-tree order: on Register, 0
     * is Name, 1 is Email and 2 is Mobile, which the refusal step relies on.
     */
    private fun field(index: Int) = rule.onAllNodes(hasSetTextAction())[index]

    /**
     * onFirst, because the same text may sit on more than one node; the assert still fails if that
     * node is not displayed.
     */
    private fun title(text: String) = rule.onAllNodesWithText(text).onFirst().assertIsDisplayed()

    /**
     * From a fresh start, SKIP leaves the slider for Login Options, and CREATE AN ACCOUNT opens
     * the form there.
     */
    private fun openRegister() {
        launchApp()
        rule.onNodeWithText("SKIP").performClick()
        rule.onNodeWithText("CREATE AN ACCOUNT").performClick()
    }

    /**
     * A valid submit moves to Activation Key and stores step 1 and the email; the -1 default makes
     * a missing step fail instead of reading as 0.
     */
    @Test
    fun registerLeadsToActivationKey() {
        openRegister()
        type("Name", "Ann Lee")
        type("Email", "ann@example.com")
        type("Mobile", "9000000001")
        rule.onNodeWithText("CREATE NOW").performClick()
        // Polls for up to 10 s, since the screen changes only after the stub server replies.
        rule.waitForText("Activation Key")
        assertEquals(1, user.getInt("step", -1))
        assertEquals("ann@example.com", user.getString("email", ""))
    }

    /**
     * An empty submit shows all three required errors. A two-letter name, an email with no domain
     * suffix and a five-digit mobile each get their format error, and the form stays on its title.
     */
    @Test
    fun registerValidatesItsFieldsAndShowsTheServersRefusal() {
        openRegister()
        rule.onNodeWithText("CREATE NOW").performClick()
        rule.onNodeWithText("Name is required!").assertIsDisplayed()
        rule.onNodeWithText("Email is required!").assertIsDisplayed()
        rule.onNodeWithText("Mobile is required!").assertIsDisplayed()
        type("Name", "Al")
        type("Email", "ann@example")
        type("Mobile", "12345")
        rule.onNodeWithText("CREATE NOW").performClick()
        rule.onNodeWithText("name  must be of at least 3 chars!").assertIsDisplayed()
        rule.onNodeWithText("Email is invalid!").assertIsDisplayed()
        rule.onNodeWithText("mobile no must be of 10 digits!").assertIsDisplayed()
        title("Create New Account")
        // A taken email is refused by the server, and the form stays.
        stubs.customer("taken@example.com", "9000000002", "secret")
        // Replacement rather than input, because the fields still hold the invalid text typed
        // above.
        field(0).performTextReplacement("Alice")
        field(1).performTextReplacement("taken@example.com")
        field(2).performTextReplacement("9000000012")
        rule.onNodeWithText("CREATE NOW").performClick()
        // waitForToast idles the main looper while it polls, so the toast posted from the reply's
        // callback can appear.
        rule.waitForToast("Email already registered!")
        title("Create New Account")
    }

    /**
     * Step 1 with a registered customer opens Activation Key directly. An empty key is refused
     * without leaving the screen, and a key the stub does not know is refused by the server, with
     * the stored step left at 1.
     */
    @Test
    fun activationShowsTheLicenceServersRefusal() {
        launchApp(step = 1, customer = stubs.customer("act@example.com", "9000000003", "secret"))
        rule.onNodeWithText("ACTIVATE NOW").performClick()
        rule.onNodeWithText("Key is required!").assertIsDisplayed()
        rule.onNodeWithText("ACTIVATE NOW").assertIsDisplayed()
        // Activation Key has a single text field, so index 0 is the key.
        field(0).performTextInput("ABCD-1234")
        rule.onNodeWithText("ACTIVATE NOW").performClick()
        rule.waitForToast("Invalid licence key!")
        title("Activation Key")
        assertEquals(1, user.getInt("step", -1))
    }

    /**
     * Step 2 opens Create MPin. A confirmation of 4321 against 1234 shows the inline error, and
     * the form stays; a matching confirmation moves on to MPin Login and stores step 3.
     */
    @Test
    fun createMPinLeadsToMPinLoginAndRejectsAMismatch() {
        launchApp(step = 2, customer = stubs.customer("pin@example.com", "9000000004", "secret"))
        field(0).performTextInput("1234")
        field(1).performTextInput("4321")
        // The fourth digit of the confirmation submits the form.
        rule.onNodeWithText("MPin not matched!").assertIsDisplayed()
        title("Create MPin")
        // Replacing the confirmation with four digits submits again, and this time both entries
        // match.
        field(1).performTextReplacement("1234")
        rule.waitForText("MPin Login")
        assertEquals(3, user.getInt("step", -1))
    }

    @Test
    fun mPinLoginLeadsHomeAndShowsTheServersMessage() {
        // The stub customer's MPin is 2468, so 1111 is refused by the server, and step 3 opens
        // MPin Login first.
        launchApp(step = 3, customer = stubs.customer("login@example.com", "9000000005", "secret", mPin = "2468"))
        // The fourth digit submits the MPin.
        field(0).performTextInput("1111")
        rule.waitForToast("Invalid MPin!")
        title("MPin Login")
        field(0).performTextInput("2468")
        // Home is recognised by its title, and the Off All Alerts label confirms that the switches
        // are shown.
        rule.waitForText("Mobile Safe Guard")
        rule.onNodeWithText("Off All Alerts").assertIsDisplayed()
    }

    /**
     * Both customers exist before either pass. The one without an MPin lands on Activation Key;
     * the one with MPin 1357 lands on Create MPin, each after a wrong password is refused first.
     */
    @Test
    fun loginLeadsToActivationOrMPinByStep() {
        stubs.customer("new@example.com", "9000000006", "secret")
        stubs.customer("old@example.com", "9000000007", "secret", mPin = "1357")
        for ((email, next) in listOf("new@example.com" to "Activation Key", "old@example.com" to "Create MPin")) {
            // use closes each scenario after its pass, so the second email starts in a fresh
            // activity with preferences cleared again by launchApp.
            launchApp().use {
                rule.onNodeWithText("SKIP").performClick()
                rule.onNodeWithText("LOGIN").performClick()
                type("Email", email)
                type("Password", "wrong")
                rule.onNodeWithText("LOGIN NOW").performClick()
                rule.waitForToast("Invalid email or password!")
                // Index 1 is Password, the field after Email on the Login form.
                field(1).performTextReplacement("secret")
                rule.onNodeWithText("LOGIN NOW").performClick()
                rule.waitForText(next)
            }
        }
    }

    /**
     * The OTP field rejects three digits. The real OTP is read from the stub's outbox, and after a
     * new password is saved the app returns to Login.
     */
    @Test
    fun forgotPasswordGoesThroughOtpAndCreatePasswordToLogin() {
        stubs.customer("forgot@example.com", "9000000008", "old")
        launchApp()
        rule.onNodeWithText("SKIP").performClick()
        rule.onNodeWithText("LOGIN").performClick()
        rule.onNodeWithText("Forgot Password").performClick()
        type("Enter 10-digit Mobile Number*", "9000000008")
        rule.onNodeWithText("GET OTP").performClick()
        rule.waitForToast("OTP sent to your mobile")
        type("Enter One-Time Password (OTP)*", "123")
        rule.onNodeWithText("VERIFY OTP NOW").performClick()
        rule.onNodeWithText("OTP must be of 6 digits!").assertIsDisplayed()
        // lastOtp takes the last six characters of the latest message the stub sent to this
        // number.
        field(0).performTextReplacement(stubs.lastOtp("9000000008"))
        rule.onNodeWithText("VERIFY OTP NOW").performClick()
        rule.waitForText("Create Password")
        type("New Password", "fresh")
        type("Confirm Password", "fresh")
        rule.onNodeWithText("CREATE PASSWORD").performClick()
        rule.waitForText("LOGIN NOW")
        // A direct login through the API proves that the server stored the new password, not only
        // that the screen moved on.
        assertEquals("success", stubs.post("login", JSONObject().put("email", "forgot@example.com").put("password", "fresh")).getString("status"))
    }

    @Test
    fun forgotMPinGoesThroughOtpToCreateMPin() {
        // Forgot MPin is reached from MPin Login; the OTP sent to the customer's number leads to
        // Create MPin.
        launchApp(step = 3, customer = stubs.customer("fpin@example.com", "9000000009", "secret", mPin = "1122"))
        rule.onNodeWithText("Forgot MPin").performClick()
        type("Enter Mobile No", "9000000009")
        rule.onNodeWithText("GET OTP").performClick()
        rule.waitForToast("OTP sent to your mobile")
        type("Enter OTP", stubs.lastOtp("9000000009"))
        rule.onNodeWithText("VERIFY OTP NOW").performClick()
        rule.waitForText("Create MPin")
    }

    /**
     * Step 4 opens Home. The alert numbers and email go into "user" under the setting_alert_*
     * keys, and LOG OUT returns to Login with step 0.
     */
    @Test
    fun settingsStoreTheAlertsAndLogOutLeadsToLogin() {
        launchApp(step = 4, customer = stubs.customer("set@example.com", "9000000010", "secret", mPin = "1234"))
        rule.onNodeWithText("SETTINGS").performClick()
        title("Settings")
        // The Alarm Tone row opens the tone menu, and a pick closes it.
        rule.onNodeWithText("Alarm Tone").performClick()
        rule.onNodeWithText("Tone3").performClick()
        rule.onNodeWithText("Tone3").assertDoesNotExist()
        // "Mobile No 1" and "Mobile No 2" are the captions of the alert number fields, so type
        // finds each field by its label.
        type("Mobile No 1", "9111111111")
        type("Mobile No 2", "9222222222")
        type("Email Id", "alert@example.com")
        rule.onNodeWithText("UPDATE SETTINGS").performClick()
        rule.waitForToast("Settings updated successfully")
        // After the update the app is back on Home, found by its switch label.
        rule.waitForText("Off All Alerts")
        assertEquals("9111111111", user.getString("setting_alert_number1", ""))
        assertEquals("9222222222", user.getString("setting_alert_number2", ""))
        assertEquals("alert@example.com", user.getString("setting_alert_email", ""))
        rule.onNodeWithText("SETTINGS").performClick()
        rule.onNodeWithText("LOG OUT").performClick()
        rule.waitForText("LOGIN NOW")
        assertEquals(0, user.getInt("step", -1))
    }

    companion object {
        private lateinit var stubs: StubServer

        @BeforeClass @JvmStatic
        fun startStubs() { stubs = StubServer() }

        @AfterClass @JvmStatic
        fun stopStubs() = stubs.close()
    }
}
