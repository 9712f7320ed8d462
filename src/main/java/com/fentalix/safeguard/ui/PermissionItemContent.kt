/*
 * Builds LazyItemScope content for the camera permission row, reading the switch state from
 * uiState each time the content runs. Nothing is emitted while sharedPrefSettings is null.
 */
package com.fentalix.safeguard.ui

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.Dp
import com.fentalix.safeguard.R
import com.fentalix.safeguard.ui.ui.PermissionUIState
import com.fentalix.safeguard.ui.viewModel.PermissionViewModel

internal fun PermissionItemContent(
    sharedPrefSettings: SharedPreferences?,
    screenWidth: Dp,
    uiState: State<PermissionUIState>,
    context: Context?,
    activity: Activity?,
    viewModel: PermissionViewModel
): @Composable LazyItemScope.() -> Unit = {
    if (sharedPrefSettings != null) {
        userPermOption(
            "Camera Permission",
            R.drawable.icon_pattern,
            uiState.value.cameraPermission,
            {
                // When context or activity is null, the toggle is silently dropped, since
                // switchCamera needs both of them along with the preferences.
                enabled ->
                if (context != null && activity != null) {
                    viewModel.switchCamera(enabled, sharedPrefSettings, context, activity)
                }
            },
            screenWidth
        )
    }
}
