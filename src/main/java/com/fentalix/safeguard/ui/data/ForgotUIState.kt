/*
 * Holds two form sections, mobile and OTP, each with its own text, error flag and message, blurred
 * flag and loading flag, plus a flag to hide the mobile form.
 */
package com.fentalix.safeguard.ui.data

data class ForgotUIState(
    var mobile: String = "",
    var isMobileError: Boolean = false,
    var mobileError: String = "",
    var isMobileBlurred: Boolean = false,
    var isMobileFormHide: Boolean = false,
    var bLoading: Boolean = false,
    var otp: String = "",
    var isOtpError: Boolean = false,
    var otpError: String = "",
    var isOtpBlurred: Boolean = false,
    var bOtpLoading: Boolean = false
)
