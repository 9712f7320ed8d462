/*
 * Builds the app's whole screen flow as one Compose navigation graph inside a Scaffold whose top
 * bar shows the current screen's title and, when there is somewhere to go back to, a back arrow.
 * Home reads the stored onboarding step to choose the start destination. Each route then composes
 * its screen with callbacks that either navigate directly or pass the NavController, a target
 * route name and shared preferences to a view model, which decides when to move on. Route strings
 * are AppScreen enum names throughout, because the top bar turns the current route back into an
 * AppScreen.
 */
package com.fentalix.safeguard

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.fentalix.safeguard.ui.ActivationKeyScreen
import com.fentalix.safeguard.ui.CreateMPinScreen
import com.fentalix.safeguard.ui.CreatePasswordScreen
import com.fentalix.safeguard.ui.DownloadScreen
import com.fentalix.safeguard.ui.ForgotMPinScreen
import com.fentalix.safeguard.ui.ForgotPasswordScreen
import com.fentalix.safeguard.ui.HomeScreen
import com.fentalix.safeguard.ui.LoginOptionScreen
import com.fentalix.safeguard.ui.LoginScreen
import com.fentalix.safeguard.ui.MPinScreen
import com.fentalix.safeguard.ui.PermissionScreen
import com.fentalix.safeguard.ui.RegisterScreen
import com.fentalix.safeguard.ui.SettingsScreen
import com.fentalix.safeguard.ui.SliderScreen
import com.fentalix.safeguard.ui.viewModel.ActivationViewModel
import com.fentalix.safeguard.ui.viewModel.ForgotViewModel
import com.fentalix.safeguard.ui.viewModel.LoginViewModel
import com.fentalix.safeguard.ui.viewModel.MPinViewModel
import com.fentalix.safeguard.ui.viewModel.PasswordViewModel
import com.fentalix.safeguard.ui.viewModel.RegisterViewModel
import com.fentalix.safeguard.ui.viewModel.SettingViewModel

/**
 * Stateless top bar: it shows the title of whatever AppScreen it is given and draws the back
 * button only when the caller says going back is possible, so all back-stack logic stays in the
 * caller.
 */
@Composable
fun MobiAppBar(
    currentScreen: AppScreen,
    canNavigateBack: Boolean,
    navigateUp: () -> Unit,
    modifier: Modifier = Modifier
) {
    TopAppBar(
        title = { Text(currentScreen.title) },
        modifier = modifier,
        navigationIcon = {
            if (canNavigateBack) {
                // When canNavigateBack is false the navigationIcon slot emits nothing, so there is
                // no empty button taking space; a tap calls navigateUp, which Home binds to the
                // NavController.
                IconButton(onClick = navigateUp) {
                    Icon(
                        imageVector = Icons.Filled.ArrowBack,
                        contentDescription = "Back"
                    )
                }
            }
        }
    )
}

/**
 * Hosts every route and wires each screen to its view model; the view models, both preference
 * stores, the context and deviceId are passed in from outside and shared by all routes for as long
 * as Home stays composed.
 */
