/*
 * Draws the activation form over a full-screen background image: an icon and title, then a
 * gradient card that shows the stored email, a key field and an activate button, with a logo image
 * layered over the card's upper part. All form state comes from ActivationViewModel's
 * activationUiState flow. Typed text goes back through updateKey, and validateKey runs when the
 * field loses focus after having gained it. Activation itself is the caller's job: the keyboard
 * Done action and the button both call onActivateClicked, but only while uiState.bLoading is
 * false, so a second request is not started while one is pending.
 */
package com.fentalix.safeguard.ui

import android.content.SharedPreferences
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
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fentalix.safeguard.R
import com.fentalix.safeguard.ui.theme.MobiSafeGuardTheme
import com.fentalix.safeguard.ui.viewModel.ActivationViewModel

/**
 * sharedPref is optional. When it is null, the safe call in the email line yields null and string
 * concatenation prints it, so the line reads "Email: null". The default viewModel() returns the
 * instance scoped to the current ViewModelStoreOwner, so recompositions keep the same state.
 */
@Composable
fun ActivationKeyScreen(
    modifier: Modifier = Modifier,
    onActivateClicked: () -> Unit,
    sharedPref: SharedPreferences?=null,
    viewModel: ActivationViewModel = viewModel()
)
{
    // collectAsState recomposes this screen on every new state the view model emits. The button
    // label, the field text and the error line all follow that state.
    val uiState by viewModel.activationUiState.collectAsState()
    // The same bLoading flag that picks this label also gates both activation triggers further
    // down.
    val btnLabel = if(uiState.bLoading) {"LOADING..." } else {"ACTIVATE NOW"}

    // The Done action uses this manager to drop focus, which hides the keyboard and lets the
    // field's focus listener see the blur.
    val focusManager = LocalFocusManager.current

    val gradBrush = Brush.verticalGradient(listOf(Color(0xFFFD736E),Color(0xFFFFB467)))
    val btnColor = Color(0xFF332C0F)

    // Children stack in order, so the background image is drawn first and the form column is drawn
    // on top of it.
    Box(modifier= Modifier,
        contentAlignment = Alignment.TopStart)
    {
        // The caller's modifier is applied to this background image. ContentScale.Crop fills the
        // whole area at the image's aspect ratio and cuts off what overflows.
        Image(
            painterResource(R.drawable.bg),
            contentDescription = "",
            modifier = modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // The column is anchored to the bottom centre of the screen, so the form sits low and the
        // background shows above it.
        Column(
            modifier = Modifier.align(Alignment.BottomCenter),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painterResource(R.drawable.icon_activation),
                contentDescription = "")

            Spacer(modifier = Modifier.height(10.dp))

            Text("Activate App",
                color = Color.White,
                fontSize = 24.sp,
                fontWeight = FontWeight.SemiBold
            )

            Spacer(modifier = Modifier.height(15.dp))

            // The card is drawn before the 480dp logo box, so the logo paints over the card. Both
            // are aligned to the bottom centre of this box.
            Box(modifier = Modifier.padding(top = 0.dp),
                contentAlignment = Alignment.BottomCenter)
            {
                Box(modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 15.dp, end = 15.dp, bottom = 20.dp)
                    .clip(RoundedCornerShape(20f))
                    .background(gradBrush),
                    contentAlignment = Alignment.TopStart)
                {
                    // The 125dp top padding leaves an empty band at the top of the card where the
                    // overlapping logo appears.
                    Column(modifier = Modifier
                        .padding(start = 0.dp, top = 125.dp, end = 0.dp, bottom = 20.dp)
                        .fillMaxWidth(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start){

                        Text("Your Mobile Personal Security Guard",
                            modifier = Modifier.fillMaxWidth(),
                            textAlign = TextAlign.Center,
                            color = Color(0xFF71360D),
                            fontWeight = FontWeight.SemiBold)

                        Spacer(modifier = Modifier.height(50.dp))

                        Text("Email: " + sharedPref?.getString("email", ""),
                            modifier = Modifier.fillMaxWidth(),
                            fontWeight = FontWeight.SemiBold,
                            textAlign = TextAlign.Center)

                        Spacer(modifier = Modifier.height(20.dp))

                        // The field holds no local copy of the text. Each edit goes through
                        // updateKey, and the shown value is whatever the view model puts back in
                        // uiState.key.
                        TextField(value = uiState.key,
                            onValueChange = { viewModel.updateKey(it) },
                            modifier = Modifier
                                .padding(start = 15.dp, end = 15.dp)
                                .fillMaxWidth()
                                .onFocusChanged {
                                    // Validate the key once the field loses focus after having been focused
                                    if (!it.isFocused) {
                                        // isKeyBlurred becomes true only after the field has been
                                        // focused once. An unfocused report before the user has
                                        // ever entered the field therefore does not validate an
                                        // empty key.
                                        if (uiState.isKeyBlurred) {
                                            viewModel.validateKey(uiState.key)
                                        }
                                    }

                                    if (it.isFocused) {
                                        if (!uiState.isKeyBlurred) {
                                            // The flag is written directly onto the current state
                                            // object, and the next focus-loss check reads it from
                                            // there.
                                            uiState.isKeyBlurred = true
                                        }
                                    }
                                },
                            label = { Text("Activation Key") },
                            keyboardOptions = KeyboardOptions(
                                capitalization = KeyboardCapitalization.Characters,
                                keyboardType = KeyboardType.Password,
                                imeAction = ImeAction.Done,
                            ),
                            singleLine = true,
                            colors = TextFieldDefaults.textFieldColors(backgroundColor = Color.Transparent),
                            keyboardActions = KeyboardActions(onDone = {
                                focusManager.clearFocus()

                                if(!uiState.bLoading) {
                                    // Focus is cleared before the loading check, so the keyboard
                                    // closes even when a request is already running and no
                                    // activation is started.
                                    onActivateClicked()
                                }
                            })
                        )
                        // When there is no error, an empty caption with the same style is drawn
                        // instead. This keeps the gap in about the same place, so the button
                        // shifts little when an error appears.
                        if (uiState.isKeyError) {
                            Text(text=uiState.keyError,
                                color = MaterialTheme.colors.error,
                                style = MaterialTheme.typography.caption,
                                modifier = Modifier.padding(start = 16.dp))
                        } else {
                            Text(text="",
                                color = MaterialTheme.colors.error,
                                style = MaterialTheme.typography.caption,
                                modifier = Modifier.padding(start = 16.dp))
                        }

                        Spacer(modifier = Modifier.height(30.dp))

                        // A tap during loading does nothing, although the button stays enabled and
                        // keeps its look.
                        Button(onClick = { if (!uiState.bLoading) { onActivateClicked() } },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(40.dp)
                                .padding(start = 15.dp, end = 15.dp),
                            shape = RoundedCornerShape(0.dp),
                            colors = ButtonDefaults.buttonColors(backgroundColor = btnColor),
                            contentPadding = PaddingValues(0.dp),
                        ){
                            Text(text = btnLabel,
                                color = Color(0xFFFFA668),
                                fontSize = 18.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                    }
                }
                // The 480dp height, measured from the shared bottom edge, sets how far the logo,
                // placed at the box's top-left, rises above the card.
                Box(modifier= Modifier.height(480.dp), contentAlignment = Alignment.TopStart)
                {
                    Image(painterResource(R.drawable.logo), contentDescription = "")
                }
            }
            Button(onClick = { },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp),
                shape = RoundedCornerShape(0.dp),
                colors = ButtonDefaults.buttonColors(backgroundColor = Color(0xFFFA6302)),
                contentPadding = PaddingValues(0.dp))
            {
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
fun ActivationKeyPreview() {
    MobiSafeGuardTheme()
    {
    }


}
