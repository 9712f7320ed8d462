/*
 * Renders the MPIN creation form over a full-screen background, with every field value, flag and
 * error message read from MPinViewModel's mPinUiState. Typed digits go to the view model through
 * updateMPin and updateConfirmMPin, and the screen redraws from the new state. Each field
 * validates when it loses focus, but only after it has been focused once. OtpTextField draws a
 * fixed row of masked cells with CharView and drops focus as soon as the entry is full. Both the
 * confirm field's onFocusOut and the create button call onGenerateClicked.
 */
package com.fentalix.safeguard.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fentalix.safeguard.R
import com.fentalix.safeguard.ui.theme.MobiSafeGuardTheme
import com.fentalix.safeguard.ui.viewModel.MPinViewModel

/**
 * Holds no state of its own: the view model owns the PIN values, blur flags and error texts. The
 * screen only passes user input to the view model and draws whatever state comes back.
 */
@Composable
fun CreateMPinScreen(modifier: Modifier = Modifier, onGenerateClicked: () -> Unit, model: MPinViewModel = viewModel()) {

    // collectAsState subscribes to the view model's state flow, so each new emission recomposes
    // the screen with the latest values.
    val uiState by model.mPinUiState.collectAsState()

    // Only the button text follows bLoading; the button's onClick is the same in both cases.
    val btnLabel = if (!uiState.bLoading) "CREATE MPIN" else "LOADING..."

    // Two-stop vertical gradient used as the background of the rounded form card below.
    val brush = Brush.verticalGradient(listOf(Color(0xfffd736e), Color(0xffffb467)))

    Box(contentAlignment = Alignment.TopStart) {

        Image(painter = painterResource(R.drawable.bg), contentDescription = "",
            modifier = modifier.fillMaxSize(), contentScale = ContentScale.Crop)

        Column(
            modifier = Modifier.align(Alignment.BottomCenter),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {

            Image(painter = painterResource(R.drawable.icon_mpin), contentDescription = "")

            Spacer(Modifier.height(10.dp))

            Text(
                "Generate MPin",
                color = Color.White,
                fontSize = 24.sp,
                fontWeight = FontWeight.SemiBold)

            Spacer(Modifier.height(15.dp))

            // Stacks the gradient card and the logo box in the same space, bottom-aligned. The
            // logo box is declared later, so it draws on top of the card.
            Box(modifier = Modifier.padding(top = 0.dp), contentAlignment = Alignment.BottomCenter) {

                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 15.dp, end = 15.dp, bottom = 20.dp)
                        .clip(RoundedCornerShape(20f))
                        .background(brush),
                    contentAlignment = Alignment.TopStart
                ) {

                    // The 125dp top padding leaves empty space at the top of the card, where the
                    // overlaid logo image sits.
                    Column(
                        modifier = Modifier
                            .padding(top = 125.dp, bottom = 20.dp)
                            .fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Top
                    ) {

                        Text(
                            "Your Mobile Personal Security Guard",
                            color = Color(0xff71360d),
                            fontWeight = FontWeight.SemiBold)

                        Spacer(Modifier.height(10.dp))

                        // The cells receive a string of asterisks as long as the PIN, so the
                        // digits are never drawn. The real value is still passed as otpText.
                        OtpTextField(
                            modifier = Modifier.onFocusChanged { changedState ->
                                if (!changedState.isFocused && uiState.isMPinBlurred) {
                                    // Runs on focus loss only if the blur flag is already set, so
                                    // a focus change before the user first enters the field does
                                    // not validate it.
                                    model.validateMPin(uiState.mPin)
                                }
                                if (changedState.isFocused && !uiState.isMPinBlurred) {
                                    // Set directly on the current state object the first time the
                                    // field gains focus, so the next focus loss passes the check
                                    // above and validates.
                                    uiState.isMPinBlurred = true
                                }
                            }, otpText = uiState.mPin, otpShowText = "*".repeat(uiState.mPin.length), otpCount = 4, onOtpTextChange = { value, otpInputFilled -> model.updateMPin(value) },
                            onFocusOut = { })

                        if(uiState.isMPinError) {
                            Text(
                                text = uiState.mPinError,
                                modifier = Modifier.padding(start = 16.dp),
                                color = MaterialTheme.colors.error,
                                style = MaterialTheme.typography.caption
                            )
                        }else{
                            // An empty caption in the same style keeps a line for the error in
                            // both branches, so the fields below don't jump when an error appears.
                            Text(
                                text = "",
                                modifier = Modifier.padding(start = 16.dp),
                                color = MaterialTheme.colors.error,
                                style = MaterialTheme.typography.caption
                            )
                        }

                        // Same focus and validation pattern as the first field, using the
                        // confirm-PIN flag and validator. Here onFocusOut is onGenerateClicked, so
                        // entering the fourth confirm digit starts generation without a button
                        // press.
                        OtpTextField(
                            modifier = Modifier
                                .onFocusChanged { changedState ->
                                    if (!changedState.isFocused && uiState.isConfirmMPinBlurred) {
                                        model.validateConfirmMPin(uiState.confirmMPin)
                                    }
                                    if (changedState.isFocused && !uiState.isConfirmMPinBlurred) {
                                        uiState.isConfirmMPinBlurred = true
                                    }
                                }, otpText = uiState.confirmMPin, otpShowText = "*".repeat(uiState.confirmMPin.length), otpCount = 4, onOtpTextChange = { value, otpInputFilled -> model.updateConfirmMPin(value) },
                            onFocusOut = onGenerateClicked)

                        if(uiState.isConfirmMPinError) {
                            Text(
                                text = uiState.confirmMPinError,
                                modifier = Modifier.padding(start = 16.dp),
                                color = MaterialTheme.colors.error,
                                style = MaterialTheme.typography.caption
                            )
                        }else{
                            Text(
                                text = "",
                                modifier = Modifier.padding(start = 16.dp),
                                color = MaterialTheme.colors.error,
                                style = MaterialTheme.typography.caption
                            )
                        }

                        Spacer(modifier = Modifier.height(30.dp))

                        // Calls the same onGenerateClicked callback that the confirm field fires
                        // when it fills.
                        Button(
                            onClick = onGenerateClicked,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(40.dp)
                                .padding(start = 15.dp, end = 15.dp),
                            shape = RoundedCornerShape(0.dp),
                            colors = ButtonDefaults.buttonColors(backgroundColor = Color(0xff332c0f)),
                            contentPadding = PaddingValues(horizontal = 0.dp, vertical = 0.dp)
                        ) {

                            Text(btnLabel, color = Color(0xffffa668), fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                        }
                    }
                }

                // A fixed 465dp box with the logo at its top; inside the parent box it lies over
                // the card's padded top area.
                Box(modifier = Modifier.height(465.dp), contentAlignment = Alignment.TopStart) {

                    Image(painter = painterResource(R.drawable.logo), contentDescription = "")
                }
            }

            // Footer bar: a full-width orange button showing the signpost icon and a tagline, with
            // onClick set to an empty lambda.
            Button(
                onClick = {},
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp),
                shape = RoundedCornerShape(0.dp),
                colors = ButtonDefaults.buttonColors(backgroundColor = Color(0xfffa6302)),
                contentPadding = PaddingValues(horizontal = 0.dp, vertical = 0.dp)
            ) {

                Image(painter = painterResource(R.drawable.signpost), contentDescription = "")
                Spacer(modifier = Modifier.width(10.dp))

                Text(
                    "We Connect . We care . We Protect",
                    letterSpacing = 2.sp,
                    color = Color.White,
                    fontSize = 18.sp)
            }
        }
    }
}


