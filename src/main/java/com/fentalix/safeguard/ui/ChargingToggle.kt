/*
 * Turns the charging switch's Boolean callback into a call to HomeViewModel.switchCharging, so an
 * instance can serve as a (Boolean) -> Unit handler.
 */
package com.fentalix.safeguard.ui

import android.content.Context
import android.content.SharedPreferences
import com.fentalix.safeguard.ui.viewModel.HomeViewModel

internal class ChargingToggle(
    private val context: Context?,
    private val viewModel: HomeViewModel,
    private val sharedPrefSettings: SharedPreferences
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        // With a null context the new switch value is ignored.
        context?.let {
            viewModel.switchCharging(checked, sharedPrefSettings, it)
        }
    }
}
