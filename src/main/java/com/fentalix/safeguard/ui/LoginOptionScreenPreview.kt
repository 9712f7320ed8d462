/*
 * Previews LoginOptionScreen with empty login and register callbacks, so taps do nothing.
 */
package com.fentalix.safeguard.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

@Preview
@Composable
fun LoginOptionScreenPreview() {
    LoginOptionScreen(
        onLoginClicked = {},
        onRegisterClicked = {}
    )
}
