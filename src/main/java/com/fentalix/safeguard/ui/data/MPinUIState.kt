/*
 * Form state for an MPIN and its confirmation, with per-field error and blurred flags.
 */
package com.fentalix.safeguard.ui.data

/**
 * All defaults are empty or false, so a new instance shows no errors.
 */
data class MPinUIState(
    var mPin: String = "",
    var confirmMPin: String = "",
    var isMPinError: Boolean = false,
    var mPinError: String = "",
    var isMPinBlurred: Boolean = false,
    var isConfirmMPinError: Boolean = false,
    var confirmMPinError: String = "",
    var isConfirmMPinBlurred: Boolean = false,
    var bLoading: Boolean = false
    )
