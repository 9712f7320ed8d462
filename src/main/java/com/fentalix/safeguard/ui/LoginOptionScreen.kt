/*
 * Draws a full-screen cropped background image with a column anchored to the bottom, in which an
 * illustration is overlaid at its lower edge by a gradient LOGIN button and a tappable "CREATE AN
 * ACCOUNT" text. The screen holds no state of its own; it only forwards taps to the two callbacks,
 * so the caller decides where each one leads. The caller's modifier is applied to the background
 * image alone, not to the outer Box.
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
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fentalix.safeguard.R
import com.fentalix.safeguard.ui.theme.MobiSafeGuardTheme

/**
 * Pantalla de opciones de ingreso.
 * Fondo: bg | Ilustración: login_option
 *
 * @param onLoginClicked    Navega al formulario de login
 * @param onRegisterClicked Navega al formulario de registro
 */
@Composable
fun LoginOptionScreen(
    modifier: Modifier = Modifier,
    onLoginClicked: () -> Unit,
    onRegisterClicked: () -> Unit
) {
    // Box children are drawn in order, so the background image is painted first and everything
    // after it sits on top.
    Box {
        // Crop scales the image until it covers the whole area and clips what overflows, so the
        // background has no empty bands whatever the screen's aspect ratio.
        Image(
            painter = painterResource(R.drawable.bg),
            contentDescription = "",
            modifier = modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // This column holds a single child Box, so the 8dp spacedBy gap is never applied between
        // items.
        Column(
            modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            val painter = painterResource(R.drawable.login_option)
            // The gradient runs from the first colour at the top of the button to the second at
            // its bottom.
            val gradient = Brush.verticalGradient(listOf(Color(0xFFFD736E), Color(0xFFFFB467)))
            // BottomCenter alignment puts the controls column over the lower part of the
            // illustration instead of below it.
            Box(contentAlignment = Alignment.BottomCenter) {
                Image(
                    painter = painter,
                    contentDescription = "",
                    modifier = Modifier
                        .padding(8.dp)
                        .fillMaxSize()
                )

                // Declared after the illustration, so the buttons are drawn over the image.
                Column(
                    modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The transparent background and zero content padding leave the inner gradient
                    // Box as the button's visible surface.
                    Button(
                        onClick = onLoginClicked,
                        colors = ButtonDefaults.buttonColors(backgroundColor = Color.Transparent),
                        contentPadding = PaddingValues(horizontal = 0.dp, vertical = 0.dp)
                    ) {
                        // Padding comes before background, so the gradient is inset 30dp on each
                        // side rather than spanning the full width.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(40.dp)
                                .padding(start = 30.dp, end = 30.dp)
                                .background(brush = gradient),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = "LOGIN",
                                color = Color(0xFF773B0C),
                                fontSize = 18.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                    }
                    // Sets the 15dp gap between the LOGIN button and the registration text.
                    Spacer(modifier = Modifier.height(15.dp))
                    // A clickable Text is used instead of a second Button, so this option has no
                    // filled background.
                    Text(
                        text = "CREATE AN ACCOUNT",
                        modifier = Modifier.clickable(onClick = onRegisterClicked),
                        color = Color(0xFFFFA668),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    // Adds a 20dp margin below the last control, keeping it clear of the screen's
                    // bottom edge.
                    Spacer(modifier = Modifier.height(20.dp))
                }
            }
        }
    }
}

@Preview
@Composable
fun LoginOptionPreview() {
    MobiSafeGuardTheme {
        // The empty lambdas make taps in the preview do nothing.
        LoginOptionScreen(onLoginClicked = {}, onRegisterClicked = {})
    }
}
