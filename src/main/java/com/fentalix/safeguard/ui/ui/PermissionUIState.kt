/*
 * Holds one flag per runtime permission the app asks for, plus a startService flag.
 */
package com.fentalix.safeguard.ui.ui

/**
 * All flags default to false; readSMSPermission is var, every other property needs copy() to
 * change.
 */
data class PermissionUIState(

    val cameraPermission: Boolean = false,
    val notificationPermission: Boolean = false,
    val fineLocationPermission: Boolean = false,
    val coarseLocationPermission: Boolean = false,
    val bgLocationPermission: Boolean = false,
    val phoneStatePermission: Boolean = false,
    var readSMSPermission: Boolean = false,
    val sendSMSPermission: Boolean = false,
    val startService: Boolean = false


    )
