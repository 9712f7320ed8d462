/*
 * Login request body sending email, password and device id under their SerializedName keys.
 */
package com.fentalix.safeguard.model

import com.google.gson.annotations.SerializedName

data class LoginRequestModel(
    @SerializedName("email") val email: String?,
    @SerializedName("password") val password: String?,
    @SerializedName("device_id") val deviceId: String?
)
