/*
 * Returns RowScope content showing only label as default-styled Text, with no extra layout.
 */
package com.fentalix.safeguard.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

internal fun SettingsDropdownLabel(
    label: String
): @Composable RowScope.() -> Unit = {
    Text(
        text = label
    )
}
