/*
 * Draws a full-screen background, an icon and a title, then a gradient card holding the two
 * password fields and the button, with the logo layered over the card's top. Everything shown
 * comes from PasswordViewModel's passwordUiState flow, collected as Compose state, so each new
 * state recomposes the form. Typing goes to updatePassword and updateConfirmPassword, and leaving
 * a field runs its validate call. Submitting is left to onNext, which is skipped while bLoading is
 * set. CreatePasswordPreview renders the form in the app theme.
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
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fentalix.safeguard.R
import com.fentalix.safeguard.ui.theme.MobiSafeGuardTheme
import com.fentalix.safeguard.ui.viewModel.PasswordViewModel

/**
 * New password form after a verified OTP. Both the button and the keyboard Done action only call
 * onNext; the fields are edited and validated through the view model.
 */
@Composable
fun CreatePasswordScreen(
    modifier: Modifier = Modifier,
    onNext: () -> Unit,
    viewModel: PasswordViewModel = viewModel()
) {
    // Lambdas below read state.value when they run, not when they are composed, so the focus and
    // click handlers always see the latest state.
    val state = viewModel.passwordUiState.collectAsState()
    // Recomputed on each recomposition, so the label returns to CREATE PASSWORD as soon as
    // bLoading clears.
    val btnLabel = if (state.value.bLoading) "LOADING..." else "CREATE PASSWORD"

    val focusManager = LocalFocusManager.current
    // The gradient runs from the top of the card to its bottom.
    val gradObj = Brush.verticalGradient(listOf(Color(0xFFFD736E), Color(0xFFFFB467)))
    // A transparent field background lets the card's gradient show through.
    val colors = TextFieldDefaults.textFieldColors(backgroundColor = Color.Transparent)

    Box {
        // The modifier parameter is applied only to this background image; every other element
        // starts from a fresh Modifier.
        Image(
            painter = painterResource(id = R.drawable.bg),
            contentDescription = "",
            modifier = modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // Anchored to the bottom of the screen, so the form grows upward from there.
        Column(horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier.align(alignment = Alignment.BottomCenter)) {
            Image(
                painter = painterResource(id = R.drawable.icon_forgot),
                contentDescription = ""
            )

            Spacer(modifier = Modifier.height(10.dp))

            Text(text = "Create Password", color = Color(0xFFFFFFFF), fontSize = 24.sp,
                fontWeight = FontWeight.SemiBold)

            Spacer(modifier = Modifier.height(15.dp))

            // The card and the logo are both aligned to the bottom center of this box, which is
            // how they overlap.
            Box(modifier = Modifier.padding(top = 0.dp),
                contentAlignment = Alignment.BottomCenter) {
                Box(modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 15.dp, end = 15.dp, bottom = 20.dp)
                    .clip(RoundedCornerShape(20f))
                    .background(gradObj)
                ) {
                    // The 125dp top padding keeps the card's text below the part of the logo that
                    // overlaps the card.
                    Column(horizontalAlignment = Alignment.CenterHorizontally,
                        modifier = Modifier.padding(top = 125.dp, bottom = 20.dp).fillMaxWidth()
                    ) {
                        Text(
                            text = "Your Mobile Personal Security Guard",
                            color = Color(0xFF71360D),
                            fontWeight = FontWeight.SemiBold
                        )

                        Spacer(modifier = Modifier.height(10.dp))

                        // Each field is validated when it loses focus after having been focused
                        // once, as on the other forms.
                        TextField(
                            value = state.value.password,
                            onValueChange = viewModel::updatePassword,
                            label = ComposableSingletonsCreatePasswordScreenKt.newPasswordLabel,
                            modifier = Modifier.padding(start = 15.dp, end = 15.dp)
                                .fillMaxWidth()
                                .onFocusChanged {
                                    // Trace: on first composition the field reports unfocused
                                    // while isPasswordBlurred is false, so nothing is validated.
                                    // The first tap sets the flag, and the next loss of focus
                                    // calls validatePassword. The check runs before the flag is
                                    // set, so gaining focus never triggers validation.
                                    if (!it.isFocused && state.value.isPasswordBlurred) {
                                        viewModel.validatePassword(state.value.password)
                                    }
                                    if (it.isFocused && !state.value.isPasswordBlurred) {
                                        // Written directly on the current state object, not
                                        // through a view-model call.
                                        state.value.isPasswordBlurred = true
                                    }
                                },
                            isError = state.value.isPasswordError,
                            visualTransformation = PasswordVisualTransformation(),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password,
                                imeAction = ImeAction.Next),
                            singleLine = true,
                            colors = colors
                        )
                        // passwordError shows only while isPasswordError is set. Text with an
                        // empty string still takes a line, so the next field doesn't move when an
                        // error appears or clears.
                        Text(
                            text = if (state.value.isPasswordError) state.value.passwordError else "",
                            color = MaterialTheme.colors.error,
                            style = MaterialTheme.typography.caption,
                            modifier = Modifier.padding(start = 16.dp)
                        )

                        TextField(
                            value = state.value.confirmPassword,
                            onValueChange = viewModel::updateConfirmPassword,
                            label = ComposableSingletonsCreatePasswordScreenKt.confirmPasswordLabel,
                            modifier = Modifier.padding(start = 15.dp, end = 15.dp)
                                .fillMaxWidth()
                                .onFocusChanged {
                                    // Only the confirmation text is passed; any comparison with
                                    // the first password is up to the view model.
                                    if (!it.isFocused && state.value.isConfirmPasswordBlurred) {
                                        viewModel.validateConfirmPassword(state.value.confirmPassword)
                                    }
                                    if (it.isFocused && !state.value.isConfirmPasswordBlurred) {
                                        state.value.isConfirmPasswordBlurred = true
                                    }
                                },
                            isError = state.value.isConfirmPasswordError,
                            visualTransformation = PasswordVisualTransformation(),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password,
                                imeAction = ImeAction.Done),
                            keyboardActions = KeyboardActions(onDone = {
                                focusManager.clearFocus()
                                if (!state.value.bLoading) {
                                    // Done first clears focus, which closes the keyboard and
                                    // counts as leaving the confirm field. It then submits just as
                                    // the button does, unless a request is loading.
                                    onNext()
                                }
                            }),
                            singleLine = true,
                            colors = colors
                        )
                        Text(
                            text = if (state.value.isConfirmPasswordError) state.value.confirmPasswordError else "",
                            color = MaterialTheme.colors.error,
                            style = MaterialTheme.typography.caption,
                            modifier = Modifier.padding(start = 16.dp)
                        )

                        Spacer(modifier = Modifier.height(30.dp))

                        // While loading, the button stays enabled but ignores taps; only its label
                        // changes to LOADING....
                        Button(
                            onClick = { if (!state.value.bLoading) onNext() },
                            modifier = Modifier.fillMaxWidth().height(40.dp)
                                .padding(start = 15.dp, end = 15.dp),
                            shape = RoundedCornerShape(0.dp),
                            contentPadding = PaddingValues(),
                            colors = ButtonDefaults.buttonColors(backgroundColor = Color(0xFF332C0F))
                        ) {
                            Text(
                                text = btnLabel,
                                color = Color(0xFFFFA668),
                                fontWeight = FontWeight.SemiBold,
                                fontSize = 18.sp
                            )
                        }
                    }
                }

                // Drawn after the card, so the logo paints over its top edge.
                Box(modifier = Modifier.height(490.dp)) {
                    // The logo sits at the top of a 490dp box aligned to the bottom, so it starts
                    // 490dp above the bottom edge of the card area.
                    Image(
                        painter = painterResource(id = R.drawable.logo),
                        contentDescription = ""
                    )
                }
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
fun CreatePasswordPreview() {
    MobiSafeGuardTheme {
        // The preview body is the preview lambda held in
        // ComposableSingletonsCreatePasswordScreenKt, which also holds both field labels above.
        ComposableSingletonsCreatePasswordScreenKt.preview()
    }
}
