/*
 * Holds the state of an email and password form, with an error flag, message and blurred flag for
 * each field; every field is a mutable var that defaults to empty or false.
 */
package com.fentalix.safeguard.ui.data

data class LoginUIState(
    var email: String = "",
    var password: String = "",
    var isEmailError: Boolean = false,
    var emailError: String = "",
    var isEmailBlurred: Boolean = false,
    var isPasswordError: Boolean = false,
    var passwordError: String = "",
    var isPasswordBlurred: Boolean = false,
    var bLoading: Boolean = false
)
