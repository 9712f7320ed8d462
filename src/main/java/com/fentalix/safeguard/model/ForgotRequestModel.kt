/*
 * Forgot request body that sends one nullable mobile value under JSON key "mobile".
 */
package com.fentalix.safeguard.model

import com.google.gson.annotations.SerializedName

data class ForgotRequestModel(@SerializedName("mobile") val mobile: String?)
