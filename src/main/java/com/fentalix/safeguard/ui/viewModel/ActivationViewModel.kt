/*
 * Runs the account activation form: the key and its error live in one StateFlow, and toast text
 * goes out through a LiveData. activateUser first runs validateForm, which calls validateKey. If
 * the key is present, it sets the loading flag and builds a request from stored customer values,
 * the key and the device id. It then calls RestApiService. The response callback clears loading
 * and shows a toast. On success it also saves step 2, clears the key and replaces the current
 * screen with the given route.
 */
package com.fentalix.safeguard.ui.viewModel

import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import com.fentalix.safeguard.api.RestApiService
import com.fentalix.safeguard.model.ActivationRequestModel
import com.fentalix.safeguard.ui.data.ActivationUIState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ActivationViewModel : ViewModel() {

    /**
     * Only this class writes the state; the UI reads the read-only view exposed below.
     */
    private val _activationUiState = MutableStateFlow(ActivationUIState())
    val activationUiState: StateFlow<ActivationUIState>
        get() = _activationUiState.asStateFlow()

    /**
     * The LiveData is created on first access; testToast is the only writer.
     */
    val toastMessage by lazy { MutableLiveData<String>() }

    /**
     * Only an empty key changes state: it sets the key error. Nothing clears the error here;
     * updateKey does.
     */
    fun validateKey( key: String) {
        if (key == "")
            _activationUiState.update { it.copy(isKeyError = true, keyError = "Key is required!") }
    }

    fun updateKey(text: String) {
        // Typing clears an earlier empty-key error.
        _activationUiState.update { it.copy(key = text, isKeyError = false) }
    }

    /**
     * Returns true only for a non-empty key. For example, a key of "" sets isKeyError and returns
     * false.
     */
    fun validateForm(): Boolean {
        validateKey(_activationUiState.value.key)
        return _activationUiState.value.key != ""
    }
    /**
     * commit writes synchronously; step 2 records that activation finished.
     */
    internal fun saveUserData(sharedPref: SharedPreferences) {
            sharedPref.edit().apply {
                this.putInt("step", 2)
            }.commit()
    }
    fun activateUser(navController: NavController, route: String, sharedPref: SharedPreferences, deviceId: String) {
        println("Start Activation User")
            if (validateForm()) {
                _activationUiState.update { it.copy(bLoading = true) }
                viewModelScope.launch {

                    try {
                        val service = RestApiService()
                        // A missing customer_id falls back to "0", and missing email or token
                        // falls back to "".
                        var data = ActivationRequestModel(
                            sharedPref.getString("customer_id", "0"),
                            sharedPref.getString("email", ""),
                            sharedPref.getString("app_token", ""),
                            _activationUiState.value.key,
                            deviceId
                        )
                        println("Request: $data")

                        service.activateCustomer(data)
                        { res ->
                            println("Response: $res")
                            _activationUiState.update { it.copy(bLoading = false) }

                            // A null response has a null status, so it takes the failure branch
                            // with the fallback message.
                            if (res?.status == "success") {

                                testToast("Account Activated Successfully")
                                saveUserData(sharedPref)
                                _activationUiState.update { it.copy( key = "") }
                                // Popping first removes the activation screen, so Back does not
                                // return to it.
                                navController.popBackStack()
                                navController.navigate(route)
                            } else{
                                    testToast(res?.message ?: "Request failed!")
                            }
                        }
                    } catch (e: Exception) {
                        println("Failure: ${e.message}")
                    }

                }

        }
        // Printed as soon as the coroutine is launched, usually before any response arrives.
        println("End  Register User")
    }

    fun testToast(msg:String){
        // LiveData's value setter must be called on the main thread.
        toastMessage.value=msg
    }
}
