/*
 * Wraps each call of the Retrofit interface RestApi in a method that takes a request model and a
 * result callback, so callers never handle Call or Response objects themselves. Every method
 * follows the same path: it obtains a RestApi from ServiceBuilder, enqueues the request and
 * returns at once. Retrofit later invokes exactly one of the two Callback methods, and both
 * outcomes funnel into onResult with either the parsed body or null. The class keeps no state
 * between calls, so its methods can be called in any order and any number of times.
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
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds no fields, so sharing one instance or creating a new one for each call has the same
 * effect.
 */
class RestApiService {

    /**
     * Sends the settings model and later reports the parsed SettingResponseModel, or null on any
     * failure, through onResult.
     */
    fun updateSettings(userData: SettingRequestModel, onResult: (SettingResponseModel?) -> Unit) {
        // A RestApi is requested from ServiceBuilder on every invocation rather than held in a
        // field; whether that builds a new client each time depends on ServiceBuilder.
        val restApi = ServiceBuilder.buildService(RestApi::class.java)
        // enqueue does not block, so updateSettings returns before onResult runs, and code after
        // the call must not expect the result yet. The Call is neither kept nor returned, so the
        // caller has no handle to cancel it.
        restApi.updateSetting(userData).enqueue(
            object : Callback<SettingResponseModel> {
                // Reached for I/O errors, timeouts, cancellation or a body that cannot be
                // converted. The Throwable is dropped, so callers see only null and cannot tell
                // these cases apart from an HTTP error status.
                override fun onFailure(call: Call<SettingResponseModel>, t: Throwable) {
                    onResult(null)
                }

                override fun onResponse(
                    call: Call<SettingResponseModel>,
                    response: Response<SettingResponseModel>
                ) {
                    // body() is null for any non-2xx status and for a 2xx response with no
                    // content, such as 204. So a server-side error also reaches onResult as null,
                    // the same as a transport failure, and the status code is not forwarded.
                    // A non-null value therefore only means a successful status with a parsed
                    // body. Callers must still check the model's own fields to learn whether the
                    // operation was accepted.
                    onResult(response.body())
                }
            }
        )
    }

    /**
     * Follows the same pattern as updateSettings for the register request: null means either a
     * transport failure or a non-2xx or empty response, and a non-null RegisterResponseModel must
     * still be inspected for the server's verdict.
     */
    fun addCustomer(userData: RegisterRequestModel, onResult: (RegisterResponseModel?) -> Unit) {
        val restApi = ServiceBuilder.buildService(RestApi::class.java)
        restApi.addCustomer(userData).enqueue(
            object : Callback<RegisterResponseModel> {
                override fun onFailure(call: Call<RegisterResponseModel>, t: Throwable) {
                    onResult(null)
                }

                override fun onResponse(
                    call: Call<RegisterResponseModel>,
                    response: Response<RegisterResponseModel>
                ) {
                    onResult(response.body())
                }
            }
        )
    }

    /**
     * Activation uses the identical enqueue-and-forward flow, and onResult is invoked once per
     * call, never with both a body and null.
     */
    fun activateCustomer(userData: ActivationRequestModel, onResult: (ActivationResponseModel?) -> Unit) {
        val restApi = ServiceBuilder.buildService(RestApi::class.java)
        restApi.activateCustomer(userData).enqueue(
            object : Callback<ActivationResponseModel> {
                override fun onFailure(call: Call<ActivationResponseModel>, t: Throwable) {
                    onResult(null)
                }

                override fun onResponse(
                    call: Call<ActivationResponseModel>,
                    response: Response<ActivationResponseModel>
                ) {
                    onResult(response.body())
                }
            }
        )
    }

    /**
     * saveMPin and loginMPin share MPinRequestModel and MPinResponseModel and differ only in the
     * RestApi method they call, so a caller can handle both results with the same null and field
     * checks.
     */
    fun saveMPin(userData: MPinRequestModel, onResult: (MPinResponseModel?) -> Unit) {
        val restApi = ServiceBuilder.buildService(RestApi::class.java)
        restApi.saveMPin(userData).enqueue(
            object : Callback<MPinResponseModel> {
                override fun onFailure(call: Call<MPinResponseModel>, t: Throwable) {
                    onResult(null)
                }

                override fun onResponse(
                    call: Call<MPinResponseModel>,
                    response: Response<MPinResponseModel>
                ) {
                    onResult(response.body())
                }
            }
        )
    }

