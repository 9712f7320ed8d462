/*
 * Renders the forgot-MPin flow as a Compose screen driven by ForgotViewModel's forgotUiState: a
 * phone-number form that requests an OTP, then an OTP field and a verify button. The screen only
 * reads state and forwards input. Typed text goes to updateMobile and updateOtp, leaving a field
 * runs validateMobile or validateOtp, and the two caller-supplied callbacks do the requesting and
 * verifying. Loading flags in the state swap the button labels and block repeat taps.
 * isMobileFormHide removes the whole phone section so only the OTP step remains, and the preview
 * at the end renders the screen in the app theme with empty callbacks.
 */
package com.fentalix.safeguard.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fentalix.safeguard.R
import com.fentalix.safeguard.ui.theme.MobiSafeGuardTheme
import com.fentalix.safeguard.ui.viewModel.ForgotViewModel

/**
 * The callbacks receive no input values; the entered number and OTP exist only in the view model's
 * state. The default viewModel() binds to the nearest ViewModelStoreOwner, so a caller that passes
 * its own instance shares state with this screen.
 */
@Composable
fun ForgotMPinScreen(modifier: Modifier = Modifier, onOtpClicked: () -> Unit, onVerifyClicked: () -> Unit, viewModel: ForgotViewModel = viewModel()) {
    // collectAsState subscribes to the flow while this composable is in composition, and every
    // read of state.value below makes the screen recompose when a new state is emitted.
    val state = viewModel.forgotUiState.collectAsState()
    // Derived on each recomposition, so the label flips to LOADING... as soon as bLoading turns
    // true and back when it clears.
    val getLabel = if (state.value.bLoading) "LOADING..." else "GET OTP"
    val otpLabel = if (state.value.bOtpLoading) "LOADING..." else "VERIFY OTP NOW"
    // Used by both keyboard Done actions to drop focus, which closes the keyboard and ends the
    // field's focus.
    val focusManager = LocalFocusManager.current
    // Card background gradient, running top to bottom between the two listed colors.
    val brush = Brush.verticalGradient(
        colors=listOf(
            Color(0xFFFD736E),
            Color(0xFFFFB467)
        )
    )

    // Outer layer: the caller's modifier is applied only to the background image below, not to
    // this Box.
    Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
            // ContentScale.Crop fills the whole area and cuts off edges rather than leaving bars
            // when aspect ratios differ.
            Image(
                painter = painterResource(id = R.drawable.bg),
                contentDescription = "",
                modifier = modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        // Aligned to the bottom of the outer Box, so the form sits over the lower part of the
        // background.
        Column(modifier = Modifier
            .align(Alignment.BottomCenter),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally)
        {
            Image(
                painter = painterResource(id = R.drawable.icon_forgot),
                contentDescription = "",
            )
            Spacer(modifier = Modifier
                .height(10.dp))
            Text(
                text = "Forgot MPin",
                color = Color( 0xFFFFFFFF),
                fontSize = 24.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(modifier = Modifier
                .height(15.dp))
        // Stacks the card and the logo box; the later child is drawn on top, so the logo paints
        // over the card where they overlap while the card stays bottom-aligned.
        Box(modifier = Modifier.padding(top=0.dp), contentAlignment=Alignment.BottomCenter) {
                Box(modifier = Modifier
                    .fillMaxWidth()
                    .padding(start=15.dp, top=0.dp, end = 15.dp, bottom = 20.dp)
                    .clip(shape = RoundedCornerShape(20f))
                    .background(brush),
                    contentAlignment = Alignment.TopStart) {
                    // The 125dp top padding pushes the card's text and fields down, leaving the
                    // card's upper area free for the overlapping logo.
                    Column(modifier = Modifier
                        .padding(start = 0.dp, top = 125.dp, end = 0.dp, bottom = 20.dp)
                        .fillMaxWidth(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = "Your Mobile Personal Security Guard",
                            color = Color( 0xFF71360D),
                            fontWeight = FontWeight.SemiBold,
                        )
                        Spacer(modifier = Modifier
                            .height(10.dp))
                        // When isMobileFormHide is true, the phone field, its error line and the
                        // GET OTP button are not composed at all, leaving just the OTP step.
                        if(!state.value.isMobileFormHide) {
                            TextField(
                                value = state.value.mobile,
                                onValueChange = { viewModel.updateMobile(it) },
                                modifier = Modifier
                                    .padding(start = 15.dp, end = 15.dp)
                                    .fillMaxWidth().onFocusChanged {
                                        // onFocusChanged also fires with an unfocused state when
                                        // the field first joins composition; because
                                        // isMobileBlurred is still false then, no validation runs
                                        // until the user has focused the field once and then left
                                        // it.
                                        if (!it.isFocused) {
                                            if (state.value.isMobileBlurred) {
                                                viewModel.validateMobile(state.value.mobile)
                                            }
                                        }
                                        if (it.isFocused) {
                                            if (!state.value.isMobileBlurred) {
                                                // Sets the flag on the current state object directly
                                                // rather than through a view model method; it arms
                                                // validation for the next loss of focus.
                                                state.value.isMobileBlurred = true
                                            }
                                        }
                                    },
                                label = { Text("Enter Mobile No") },
                                isError = state.value.isMobileError,
                                keyboardOptions = KeyboardOptions(
                                    keyboardType = KeyboardType.Phone,
                                    imeAction = ImeAction.Done
                                ),
                                keyboardActions = KeyboardActions(
                                    onDone = {
                                        focusManager.clearFocus()
                                        if (!state.value.bLoading) {
                                            // Done on the keyboard mirrors a tap on GET OTP,
                                            // including the bLoading guard against a second
                                            // request while one is running.
                                            onOtpClicked()
                                        }
                                    }
                                ),
                                colors = TextFieldDefaults.textFieldColors(
                                    backgroundColor =
                                    Color.Transparent
                                )
                            )
                            // The else branch composes an empty caption with the same style and
                            // padding, so the line stays reserved and the button below does not
                            // shift when an error appears or clears.
                            if (state.value.isMobileError)
                                Text(
                                    text = state.value.mobileError,
                                    modifier = Modifier.padding(
                                        start = 16.dp
                                    ),
                                    color = MaterialTheme.colors.error,
                                    style = MaterialTheme.typography.caption
                                )
                            else
                                Text(
                                    text = "",
                                    modifier = Modifier.padding(
                                        start = 16.dp
                                    ),
                                    color = MaterialTheme.colors.error,
                                    style = MaterialTheme.typography.caption
                                )

                            Spacer(
                                modifier = Modifier.height(10.dp)
                            )
                            // The button is never disabled, so this bLoading check, not the
                            // enabled state, is what stops duplicate OTP requests.
                            Button(
                                onClick = { if (!state.value.bLoading) { onOtpClicked() } },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(40.dp)
                                    .padding(start = 15.dp, end = 15.dp),
                                shape = RoundedCornerShape(0.dp),
                                colors = ButtonDefaults.buttonColors(Color(
                                    0xFF332C0F
                                )),
                                contentPadding = PaddingValues()
                            ) {
                                // getLabel switches between GET OTP and LOADING... from bLoading.
                                Text(
                                    text = getLabel,
                                    color = Color( 0xFFFFA668),
                                    fontSize = 20.sp,
                                    fontWeight = FontWeight.SemiBold,
                                )
                            }

                            Spacer(
                                modifier = Modifier.height(20.dp)
                            )
                        }

                        // The OTP field is always composed, even while the phone section is
                        // visible, and follows the same focus-then-blur validation pattern using
                        // isOtpBlurred and validateOtp.
                        TextField(
                            value = state.value.otp,
                            onValueChange = { viewModel.updateOtp(it) },
                            modifier = Modifier
                                .padding(start = 15.dp, end = 15.dp)
                                .fillMaxWidth().onFocusChanged {
                                    if (!it.isFocused) {
                                        if (state.value.isOtpBlurred) {
                                            viewModel.validateOtp(state.value.otp)
                                        }
                                    }
                                    if (it.isFocused) {
                                        if (!state.value.isOtpBlurred) {
                                            // As with the mobile field, this marks the field as
                                            // touched so its next loss of focus validates the OTP.
                                            state.value.isOtpBlurred = true
                                        }
                                    }
                                },
                            label = { Text("Enter OTP") },
                            isError = state.value.isOtpError,
                            keyboardOptions = KeyboardOptions(
                                keyboardType = KeyboardType.Number,
                                imeAction = ImeAction.Done
                            ),
                            keyboardActions = KeyboardActions(
                                onDone = {
                                    focusManager.clearFocus()
                                    if (!state.value.bOtpLoading) {
                                        // Guarded by bOtpLoading, the same flag behind the verify
                                        // button's label, so Done cannot start a second
                                        // verification while one is pending.
                                        onVerifyClicked()
                                    }
                                }
                            ),
                            colors = TextFieldDefaults.textFieldColors(
                                backgroundColor =
                                Color.Transparent
                            )
                        )
                        // Same reserved caption line as the mobile error, which keeps the card's
                        // height steady.
                        if (state.value.isOtpError)
                            Text(
                                text = state.value.otpError,
                                modifier = Modifier.padding(
                                    start = 16.dp
                                ),
                                color = MaterialTheme.colors.error,
                                style = MaterialTheme.typography.caption
                            )
                        else
                            Text(
                                text = "",
                                modifier = Modifier.padding(
                                    start = 16.dp
                                ),
                                color = MaterialTheme.colors.error,
                                style = MaterialTheme.typography.caption
                            )

                        Spacer(
                            modifier = Modifier.height(30.dp)
                        )
                    }
                }
            // This box is fixed at 490dp with the logo at its top, so the stack is at least that
            // tall and the logo sits near its top while the card is bottom-aligned.
            Box(
                modifier = Modifier
                    .height(490.dp), contentAlignment = Alignment.TopStart) {
                Image(
                    painter = painterResource(id = R.drawable.logo),
                    contentDescription = "",
                )
            }
            }
            // The verify button sits outside the card at the bottom of the column, full width with
            // no side padding, and shows in both steps; taps are ignored while bOtpLoading is
            // true.
            Button(
                onClick = { if (!state.value.bOtpLoading) { onVerifyClicked() } },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp),
                shape = RoundedCornerShape(0.dp),
                colors = ButtonDefaults.buttonColors(Color(
                    0xFFFA6302
                )),
                contentPadding = PaddingValues()
            ) {
                // otpLabel switches between VERIFY OTP NOW and LOADING... from bOtpLoading.
                Text(
                    text = otpLabel,
                    color = Color( 0xFFFFFFFF),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            }
        }
}

@Preview(showBackground = true)
@Composable
fun ForgotMPinPreview() {
    // Wrapping in the app theme gives MaterialTheme.colors.error and the caption style the same
    // values the app uses.
    MobiSafeGuardTheme {
        // Both callbacks do nothing and the view model comes from the default viewModel(), so the
        // preview shows whatever initial state ForgotViewModel provides.
        ForgotMPinScreen(onOtpClicked = { }, onVerifyClicked = { })
    }
}
