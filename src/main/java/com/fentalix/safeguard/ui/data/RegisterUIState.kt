/*
 * Registration form state: name, email and mobile text, each with an error flag, message and blur
 * flag, plus a loading flag.
 */
package com.fentalix.safeguard.ui.data

/**
 * All defaults are empty or false, so a no-argument construction gives a blank, error-free form.
 */
data class RegisterUIState(
    var name:String="",
    var email: String="",
    var mobile: String="",


    var isNameError: Boolean = false,
    var nameError:String ="",
    var isNameBlurred: Boolean = false,


    var isEmailError: Boolean = false,
    var emailError: String = "",
    var isEmailBlurred:Boolean=false,

    var isMobileError: Boolean = false,
    var mobileError: String = "",
    var isMobileBlurred:Boolean=false,

    var bLoading: Boolean=false
)
