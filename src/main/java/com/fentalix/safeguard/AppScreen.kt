/*
 * Lists the app's screens, each with the display title passed to its constructor; code reads that
 * text through title and tells screens apart by the constant itself.
 */
package com.fentalix.safeguard

enum class AppScreen(val title: String) {
    PermissionScreen("Permission Settings"),
    Slider("Welcome To Mobi APP"),
    LoginOption("Login Options"),
    Login("Login"),
    CreateMPin("Create MPin"),
    MPin("MPin Login"),
    ActivationKey("Activation Key"),
    Register("Create New Account"),
    ForgotPassword("Forgot Password"),
    CreatePassword("Create Password"),
    ForgotPin("Forgot MPin"),
    Home("Mobile Safe Guard"),
    Setting("Settings"),
    Download("Downlaod"),
}
