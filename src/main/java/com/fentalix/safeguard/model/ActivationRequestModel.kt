/*
 * Gson request body for activation: customer id, email, app token, key and device id, each sent
 * under its SerializedName key.
 */
package com.fentalix.safeguard.model

import com.google.gson.annotations.SerializedName

data class ActivationRequestModel(
    @SerializedName("customer_id") val customerId: String?,
    @SerializedName("email") val customerEmail: String?,
    @SerializedName("app_token") val appToken: String?,
    @SerializedName("key") val key: String?,
    @SerializedName("device_id") val deviceId: String?
)
