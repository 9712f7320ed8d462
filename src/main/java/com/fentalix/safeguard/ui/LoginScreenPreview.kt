/*
 * Previews LoginScreen with empty forgot, register and login callbacks, so its actions do nothing.
 */
package com.fentalix.safeguard.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

@Preview
@Composable
fun LoginScreenPreview() {
    LoginScreen(
        onForgotClicked = {},
        onRegisterClicked = {},
        onLoginClicked = {}
    )
}
