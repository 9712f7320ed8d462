/*
 * Adapts updateVibration to a (Boolean) -> Unit, sending each new checked value to
 * SettingViewModel.
 */
package com.fentalix.safeguard.ui

import com.fentalix.safeguard.ui.viewModel.SettingViewModel

internal class VibrationToggle(
    private val viewModel: SettingViewModel
) : (Boolean) -> Unit {
    override operator fun invoke(enabled: Boolean) {
        viewModel.updateVibration(enabled)
    }
}
