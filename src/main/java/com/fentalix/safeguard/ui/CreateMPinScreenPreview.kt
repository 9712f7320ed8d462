package com.fentalix.safeguard.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

/**
 * The empty onGenerateClicked callback means finishing PIN entry in the preview triggers nothing.
 */
@Preview
@Composable
fun CreateMPinScreenPreview() {
    CreateMPinScreen(onGenerateClicked = {})
}
