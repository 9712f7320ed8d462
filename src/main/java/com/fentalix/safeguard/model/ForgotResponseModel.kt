/*
 * Forgot reply; besides status and "msg" it returns customer id and app token, each null when
 * absent.
 */
package com.fentalix.safeguard.model

import com.google.gson.annotations.SerializedName

data class ForgotResponseModel(
    @SerializedName("customer_id") val customerId: String?,
    @SerializedName("app_token") val appToken: String?,
    @SerializedName("status") val status: String?,
    @SerializedName("msg") val message: String?
)
