/*
 * Holds the mutable state of a key-entry form: the key, its error flag and message, a blurred flag
 * and a loading flag.
 */
package com.fentalix.safeguard.ui.data

data class ActivationUIState(
    var key: String = "",
    var isKeyError: Boolean = false,
    var keyError: String = "",
    var isKeyBlurred: Boolean = false,
    var bLoading: Boolean = false
)
