/*
 * Handles the keyboard Done action on the settings form. It first clears focus from the active
 * field, then saves through SettingViewModel.updateSettings.
 */
package com.fentalix.safeguard.ui

import android.content.SharedPreferences
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusManager
import androidx.navigation.NavController
import com.fentalix.safeguard.ui.ui.SettingUIState
import com.fentalix.safeguard.ui.viewModel.SettingViewModel

internal class SettingsDoneAction(
    private val focusManager: FocusManager,
    private val navController: NavController?,
    private val sharedPref: SharedPreferences?,
    private val viewModel: SettingViewModel,
    private val uiState: State<SettingUIState>
) : (KeyboardActionScope) -> Unit {
    override operator fun invoke(scope: KeyboardActionScope) {
        focusManager.clearFocus()
        // The save is skipped while uiState currently reports bLoading, or when navController or
        // sharedPref is null; focus is cleared either way.
        if (!uiState.value.bLoading && navController != null && sharedPref != null) {
            viewModel.updateSettings(navController, sharedPref)
        }
    }
}
