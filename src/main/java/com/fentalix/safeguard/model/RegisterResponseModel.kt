/*
 * Gson maps a reply with customer_id, app_token, status and msg; customerId is typed Int? here,
 * where the other models use String?.
 */
package com.fentalix.safeguard.model

import com.google.gson.annotations.SerializedName

data class RegisterResponseModel (
    @SerializedName("customer_id") val customerId: Int?,
    @SerializedName("app_token") val appToken: String?,
    @SerializedName("status") val status: String?,
    @SerializedName("msg") val message: String?
)
