/*
 * Draws a password-recovery screen in Jetpack Compose where the user enters a mobile number,
 * requests a one-time password and then submits it. Field edits and validation on losing focus go
 * to ForgotViewModel, whose forgotUiState flow supplies the text, error flags, loading flags and
 * whether the mobile form is hidden. The screen does not request or verify the OTP itself: the
 * buttons and the keyboard Done actions only call the onOtpClicked and onVerifyClicked callbacks
 * passed in, each skipped while its own loading flag is set. A preview renders the screen inside
 * the app theme.
 */
package com.fentalix.safeguard.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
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
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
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
 * The modifier parameter reaches only the background image, so a caller's size or padding changes
 * that image, not the form; viewModel defaults to the instance that viewModel() returns for the
 * current owner.
 */
@Composable
fun ForgotPasswordScreen(
    modifier: Modifier = Modifier,
    onOtpClicked: () -> Unit,
    onVerifyClicked: () -> Unit,
    viewModel: ForgotViewModel = viewModel()
) {
    // Lambdas below read state.value when they run, not when they are composed, so click and focus
    // handlers see the latest loading and blur flags.
    val state = viewModel.forgotUiState.collectAsState()
    // The two loading flags are independent: with bLoading true and bOtpLoading false, GET OTP
    // reads "LOADING..." while the verify label stays "VERIFY OTP NOW".
    val otpLabel = if(state.value.bLoading) "LOADING..." else "GET OTP"
    val verifyLabel = if(state.value.bOtpLoading) "LOADING..." else "VERIFY OTP NOW"

    // Used by both Done actions to drop keyboard focus before calling back.
    val focusManager = LocalFocusManager.current
    val gradObj = Brush.verticalGradient(listOf(Color(0xFFFD736E), Color(0xFFFFB467)))
    // Children of this Box stack, so the form column is drawn over the cropped full-size
    // background and pinned to its bottom centre.
    Box {
        Image(
            painter = painterResource(id = R.drawable.bg),
            contentDescription = "",
            modifier = modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        Column(horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier.align(alignment = Alignment.BottomCenter)) {
            Image(
                painter = painterResource(id = R.drawable.icon_forgot),
                contentDescription = ""
            )

            Spacer(modifier = Modifier.height(10.dp))

            Text(text = "Forgot Password", color = Color(0xFFFFFFFF), fontSize = 24.sp,
                fontWeight = FontWeight.SemiBold)

            Spacer(modifier = Modifier.height(15.dp))

            // Both children sit at bottom centre and the logo box comes last, so the logo is drawn
            // on top of the gradient card wherever they overlap.
            Box(modifier=Modifier.padding(top = 0.dp),
                contentAlignment = Alignment.BottomCenter) {
                // Padding comes before clip and background, so the gradient is inset 15dp at the
                // sides and 20dp at the bottom; the Float overload of RoundedCornerShape takes a
                // corner radius in pixels, not dp.
                Box(modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 15.dp, end = 15.dp, bottom = 20.dp)
                    .clip(RoundedCornerShape(20f))
                    .background(gradObj)
                ) {

                    // The 125dp top padding pushes the card's text well below the card's top edge.
                    Column(horizontalAlignment = Alignment.CenterHorizontally,
                        modifier = Modifier.padding(start = 0.dp, top = 125.dp, end = 0.dp, bottom = 20.dp).fillMaxWidth()
                    ) {
                        Text(
                            text = "Your Mobile Personal Security Guard",
                            color = Color(0xFF71360D),
                            fontWeight = FontWeight.SemiBold
                        )

                        Spacer(modifier = Modifier.height(height = 10.dp))

                        // With isMobileFormHide true, the mobile field, its error line, the GET
                        // OTP button and the spacer after it are all left out, while the OTP field
                        // and the verify button remain.
                        if (!state.value.isMobileFormHide) {

                            TextField(
                                value = state.value.mobile,
                                onValueChange = viewModel::updateMobile,
                                label = { Text("Enter 10-digit Mobile Number*") },
                                modifier = Modifier.padding(start = 15.dp, end = 15.dp)
                                    .fillMaxWidth()
                                    .onFocusChanged {
                                        // Validation runs only on losing focus after the field has
                                        // been focused at least once, so an untouched field shows
                                        // no error.
                                        if (!it.isFocused && state.value.isMobileBlurred){
                                            viewModel.validateMobile(state.value.mobile)
                                        }
                                        if (it.isFocused && !state.value.isMobileBlurred){
                                            // Marks the field as touched by writing straight to
                                            // the state object, not through a view model method,
                                            // on its first focus.
                                            state.value.isMobileBlurred=true
                                        }
                                    },
                                isError = state.value.isMobileError,
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone,
                                    imeAction = ImeAction.Done),
                                keyboardActions = KeyboardActions(onDone = {
                                    focusManager.clearFocus()
                                    if (!state.value.bLoading) {
                                        // Clearing focus first makes the field lose focus, which
                                        // goes through the blur handler above before the OTP
                                        // callback is made.
                                        onOtpClicked()
                                    }
                                }),
                                colors = TextFieldDefaults.textFieldColors(
                                    backgroundColor = Color.Transparent,
                                )
                            )
                            if (state.value.isMobileError) {
                                Text(
                                    text = state.value.mobileError,
                                    color = MaterialTheme.colors.error,
                                    style = MaterialTheme.typography.caption,
                                    modifier = Modifier.padding(start = 16.dp)
                                )
                            }
                            else {
                                // An empty caption keeps the error line's height when there is no
                                // error, so the button below does not jump when an error appears.
                                Text("", color = MaterialTheme.colors.error, style = MaterialTheme.typography.caption,
                                    modifier = Modifier.padding(start = 16.dp))
                            }

                            Spacer(modifier = Modifier.height(10.dp))

                            // The same loading guard as the Done action, so a second tap while an
                            // OTP request is loading does nothing.
                            Button(
                                onClick = { if (!state.value.bLoading) { onOtpClicked() } },
                                modifier = Modifier.fillMaxWidth().height(40.dp)
                                    .padding(start = 15.dp, end = 15.dp),
                                elevation = null,
                                shape = RoundedCornerShape(0.dp),
                                contentPadding = PaddingValues(),
                                colors = ButtonDefaults.buttonColors(backgroundColor = Color(0xFF332C0F))
                            ) {
                                Text(
                                    text = otpLabel,
                                    color = Color(0xFFFFA668),
                                    fontWeight = FontWeight.SemiBold,
                                    fontSize = 20.sp
                                )
                            }

                            Spacer(modifier = Modifier.height(height = 20.dp))
                        }

                        // Shown whether or not the mobile form is hidden; it follows the same
                        // touched-then-blurred validation rule as the mobile field, using the OTP
                        // flags.
                        TextField(
                            value = state.value.otp,
                            onValueChange = viewModel::updateOtp,
                            label = { Text("Enter One-Time Password (OTP)*") },
                            modifier = Modifier.padding(start = 15.dp, end = 15.dp)
                                .fillMaxWidth()
                                .onFocusChanged {
                                    if (!it.isFocused && state.value.isOtpBlurred){
                                        // Checks the OTP text held in the state, not the text from
                                        // the focus event, so it validates what the view model
                                        // last stored through updateOtp.
                                        viewModel.validateOtp(state.value.otp)
                                    }
                                    if (it.isFocused && !state.value.isOtpBlurred){
                                        state.value.isOtpBlurred=true
                                    }
                                },
                            isError = state.value.isOtpError,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number,
                                imeAction = ImeAction.Done),
                            keyboardActions = KeyboardActions(onDone = {
                                focusManager.clearFocus()
                                if (!state.value.bOtpLoading) {
                                    // Guarded by bOtpLoading, the same flag that sets the verify
                                    // button's label, so Done and the button block repeat
                                    // verification the same way.
                                    onVerifyClicked()
                                }
                            }),
                            colors = TextFieldDefaults.textFieldColors(
                                backgroundColor = Color.Transparent,
                            )
                        )
                        if (state.value.isOtpError) {
                            Text(
                                text = state.value.otpError,
                                color = MaterialTheme.colors.error,
                                style = MaterialTheme.typography.caption,
                                modifier = Modifier.padding(start = 16.dp)
                            )
                        }
                        else {
                            Text("", color = MaterialTheme.colors.error, style = MaterialTheme.typography.caption,
                                modifier = Modifier.padding(start = 16.dp))
                        }

                        // Leaves the last 30dp inside the gradient card empty below the OTP error
                        // line.
                        Spacer(modifier = Modifier.height(height = 30.dp))
                    }
                }

                // The fixed 490dp height sets how far up from the bottom the logo box reaches; the
                // logo sits at the top-left of that box, over the upper part of the card.
                Box(modifier = Modifier.height(490.dp)) {
                    Image(
                        painter = painterResource(id = R.drawable.logo),
                        contentDescription = ""
                    )
                }
            }

            // This button sits outside the gradient card and calls onVerifyClicked unless a
            // verification is loading, whether or not the mobile form is shown.
            Button(onClick = {
                if (!state.value.bOtpLoading) { onVerifyClicked() }
            },
                modifier = Modifier.fillMaxWidth().height(40.dp),
                elevation = null,
                shape = RoundedCornerShape(0.dp),
                contentPadding = PaddingValues(),
                colors = ButtonDefaults.buttonColors(backgroundColor = Color(0xFFFA6302))
            ) {
                // Shows "LOADING..." while bOtpLoading is set and "VERIFY OTP NOW" otherwise.
                Text(
                    text = verifyLabel,
                    color = Color(0xFFFFFFFF),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
fun ForgotPasswordPreview() {
    MobiSafeGuardTheme {
        // The callbacks do nothing, so the preview shows layout only, and the view model comes
        // from the default viewModel() argument.
        ForgotPasswordScreen(onOtpClicked = {}, onVerifyClicked = {})
    }
}
