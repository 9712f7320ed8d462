/*
 * Tracks which runtime permissions the app holds and whether PocketService is running, in a
 * PermissionUIState kept in a StateFlow that is exposed read-only. updateSavedValue asks the
 * system for each permission and for the service state, and writes all of them in a single update.
 * switchCamera only asks the system for the camera permission. Its result goes to the activity,
 * not to this view model, so the state changes only when updateSavedValue is called again.
 */
package com.fentalix.safeguard.ui.viewModel

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fentalix.safeguard.helpers.Constants
import com.fentalix.safeguard.services.PocketService
import com.fentalix.safeguard.ui.ui.PermissionUIState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class PermissionViewModel : ViewModel() {
    private val _permissionUiState = MutableStateFlow(PermissionUIState())
    val permissionUiState: StateFlow<PermissionUIState> get() = _permissionUiState.asStateFlow()
    val permission: MutableLiveData<String> by lazy { MutableLiveData<String>()  }

    /**
     * Each flag is true only when checkSelfPermission returns PERMISSION_GRANTED, so a denied
     * permission and one never requested both read as false.
     */
    fun updateSavedValue(sharedPrefSettings: SharedPreferences, context: Context){
        _permissionUiState.update { currentState -> currentState.copy(
           cameraPermission = (ContextCompat.checkSelfPermission(
               context,
               android.Manifest.permission.CAMERA
           ) == PackageManager.PERMISSION_GRANTED),
            fineLocationPermission = (ContextCompat.checkSelfPermission(
                context,
                android.Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED),
            coarseLocationPermission = (ContextCompat.checkSelfPermission(
                context,
                android.Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED),
            bgLocationPermission = (ContextCompat.checkSelfPermission(
                context,
                android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
            ) == PackageManager.PERMISSION_GRANTED),
            phoneStatePermission = (ContextCompat.checkSelfPermission(
                context,
                android.Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED),
            readSMSPermission = (ContextCompat.checkSelfPermission(
                context,
                android.Manifest.permission.READ_SMS
            ) == PackageManager.PERMISSION_GRANTED),
            sendSMSPermission = (ContextCompat.checkSelfPermission(
                context,
                android.Manifest.permission.SEND_SMS
            ) == PackageManager.PERMISSION_GRANTED),
            startService = Constants.isMyServiceRunning(
                context,
                PocketService::class.java
            )
        ) }
        println("Updated Saved Values")
    }

    fun switchCamera(checked: Boolean, sharedPrefSettings: SharedPreferences, context: Context, activity: Activity){
        if(checked){
            // The request code 1212121 is returned to the activity's permission-result callback,
            // which uses it to match the answer to this request.
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(android.Manifest.permission.CAMERA),
                1212121
            )
        } else {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(android.Manifest.permission.CAMERA),
                1212121
            )
        }
    }
}
