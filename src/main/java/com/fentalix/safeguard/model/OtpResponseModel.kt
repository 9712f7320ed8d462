/*
 * Gson maps a JSON reply holding customer id, app token, contact details, status and message; the
 * keys name, email and phone fill customerName, customerEmail and customerPhone.
 */
package com.fentalix.safeguard.model

import com.google.gson.annotations.SerializedName

data class OtpResponseModel (
    @SerializedName("customer_id") val customerId: String?,
    @SerializedName("app_token") val appToken: String?,
    @SerializedName("name") val customerName: String?,
    @SerializedName("email") val customerEmail: String?,
    @SerializedName("phone") val customerPhone: String?,
    @SerializedName("status") val status: String?,
    @SerializedName("msg") val message: String?
)
