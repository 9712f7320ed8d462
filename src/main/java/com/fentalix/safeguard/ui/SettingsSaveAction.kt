/*
 * Adapts a click with no arguments to SettingViewModel.updateSettings.
 */
package com.fentalix.safeguard.ui

import android.content.SharedPreferences
import androidx.navigation.NavController
import com.fentalix.safeguard.ui.viewModel.SettingViewModel

internal class SettingsSaveAction(
    private val navController: NavController?,
    private val sharedPref: SharedPreferences?,
    private val viewModel: SettingViewModel
) : () -> Unit {
    override operator fun invoke() {
        // Both nullable dependencies must be present; otherwise the click does nothing.
        if (navController != null && sharedPref != null) {
            viewModel.updateSettings(navController, sharedPref)
        }
    }
}
