/*
 * Runs a two-step forgot flow for a mobile number. A validated number is sent with forgotRequest,
 * and a successful reply stores customerId and appToken in fields and hides the mobile form.
 * verifyOtp then sends the OTP together with those two values, so it depends on forgotRequest
 * having succeeded first. All UI state lives in one StateFlow that is changed through copy, while
 * toast text goes out through a LiveData. On OTP success the user data is saved to
 * SharedPreferences and the app navigates to the given route.
 */
package com.fentalix.safeguard.ui.viewModel

import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import com.fentalix.safeguard.api.RestApiService
import com.fentalix.safeguard.model.ForgotRequestModel
import com.fentalix.safeguard.model.OtpRequestModel
import com.fentalix.safeguard.model.OtpResponseModel
import com.fentalix.safeguard.ui.data.ForgotUIState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ForgotViewModel: ViewModel() {
    private val _forgotUiState = MutableStateFlow(ForgotUIState())
    /**
     * Callers get a read-only view. Every write goes through _forgotUiState.update, which builds
     * each new state as a copy of the previous one.
     */
    val forgotUiState: StateFlow<ForgotUIState> get() = _forgotUiState.asStateFlow()
    /**
     * Created lazily on first access and set only by testToast. Observers see each new message
     * value.
     */
    val toastMessage: MutableLiveData<String> by lazy { MutableLiveData<String>() }
    /**
     * Both stay empty until a successful forgotRequest fills them from its response. verifyOtp
     * sends whatever they hold, so calling it first sends empty strings.
     */
    var customerId = ""
    var appToken = ""

    /**
     * Clears only the error flag on each change. The old mobileError text remains until
     * validateMobile overwrites it.
     */
    fun updateMobile(mobile: String) {
        _forgotUiState.update { currentState ->
            currentState.copy(mobile = mobile, isMobileError = false)
        }
    }

    fun validateMobile(mobile: String) {
        // Validate the mobile field
        _forgotUiState.update { currentState ->
            when {
                // Checks run in order, so "" reports the required message rather than the length
                // one. "98765" has length 5 and gets the length message. Length counts characters,
                // so any 10-character text passes.
                mobile.isEmpty() -> {
                    currentState.copy(isMobileError = true, mobileError = "Mobile is required!")
                }
                mobile.length != 10 -> {
                    currentState.copy(
                        isMobileError = true,
                        mobileError = "mobile no must be of 10 digits!"
                    )
                }
                else -> {
                    // Valid input returns the state untouched, so a flag already cleared by
                    // updateMobile stays false.
                    currentState
                }
            }
        }
    }

    /**
     * Works the same way as updateMobile, but for the OTP field and its error flag.
     */
    fun updateOtp(otp: String) {
        _forgotUiState.update { currentState ->
            currentState.copy(otp = otp, isOtpError = false)
        }
    }

    fun validateOtp(otp: String) {
        // Validate the OTP field
        _forgotUiState.update { currentState ->
            when {
                otp.isEmpty() -> {
                    currentState.copy(isOtpError = true, otpError = "OTP is required!")
                }
                // For example, "1234" gets the length message and "123456" passes unchanged.
                otp.length != 6 -> {
                    currentState.copy(
                        isOtpError = true,
                        otpError = "OTP must be of 6 digits!"
                    )
                }
                else -> {
                    currentState
                }
            }
        }
    }


    fun validateMobileForm(): Boolean {
        // Validate the mobile field
        validateMobile(forgotUiState.value.mobile)
        // True only for exactly 10 characters; any other length sets the error above.
        return (forgotUiState.value.mobile.length==10)
    }

    /**
     * Follows the same pattern as validateMobileForm, with six as the required length.
     */
    fun validateOTPForm(): Boolean {
        // Validate the OTP field
        validateOtp(forgotUiState.value.otp)
        return (forgotUiState.value.otp.length==6)
    }

    /**
     * Writes five keys in one editor. commit writes synchronously, and its Boolean result is
     * ignored.
     */
    private fun saveUserData(mdl: OtpResponseModel, sharedPref: SharedPreferences) {
        with(sharedPref.edit()) {
            putString("name", mdl.customerName)
            putString("email", mdl.customerEmail)
            putString("phone", mdl.customerPhone)
            putString("customer_id", mdl.customerId)
            putString("app_token", mdl.appToken)
            commit()
        }
    }

    /**
     * When validation fails, only the log lines run and no request is made. Otherwise bLoading is
     * set before the coroutine starts.
     */
    fun forgotRequest(sharedPref: SharedPreferences) {
        println("Start Register User")
        if(validateMobileForm()) {
            // Set loading state
            _forgotUiState.update { currentState ->
                currentState.copy(bLoading = true)
            }

            viewModelScope.launch {
                try {
                    val restApiService = RestApiService()
                    // The mobile number is read from the current state at launch time.
                    val requestMdl = ForgotRequestModel(_forgotUiState.value.mobile)
                    println("Request: $requestMdl")
                    // The result arrives through this callback, and bLoading is cleared there
                    // whatever the status.
                    restApiService.forgotRequest(userData = requestMdl) { response ->
                        println("Response: $response")
                        // Update UiState only after API call is complete
                        _forgotUiState.update { currentState ->
                            currentState.copy(bLoading = false)
                        }
                        // A null response falls to the else branch, where the toast says the
                        // request failed.
                        if (response?.status == "success") {
                            // Only the exact status "success" gets here. The stored ids come from
                            // this response, and clearing mobile while hiding the form moves the
                            // screen to the OTP step.
                            testToast(response.message.toString())
                            customerId = response.customerId.toString()
                            appToken = response.appToken.toString()
                            //reset uistate values
                            _forgotUiState.update { currentState ->
                                currentState.copy(
                                    mobile = "",
                                    isMobileFormHide = true
                                )
                            }
                        } else {
                            testToast(response?.message ?: "Request failed!")
                        }
                    }

                } catch (e: Exception) {
                    println("Failure: ${e.message}")
                }
            }

        }
        // This prints right after the launch, before any response has arrived.
        println("End  Register User")
    }

    /**
     * This is the second step, which needs customerId and appToken from an earlier successful
     * forgotRequest.
     */
    fun verifyOtp(sharedPref: SharedPreferences, navController: NavController, route: String) {
        println("Start Register User")
        if(validateOTPForm()) {
            // Set verifying state
            _forgotUiState.update { currentState ->
                currentState.copy(bOtpLoading = true)
            }

            viewModelScope.launch {

                try {
                    val restApiService = RestApiService()
                    // The request pairs the stored customerId and appToken with the OTP currently
                    // held in state.
                    val requestMdl = OtpRequestModel(customerId,appToken,_forgotUiState.value.otp)
                    println("Request: $requestMdl")
                    restApiService.validateOtp(userData = requestMdl) { response ->
                        println("Response: $response")
                        // Update UiState only after API call is complete
                        _forgotUiState.update { currentState ->
                            currentState.copy(bOtpLoading = false)
                        }
                        // On success, both inputs and their error flags are reset before the
                        // response data is saved.
                        if (response?.status == "success") {
                            _forgotUiState.update { currentState ->
                                currentState.copy(
                                    mobile = "",
                                    isMobileError = false,
                                    otp = "",
                                    isOtpError = false
                                )
                            }
                            //Save Data
                            saveUserData(response,sharedPref)
                            // Popping first removes the current screen, so it is not left under
                            // the new route on the back stack.
                            navController.popBackStack()
                            navController.navigate(route)
                        } else {
                            // A fixed message is used when the response is null or carries no
                            // message.
                            testToast(response?.message ?: "Request failed!")
                        }
                    }

                } catch (e: Exception) {
                    println("Failure: ${e.message}")
                }
            }

        }
        println("End  Register User")
    }

    /**
     * Setting LiveData.value directly must happen on the main thread, so callers are expected to
     * run there.
     */
    fun testToast(msg:String) {
        toastMessage.value = msg
    }
}
