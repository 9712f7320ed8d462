package com.fentalix.safeguard

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.fentalix.safeguard.ui.theme.MobiSafeGuardTheme

@Composable
fun Greeting(name: String) {
    Text(text = "Hello $name!")
}

@Preview(showBackground = true)
@Composable
fun DefaultPreview() {
    MobiSafeGuardTheme {
        Greeting("Android")
    }
}

// The splash screen's greeting: the same text as Greeting.
@Composable
fun Greeting2(name: String) = Greeting(name)
