/*
 * Read-only record of a user's name, email, mobile, app token and integer customer ID.
 */
package com.fentalix.safeguard.ui.data

data class UserData(
    val name:String,
    val email:String,
    val mobile:String,
    val appToken:String,
    val customerID:Int

)
