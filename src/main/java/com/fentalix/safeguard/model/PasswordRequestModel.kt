/*
 * Gson payload pairing a password with the customer_id and app_token keys.
 */
package com.fentalix.safeguard.model

import com.google.gson.annotations.SerializedName

data class PasswordRequestModel (
    @SerializedName("customer_id") val customerId: String?,
    @SerializedName("app_token") val appToken: String?,
    @SerializedName("password") val password: String?
)
