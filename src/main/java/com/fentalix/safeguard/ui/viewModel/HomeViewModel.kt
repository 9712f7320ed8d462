/*
 * Keeps the home screen's on/off options in a StateFlow of HomeUIState and mirrors most of them
 * into SharedPreferences under fixed string keys. Each switch method writes its key through
 * apply() and copies the new flag into the state. Turning an alarm option off can also pause the
 * media player, turn the flash off and clear the matching alarm flag, which is a top-level value
 * in Constants and not owned by this class. updateSavedValue reads the same keys back into the
 * state, so it should run before stored settings are shown.
 */
package com.fentalix.safeguard.ui.viewModel

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fentalix.safeguard.helpers.Constants.charging_alarm
import com.fentalix.safeguard.helpers.Constants.full_battery_alarm
import com.fentalix.safeguard.helpers.Constants.motion_Status
import com.fentalix.safeguard.helpers.Constants.motion_alarm
import com.fentalix.safeguard.helpers.Constants.pattern_alarm
import com.fentalix.safeguard.helpers.Constants.pauseMediaPlayer
import com.fentalix.safeguard.helpers.Constants.pocket_Status
import com.fentalix.safeguard.helpers.Constants.pocket_alarm
import com.fentalix.safeguard.helpers.Constants.setFlash
import com.fentalix.safeguard.helpers.Constants.sim_alarm
import com.fentalix.safeguard.helpers.Constants.sos_alarm
import com.fentalix.safeguard.ui.ui.HomeUIState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class HomeViewModel :ViewModel(){
    /**
     * Only this class writes the flow. It starts from HomeUIState's default values until
     * updateSavedValue or a switch changes it.
     */
    private val _homeUiState = MutableStateFlow(HomeUIState())
    /**
     * Created on first access. This class never sets it and only reads it for logging in
     * switchPocket.
     */
    val bPattern : MutableLiveData<String> by lazy { MutableLiveData<String>() }
    /**
     * Each change builds a whole new HomeUIState with copy, so every collector receives one
     * complete value per change.
     */
    val homeUiState : StateFlow<HomeUIState> get() = _homeUiState.asStateFlow()

    /**
     * These keys must match the ones the switch methods write. A key that was never written reads
     * as false. The fake_* flags and mAllOptions are not loaded here and keep their current state
     * values.
     */
    fun updateSavedValue(sharedPrefSettings: SharedPreferences) {
        // update uses compare-and-set and retries, so this copy cannot drop a field that a
        // concurrent switch call writes.
        _homeUiState.update { currentState ->
            currentState.copy(
                mPatternState = sharedPrefSettings.getBoolean("pattern",false),
                mPocketState = sharedPrefSettings.getBoolean("pocket",false),
                mChargingState = sharedPrefSettings.getBoolean("charging",false),
                mBatteryState = sharedPrefSettings.getBoolean("battery",false),
                mMotionState = sharedPrefSettings.getBoolean("motion",false),
                mSimChangeState = sharedPrefSettings.getBoolean("sim",false),
                mSOSState = sharedPrefSettings.getBoolean("sos",false)

            )
        }
        println("Updated Saved Values")
    }

    /**
     * Example: with checked=false and pattern_alarm=true, this writes "pattern"=false, pauses
     * playback, turns the flash off and clears the flag. If pattern_alarm was already false, only
     * the key and the state change.
     */
    fun switchPattern(checked: Boolean , sharedPrefSettings: SharedPreferences , context: Context) {
        val prefEdit = sharedPrefSettings.edit()
        prefEdit.putBoolean("pattern", checked)
        prefEdit.apply()
        // Turning the option on starts nothing here. It only records that the option is enabled.
        if (!checked) {
            if(pattern_alarm){
                pauseMediaPlayer()
                setFlash(context,false)
                pattern_alarm = false;
            }
        }
        _homeUiState.update { currentState ->
            currentState.copy(
                mPatternState = checked)
        }
    }
    fun switchAllOptions (checked: Boolean , sharedPrefSettings: SharedPreferences,context:Context) {

        // mAllOptions lives only in the UI state. No preference key is written for it, and
        // updateSavedValue does not restore it.
        _homeUiState.update { currentState ->
            currentState.copy(
                mAllOptions = checked)
        }
        // Only the "on" case has side effects. Turning "all" off changes mAllOptions alone, so the
        // individual options stay false and are not restored from preferences.
        if (checked) {
            // Switching "all" on clears every individual option
            _homeUiState.update { currentState ->
                currentState.copy(
                    mPatternState = false,
                    mPocketState = false,
                    mChargingState = false,
                    mBatteryState = false,
                    mMotionState = false,
                    mSimChangeState = false,
                    mSOSState = false)
            }
            // Playback and flash are stopped on every "on" call, even when no alarm flag is set.
            pauseMediaPlayer()
            setFlash(context,false)
            // One editor batches all seven keys into a single apply, so the stored options change
            // together. The fake_* keys are left as they are.
            val prefEdit = sharedPrefSettings.edit()
            prefEdit.putBoolean("battery", false)
            prefEdit.putBoolean("charging", false)
            prefEdit.putBoolean("pattern", false)
            prefEdit.putBoolean("pocket", false)
            prefEdit.putBoolean("motion", false)
            prefEdit.putBoolean("sim", false)
            prefEdit.putBoolean("sos", false)
            prefEdit.apply()
            // Every alarm flag is cleared. full_battery_alarm pairs with the "battery" key.
            pattern_alarm = false;
            pocket_alarm = false;
            charging_alarm = false;
            full_battery_alarm = false;
            sos_alarm = false;
            motion_alarm = false;
            sim_alarm = false
        }
    }
    /**
     * Unlike the pattern, battery and charging switches, this one does not pause playback or touch
     * sim_alarm. In this class, only switchAllOptions clears sim_alarm.
     */
    fun switchSim (checked: Boolean , sharedPrefSettings: SharedPreferences,context: Context) {
        val prefEdit = sharedPrefSettings.edit()
        prefEdit.putBoolean("sim", checked)
        prefEdit.apply()
        _homeUiState.update { currentState ->
            currentState.copy(
                mSimChangeState = checked)
        }
    }
    /**
     * The "battery" key pairs with full_battery_alarm, so a running full-battery alarm is stopped
     * only when this option is switched off.
     */
    fun switchBattery (checked: Boolean , sharedPrefSettings: SharedPreferences,context: Context) {
        val prefEdit = sharedPrefSettings.edit()
        prefEdit.putBoolean("battery", checked)
        prefEdit.apply()
        if (!checked) {
            if(full_battery_alarm){
                pauseMediaPlayer();
                setFlash(context,false)
                full_battery_alarm = false;
            }
        }
        _homeUiState.update { currentState ->
            currentState.copy(
                mBatteryState = checked)
        }

    }
    /**
     * Same flow as switchBattery, but keyed on "charging" and charging_alarm.
     */
    fun switchCharging (checked: Boolean , sharedPrefSettings: SharedPreferences,context: Context) {
        val prefEdit = sharedPrefSettings.edit()
        prefEdit.putBoolean("charging", checked)
        prefEdit.apply()
        if (!checked) {
            if(charging_alarm){
                pauseMediaPlayer()
                setFlash(context,false)
                charging_alarm = false;
            }
        }
        _homeUiState.update { currentState ->
            currentState.copy(
                mChargingState = checked)
        }
    }
    /**
     * The state is updated before the preference is written. The alarm is stopped only when
     * motion_alarm is still set.
     */
    fun switchMotion (checked: Boolean , sharedPrefSettings: SharedPreferences,context: Context) {
        _homeUiState.update { currentState ->
            currentState.copy(
                mMotionState = checked)
        }
        val prefEdit = sharedPrefSettings.edit()
        prefEdit.putBoolean("motion", checked)
        prefEdit.apply()
        if (!checked) {
            if(motion_alarm){
                pauseMediaPlayer()
                setFlash(context,false)
                // Sets motion_Status to true and clears motion_alarm, and only when a motion alarm
                // was running.
                motion_Status = true
                motion_alarm = false;
            }
        }
    }
    /**
     * The fake_* switches only store a flag. context is unused, and no playback or alarm flag is
     * touched.
     */
    fun fakePowerOff (checked: Boolean , sharedPrefSettings: SharedPreferences,context: Context) {
        _homeUiState.update { currentState ->
            currentState.copy(
                mPowerState = checked)
        }

        val prefEdit = sharedPrefSettings.edit()
        prefEdit.putBoolean("fake_power", checked)
        prefEdit.apply()
    }
    /**
     * Stored under "fake_location". updateSavedValue does not read it back.
     */
    fun fakeLocation (checked: Boolean , sharedPrefSettings: SharedPreferences,context: Context) {
        _homeUiState.update { currentState ->
            currentState.copy(
                mLocationState = checked)
        }
        val prefEdit = sharedPrefSettings.edit()
        prefEdit.putBoolean("fake_location", checked)
        prefEdit.apply()
    }
    /**
     * Stored under "fake_airplane". It feeds mAirplaneState only through this call.
     */
    fun fakeAirplane(checked: Boolean , sharedPrefSettings: SharedPreferences,context: Context) {
        _homeUiState.update { currentState ->
            currentState.copy(
                mAirplaneState = checked)
        }
        val prefEdit = sharedPrefSettings.edit()
        prefEdit.putBoolean("fake_airplane", checked)
        prefEdit.apply()
    }
    /**
     * Stored under "fake_internet". Like the other fake_* switches, the state changes before the
     * write.
     */
    fun fakeInternet (checked: Boolean , sharedPrefSettings: SharedPreferences,context: Context) {
        _homeUiState.update { currentState ->
            currentState.copy(
                mInternetState = checked)
        }
        val prefEdit = sharedPrefSettings.edit()
        prefEdit.putBoolean("fake_internet", checked)
        prefEdit.apply()
    }
    /**
     * Unlike the other alarm switches, turning this off pauses playback and the flash without
     * checking pocket_alarm first.
     */
    fun switchPocket (checked: Boolean , sharedPrefSettings: SharedPreferences,context: Context) {
        print(checked)
        _homeUiState.update { currentState ->
            currentState.copy(
                mPocketState = checked)
        }
        val prefEdit = sharedPrefSettings.edit()
        prefEdit.putBoolean("pocket", checked)
        prefEdit.apply()
        if (!checked) {
            pauseMediaPlayer();
            setFlash(context,false)
            // pocket_Status becomes true and pocket_alarm false on every "off" call.
            pocket_Status = true;
            pocket_alarm = false;
        }
        // bPattern.value is null here unless some caller has set it, so this can print "Checked:
        // null".
        println("Checked: ${bPattern.value}")
    }

    /**
     * Like switchSim, this writes the key and the state only. sos_alarm and playback are left
     * unchanged.
     */
    fun switchSOS (checked: Boolean , sharedPrefSettings: SharedPreferences,context: Context) {
        val prefEdit = sharedPrefSettings.edit()
        prefEdit.putBoolean("sos", checked)
        prefEdit.apply()
        _homeUiState.update { currentState ->
            currentState.copy(
                mSOSState = checked)
        }

    }
}
