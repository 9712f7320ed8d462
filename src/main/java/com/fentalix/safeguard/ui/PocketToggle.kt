/*
 * Turns the pocket switch's Boolean callback into a call to HomeViewModel.switchPocket, so an
 * instance can serve as a (Boolean) -> Unit handler.
 */
package com.fentalix.safeguard.ui

import android.content.Context
import android.content.SharedPreferences
import com.fentalix.safeguard.ui.viewModel.HomeViewModel

internal class PocketToggle(
    private val sharedPrefSettings: SharedPreferences?,
    private val context: Context?,
    private val viewModel: HomeViewModel
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        // Unlike the other toggles, this one has nullable settings. If the settings or the context
        // is null, the change is ignored.
        if (sharedPrefSettings != null) {
            context?.let {
                viewModel.switchPocket(checked, sharedPrefSettings, it)
            }
        }
    }
}
