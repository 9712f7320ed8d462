package com.fentalix.safeguard.ui

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

/**
 * Fixed captions of the two alert number fields, in the style of EmailIdLabel.
 */
@Composable
fun MobileNo1Label() {
    Text("Mobile No 1")
}

@Composable
fun MobileNo2Label() {
    Text("Mobile No 2")
}
