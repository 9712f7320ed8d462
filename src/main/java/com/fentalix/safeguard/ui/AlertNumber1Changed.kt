/*
 * Adapts updateAlertNumber1 to a (String) -> Unit, passing every new text value unchanged to
 * SettingViewModel.
 */
package com.fentalix.safeguard.ui

import com.fentalix.safeguard.ui.viewModel.SettingViewModel

internal class AlertNumber1Changed(
    private val viewModel: SettingViewModel
) : (String) -> Unit {
    override operator fun invoke(newText: String) {
        viewModel.updateAlertNumber1(newText)
    }
}
