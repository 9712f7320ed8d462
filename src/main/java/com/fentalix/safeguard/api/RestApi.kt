/*
 * Declares the server endpoints for Retrofit: each method maps one request model to a POST under
 * the api/ path and returns an unexecuted Call. The caller runs that Call with enqueue or execute
 * to get the matching response model. Paths are relative, so they resolve against the base URL
 * that ServiceBuilder builds with a trailing slash, and Gson turns each @Body model into the JSON
 * request body.
 */
package com.fentalix.safeguard.api

import com.fentalix.safeguard.model.ActivationRequestModel
import com.fentalix.safeguard.model.ActivationResponseModel
import com.fentalix.safeguard.model.ForgotRequestModel
import com.fentalix.safeguard.model.ForgotResponseModel
import com.fentalix.safeguard.model.LoginRequestModel
import com.fentalix.safeguard.model.LoginResponseModel
import com.fentalix.safeguard.model.MPinRequestModel
import com.fentalix.safeguard.model.MPinResponseModel
import com.fentalix.safeguard.model.OtpRequestModel
import com.fentalix.safeguard.model.OtpResponseModel
import com.fentalix.safeguard.model.PasswordRequestModel
import com.fentalix.safeguard.model.PasswordResponseModel
import com.fentalix.safeguard.model.RegisterRequestModel
import com.fentalix.safeguard.model.RegisterResponseModel
import com.fentalix.safeguard.model.SettingRequestModel
import com.fentalix.safeguard.model.SettingResponseModel
import com.fentalix.safeguard.model.VersionRequestModel
import com.fentalix.safeguard.model.VersionResponseModel
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The server's REST API: every call posts its request model as a JSON body and reads the reply
 * into the matching response model.
 */
interface RestApi {
    /**
     * Retrofit raises no error for a non-2xx status; the callback then gets a response whose body
     * is null, so callers must check isSuccessful before reading the model.
     */
    @POST("api/updateSetting")
    fun updateSetting(@Body userData: SettingRequestModel): Call<SettingResponseModel>

    @POST("api/addCustomer")
    fun addCustomer(@Body userData: RegisterRequestModel): Call<RegisterResponseModel>

    @POST("api/activateCustomer")
    fun activateCustomer(@Body userData: ActivationRequestModel): Call<ActivationResponseModel>

    /**
     * saveMPin and loginMPin take the same request type and return the same response type; only
     * the path differs between the two calls.
     */
    @POST("api/saveMPin")
    fun saveMPin(@Body userData: MPinRequestModel): Call<MPinResponseModel>

    @POST("api/loginMPin")
    fun loginMPin(@Body userData: MPinRequestModel): Call<MPinResponseModel>

    @POST("api/checkVersion")
    fun checkVersion(@Body userData: VersionRequestModel): Call<VersionResponseModel>

    @POST("api/login")
    fun login(@Body userData: LoginRequestModel): Call<LoginResponseModel>

    @POST("api/forgotRequest")
    fun forgotRequest(@Body userData: ForgotRequestModel): Call<ForgotResponseModel>

    @POST("api/validateOtp")
    fun validateOtp(@Body userData: OtpRequestModel): Call<OtpResponseModel>

    @POST("api/resetPassword")
    fun resetPassword(@Body userData: PasswordRequestModel): Call<PasswordResponseModel>
}
