/*
 * Holds one composable lambda that calls Greeting with "Android".
 */
package com.fentalix.safeguard

import androidx.compose.runtime.Composable

internal object ComposableSingletonsMainActivityKt {
  internal val greeting: @Composable () -> Unit = { Greeting("Android") }
}