    /**
     * If this is issued twice in quick succession, two independent requests are queued, and their
     * callbacks may arrive in either order.
     */
    fun loginMPin(userData: MPinRequestModel, onResult: (MPinResponseModel?) -> Unit) {
        val restApi = ServiceBuilder.buildService(RestApi::class.java)
        restApi.loginMPin(userData).enqueue(
            object : Callback<MPinResponseModel> {
                override fun onFailure(call: Call<MPinResponseModel>, t: Throwable) {
                    onResult(null)
                }

                override fun onResponse(
                    call: Call<MPinResponseModel>,
                    response: Response<MPinResponseModel>
                ) {
                    onResult(response.body())
                }
            }
        )
    }

    /**
     * A null result carries no version information at all, so a caller deciding whether to proceed
     * must choose its own rule for that case rather than reading one from VersionResponseModel.
     */
    fun checkVersion(userData: VersionRequestModel, onResult: (VersionResponseModel?) -> Unit) {
        val restApi = ServiceBuilder.buildService(RestApi::class.java)
        restApi.checkVersion(userData).enqueue(
            object : Callback<VersionResponseModel> {
                override fun onFailure(call: Call<VersionResponseModel>, t: Throwable) {
                    onResult(null)
                }

                override fun onResponse(
                    call: Call<VersionResponseModel>,
                    response: Response<VersionResponseModel>
                ) {
                    onResult(response.body())
                }
            }
        )
    }

    /**
     * login forwards the LoginResponseModel without storing it, so any value the caller needs
     * later must be kept by the caller inside onResult.
     */
    fun login(userData: LoginRequestModel, onResult: (LoginResponseModel?) -> Unit) {
        val restApi = ServiceBuilder.buildService(RestApi::class.java)
        restApi.login(userData).enqueue(
            object : Callback<LoginResponseModel> {
                override fun onFailure(call: Call<LoginResponseModel>, t: Throwable) {
                    onResult(null)
                }

                override fun onResponse(
                    call: Call<LoginResponseModel>,
                    response: Response<LoginResponseModel>
                ) {
                    onResult(response.body())
                }
            }
        )
    }

    /**
     * The request model is sent as given, and this method neither validates ForgotRequestModel nor
     * retries, so input checks belong before the call.
     */
    fun forgotRequest(userData: ForgotRequestModel, onResult: (ForgotResponseModel?) -> Unit) {
        val restApi = ServiceBuilder.buildService(RestApi::class.java)
        restApi.forgotRequest(userData).enqueue(
            object : Callback<ForgotResponseModel> {
                override fun onFailure(call: Call<ForgotResponseModel>, t: Throwable) {
                    onResult(null)
                }

                override fun onResponse(
                    call: Call<ForgotResponseModel>,
                    response: Response<ForgotResponseModel>
                ) {
                    onResult(response.body())
                }
            }
        )
    }

    /**
     * Because failures map to null, callers need two branches: a refusal carried in the model's
     * fields and a missing body reported as null.
     */
    fun validateOtp(userData: OtpRequestModel, onResult: (OtpResponseModel?) -> Unit) {
        val restApi = ServiceBuilder.buildService(RestApi::class.java)
        restApi.validateOtp(userData).enqueue(
            object : Callback<OtpResponseModel> {
                override fun onFailure(call: Call<OtpResponseModel>, t: Throwable) {
                    onResult(null)
                }

                override fun onResponse(
                    call: Call<OtpResponseModel>,
                    response: Response<OtpResponseModel>
                ) {
                    onResult(response.body())
                }
            }
        )
    }

    /**
     * resetPassword sends PasswordRequestModel and passes the parsed PasswordResponseModel or null
     * to onResult, exactly like the other wrappers.
     */
    fun resetPassword(userData: PasswordRequestModel, onResult: (PasswordResponseModel?) -> Unit) {
        val restApi = ServiceBuilder.buildService(RestApi::class.java)
        restApi.resetPassword(userData).enqueue(
            object : Callback<PasswordResponseModel> {
                override fun onFailure(call: Call<PasswordResponseModel>, t: Throwable) {
                    onResult(null)
                }

                override fun onResponse(
                    call: Call<PasswordResponseModel>,
                    response: Response<PasswordResponseModel>
                ) {
                    // errorBody() is never read here or in any other method, so any error message
                    // the server sends with a failing status is discarded before the caller sees
                    // it.
                    onResult(response.body())
                }
            }
        )
    }
}
