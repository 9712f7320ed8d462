/*
 * Holds one composable lambda that calls Greeting2 with "Android".
 */
package com.fentalix.safeguard

import androidx.compose.runtime.Composable

internal object ComposableSingletonsSplashActivityKt {
  internal val greeting: @Composable () -> Unit = { Greeting2("Android") }
}
