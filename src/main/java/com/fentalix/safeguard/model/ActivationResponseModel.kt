/*
 * Activation reply; Gson reads JSON "status" and "msg", leaving any missing key null.
 */
package com.fentalix.safeguard.model

import com.google.gson.annotations.SerializedName

data class ActivationResponseModel(
    @SerializedName("status") val status: String?,
    @SerializedName("msg") val message: String?
)
