/*
 * Holds the registration form's state and sends the sign-up request. Each update function stores a
 * field and clears its error flag. Each validate function only sets a flag and message on failure,
 * so a flag stays set until the matching update runs. registerUser checks the form, shows loading
 * and calls the API in viewModelScope. On a "success" response it saves the user to
 * SharedPreferences, clears the fields and navigates; otherwise it posts a message to toastMessage
 * for observers.
 */
package com.fentalix.safeguard.ui.viewModel

import android.content.SharedPreferences

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController

import com.fentalix.safeguard.api.RestApiService
import com.fentalix.safeguard.model.RegisterRequestModel
import com.fentalix.safeguard.model.RegisterResponseModel
import com.fentalix.safeguard.ui.data.RegisterUIState

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update


class RegisterViewModel :ViewModel(){

    /**
     * All state changes go through update, which swaps in a copy of the data class atomically; the
     * UI reads it only through registerUiState.
     */
    internal val _registerUiState = MutableStateFlow(RegisterUIState())
    val registerUiState : StateFlow<RegisterUIState>
        get() = _registerUiState.asStateFlow()

    /**
     * Observers display each new value as a short message; testToast is the only writer.
     */
    val toastMessage by lazy { MutableLiveData<String>() }
    fun updateName(name : String){
        _registerUiState.update {
            it.copy(name = name, isNameError = false)
        }
    }

    /**
     * An empty name gets "required"; "Al" (length 2) gets the length message; "Bob" leaves the
     * flags untouched.
     */
    fun validateName(name: String){
        if (name == ""){
            _registerUiState.update {
                it.copy(isNameError = true, nameError = "Name is required!")
            }
        } else  if (name.length < 3){
            _registerUiState.update {
                it.copy(isNameError = true, nameError = "name  must be of at least 3 chars!")
            }
        }
    }

    fun updateEmail(str : String){
        _registerUiState.update {
            it.copy(email = str, isEmailError = false)
        }
    }

    fun validateEmail(text : String){
        val emailRegex = "^[A-Za-z](.*)([@]{1})(.{1,})(\\.)(.{1,})"
        if (text == ""){
            _registerUiState.update {
                it.copy(isEmailError = true, emailError = "Email is required!")
            }
        } else if (!emailRegex.toRegex().matches(text)){
            _registerUiState.update {
                it.copy(isEmailError = true, emailError = "Email is invalid!")
            }
        }
    }

    fun updateMobile(text : String){
        _registerUiState.update {
            it.copy(mobile = text, isMobileError = false)
        }
    }

    fun validateMobile(text : String){
        if (text == ""){
            _registerUiState.update {
                it.copy(isMobileError = true, mobileError = "Mobile is required!")
            }
        } else if (text.length != 10){
            _registerUiState.update {
                it.copy(isMobileError = true, mobileError = "mobile no must be of 10 digits!")
            }
        }
    }
    /**
     * The validators run first so error messages appear; the result is then rebuilt from the field
     * values rather than the flags. An empty name has length 0, so it also returns false.
     */
    fun validateForm(): Boolean {
        validateName(_registerUiState.value.name)
        validateEmail(_registerUiState.value.email)
        validateMobile(_registerUiState.value.mobile)

        if (_registerUiState.value.name.length < 3 || _registerUiState.value.mobile.length != 10
            || (_registerUiState.value.email == "" || !"^[A-Za-z](.*)([@]{1})(.{1,})(\\.)(.{1,})".toRegex().matches(_registerUiState.value.email))){
            return false
        }
        return  true
    }

    internal fun saveUserData(
        response: RegisterResponseModel,
        sharedPref: SharedPreferences
    ) {
        val edit = sharedPref.edit()

        edit.putString("name", _registerUiState.value.name)
        edit.putString("email", _registerUiState.value.email)
        edit.putString("phone", _registerUiState.value.mobile)

        edit.putInt("step",1)
        // A null customerId passes null, which SharedPreferences treats as removing the key.
        edit.putString("customer_id",response.customerId?.toString())
        edit.putString("app_token",response.appToken)

        // commit writes synchronously, so the getString read right after the save sees the new
        // values.
        edit.commit()
    }

    fun registerUser(navController: NavController,route : String,sharedPref : SharedPreferences) {
        println("Start Register User")
        // An invalid form launches nothing; only the error flags change.
        if (validateForm()){

            _registerUiState.update {
                it.copy(bLoading = true)
            }
            viewModelScope.launch {
                try {
                    val apiService = RestApiService()
                    val registerRequestModel = RegisterRequestModel(
                        customerName = _registerUiState.value.name,
                        customerEmail = _registerUiState.value.email,
                        customerPhone = _registerUiState.value.mobile
                    )
                    println("Request: ${registerRequestModel}")

                    // Loading is cleared first, so the spinner stops in both branches.
                    apiService.addCustomer(registerRequestModel) { response ->
                        println("Response: ${response}")
                        _registerUiState.update {
                            it.copy(bLoading = false)
                        }

                        // A null response or any status other than "success" takes the error
                        // branch.
                        if (response != null && response.status == "success") {
                            testToast("Account Registered Successfully")
                            // This must run before the fields are cleared below, because it reads
                            // name, email and mobile from the current state.
                            saveUserData(response,sharedPref)

                            println("Name: ${sharedPref.getString("name","")}")

                            _registerUiState.update {
                                it.copy(name = "", email = "", mobile = "")
                            }
                            // Popping first removes the register screen, so back does not return
                            // to it after navigating.
                            navController.popBackStack()
                            navController.navigate(route)
                        } else {
                            // Handle registration error
                            testToast(response?.message ?: "Request failed!")

                        }
                    }
                } catch (e: Exception) {
                    // Handle network error
                    println("Failure: ${e.message}")
                }
            }
        }
        // Printed as soon as the coroutine is launched, before any response arrives.
        println("End  Register User" )

    }

    fun testToast(msg: String) {
        toastMessage.value = msg
    }

}
