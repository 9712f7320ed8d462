/*
 * Draws a registration screen: a cropped background image, a gradient card with Name, Email and
 * Mobile fields and a create button, a logo box drawn over the card, and a LOGIN button
 * underneath. All field values, error flags, error texts and the loading flag come from
 * RegisterViewModel's registerUiState flow, collected as Compose state. Each keystroke goes to the
 * matching update call on the view model, and each field is validated only when it loses focus
 * after having been focused once. The screen never registers or navigates by itself: registration
 * goes to onRegisterClicked, from the button or the Mobile field's Done key, and only while not
 * loading, and LOGIN goes to onLoginClicked.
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
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fentalix.safeguard.R
import com.fentalix.safeguard.ui.theme.MobiSafeGuardTheme
import com.fentalix.safeguard.ui.viewModel.RegisterViewModel

/**
 * The caller's modifier is applied only to the full-screen background image, not to the outer Box.
 * The default viewModel() returns the RegisterViewModel held by the nearest ViewModelStoreOwner,
 * so recompositions reuse the same instance and state.
 */
@Composable
fun RegisterScreen(
    modifier: Modifier = Modifier,
    onLoginClicked: () -> Unit,
    onRegisterClicked: () -> Unit,
    viewModel:RegisterViewModel = viewModel()) {

    // collectAsState recomposes this function whenever registerUiState emits a new value, and
    // every read of uiState below sees the latest emission.
    val uiState by viewModel.registerUiState.collectAsState()
    // Example: while uiState.bLoading is true the button reads "LOADING..."; once it is false
    // again the label goes back to "CREATE NOW".
    val btnLabel = if(!uiState.bLoading) "CREATE NOW" else "LOADING..."
    // Used by the Mobile field's Done action to drop focus before registration is requested, which
    // also takes that field through its focus-loss branch.
    val focusManager = LocalFocusManager.current

    // The Box stacks its children: the background image first, then the form column aligned to the
    // bottom centre on top of it.
    Box(contentAlignment = Alignment.TopStart) {
        // ContentScale.Crop scales the image to cover the whole area and cuts off whatever
        // overflows, so no empty bands show on any screen shape.
        Image(painter = painterResource(id = R.drawable.bg),
            contentDescription = "",
            modifier = modifier.fillMaxSize(), contentScale = ContentScale.Crop)

        Column(Modifier.align(Alignment.BottomCenter), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            Image(painter = painterResource(id = R.drawable.icon_register),
                contentDescription = "")

            Spacer(modifier = Modifier.height(10.dp))
            Text(text = "Create a New Account", color = Color.White, fontSize = 24.sp,
                fontWeight = FontWeight.SemiBold)

            Spacer(modifier = Modifier.height(15.dp))

            // Both children of this Box are aligned to the bottom centre and drawn in order, so
            // the logo box declared after the card paints on top of it.
            Box(
                Modifier
                    .padding(top = 0.dp), contentAlignment = Alignment.BottomCenter) {
                Box(modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 15.dp, end = 15.dp, bottom = 20.dp)
                    .clip(RoundedCornerShape(20f))
                    .background(
                        brush = Brush.verticalGradient(
                            listOf(
                                Color(0xFFFD736E),
                                Color(0xFFFFB467)
                            )
                        )
                    ), contentAlignment = Alignment.TopStart){
                    // The 125dp top padding leaves an empty band at the top of the card, a space
                    // the logo box drawn later can cover without hiding the fields.
                    Column(Modifier
                        .padding(start = 0.dp, end = 0.dp, bottom = 20.dp, top = 125.dp)
                        .fillMaxWidth(), horizontalAlignment = Alignment.Start) {

                        Text(text = "Your Mobile Personal Security Guard",Modifier
                            .fillMaxWidth(), color = Color(0xFF71360D), fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center)

                        Spacer(modifier = Modifier.height(10.dp))

                        // EditText : Name
                        val name = uiState.name
                        // Drives the TextField's isError styling; the caption text below reads the
                        // same flag separately.
                        val nameError = uiState.isNameError
                        TextField(value = name, onValueChange = {
                            viewModel.updateName(it)
                        },
                            Modifier
                                .padding(start = 15.dp, end = 15.dp)
                                .fillMaxWidth()
                                .onFocusChanged {
                                    // Validation runs only on focus loss and only once the visited
                                    // flag is set. onFocusChanged also fires with an unfocused
                                    // state when the field is first attached, and without the flag
                                    // every field would be validated as soon as the screen opens.
                                    if(!it.isFocused && uiState.isNameBlurred) {
                                        viewModel.validateName(uiState.name)
                                    }
                                    if(it.isFocused) { // it : focus state
                                        // Marks the field as visited the first time it gains
                                        // focus. Example: open the screen (no check runs), tap
                                        // Name (flag becomes true), tap Email (Name loses focus
                                        // and validateName runs on its current text).
                                        if(!uiState.isNameBlurred) { uiState.isNameBlurred = true }
                                    }
                                },
                            label = { Text(text = "Name") },
                            isError = nameError,
                            keyboardOptions = KeyboardOptions(
                                keyboardType = KeyboardType.Text,
                                imeAction = ImeAction.Next),
                            singleLine = true,
                            colors = TextFieldDefaults.textFieldColors(
                                backgroundColor = Color.Transparent
                            )
                        )
                        // The else branch still draws an empty caption, so one caption line of
                        // height stays reserved and the fields below don't jump when an error
                        // appears or clears.
                        if(uiState.isNameError) {
                            Text(text = uiState.nameError, Modifier.padding(start = 16.dp),
                                color = MaterialTheme.colors.error,
                                style = MaterialTheme.typography.caption)
                        } else {
                            Text(text = "", Modifier.padding(start = 16.dp),
                                color = MaterialTheme.colors.error,
                                style = MaterialTheme.typography.caption)
                        }

                        // EditText : Email
                        val email = uiState.email
                        // Same pattern as the Name field: the flag styles the field and the
                        // caption below shows uiState.emailError.
                        val emailError = uiState.isEmailError
                        TextField(value = email, onValueChange = {
                            viewModel.updateEmail(it)
                        },
                            Modifier
                                .padding(start = 15.dp, end = 15.dp)
                                .fillMaxWidth()
                                .onFocusChanged {
                                    // Same visited rule as Name: the email is checked only when
                                    // focus leaves the field after it has been focused at least
                                    // once.
                                    if(!it.isFocused && uiState.isEmailBlurred) {
                                        viewModel.validateEmail(uiState.email)
                                    }
                                    if(it.isFocused) { // it : focus state
                                        // Sets the Email visited flag on first focus, so the
                                        // following blur runs validateEmail.
                                        if(!uiState.isEmailBlurred) { uiState.isEmailBlurred = true }
                                    }
                                },
                            label = { Text(text = "Email") },
                            isError = emailError,
                            keyboardOptions = KeyboardOptions(
                                keyboardType = KeyboardType.Email,
                                imeAction = ImeAction.Next),
                            singleLine = true,
                            colors = TextFieldDefaults.textFieldColors(
                                backgroundColor = Color.Transparent
                            )
                        )
                        // An empty caption holds the row height when there is no error.
                        if(uiState.isEmailError) {
                            Text(text = uiState.emailError, Modifier.padding(start = 16.dp),
                                color = MaterialTheme.colors.error,
                                style = MaterialTheme.typography.caption)
                        } else {
                            Text(text = "", Modifier.padding(start = 16.dp),
                                color = MaterialTheme.colors.error,
                                style = MaterialTheme.typography.caption)
                        }

                        // EditText : Mobile
                        val mobile = uiState.mobile
                        // Mobile is the last field, so its IME action is Done rather than Next and
                        // it can start registration straight from the keyboard.
                        val mobileError = uiState.isMobileError

                        TextField(value = mobile, onValueChange = {
                            viewModel.updateMobile(it)
                        },
                            Modifier
                                .padding(start = 15.dp, end = 15.dp)
                                .fillMaxWidth()
                                .onFocusChanged {
                                    // Same visited rule: validateMobile runs when the field loses
                                    // focus, including the focus loss caused by clearFocus in the
                                    // Done handler.
                                    if(!it.isFocused && uiState.isMobileBlurred) {
                                        viewModel.validateMobile(uiState.mobile)
                                    }
                                    if(it.isFocused) { // it : focus state
                                        // Sets the Mobile visited flag on first focus.
                                        if(!uiState.isMobileBlurred) { uiState.isMobileBlurred = true }
                                    }
                                },
                            label = { Text(text = "Mobile") },
                            isError = mobileError,
                            keyboardOptions = KeyboardOptions(
                                keyboardType = KeyboardType.Phone,
                                imeAction = ImeAction.Done),
                            keyboardActions = KeyboardActions(
                                onDone = {
                                    focusManager.clearFocus()
                                    if(!uiState.bLoading) {
                                        // Reached only when bLoading is false, the same guard the
                                        // button uses, so pressing Done again during a request
                                        // does nothing.
                                        onRegisterClicked()
                                    }
                                }
                            ),
                            colors = TextFieldDefaults.textFieldColors(
                                backgroundColor = Color.Transparent
                            )
                        )
                        // The empty caption in the else branch keeps the spacing above the button
                        // stable.
                        if(uiState.isMobileError) {
                            Text(text = uiState.mobileError, Modifier.padding(start = 16.dp),
                                color = MaterialTheme.colors.error,
                                style = MaterialTheme.typography.caption)
                        } else {
                            Text(text = "", Modifier.padding(start = 16.dp),
                                color = MaterialTheme.colors.error,
                                style = MaterialTheme.typography.caption)
                        }
                        // The button below repeats the bLoading guard, so taps while a request is
                        // loading are ignored and only the label changes.
                        Spacer(modifier = Modifier.height(10.dp))
                        // Button
                        Button(onClick = {
                            if(!uiState.bLoading) { onRegisterClicked() }
                        }, Modifier
                            .fillMaxWidth()
                            .height(40.dp)
                            .padding(start = 15.dp, end = 15.dp),
                            shape = RoundedCornerShape(0.dp),
                            colors = ButtonDefaults.buttonColors(
                                backgroundColor = Color(0xFF332C0F)
                            ),
                            contentPadding = PaddingValues()
                        ) {
                            // Shows btnLabel, which comes from the loading flag read at the top of
                            // the function.
                            Text(text = btnLabel, color = Color(0xFFFFA668),
                                fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                        }
                    }
                }

                // A fixed 525dp height with TopStart alignment places the logo at the top of a
                // tall box that shares the card's bottom anchor, so the logo sits above the card's
                // upper edge.
                Box(modifier = Modifier
                    .height(525.dp), contentAlignment = Alignment.TopStart
                ){
                    Image(painter = painterResource(id = R.drawable.logo),
                        contentDescription = "")
                }
            }

            // Outside the card, full width at the bottom of the column; it only calls
            // onLoginClicked and ignores the loading state.
            Button(onClick = { onLoginClicked() }, Modifier
                .fillMaxWidth()
                .height(40.dp), shape = RoundedCornerShape(0.dp),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = Color(0xFFFA6302)
                ),
                contentPadding = PaddingValues()
            ) {
                Text(text = "LOGIN", color = Color.White,
                    fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
            }
        } // Column
    } // Box
}

/**
 * Renders in the IDE preview at 360x640dp with a plain background behind it.
 */
@Preview(showBackground = true, widthDp = 360, heightDp = 640)
@Composable
fun RegisterPreview() {
    // The theme block is empty, so the preview shows only that background and none of
    // RegisterScreen.
    MobiSafeGuardTheme {
    }
}
