package com.fentalix.safeguard.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Shared composable lambdas used by the MPIN creation screen.
object ComposableSingletonsCreateMPinScreenKt {

    /**
     * Row-scoped text in opaque white, 14sp SemiBold. The object keeps one instance, so
     * recomposition always sees the same lambda.
     */
    @Stable
    internal val buttonText: @Composable RowScope.() -> Unit = {
        Text("", color = Color(0xFFFFFFFF), fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    }

    // Preview content: all other parameters keep their defaults.
    @Stable
    internal val preview: @Composable () -> Unit = {
        CreateMPinScreen(onGenerateClicked = {})
    }
}
