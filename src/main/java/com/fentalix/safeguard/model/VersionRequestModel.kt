/*
 * Gson payload holding only the customer_id and app_token keys.
 */
package com.fentalix.safeguard.model

import com.google.gson.annotations.SerializedName

data class VersionRequestModel (
    @SerializedName("customer_id") val customerId: String?,
    @SerializedName("app_token") val appToken: String?
)
