/*
 * Holds the login form state for a screen, checks the email and password, and on submit sends a
 * login request, saves the returned customer data and moves on to the next screen. The UI feeds
 * typed input through the update functions, which clear error flags, while the validate functions
 * set them. loginUser calls validateForm before any network work starts. Results reach the UI
 * through the loginUiState flow and the toastMessage LiveData.
 */
package com.fentalix.safeguard.ui.viewModel

import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import com.fentalix.safeguard.api.RestApiService
import com.fentalix.safeguard.model.LoginRequestModel
import com.fentalix.safeguard.model.LoginResponseModel
import com.fentalix.safeguard.ui.data.LoginUIState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LoginViewModel : ViewModel() {

    /**
     * Only this ViewModel writes to the mutable flow; the UI sees it through the read-only view
     * below.
     */
    private val _loginUiState = MutableStateFlow(LoginUIState())

    val loginUiState: StateFlow<LoginUIState>
        get() = _loginUiState.asStateFlow()

    val toastMessage: MutableLiveData<String> by lazy {
        MutableLiveData()
    }

    fun updateEmail(str: String){
        _loginUiState.update {
            it.copy(email=str, isEmailError = false)
        }
    }

    fun validateEmail(text:String){
        if (text == ""){
            _loginUiState.update {
                it.copy(isEmailError = true, emailError = "Email is required!")
            }
        }else if (!text.matches("^[A-Za-z](.*)([@]{1})(.{1,})(\\.)(.{1,})".toRegex())){
            _loginUiState.update {
                it.copy(isEmailError = true, emailError = "Email is invalid!")
            }
        }
    }


    fun updatePassword(text: String){
        _loginUiState.update {
            it.copy(password=text, isPasswordError = false)
        }
    }

    fun validatePassword(text:String){
        if (text == ""){
            _loginUiState.update {
                it.copy(isPasswordError = true, passwordError = "Password is required!")
            }
        }
    }

    // validate form
    fun validateForm():Boolean{
        // Both validators run first so the UI shows every error. The result is then worked out
        // again from the current field values rather than from the error flags.
        validateEmail(_loginUiState.value.email)
        validatePassword(_loginUiState.value.password)
        return (_loginUiState.value.password == "" || _loginUiState.value.email == "" || !_loginUiState.value.email.matches(
            "^[A-Za-z](.*)([@]{1})(.{1,})(\\.)(.{1,})".toRegex()
        )).not()
    }

    private fun saveUserData(mdl: LoginResponseModel, sharedPref: SharedPreferences){
        with (sharedPref.edit()){
            putString("name", mdl.customerName )
            putString("email", mdl.customerEmail)
            putString("phone", mdl.customerPhone)
            // A null step is not written, so any step saved earlier stays in place.
            mdl.step?.let { putInt("step", it) }
            putString("customer_id", mdl.customerId)
            putString("app_token", mdl.appToken)
            // apply commits the edits in memory at once and writes them to disk in the background.
            apply()
        }
    }

    fun loginUser(navController:NavController,
                  activationRoute:String,
                  mPinRoute:String, sharedPref: SharedPreferences, deviceId: String){
        println("Start Login User")
        if  (validateForm()){
            // The loading flag is set before the coroutine starts, and the response callback
            // resets it whether the login succeeds or fails.
            _loginUiState.update {
                it.copy(bLoading = true)
            }
            viewModelScope.launch {
                try {
                    val service = RestApiService()
                    val model = LoginRequestModel(
                        email = _loginUiState.value.email,
                        password = _loginUiState.value.password,
                        deviceId = deviceId)
                    println("Request: ${model.email}")
                    service.login(model){ res ->
                        println("Response: ${res?.status}")
                        _loginUiState.update {
                            it.copy(bLoading = false)
                        }
                        if (res?.status == "success"){
                            saveUserData(res, sharedPref)
                            _loginUiState.update {
                                it.copy(email = "", password = "")
                            }
                            // Popping first takes the login screen off the back stack, so pressing
                            // back from the next screen does not return to it.
                            navController.popBackStack()
                            // Step 1 routes to activation; any other value, including null, routes
                            // to the mPin screen.
                            val requireActivation = res?.step == 1
                            if (requireActivation){
                                navController.navigate(activationRoute)
                            }else{
                                navController.navigate(mPinRoute)
                            }
                        }else{
                            // A null response or message is shown as a failed request.
                            testToast(res?.message ?: "Request failed!")
                        }
                    }
                }catch (e: Exception){
                    // Exceptions are only printed; no toast reaches the user.
                    println("Failure: ${e.message}")
                }
            }
        }
        println("End  Register User")
    }

    fun testToast(msg: String){
        // Assigning to value updates the LiveData directly, so this must be called on the main
        // thread.
        toastMessage.value = msg
    }
}
