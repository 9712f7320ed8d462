/*
 * Picks a dark or light Material palette and wraps the given content in MaterialTheme with the
 * shared Shapes and Typography.
 */
package com.fentalix.safeguard.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable

/**
 * Sets only primary, primaryVariant and secondary; all other slots keep the darkColors defaults.
 */
private val DarkColorPalette = darkColors(
    primary = BrownPrimary,
    primaryVariant = BrownPrimary,
    secondary = BrownPrimary

)

/**
 * Same three overrides as the dark palette, so the brand color stays fixed across modes.
 */
private val LightColorPalette = lightColors(
    primary = BrownPrimary,
    primaryVariant = BrownPrimary,
    secondary = BrownPrimary

)

/**
 * darkTheme follows the system setting unless a caller passes a value.
 */
@Composable
fun MobiSafeGuardTheme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable() () -> Unit) {
    val colors = if (darkTheme) {
        DarkColorPalette
    } else {
        LightColorPalette
    }

    MaterialTheme(
        colors = colors,
        typography = Typography,
        shapes = Shapes,
        content = content
    )
}
