package com.fentalix.safeguard.ui

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

/**
 * Fixed captions of the two alert number fields, in the style of EmailIdLabel.
 */
@Composable
fun SettingsLabel1() {
    Text("Mobile No 1")
}

@Composable
fun SettingsLabel2() {
    Text("Mobile No 2")
}
