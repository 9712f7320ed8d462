/*
 * Returns RowScope content, so the caller's button row hosts a nested full-width Row that centres
 * its children both horizontally and vertically.
 */
package com.fentalix.safeguard.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The content of a full-width bar button: btnLabel in white, centred in the row.
 */
internal fun SettingsButtonLabel(
    btnLabel: String
): @Composable RowScope.() -> Unit = {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The centred group is this spacer plus the text, so the label sits 5 dp right of the true
        // centre, which is half of the 10 dp spacer.
        Spacer(modifier = Modifier.width(10.dp))
        Text(
            text = btnLabel,
            color = Color.White,
            fontWeight = FontWeight.SemiBold,
            fontSize = 16.sp
        )
    }
}
