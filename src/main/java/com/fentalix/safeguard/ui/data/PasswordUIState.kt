/*
 * Form state for a password and its confirmation, with per-field error and blurred flags.
 */
package com.fentalix.safeguard.ui.data

/**
 * Every property is a var, so an instance can change in place.
 */
data class PasswordUIState(
    var password: String = "",
    var confirmPassword: String = "",
    var isPasswordError: Boolean = false,
    var passwordError: String = "",
    var isPasswordBlurred: Boolean = false,
    var isConfirmPasswordError: Boolean = false,
    var confirmPasswordError: String = "",
    var isConfirmPasswordBlurred: Boolean = false,
    var bLoading: Boolean = false
    )
