/*
 * Holds a single composable lambda, created once with the object, that draws the filled back-arrow
 * icon with the accessibility label "Back".
 */
package com.fentalix.safeguard

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable

internal object ComposableSingletonsHomeKt {
  internal val backIcon: @Composable () -> Unit = { Icon(
      		imageVector = Icons.Filled.ArrowBack,
      		contentDescription = "Back"
      	) }
}