@Composable
fun Home(
    modifier: Modifier = Modifier,
    _activity: Activity,
    _registerViewModel: RegisterViewModel,
    _activationViewModel: ActivationViewModel,
    _mPinViewModel: MPinViewModel,
    _loginViewModel: LoginViewModel,
    _forgotViewModel: ForgotViewModel,
    _passwordViewModel: PasswordViewModel,
    _settingViewModel: SettingViewModel,
    sharedPref: SharedPreferences,
    sharedPrefSettings: SharedPreferences,
    context: Context,
    deviceId: String
) {
    val navController = rememberNavController()
    // currentBackStackEntryAsState changes on each navigation, so Home recomposes and the top bar
    // title and back arrow follow the visible screen.
    val backStackEntry by navController.currentBackStackEntryAsState()
    // The route string is converted back with valueOf, so it must exactly match an AppScreen name
    // or valueOf throws IllegalArgumentException; before the first entry exists the route is null
    // and Slider is used, e.g. route "MPin" gives AppScreen.MPin and null gives AppScreen.Slider.
    val currentScreen = AppScreen.valueOf(
        backStackEntry?.destination?.route ?: AppScreen.Slider.name
    )

    // Resume the onboarding flow at the step stored in preferences
    var startDestination: AppScreen = AppScreen.Slider
    // The default of -1 means no step has been stored yet. Only 1 to 4 map to a screen (1
    // ActivationKey, 2 CreateMPin, 3 MPin, 4 Home); every other value, including -1, starts at
    // Slider.
    // Read once, when Home first composes: a step stored later (login, log out) must not change
    // the start destination, which would reset the back stack and undo the navigation that follows.
    var stepValue = remember { sharedPref.getInt("step", -1) }
    if (stepValue == 1)
        startDestination = AppScreen.ActivationKey
    else if (stepValue == 2)
        startDestination = AppScreen.CreateMPin
    else if (stepValue == 3)
        startDestination = AppScreen.MPin
    else if (stepValue == 4)
        startDestination = AppScreen.Home


    // The back arrow appears only when an entry sits under the current one, so on the start
    // destination chosen above there is no arrow, and navigateUp pops exactly one entry.
    Scaffold(
        topBar = {
            MobiAppBar(
                currentScreen = currentScreen,
                canNavigateBack = navController.previousBackStackEntry != null,
                navigateUp = { navController.navigateUp() }
            )
        }
    ) { innerPadding ->
        NavHost(
            navController = navController,
            startDestination = startDestination.name,
            modifier = modifier.padding(innerPadding)
        ) {
            // onSettingsClicked opens Setting; logging out itself happens only through
            // SettingViewModel.logOut.
            composable(route = AppScreen.PermissionScreen.name) {
                PermissionScreen(
                    modifier = modifier.padding(innerPadding),
                    onSettingsClicked = {
                        navController.navigate(AppScreen.Setting.name)
                    },
                    _activity,
                    sharedPrefSettings = sharedPrefSettings,
                    context = context, sharedPref = sharedPref
                )
            }
            // Skip pushes LoginOption on top of Slider, so back from LoginOption returns here.
            composable(route = AppScreen.Slider.name) {
                SliderScreen(
                    modifier = modifier.padding(innerPadding),
                    onSkipClicked = {
                        navController.navigate(AppScreen.LoginOption.name)
                    }
                )
            }
            // This route gets only the context and no NavController or callback from here, so
            // leaving it relies on the top bar arrow or the system back button.
            composable(route = AppScreen.Download.name) {
                DownloadScreen(
                    modifier = modifier.padding(innerPadding),
                    context
                )
            }

            // The unnamed second lambda is the register callback; both callbacks push a new entry
            // rather than replacing LoginOption.
            composable(route = AppScreen.LoginOption.name) {
                LoginOptionScreen(
                    modifier = modifier.padding(innerPadding),
                    onLoginClicked = {
                        navController.navigate(AppScreen.Login.name)
                    },
                    {
                        navController.navigate(AppScreen.Register.name)
                    }
                )
            }
            // The three unnamed lambdas are, in order, forgot password, register and login,
            // followed by the view model the screen reads its input from.
            composable(route = AppScreen.Login.name) {
                LoginScreen(
                    modifier = modifier.padding(innerPadding),
                    {
                        navController.navigate(AppScreen.ForgotPassword.name)
                    },
                    {
                        navController.navigate(AppScreen.Register.name)
                    },
                    {
                        // loginUser receives two possible next routes, ActivationKey and
                        // CreateMPin; which one it navigates to, and whether it stores a step, is
                        // decided inside loginUser.
                        _loginViewModel.loginUser(navController, AppScreen.ActivationKey.name, AppScreen.CreateMPin.name, sharedPref, deviceId)
                    }, _loginViewModel
                )
            }
            // Registering hands the target ActivationKey to registerUser, so navigation happens
            // only after the view model decides registration is done.
            composable(route = AppScreen.Register.name) {
                RegisterScreen(
                    modifier = modifier.padding(innerPadding),
                    onLoginClicked = {
                        navController.navigate(AppScreen.Login.name)
                    },
                    onRegisterClicked = {
                        _registerViewModel.registerUser(
                            navController,
                            AppScreen.ActivationKey.name,
                            sharedPref
                        )
                    },
                    _registerViewModel
                )
            }
            // activateUser gets deviceId along with the CreateMPin target; the screen itself also
            // receives sharedPref, so it can read stored values without going through the view
            // model.
            composable(route = AppScreen.ActivationKey.name) {
                ActivationKeyScreen(
                    modifier = modifier.padding(innerPadding),
                    {
                        _activationViewModel.activateUser(
                            navController,
                            AppScreen.CreateMPin.name,
                            sharedPref,
                            deviceId
                        )
                    },
                    sharedPref,
                    _activationViewModel
                )
            }
            // saveMPin moves on to MPin, so a newly created PIN is entered once before the user
            // reaches Home.
            composable(route = AppScreen.CreateMPin.name) {
                CreateMPinScreen(
                    modifier = modifier.padding(innerPadding),
                    {
                        _mPinViewModel.saveMPin(navController, AppScreen.MPin.name, sharedPref)
                    },
                    _mPinViewModel
                )
            }
            // Back here pops the stack instead of navigating, returning to whichever screen opened
            // Settings (Home or PermissionScreen). The screen is also given the NavController and
            // preferences directly, so it can navigate or read settings beyond these two
            // callbacks.
            composable(route = AppScreen.Setting.name) {
                SettingsScreen(
                    modifier = modifier.padding(innerPadding),
                    onBackClicked = {
                        navController.popBackStack()
                    },
                    onLogoutClicked = {
                        _settingViewModel.logOut(navController, sharedPref)
                    },
                    model = _settingViewModel,
                    preferences = sharedPref,
                    controller = navController
                )
            }

            // Home is reached after a successful PIN login or directly as the start destination
            // for step 4; its settings callback pushes Setting on top of it.
            composable(route = AppScreen.Home.name) {
                HomeScreen(
                    modifier = modifier.padding(innerPadding),
                    onSettingsClicked = {
                        navController.navigate(AppScreen.Setting.name)
                    },
                    sharedPrefSettings = sharedPrefSettings,
                    context = context, sharedPref = sharedPref
                )
            }
            // Both forgot routes share one ForgotViewModel instance and the same OTP request call;
            // they differ only in where verifyOtp sends the user, here CreateMPin so a new PIN is
            // set.
            composable(route = AppScreen.ForgotPin.name) {
                ForgotMPinScreen(
                    modifier = modifier.padding(innerPadding),
                    {
                        _forgotViewModel.forgotRequest(sharedPref)
                    },
                    {
                        _forgotViewModel.verifyOtp(
                            sharedPref,
                            navController,
                            AppScreen.CreateMPin.name
                        )
                    },
                    _forgotViewModel

                )
            }
            // The same request and verify pair as ForgotPin, but a verified OTP leads to
            // CreatePassword instead of CreateMPin.
            composable(route = AppScreen.ForgotPassword.name) {
                ForgotPasswordScreen(
                    modifier = modifier.padding(innerPadding),
                    {
                        _forgotViewModel.forgotRequest(sharedPref)
                    },
                    {
                        _forgotViewModel.verifyOtp(
                            sharedPref,
                            navController,
                            AppScreen.CreatePassword.name
                        )
                    },
                    _forgotViewModel
                )
            }
            // resetPassword is given Login as its target, so after a reset the user signs in again
            // with the new password.
            composable(route = AppScreen.CreatePassword.name) {
                CreatePasswordScreen(
                    modifier = modifier.padding(innerPadding),
                    {
                        _passwordViewModel.resetPassword(
                            navController,
                            AppScreen.Login.name,
                            sharedPref
                        )
                    }, _passwordViewModel
                )
            }
            // loginMPin gets deviceId and the Home target; the screen also receives the
            // NavController and preferences directly, and its forgot callback pushes ForgotPin.
            composable(route = AppScreen.MPin.name) {
                MPinScreen(
                    modifier = modifier.padding(innerPadding),
                    {
                        _mPinViewModel.loginMPin(navController, AppScreen.Home.name, sharedPref, deviceId)
                    },
                    {
                        navController.navigate(AppScreen.ForgotPin.name)
                    },
                    sharedPref, _mPinViewModel, navController
                )
            }
        }
    }
}
