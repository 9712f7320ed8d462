/*
 * Holds the settings screen state, with defaults: a loading flag, vibration and flash toggles, two
 * alert numbers and an alert email.
 */
package com.fentalix.safeguard.ui.ui

data class SettingUIState(
     val bLoading: Boolean = false,
     val vibration: Boolean = false,
     val flash: Boolean = false,
     val alertNumber1: String? = "",
     val alertNumber2: String? = "",
     val alertEmail: String? = ""
)
