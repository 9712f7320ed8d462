/*
 * Holds a password-reset form as one immutable PasswordUIState inside a MutableStateFlow, exposed
 * read-only, plus a LiveData that carries toast text to the screen. The update methods store the
 * typed text and clear that field's error flag. The validate methods set error flags and messages,
 * and validateForm runs both checks before resetPassword sends anything. resetPassword shows
 * loading, builds the request from stored preferences and the password, then in the callback
 * either navigates and clears the form or shows a failure toast. The confirm check compares
 * against the password already in state, so the password must be updated first.
 */
package com.fentalix.safeguard.ui.viewModel

import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import com.fentalix.safeguard.api.RestApiService
import com.fentalix.safeguard.model.PasswordRequestModel
import com.fentalix.safeguard.ui.data.PasswordUIState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PasswordViewModel : ViewModel() {
    /**
     * Every change goes through update with copy, so collectors receive a new state object rather
     * than a mutated one.
     */
    private val _passwordUiState = MutableStateFlow(PasswordUIState())
    val passwordUiState: StateFlow<PasswordUIState> get() = _passwordUiState.asStateFlow()
    val toastMessage: MutableLiveData<String> by lazy { MutableLiveData<String>()  }

    /**
     * Only an empty key sets the error; a non-empty key leaves the flag as it was, and
     * updatePassword is what clears it.
     */
    fun validatePassword(key: String) {
        if(key == ""){
            _passwordUiState.update { currentState -> currentState.copy(
                isPasswordError = true,
                passwordError = "Password is required!"
            ) }
        }
    }

    fun updatePassword(text: String){
        // Typing clears the error at once, so the message stays hidden until the next validation.
        _passwordUiState.update { currentState -> currentState.copy(
            password = text,
            isPasswordError = false
        ) }
    }

    /**
     * The empty check comes first, so an empty confirm field shows "required" even when the
     * password is empty too; for password "abc" and key "abd" the mismatch branch runs.
     */
    fun validateConfirmPassword(key: String) {
        if (key == "") {
            _passwordUiState.update { currentState ->
                currentState.copy(
                    isConfirmPasswordError = true,
                    confirmPasswordError = "Confirm Password is required!"
                )
            }
        }
        else if (key != passwordUiState.value.password) {
            _passwordUiState.update { currentState ->
                currentState.copy(
                    isConfirmPasswordError = true,
                    confirmPasswordError = "Password not matched!"
                )
            }
        }
    }

    fun updateConfirmPassword(text: String){
        _passwordUiState.update { currentState -> currentState.copy(
            confirmPassword = text,
            isConfirmPasswordError = false
        ) }
    }

    /**
     * The validators are called only to set the error flags; the result is worked out again from
     * state. For example, "abc" and "abc" give true, while "" and "" give false and flag both
     * fields.
     */
    fun validateForm(): Boolean{
        validatePassword(passwordUiState.value.password)
        validateConfirmPassword(passwordUiState.value.confirmPassword)
        return _passwordUiState.value.password != "" && _passwordUiState.value.confirmPassword != "" && (_passwordUiState.value.password == _passwordUiState.value.confirmPassword)
    }

    fun resetPassword(navController: NavController, route: String, sharedPref: SharedPreferences) {
        println("Start Saving MPin")
        // When the form fails, no loading is shown and no request is made; the user sees only the
        // error flags.
        if (validateForm()) {
            _passwordUiState.update { currentState ->
                currentState.copy(
                    bLoading = true
                )
            }
            // Runs in viewModelScope, so the coroutine is cancelled when the view model is
            // cleared.
            viewModelScope.launch {
                try {
                    val restApiService = RestApiService()

                    // Post data
                    val data = PasswordRequestModel(
                        customerId = sharedPref.getString("customer_id", "0"),
                        appToken = sharedPref.getString("app_token", ""),
                        password = _passwordUiState.value.password
                    )
                    println("Request: reset password")

                    // bLoading is cleared first on every response, whether it succeeded or not. A
                    // null response takes the else branch, and the toast says the request failed.
                    restApiService.resetPassword(data) { response ->
                        println("Response: $response")
                        _passwordUiState.update { currentState -> currentState.copy(
                            bLoading = false
                        ) }
                        if (response?.status == "success") {
                            testToast(response?.message.toString())
                            // Popping first removes the current destination, so route replaces it
                            // instead of being stacked on top.
                            navController.popBackStack()
                            navController.navigate(route)
                            // The fields are wiped after navigating, so a return to this form
                            // finds it empty.
                            _passwordUiState.update { currentState -> currentState.copy(
                                confirmPassword = "",
                                password = "",
                                isPasswordError = false,
                                isConfirmPasswordError = false
                            ) }
                        } else {
                            testToast(response?.message ?: "Request failed!")
                        }
                    }
                } catch (e:Exception){
                    println("Failure: " + e.message)
                }
            }
        }
        println("End  Register User")
    }

    fun testToast(msg: String) {
        // setValue delivers the message synchronously to active observers and is meant to be
        // called on the main thread.
        toastMessage.value = msg
    }
}
