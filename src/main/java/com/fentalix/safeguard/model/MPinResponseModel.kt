/*
 * MPIN reply with nullable status and message, read from JSON "status" and "msg".
 */
package com.fentalix.safeguard.model

import com.google.gson.annotations.SerializedName

data class MPinResponseModel(
    @SerializedName("status") val status: String?,
    @SerializedName("msg") val message: String?
)