/**
 * Wraps one BasicTextField whose decorationBox swaps the usual visible text for otpCount CharView
 * cells. otpText is the controlled value; otpShowText is what the cells display. The Boolean
 * passed to onOtpTextChange says whether the entry is now full.
 */
@Composable
fun OtpTextField(modifier: Modifier = Modifier,
                 otpText: String,
                 otpShowText: String = "",
                 otpCount: Int = 6,
                 onOtpTextChange: (String, Boolean) -> Unit,
                 onFocusOut: () -> Unit
) {
    // Taken from the composition so the value callback and the Done key action can drop focus from
    // this field.
    val focusManager = LocalFocusManager.current

    // The value is controlled. With otpCount 4, typing "123" forwards ("123", false) and "1234"
    // forwards ("1234", true). A 5-character paste is never forwarded, so the shown value stays at
    // its previous text.
    BasicTextField(
        modifier = modifier,
        value = otpText,
        onValueChange = {
            if (it.length <= otpCount) {
                // Call callback
                onOtpTextChange.invoke(it, it.length == otpCount)
            }
            if (it.length == otpCount) {
                // Focus is cleared before onFocusOut runs. This fires the caller's onFocusChanged,
                // and so its validation, as soon as the last digit is entered; the new value has
                // already been forwarded just above.
                focusManager.clearFocus()
                onFocusOut.invoke()
            }
        },
        readOnly = false,
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.NumberPassword,
            imeAction = ImeAction.Done,
        ),

        keyboardActions = KeyboardActions(onDone = {
            focusManager.clearFocus()
        }),
        singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
        decorationBox = {
            Row(horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
                // Draws exactly otpCount cells whatever the text length. Each cell is followed by
                // a 20dp gap, the last one included.
                repeat(otpCount) { index ->
                    CharView(index = index, text = otpShowText)
                    Spacer(modifier = Modifier.width(20.dp))
                }
            }
        }
    )
}

/**
 * Draws one cell of the row. Its highlight shows the next position to fill, not real keyboard
 * focus.
 */
@Composable
private fun CharView(index: Int, text: String) {
    // With two digits entered (text "**"), only index 2 is highlighted. Once all four are entered,
    // no index equals the length, so no cell is highlighted.
    val isFocused = text.length == index
    // The cell at the next input position and every cell after it are blank; earlier cells show
    // their character from text.
    val char = when {
        index == text.length -> ""
        index > text.length -> ""
        else -> text[index].toString()
    }
    Text(
        modifier = Modifier
            .width(40.dp)
            .drawBehind {
                // The 1dp stroke is converted to pixels inside the draw scope, and the line is
                // drawn along the cell's bottom edge as an underline: red for the next input cell,
                // dark gray for the rest.
                val strokeWidth = 1.dp.toPx()
                drawLine(
                    if (isFocused) Color.Red else Color.DarkGray,
                    Offset(0f, size.height),
                    Offset(size.width, size.height),
                    strokeWidth
                )
            }
            .padding(2.dp),
        text = char,
        color = if (isFocused) Color.LightGray else Color.DarkGray,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.h4
    )
}

/**
 * The preview wraps the screen in the app theme and gets the view model from the default
 * viewModel() parameter, with a no-op generate callback.
 */
@Preview(showBackground = true)
@Composable
fun CreateMPinPreview() {
    MobiSafeGuardTheme {
        CreateMPinScreen(onGenerateClicked = {})
    }
}
