/*
 * Gson-parsed login reply; JSON keys come from SerializedName, so properties can be renamed
 * without changing the wire format.
 */
package com.fentalix.safeguard.model

import com.google.gson.annotations.SerializedName

data class LoginResponseModel(
    @SerializedName("customer_id") val customerId: String?,
    @SerializedName("name") val customerName: String?,
    @SerializedName("email") val customerEmail: String?,
    @SerializedName("step") val step: Int?,
    @SerializedName("app_token") val appToken: String?,
    @SerializedName("phone") val customerPhone: String?,
    @SerializedName("status") val status: String?,
    @SerializedName("msg") val message: String?
)
