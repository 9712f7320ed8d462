/*
 * Handles an option pick: stores this option's own label as the selected tone, then sets expanded
 * to false.
 */
package com.fentalix.safeguard.ui

import androidx.compose.runtime.MutableState

internal class ToneOptionSelected(
    private val label: String,
    private val selectedTone: MutableState<String>,
    private val expanded: MutableState<Boolean>
) : () -> Unit {
    override operator fun invoke() {
        selectedTone.value = label
        expanded.value = false
    }
}
