/*
 * Shared color constants; BrownPrimary feeds every palette slot that Theme.kt sets.
 */
package com.fentalix.safeguard.ui.theme

import androidx.compose.ui.graphics.Color

val Purple500 = Color(0xFF6200EE)
val Purple700 = Color(0xFF3700B3)
val Teal200 = Color(0xFF03DAC5)
val BrownPrimary = Color(0xFF6D330D)
