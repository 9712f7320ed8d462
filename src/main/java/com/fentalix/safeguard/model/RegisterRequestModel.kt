/*
 * Gson payload carrying name, email and phone, without any customer id or token.
 */
package com.fentalix.safeguard.model

import com.google.gson.annotations.SerializedName

data class RegisterRequestModel (
    @SerializedName("name") val customerName: String?,
    @SerializedName("email") val customerEmail: String?,
    @SerializedName("phone") val customerPhone: String?
)
