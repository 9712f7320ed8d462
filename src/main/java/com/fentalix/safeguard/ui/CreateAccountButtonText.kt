/*
 * Renders a fixed white, semi-bold 14sp caption for creating an account, meant for row content
 * such as a button's label.
 */
package com.fentalix.safeguard.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Callable only inside a RowScope.
 */
@Composable
fun RowScope.CreateAccountButtonText() {
    Text(
        "CREATE A NEW ACCOUNT",
        color = Color.White,
        fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold
    )
}
