package com.fentalix.safeguard

import androidx.compose.runtime.Composable

internal object ComposableSingletonsSplashActivityKt {
  internal val lambda_1: @Composable () -> Unit = { Greeting2("Android") }
}
