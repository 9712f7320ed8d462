/*
 * Immutable snapshot of the home screen's on/off toggles, one Boolean per protection option plus
 * an all-options flag.
 */
package com.fentalix.safeguard.ui.ui

/**
 * Every flag starts false; mPocketState alone is var and can change on an existing instance
 * without copy().
 */
data class HomeUIState(
    val mPatternState: Boolean = false,
    val mSimChangeState: Boolean = false,
    val mBatteryState: Boolean = false,
    val mChargingState: Boolean = false,
    val mMotionState: Boolean = false,
    var mPocketState: Boolean = false,
    val mPowerState: Boolean = false,
    val mLocationState: Boolean = false,
    val mAirplaneState: Boolean = false,
    val mInternetState: Boolean = false,
    val mSOSState: Boolean = false,
    val mAllOptions: Boolean = false,
)
