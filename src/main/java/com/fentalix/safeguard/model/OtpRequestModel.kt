/*
 * OTP request body sending customer id, app token and otp under keys customer_id, app_token and
 * otp.
 */
package com.fentalix.safeguard.model

import com.google.gson.annotations.SerializedName

data class OtpRequestModel(
    @SerializedName("customer_id") val customerId: String?,
    @SerializedName("app_token") val appToken: String?,
    @SerializedName("otp") val otp: String?
)
