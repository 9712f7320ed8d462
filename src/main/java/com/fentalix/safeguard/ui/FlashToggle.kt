/*
 * Adapts updateFlash to a (Boolean) -> Unit, passing each new checked value on to
 * SettingViewModel.
 */
package com.fentalix.safeguard.ui

import com.fentalix.safeguard.ui.viewModel.SettingViewModel

internal class FlashToggle(
    private val viewModel: SettingViewModel
) : (Boolean) -> Unit {
    override operator fun invoke(enabled: Boolean) {
        viewModel.updateFlash(enabled)
    }
}
