/*
 * Keeps the settings form state in a StateFlow, which is loaded once from SharedPreferences and
 * then edited one field at a time by the update methods. Saving takes a snapshot of that state,
 * adds the stored customer id and app token, and sends it through RestApiService. When the reply
 * status is "success", the snapshot is written back to preferences and the app goes to Home. Each
 * reply message is posted to toastMessage for observers, and logging out clears the stored account
 * fields and goes to Login.
 */
package com.fentalix.safeguard.ui.viewModel

import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import com.fentalix.safeguard.api.RestApiService
import com.fentalix.safeguard.model.SettingRequestModel
import com.fentalix.safeguard.ui.ui.SettingUIState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SettingViewModel : ViewModel() {

    /**
     * The mutable flow stays private, so callers only get the read-only view and every change goes
     * through the methods below.
     */
    private val _settingUiState = MutableStateFlow(SettingUIState())
    val settingUiState: StateFlow<SettingUIState>
        get() = _settingUiState.asStateFlow()

    /**
     * Both branches of a save reply post here, and observers show each value as a toast.
     */
    val toastMessage: MutableLiveData<String> by lazy {
        MutableLiveData<String>()
    }

    /**
     * Only the call that finds count at 0 reads preferences, so later calls keep the edits made
     * since that first load.
     */
    var count = 0

    /**
     * Keys that are missing give false or an empty string.
     */
    fun updateSavedValue(sharedPrefSettings: SharedPreferences) {
        if (count == 0){
            _settingUiState.update { it.copy(
                vibration = sharedPrefSettings.getBoolean("setting_vibration", false),
                flash = sharedPrefSettings.getBoolean("setting_flash", false),
                alertNumber1 = sharedPrefSettings.getString("setting_alert_number1", ""),
                alertNumber2 = sharedPrefSettings.getString("setting_alert_number2", ""),
                alertEmail = sharedPrefSettings.getString("setting_alert_email", "")
            ) }
            println("Updated Saved Values")
        }
        // The count goes up on every call, so the load runs only once for the life of this view
        // model.
        count += 1
    }
    fun updateFlash(value: Boolean) {
        _settingUiState.update { it.copy(flash = value) }
    }

    fun updateVibration(value: Boolean) {
        _settingUiState.update { it.copy(vibration = value) }
    }

    fun updateAlertNumber1(value: String) {
        _settingUiState.update { it.copy(alertNumber1 = value) }
    }
    fun updateAlertNumber2(value: String) {
        _settingUiState.update { it.copy(alertNumber2 = value) }
    }
    fun updateAlertEmail(value: String) {
        _settingUiState.update { it.copy(alertEmail = value) }
    }

    fun updateSettings(navController: NavController, sharedPrefSettings: SharedPreferences) {
        // The flag is set before the coroutine starts and is cleared only in the response
        // callback.
        _settingUiState.update { it.copy(bLoading = true) }

        println("Settings" + _settingUiState.value.alertNumber1)

        viewModelScope.launch() {
            println("Settings2" + _settingUiState.value.alertNumber1)
            try {
                val restApiService = RestApiService()
                // The state is read once here, so the request and the later preference writes use
                // the same values even if fields change while the request runs.
                val sent = _settingUiState.value
                val requestBody = SettingRequestModel(
                    customerId = sharedPrefSettings.getString("customer_id", ""),
                    appToken = sharedPrefSettings.getString("app_token", ""),
                    flash = sent.flash,
                    vibration = sent.vibration,
                    alertNumber1 = sent.alertNumber1,
                    alertNumber2 = sent.alertNumber2,
                    alertEmail = sent.alertEmail
                )
                println("Request: $requestBody")
                restApiService.updateSettings(requestBody) { result ->
                    println("Response: $result")
                    _settingUiState.update { it.copy(bLoading = false) }
                    // A null result goes to the else branch, and the toast then says the request
                    // failed.
                    if (result?.status == "success") {
                        // Preferences change only after the server reports success, using the
                        // values that were sent.
                        val sharedPrefEditor = sharedPrefSettings.edit()
                        sharedPrefEditor.putBoolean("setting_vibration", sent.vibration)
                        sharedPrefEditor.putBoolean("setting_flash", sent.flash)
                        sharedPrefEditor.putString("setting_alert_number1", sent.alertNumber1)
                        sharedPrefEditor.putString("setting_alert_number2", sent.alertNumber2)
                        sharedPrefEditor.putString("setting_alert_email", sent.alertEmail)
                        sharedPrefEditor.apply()
                        // The settings entry is popped before navigating, so going back from Home
                        // does not return to it.
                        navController.popBackStack()
                        navController.navigate("Home")
                        testToast("${result?.msg}")
                    }
                    else {
                        testToast(result?.msg ?: "Request failed!")
                    }
                }
            } catch (e: Exception) {
                // Anything thrown while the request is built or started is only printed here, and
                // no toast is posted.
                println("Failure: " + e.message)
            }
        }
    }

    fun logOut(navController: NavController, sharedPref: SharedPreferences) {
        // edit sharedPreferences to not logged in
        val sharedPrefEditor = sharedPref.edit()
        // Blanking these fields and setting step to 0 records that the user is logged out; apply
        // saves in the background while navigation goes on.
        sharedPrefEditor.putString("name", "")
        sharedPrefEditor.putString("email", "")
        sharedPrefEditor.putString("phone", "")
        sharedPrefEditor.putInt("step", 0)
        sharedPrefEditor.putString("customer_id", "")
        sharedPrefEditor.putString("app_token", "")
        sharedPrefEditor.apply()

        navController.popBackStack()
        navController.navigate("Login")
    }

    fun testToast(msg: String) {
        // Assigning value directly is a LiveData setValue, which must run on the main thread.
        toastMessage.value = msg
    }

}
