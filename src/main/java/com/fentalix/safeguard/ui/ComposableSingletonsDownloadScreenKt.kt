/*
 * Holds fixed composable lambdas for the download screen: a download button label and an empty
 * slot. Each read returns the same instance.
 */
package com.fentalix.safeguard.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Shared composable lambdas used by the download screen.
object ComposableSingletonsDownloadScreenKt {

    /**
     * The RowScope receiver limits this to Row-scoped slots such as button content.
     */
    @Stable
    internal val downloadButtonText: @Composable RowScope.() -> Unit = {
        Text("DOWNLOAD NOW", color = Color(0xFFFFA668), fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
    }

    // Intentionally renders nothing.
    @Stable
    internal val emptyContent: @Composable () -> Unit = {

    }
}
