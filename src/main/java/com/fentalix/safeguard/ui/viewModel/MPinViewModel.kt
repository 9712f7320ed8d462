/*
 * Holds the state of the screens that set a new MPin and log in with one, exposing it read-only as
 * a StateFlow while every change goes through update on the private MutableStateFlow. Text
 * handlers store input and clear the field's error flag; the validators only ever raise errors.
 * saveMPin and loginMPin validate, turn on loading, then call RestApiService inside viewModelScope
 * with the customer id and app token read from SharedPreferences. Each callback turns loading off,
 * and on success resets the fields and replaces the current destination with the given route.
 * Messages for the user go out through toastMessage.
 */
package com.fentalix.safeguard.ui.viewModel

import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import com.fentalix.safeguard.api.RestApiService
import com.fentalix.safeguard.model.MPinRequestModel
import com.fentalix.safeguard.model.VersionRequestModel
import com.fentalix.safeguard.ui.data.MPinUIState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MPinViewModel : ViewModel(){

    /**
     * Each change is a copy of the previous state, so collectors of mPinUiState always receive a
     * new immutable value.
     */
    private val _mPinUiState = MutableStateFlow(MPinUIState())
    val mPinUiState: StateFlow<MPinUIState> = _mPinUiState.asStateFlow()

    /**
     * LiveData requires value to be set on the main thread, which testToast does.
     */
    val toastMessage: MutableLiveData<String> by lazy {
        MutableLiveData<String>()
    }

    override fun onCleared() {
        System.out.println("ON CREATE VIEWMODEL")
    }

//  ------------------------------------------   For MPin -------------------------------

    fun validateMPin(key: String){
        // The error is only raised here and never cleared; updateMPin clears it, so a stale error
        // stays until the user edits.
        if(key == ""){
            _mPinUiState.update{ currentState->
                currentState.copy(
                    isMPinError = true,
                    mPinError = "MPin is required!"
                )
            }
        }
    }

    /**
     * Only the flag is reset; the old mPinError text stays in state, so what is shown depends on
     * the flag.
     */
    fun updateMPin(text: String){
        _mPinUiState.update{ currentState->
            currentState.copy(
                mPin = text,
                isMPinError = false,
            )
        }

    }

    /**
     * The empty check runs first, so an empty field reports "required" rather than a mismatch.
     * Example: with mPin "1234", key "1243" gives "MPin not matched!", while "1234" changes
     * nothing.
     */
    fun validateConfirmMPin(key: String){
        if(key == ""){
            _mPinUiState.update{ currentState->
                currentState.copy(
                    isConfirmMPinError = true,
                    confirmMPinError = "Confirm MPin is required!"
                )
            }
        }else{
            if(key != _mPinUiState.value.mPin){
                _mPinUiState.update{ currentState->
                    currentState.copy(
                        isConfirmMPinError = true,
                        confirmMPinError = "MPin not matched!"
                    )
                }
            }
        }
    }

    fun updateConfirmMPin(text: String){
        _mPinUiState.update{ currentState->
            currentState.copy(
                confirmMPin = text,
                isConfirmMPinError = false,
            )
        }
    }

    /**
     * Both validators run before returning, so both fields show their errors at once. The result
     * is recomputed from the values: "1234" and "" returns false and sets "Confirm MPin is
     * required!".
     */
    fun validateForm():Boolean{
        validateMPin(_mPinUiState.value.mPin)
        validateConfirmMPin(_mPinUiState.value.confirmMPin)
        return _mPinUiState.value.mPin != "" && _mPinUiState.value.confirmMPin != "" && _mPinUiState.value.mPin == _mPinUiState.value.confirmMPin
    }

    /**
     * Login checks only that the single MPin field is non-empty.
     */
    fun validateLoginForm():Boolean{
        validateMPin(_mPinUiState.value.mPin)
        return _mPinUiState.value.mPin != ""
    }

    /**
     * commit writes synchronously, so "step" is stored before the caller navigates away.
     */
    private fun saveUserData(sharedPref: SharedPreferences){
        val editor = sharedPref.edit()
        editor.putInt("step", 3)
        editor.commit()
    }

    /**
     * A "success" status with message "YES" replaces the current screen with "Download". Success
     * with any other message does nothing, and any other status shows the server message or
     * "Request failed!".
     */
    fun validateVersion(navController: NavController){
        viewModelScope.launch{
            try{
                val apiService = RestApiService()
                val params = VersionRequestModel(
                    customerId = "",
                    appToken = "",
                )
                System.out.println("Request: $params")
                apiService.checkVersion(params) { response ->
                    System.out.println("Response: $response")
                    if(response?.status == "success"){
                        if(response?.message == "YES"){
                            navController.popBackStack()
                            navController.navigate("Download")
                        }
                    }else{
                        testToast(response?.message ?: "Request failed!")
                    }
                }
            } catch (e: Exception) {
                // Exceptions are only printed here, so the user sees no toast for them.
                System.out.println("Failure: " + e.message)
            }
        }
    }

    fun loginMPin(
        navController: NavController,
        route: String,
        sharedPref: SharedPreferences,
        deviceId: String
    ){
        // When validation fails, nothing is sent and the MPin error is the only feedback.
        if (validateLoginForm()){
            // Loading is set before the coroutine starts so progress can show at once; the
            // response callback turns it off.
            _mPinUiState.update { currentState->
                currentState.copy(
                    bLoading = true
                )
            }

            viewModelScope.launch{
                try{
                    val apiService = RestApiService()
                    // A missing customer_id falls back to "0"; the MPin is read from state at the
                    // moment of sending.
                    val params = MPinRequestModel(
                        customerId = sharedPref.getString("customer_id", "0"),
                        appToken = sharedPref.getString("app_token", ""),
                        mpin = _mPinUiState.value.mPin,
                        deviceId = deviceId
                    )
                    // The request carries the MPin and app token, so it is not printed
                    System.out.println("Request: MPin login")

                    apiService.loginMPin(params) { response ->
                        System.out.println("Response: $response")
                        // Loading is cleared first on every response, whether or not it succeeded.
                        _mPinUiState.update { currentState->
                            currentState.copy(
                                bLoading = false
                            )
                        }

                        if(response?.status == "success"){
                            _mPinUiState.update { currentState->
                                currentState.copy(
                                    mPin = "",
                                    confirmMPin = "",
                                    isMPinError = false,
                                    isConfirmMPinError = false,
                                )
                            }
                            // Popping first makes route replace the MPin screen instead of
                            // stacking on it.
                            navController.popBackStack()
                            navController.navigate(route)
                        }else{
                            testToast(response?.message ?: "Request failed!")
                        }

                        // This runs after either branch, so the MPin field is emptied after every
                        // response, failures included, while confirmMPin is kept.
                        _mPinUiState.update { currentState->
                            currentState.copy(
                                mPin = "",
                            )
                        }

                    }
                } catch (e: Exception) {
                    System.out.println("Failure: " + e.message)
                }
            }
        }
    }

    fun saveMPin(
        navController: NavController,
        route: String,
        sharedPref: SharedPreferences,
    ){
        System.out.println("Start Saving MPin")
        // Requires both fields to be non-empty and equal.
        if (validateForm()){
            _mPinUiState.update { currentState->
                currentState.copy(
                    bLoading = true
                )
            }

            viewModelScope.launch{
                try{
                    val apiService = RestApiService()
                    // deviceId is sent empty here, while loginMPin passes the caller's value.
                    val params = MPinRequestModel(
                        customerId = sharedPref.getString("customer_id", "0"),
                        appToken = sharedPref.getString("app_token", ""),
                        mpin = _mPinUiState.value.mPin,
                        deviceId = ""
                    )
                    // The request carries the MPin and app token, so it is not printed
                    System.out.println("Request: MPin save")

                    apiService.saveMPin(params) { response ->
                        System.out.println("Response: $response")
                        _mPinUiState.update { currentState->
                            currentState.copy(
                                bLoading = false
                            )
                        }

                        if(response?.status == "success"){
                            testToast("${response?.message}")
                            // The step is saved before navigating, so it is already stored when
                            // route opens.
                            saveUserData(sharedPref)
                            _mPinUiState.update { currentState->
                                currentState.copy(
                                    mPin = "",
                                    confirmMPin = "",
                                    isMPinError = false,
                                    isConfirmMPinError = false,
                                )
                            }
                            navController.popBackStack()
                            navController.navigate(route)
                        }else{
                            testToast(response?.message ?: "Request failed!")
                        }
                    }
                } catch (e: Exception) {
                    System.out.println("Failure: " + e.message)
                }
            }
        }
        // This prints straight after the coroutine is launched, before any response arrives, and
        // also when validation fails.
        System.out.println("End  Register User")
    }

    /**
     * Server errors and success messages both reach the UI through this one LiveData.
     */
    fun testToast(msg: String){
        toastMessage.value = msg
    }
}
