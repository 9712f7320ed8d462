/*
 * Renders the MPIN login screen as a Compose layout that reads its state from the MPinViewModel's
 * mPinUiState flow and sends user input back to that view model. On first composition it starts
 * the view model's version check with the navigation controller. It then layers a gradient card
 * over a full-screen background image; the card holds the PIN entry field, an error line, the
 * action button and the forgot link, and a logo is drawn over the card. Typed digits go through
 * updateMPin, and validateMPin runs when the entry field loses focus after it has been focused
 * once. A private cell composable draws one PIN slot whose underline marks the next slot to fill,
 * and a preview composes the screen inside the theme with empty callbacks.
 */
package com.fentalix.safeguard.ui

import android.annotation.SuppressLint
import android.content.SharedPreferences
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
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
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import com.fentalix.safeguard.R
import com.fentalix.safeguard.ui.data.MPinUIState
import com.fentalix.safeguard.ui.theme.MobiSafeGuardTheme
import com.fentalix.safeguard.ui.viewModel.MPinViewModel

/**
 * Screen-level composable that leaves the screen through the two callbacks or through the view
 * model, which is handed navController; the view model defaults to the one scoped by viewModel(),
 * so a preview or test can pass its own.
 */
@SuppressLint("StateFlowValueCalledInComposition")
@Composable
fun MPinScreen(
    modifier: Modifier = Modifier,
    onGenerateClicked: () -> Unit,
    onForgotClicked: () -> Unit,
    sharedPref: SharedPreferences? = null,
    viewModel: MPinViewModel = viewModel(),
    navController: NavController
) {

    // collectAsState subscribes to the state flow, so each emitted state recomposes the screen and
    // every uiState read below sees the latest value.
    val uiState by viewModel.mPinUiState.collectAsState()

    // The version check runs once when the screen opens; a "YES" answer leads to Download.
    LaunchedEffect(Unit) { viewModel.validateVersion(navController) }

    // Derived on every recomposition, so the label switches to "LOADING..." as soon as a state
    // with bLoading set to true arrives and switches back when it is cleared.
    var btnLabel = if (!uiState.bLoading) "LOGIN" else "LOADING..."

    val focusManager = LocalFocusManager.current

    // Rebuilt each recomposition and painted behind the card through the background modifier
    // further down.
    val gBrush: Brush = Brush.verticalGradient(
        listOf(Color(0xFFFD736E), Color(0xFFFFB467))
    )

    // Children are stacked in order, so the background image is drawn first and the bottom-centred
    // content column is drawn over it.
    Box(modifier = Modifier) {

        // The caller's modifier is applied to this background image, not to the root Box;
        // ContentScale.Crop fills the area while keeping the aspect ratio and cuts off whatever
        // overflows.
        Image(
            painterResource(R.drawable.bg),
            "",
            contentScale = ContentScale.Crop,
            modifier = modifier.fillMaxSize()
        )

        Column(
            modifier = Modifier.align(Alignment.BottomCenter),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            Image(
                painterResource(R.drawable.icon_mpin),contentDescription = ""
            )

            Spacer(Modifier.height(10.dp))

            Text(
                text = "Enter MPIN To Login",
                fontSize = 24.sp, fontWeight = FontWeight.SemiBold, color = Color(0xFFFFFFFF),
                )

            Spacer(Modifier.height(15.dp))

            // Both children are aligned to the bottom centre, and the logo box is declared after
            // the card, so it is drawn over the card.
            Box(
                contentAlignment = Alignment.BottomCenter,
                modifier = Modifier.padding(top = 0.dp)
            ) {

                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 15.dp, end = 15.dp, bottom = 20.dp)
                        .clip(shape = RoundedCornerShape(20f))
                        .background(brush = gBrush),
                ) {

                    // The 125dp top padding keeps the card's text and field below the area where
                    // the logo is drawn.
                    Column(
                        modifier = Modifier
                            .padding(start = 0.dp, top = 125.dp, end = 0.dp, bottom = 20.dp)
                            .fillMaxWidth(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = "Your Mobile Personal Security Guard",
                            color = Color(0xFF71360D),
                            fontWeight = FontWeight.SemiBold
                        )
                        Spacer(Modifier.height(10.dp))

                        OtpTextField(
                            // Validate once the field loses focus after it has been focused
                            Modifier.onFocusChanged {
                                // Before the field has ever had focus the flag is false, so the
                                // unfocused state at first layout does not trigger validation.
                                if (!it.isFocused && uiState.isMPinBlurred) {
                                    viewModel.validateMPin(uiState.mPin)
                                }
                                if (it.isFocused && !uiState.isMPinBlurred) {
                                    // Setting the flag on first focus means that every later loss
                                    // of focus validates the current mPin.
                                    uiState.isMPinBlurred = true
                                }
                            },
                            uiState.mPin,
                            "*".repeat(uiState.mPin.length),
                            4,
                            { value, _ -> viewModel.updateMPin(value) },
                            onGenerateClicked
                        )

                        // When there is no error, an empty Text with the same style still takes up
                        // one caption line, so the button below stays in place whether or not an
                        // error appears.
                        if (uiState.isMPinError) {
                            Text(
                                text = uiState.mPinError,
                                color = MaterialTheme.colors.error,
                                style = MaterialTheme.typography.caption,
                                modifier = Modifier.padding(start = 16.dp)
                            )
                        } else {
                            Text(
                                text = "",
                                color = MaterialTheme.colors.error,
                                style = MaterialTheme.typography.caption,
                                modifier = Modifier.padding(start = 16.dp)
                            )
                        }

                        Spacer(modifier = Modifier.height(40.dp))

                        // A contentPadding of zero lets the label use the full 40dp height, and
                        // the side padding insets the button 15dp from the card edges.
                        Button(
                            onClick = { onGenerateClicked() },
                            Modifier
                                .fillMaxWidth()
                                .height(40.dp)
                                .padding(start = 15.dp, end = 15.dp), shape = RoundedCornerShape(0.dp),
                            colors = (ButtonDefaults.buttonColors(backgroundColor = Color(0xFF332C0F))),
                            contentPadding = PaddingValues()
                        ) {
                            Text(text = btnLabel,
                                color = Color(0xFFFFA668),
                                fontSize = 18.sp,
                                fontWeight = FontWeight.SemiBold)
                        }
                        Spacer(modifier = Modifier.height(10.dp))
                        // fillMaxWidth makes the whole row the tap target, not only the underlined
                        // words.
                        Text(
                            text = "Forgot MPin",
                            modifier = Modifier
                                .clickable { onForgotClicked() }
                                .fillMaxWidth(),
                            color = Color(0xFF332C0F),
                            fontSize = 15.sp,
                            fontWeight = FontWeight.SemiBold,
                            textAlign = TextAlign.Center,
                            style = TextStyle(textDecoration = TextDecoration.Underline)
                        )
                    }
                }

                // The 465dp height fixes where the logo image lands inside the bottom-aligned
                // stack, which is why it overlaps the top of the card.
                Box(modifier = Modifier
                    .height(465.dp)) {
                    Image(painterResource(R.drawable.logo),"")
                }
            }

            // Full-width 40dp bar under the card; its zero corner radius and zero content padding
            // give a flat strip.
            Button(
                onClick = {},
                Modifier
                    .fillMaxWidth()
                    .height(40.dp), shape = RoundedCornerShape(0.dp),
                colors = (ButtonDefaults.buttonColors(backgroundColor = Color(0xFFFA6302))),
                contentPadding = PaddingValues()
            ) {
            }
        }
    }

}

