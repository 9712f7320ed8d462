/*
 * Draws the home screen's eleven protection switches inside one lazy list item. Each row comes
 * from userOption, which gets a title, a description, an icon, the switch position from
 * HomeUIState and a toggle handler. Each handler is a small (Boolean) -> Unit object that forwards
 * the new value, the settings and the context to its own HomeViewModel method. The code reads
 * every switch position from uiState.value during composition, so Compose redraws these rows when
 * that State changes.
 */
package com.fentalix.safeguard.ui

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.Dp
import com.fentalix.safeguard.R
import com.fentalix.safeguard.ui.ui.HomeUIState
import com.fentalix.safeguard.ui.viewModel.HomeViewModel

/**
 * As an extension on LazyItemScope, this can only be called inside an item block of a lazy list.
 * screenWidth reaches each row without change.
 */
@Composable
internal fun LazyItemScope.HomeScreenOptionsItem(
    sharedPrefSettings: SharedPreferences?,
    screenWidth: Dp,
    uiState: State<HomeUIState>,
    context: Context?,
    viewModel: HomeViewModel
) {
    // With null settings nothing is emitted and the item stays empty. Inside this branch the smart
    // cast lets the non-null SharedPreferences go to each toggle constructor.
    if (sharedPrefSettings != null) {
        // Each recomposition builds a new toggle object, and that object holds only references. A
        // null context still shows the switch, but its handler then ignores every change.
        userOption(
            mTittle = "Wrong Pattern",
            mDescription = "Get location & photo of anyone who attempt. wrong pattern passcode",
            image = R.drawable.icon_pattern,
            state = uiState.value.mPatternState,
            onToggleChange = PatternToggle(context, viewModel, sharedPrefSettings),
            screenWidth = screenWidth
        )
        // Titles and descriptions are hard-coded strings, while icons come from R.drawable. To
        // change the text, edit it here. The handler never gets the title, so renaming a row does
        // not change which view-model method it calls.
        userOption(
            mTittle = "Sim Change",
            mDescription = "Starts anti Theft mode if someone try to change sim card. You'll get alert that no.",
            image = R.drawable.icon_sim,
            state = uiState.value.mSimChangeState,
            onToggleChange = SimToggle(context, viewModel, sharedPrefSettings),
            screenWidth = screenWidth
        )

        userOption(
            mTittle = "Battery Charged",
            mDescription = "Siren alarm will fire when your battery is fully charged to protect your phone from over heating.",
            image = R.drawable.icon_battery,
            state = uiState.value.mBatteryState,
            onToggleChange = BatteryToggle(context, viewModel, sharedPrefSettings),
            screenWidth = screenWidth
        )

        userOption(
            mTittle = "Charging Sense",
            mDescription = "Siren wil fire when somebody remove your phone from charging.",
            image = R.drawable.icon_charging,
            state = uiState.value.mChargingState,
            onToggleChange = ChargingToggle(context, viewModel, sharedPrefSettings),
            screenWidth = screenWidth
        )

        userOption(
            mTittle = "Motion Sense",
            mDescription = "Siren will fire when somebody trying to move your phone ",
            image = R.drawable.icon_motion,
            state = uiState.value.mMotionState,
            onToggleChange = MotionToggle(context, viewModel, sharedPrefSettings),
            screenWidth = screenWidth
        )

        // PocketToggle takes its arguments in a different order, settings first. It also accepts
        // nullable settings, so it checks for null a second time even though that was already
        // checked above.
        userOption(
            mTittle = "Pocket Sense",
            mDescription = "Siren Alarm will fire, when somebody try to take out your phone from your pocket",
            image = R.drawable.icon_pocket,
            state = uiState.value.mPocketState,
            onToggleChange = PocketToggle(sharedPrefSettings, context, viewModel),
            screenWidth = screenWidth
        )

        // The next four rows call HomeViewModel methods named fake..., while the rows above call
        // switch... methods. Their state fields follow the same one-field-per-row pattern.
        userOption(
            mTittle = "Fake Power Off",
            mDescription = "Enable the fake shutdown feature to ensure that your Android phone or device continues to send live location to your emergency contacts",
            image = R.drawable.icon_power,
            state = uiState.value.mPowerState,
            onToggleChange = FakePowerOffToggle(context, viewModel, sharedPrefSettings),
            screenWidth = screenWidth
        )

        userOption(
            mTittle = "Fake Location Off",
            mDescription = "Enable the fake location feature to display fake location icon in quick settings dropdown",
            image = R.drawable.icon_location,
            state = uiState.value.mLocationState,
            onToggleChange = FakeLocationToggle(context, viewModel, sharedPrefSettings),
            screenWidth = screenWidth
        )

        userOption(
            mTittle = "Fake Airplane Mode",
            mDescription = "Enable the fake airplane mode feature to display fake airplane mode icon in quick settings dropdown",
            image = R.drawable.icon_airplane,
            state = uiState.value.mAirplaneState,
            onToggleChange = FakeAirplaneToggle(context, viewModel, sharedPrefSettings),
            screenWidth = screenWidth
        )

        userOption(
            mTittle = "Fake Mobile Data Off",
            mDescription = "Enable the fake mobile data off feature to display fake mobile data icon in quick settings dropdown",
            image = R.drawable.icon_internet,
            state = uiState.value.mInternetState,
            onToggleChange = FakeInternetToggle(context, viewModel, sharedPrefSettings),
            screenWidth = screenWidth
        )

        // SOS is the last row, and its position comes from mSOSState.
        userOption(
            mTittle = "SOS",
            mDescription = "Press power button 2-3 times to activate emergency call to registered number.",
            image = R.drawable.icon_sos,
            state = uiState.value.mSOSState,
            onToggleChange = SosToggle(context, viewModel, sharedPrefSettings),
            screenWidth = screenWidth
        )
    }
}
