/*
 * Gson payload sending flash and vibration flags, two alert numbers and an alert email alongside
 * customer_id and app_token.
 */
package com.fentalix.safeguard.model

import com.google.gson.annotations.SerializedName

/**
 * Gson leaves out any property that is null, since by default it skips null values when
 * serializing.
 */
data class SettingRequestModel (
    @SerializedName("customer_id") val customerId: String?,
    @SerializedName("app_token") val appToken: String?,
    @SerializedName("flash") val flash: Boolean?,
    @SerializedName("vibration") val vibration: Boolean?,
    @SerializedName("alert_number1") val alertNumber1: String?,
    @SerializedName("alert_number2") val alertNumber2: String?,
    @SerializedName("alert_email") val alertEmail: String?
)