/**
 * Draws one PIN slot from the entered text: the slot at index text.length is the active one. For
 * text "12", index 0 shows "1", index 2 is empty and active, and index 3 is empty and inactive.
 */
@Composable
private fun CharView(index: Int, text: String) {

    val isFocused = text.length == index

    // The two empty branches keep text[index] from being read beyond the end of the string, so
    // slots at or past the typed length stay blank.
    val char = when {
        index == text.length -> ""

        index > text.length -> ""
        else -> text[index].toString()
    }

    Text(
        text = char,
        modifier = Modifier
            .width(40.dp)
            .drawBehind {
                // The underline runs along the bottom edge of the text box with a 1dp stroke
                // converted to pixels for the current density; it is red only for the active slot.
                val strokeWidthPx = 1.dp.toPx()
                val verticalOffset = size.height
                drawLine(color = if(isFocused) Color.Red else Color.DarkGray, start = Offset(0f, verticalOffset), end = Offset(size.width, verticalOffset), strokeWidth = strokeWidthPx)
            }
            .padding(2.dp),
        color = if(isFocused) Color.LightGray else Color.DarkGray,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.h4
    )
}

/**
 * Passes empty lambdas for both callbacks and a fresh navigation controller, and leaves the view
 * model at its default.
 */
@Preview(showBackground = true)
@Composable
fun MPinPreview() {
    MobiSafeGuardTheme {
        MPinScreen(modifier = Modifier ,
            {},
            {},
            navController = rememberNavController()
        )
    }
}
