/*
 * Gson reads a reply's status and msg keys, with msg filling message.
 */
package com.fentalix.safeguard.model

import com.google.gson.annotations.SerializedName

data class VersionResponseModel (
    @SerializedName("status") val status: String?,
    @SerializedName("msg") val message: String?
    )
