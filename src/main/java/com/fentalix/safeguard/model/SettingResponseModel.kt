/*
 * Gson reads a reply's status and msg keys, and the property keeps the name msg.
 */
package com.fentalix.safeguard.model

import com.google.gson.annotations.SerializedName

data class SettingResponseModel (
    @SerializedName("status") val status: String?,
    @SerializedName("msg") val msg: String?
)
