/*
 * Draws a login form over a full-screen background image and turns user actions into view model
 * calls or caller callbacks. LoginScreen collects LoginViewModel's loginUiState, so any change to
 * the email, password, error flags or loading flag redraws the form. Keystrokes go to updateEmail
 * and updatePassword. Validation runs only when a field loses focus after it has been focused at
 * least once, tracked by the blurred flags on the state object. Login through the button or the
 * keyboard's Done key reaches onLoginClicked only while bLoading is false, and the forgot and
 * register actions call their callbacks directly.
 */
package com.fentalix.safeguard.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fentalix.safeguard.R
import com.fentalix.safeguard.ui.theme.MobiSafeGuardTheme
import com.fentalix.safeguard.ui.viewModel.LoginViewModel

@Composable
fun LoginScreen(modifier: Modifier = Modifier,
                onForgotClicked:() -> Unit,
                onRegisterClicked:() -> Unit,
                onLoginClicked:() -> Unit,
                viewModel: LoginViewModel = viewModel()) {

    // Lambdas below read state.value when the event fires rather than capturing a value at
    // composition, so focus and click handlers always see the latest email, password and flags.
    val state = viewModel.loginUiState.collectAsState()
    // The button label switches on bLoading only; the button stays enabled while loading, and the
    // click guard below is what ignores taps.
    val btnLabel = if (!state.value.bLoading) "LOGIN NOW" else "LOADING..."
    // Used only by the Done key action, which drops focus from the password field before logging
    // in.
    val focusManager = LocalFocusManager.current
    // Built again on each recomposition; it fills the rounded card from top to bottom between the
    // two given colors.
    val verticalGradient = Brush.verticalGradient(listOf(Color(0xFFFD736E), Color(0xFFFFB467)))

    // The caller's modifier is applied to the background image, not to this outer Box, which takes
    // a fresh Modifier.
    Box(modifier = Modifier) {
        Image(
            painter = painterResource(id = R.drawable.bg),
            contentDescription = "",
            contentScale = ContentScale.Crop,
            modifier = modifier.fillMaxSize()
        )

        // Aligned to the bottom centre of the screen-sized Box, so the icon, title, card and
        // register button stack upward from the bottom edge.
        Column(modifier = Modifier.align(Alignment.BottomCenter),
               verticalArrangement = Arrangement.Top,
               horizontalAlignment = Alignment.CenterHorizontally)
        {
            Image(painter = painterResource(id = R.drawable.icon_user),
                  contentDescription = "")
            Spacer(modifier = Modifier.height(10.dp))
            Text(text = "Login",
                 color = Color(android.graphics.Color.WHITE),
                 fontSize = 24.sp,
                 fontWeight = FontWeight.SemiBold)
            Spacer(modifier = Modifier.height(15.dp))

            // Both children align to the bottom centre of this Box, and the logo Box is drawn
            // after the card, so the logo is painted on top of it where they overlap.
            Box(modifier = Modifier.padding(top = 0.dp),
                contentAlignment = Alignment.BottomCenter
            )
            {
                Box(modifier = Modifier.fillMaxWidth()
                                       .padding(start = 15.dp,
                                                end = 15.dp,
                                                bottom = 20.dp)
                                       .clip(RoundedCornerShape(20f))
                                       .background(verticalGradient)
                )
                {
                    // The 125dp top padding leaves empty space at the top of the gradient card
                    // above the subtitle and the fields.
                    Column(verticalArrangement = Arrangement.Top,
                           horizontalAlignment = Alignment.Start,
                           modifier = Modifier.padding(top = 125.dp,
                                                       bottom = 20.dp)
                                              .fillMaxWidth()
                    )
                    {
                        Text(text = "Your Mobile Personal Security Guard",
                             fontWeight = FontWeight.SemiBold,
                             color = Color(0xFF71360D),
                             textAlign = TextAlign.Center,
                             modifier = Modifier.fillMaxWidth())

                        Spacer(modifier = Modifier.height(10.dp))

                        // Email UI
                        val email = state.value.email
                        // Drives both the TextField's error styling and the choice of caption text
                        // below.
                        val emailError = state.value.isEmailError

                        val colors = TextFieldDefaults.textFieldColors(backgroundColor = Color.Transparent)

                        // The field is controlled: it shows only what the view model stores, so a
                        // keystroke appears only after updateEmail writes it back into
                        // loginUiState.
                        TextField(value = email,
                                  onValueChange = {
                                                   viewModel.updateEmail(it)
                                                  },
                                  modifier = Modifier.padding(start = 15.dp, end = 15.dp)
                                                     .fillMaxWidth()
                                                     .onFocusChanged {
                                                         // validate once the field loses focus after having been focused
                                                         if (!it.isFocused) {
                                                             // Compose also reports the initial unfocused state
                                                             // when this modifier is first attached, and the
                                                             // blurred flag is still false then, so an untouched
                                                             // field is never validated on first display.
                                                             if (state.value.isEmailBlurred)
                                                                 viewModel.validateEmail(state.value.email)
                                                         }
                                                         if (it.isFocused) {
                                                             if (!state.value.isEmailBlurred) {
                                                                 // Assigned directly on the current state object
                                                                 // rather than through a view model call. For
                                                                 // example, if the user taps Email, types and then
                                                                 // taps Password, the first focus sets the flag and
                                                                 // the later blur calls validateEmail with the typed
                                                                 // text.
                                                                 state.value.isEmailBlurred = true
                                                             }
                                                         }
                                                     },
                                  label = { Text(text = "Email") },
                                  isError = emailError,
                                  keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email,
                                                                    imeAction = ImeAction.Next),
                                  singleLine = true,
                                  colors = colors
                                  )

                        // The empty caption in the else branch still takes one line of caption
                        // height, so the fields below do not shift when an error message appears
                        // or goes away.
                        if (state.value.isEmailError)
                            Text(
                                text = state.value.emailError,
                                color = MaterialTheme.colors.error,
                                style = MaterialTheme.typography.caption,
                                modifier = Modifier.padding(start = 16.dp)
                            )
                        else
                            Text(
                                text = "",
                                color = MaterialTheme.colors.error,
                                style = MaterialTheme.typography.caption,
                                modifier = Modifier.padding(start = 16.dp)
                            )

                        // Password UI
                        val password = state.value.password
                        // As with email, this flag both tints the field and picks the caption
                        // text.
                        val passwordError = state.value.isPasswordError

                        // The entered password is masked, and it uses the same focus-then-blur
                        // rule as email, driven by isPasswordBlurred.
                        TextField(value = password,
                            onValueChange = {
                                viewModel.updatePassword(it)
                            },
                            modifier = Modifier.padding(start = 15.dp, end = 15.dp)
                                               .fillMaxWidth()
                                               .onFocusChanged {
                                                   if (!it.isFocused) {
                                                       if (state.value.isPasswordBlurred)
                                                           viewModel.validatePassword(state.value.password)
                                                   }
                                                   if (it.isFocused) {
                                                       if (!state.value.isPasswordBlurred) {
                                                           // Set on first focus only, so the first blur
                                                           // afterwards, including one caused by the Done key
                                                           // clearing focus, runs validatePassword.
                                                           state.value.isPasswordBlurred = true
                                                       }
                                                   }
                                               },
                            label = { Text(text = "Password") },
                            isError = passwordError,
                            visualTransformation = PasswordVisualTransformation(),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password,
                                                              imeAction = ImeAction.Done),
                            keyboardActions = KeyboardActions(onDone = {
                                                                       focusManager.clearFocus()
                                                                       if (!state.value.bLoading) {
                                                                           // Focus is cleared before this call, so the password
                                                                           // field's blur handling is triggered first. The same
                                                                           // bLoading guard as the button stops a second login
                                                                           // from starting while one is in progress.
                                                                           onLoginClicked()
                                                                       }
                                                                      }),
                            colors = colors
                        )

                        // Same caption pattern as email: the error text or an empty line of the
                        // same style.
                        if (state.value.isPasswordError)
                            Text(
                                text = state.value.passwordError,
                                color = MaterialTheme.colors.error,
                                style = MaterialTheme.typography.caption,
                                modifier = Modifier.padding(start = 16.dp)
                            )
                        else
                            Text(
                                text = "",
                                color = MaterialTheme.colors.error,
                                style = MaterialTheme.typography.caption,
                                modifier = Modifier.padding(start = 16.dp)
                            )


                        Spacer(modifier = Modifier.height(15.dp))

                        // Taps while bLoading is true are ignored by this check rather than by
                        // disabling the button.
                        Button(onClick = { if (!state.value.bLoading) { onLoginClicked() } },
                               modifier = Modifier.fillMaxWidth()
                                                  .height(40.dp)
                                                  .padding(start = 15.dp, end = 15.dp),
                               shape = RoundedCornerShape(0.dp),
                               colors = ButtonDefaults.buttonColors(backgroundColor = Color(0xFF332C0F)),
                               contentPadding = PaddingValues(0.dp)
                        )
                        {
                            // Shows "LOGIN NOW" or "LOADING..." from btnLabel, which is worked out
                            // once per recomposition from bLoading.
                            Text(text = btnLabel,
                                 color = Color(0xFFFFA668),
                                 fontSize = 17.sp,
                                 fontWeight = FontWeight.SemiBold)
                        }

                        Spacer(modifier = Modifier.height(10.dp))

                        // The whole row is clickable because fillMaxWidth comes after clickable in
                        // the chain, and it calls onForgotClicked with no loading check.
                        Text(text = "Forgot Password",
                             color = Color(0xFF332C0F),
                             fontSize = 15.sp,
                             textAlign = TextAlign.Center,
                             fontWeight = FontWeight.SemiBold,
                             style = TextStyle(textDecoration = TextDecoration.Underline),
                             modifier = Modifier.clickable { onForgotClicked() }
                                                .fillMaxWidth())
                    }
                }

                // This 490dp-tall Box sits at the bottom centre of the parent Box with the card,
                // and the image inside is placed at the Box's default top-start position.
                Box(modifier = Modifier.height(490.dp)) {
                    Image(painter = painterResource(id = R.drawable.logo),
                          contentDescription = "")
                }
            }

            // Outside the gradient card and not guarded by bLoading, so registration can be opened
            // while a login is loading.
            Button(onClick = onRegisterClicked,
                   modifier = Modifier.fillMaxWidth().height(40.dp),
                   shape = RoundedCornerShape(0.dp),
                   colors = ButtonDefaults.buttonColors(backgroundColor = Color(0xFFFA6302)),
                   contentPadding = PaddingValues(0.dp)
            ) {
                // The label is drawn in white and is not tied to any state.
                Text(text = "REGISTER",
                     color = Color(android.graphics.Color.WHITE),
                     fontSize = 17.sp,
                     fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
fun LoginPreview() {
    // No view model is passed, so the default viewModel() argument supplies one, and all three
    // navigation callbacks do nothing.
    MobiSafeGuardTheme {
        LoginScreen(onForgotClicked = {}, onRegisterClicked = {}, onLoginClicked = {})
    }
}
