/*
 * Holds fixed composable lambdas for the password creation screen: two field labels, a
 * button-content slot and a preview that builds CreatePasswordScreen with a no-op onNext. Each is
 * a val in an object, so every read returns the same lambda instance.
 */
package com.fentalix.safeguard.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Shared composable lambdas used by the password creation screen.
object ComposableSingletonsCreatePasswordScreenKt {

    @Stable
    internal val newPasswordLabel: @Composable () -> Unit = {
        Text("New Password")
    }

    @Stable
    internal val confirmPasswordLabel: @Composable () -> Unit = {
        Text("Confirm Password")
    }

    /**
     * The RowScope receiver means this can only be passed where a Row-scoped content slot is
     * expected, such as a button's content.
     */
    @Stable
    internal val buttonText: @Composable RowScope.() -> Unit = {
        Text("", color = Color(0xFFFFFFFF), fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    }

    // Preview content: all other parameters keep their defaults.
    @Stable
    internal val preview: @Composable () -> Unit = {
        CreatePasswordScreen(onNext = {})
    }
}
