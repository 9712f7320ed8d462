package com.fentalix.safeguard.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Shared composable lambdas used by the activation key screen.
object ComposableSingletonsActivationKeyScreenKt {

    /**
     * One shared instance keeps the lambda's identity equal across recompositions, so whatever
     * receives it can skip work.
     */
    @Stable
    internal val licenceKeyLabel: @Composable () -> Unit = {
        Text("Your Licence Key")
    }

    /**
     * The RowScope receiver means this can only run where a RowScope is in scope. 0xFFFFFFFF is
     * opaque white in ARGB.
     */
    @Stable
    internal val buttonText: @Composable RowScope.() -> Unit = {
        Text("", color = Color(0xFFFFFFFF), fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    }

    // Preview content: all other parameters keep their defaults.
    @Stable
    internal val preview: @Composable () -> Unit = {
        ActivationKeyScreen(onActivateClicked = {})
    }
}
