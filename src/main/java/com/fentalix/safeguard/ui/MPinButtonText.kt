/*
 * Renders white, semi-bold 14sp text inside a RowScope, such as a button's content, styled like
 * the account-creation caption.
 */
package com.fentalix.safeguard.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
fun RowScope.MPinButtonText() {
    Text(
        "",
        color = Color.White,
        fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold
    )
}
