/*
 * MPIN request body; deviceId alone is non-nullable, so Kotlin callers must supply it.
 */
package com.fentalix.safeguard.model

import com.google.gson.annotations.SerializedName

data class MPinRequestModel(
    @SerializedName("customer_id") val customerId: String?,
    @SerializedName("app_token") val appToken: String?,
    @SerializedName("mpin") val mpin: String?,
    @SerializedName("device_id") val deviceId: String
)
