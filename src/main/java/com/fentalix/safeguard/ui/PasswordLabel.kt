/*
 * Shows a fixed caption reading Password with the default text style.
 */
package com.fentalix.safeguard.ui

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

@Composable
fun PasswordLabel() {
    Text("Password")
}
