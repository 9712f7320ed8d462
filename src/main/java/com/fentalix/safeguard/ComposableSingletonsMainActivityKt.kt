package com.fentalix.safeguard

import androidx.compose.runtime.Composable

internal object ComposableSingletonsMainActivityKt {
  internal val lambda_1: @Composable () -> Unit = { Greeting("Android") }
}
