/*
 * Draws the permission screen: a full-screen background image, with a gradient card, a logo and a
 * settings button stacked over it at the bottom. PermissionScreen reads the view model's
 * permission UI state as Compose state. When both settings preferences and a context are given, it
 * asks the view model to load saved values. It then hands the state, the trimmed width, the
 * activity and the view model to PermissionItemContent for the list body. userPermOption draws one
 * card with a title, a controlled switch and an icon, and leaves the checked value and its updates
 * to the caller.
 */
package com.fentalix.safeguard.ui

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fentalix.safeguard.R
import com.fentalix.safeguard.ui.theme.MobiSafeGuardTheme
import com.fentalix.safeguard.ui.ui.PermissionUIState
import com.fentalix.safeguard.ui.viewModel.PermissionViewModel

/**
 * The Activity, Context and both SharedPreferences arguments are nullable, and the screen still
 * composes with all of them null, as the preview does. The null checks shown here then skip the
 * saved-value load and the name text.
 */
@Composable
fun PermissionScreen(
    modifier: Modifier = Modifier,
    onSettingsClicked: () -> Unit,
    activity: Activity?,
    viewModel: PermissionViewModel = viewModel(),
    sharedPrefSettings: SharedPreferences?,
    context: Context?,sharedPref: SharedPreferences?
) {
    // collectAsState turns the view model's state flow into Compose State, so each new value
    // recomposes whatever reads it. The State object itself, not its current value, is what
    // PermissionItemContent receives.
    val uiState = viewModel.permissionUiState.collectAsState()
    val configuration = LocalConfiguration.current
    // Leaves 140dp of the screen width for margins. On a 360dp-wide screen, PermissionItemContent
    // gets 220dp.
    val screenWidth = configuration.screenWidthDp.dp-140.dp


    val brush = Brush.verticalGradient(
        listOf(
            Color(0xFFFD736E),
            Color(0xFFFFB467)
        )
    )

    // This call runs during composition, so it repeats every time PermissionScreen recomposes, and
    // only when both sharedPrefSettings and context are non-null.
    if (sharedPrefSettings != null) {
        if (context != null) {
            viewModel.updateSavedValue(
                sharedPrefSettings,
                context
            )
        }
    }
    Box() {
        // The caller's modifier is applied to this background image only, not to the outer Box, so
        // a size passed in changes the image rather than the rest of the layout.
        Image(
            painterResource(R.drawable.bg),
            "",
            modifier = modifier
                .fillMaxSize(),
            contentScale = ContentScale.Crop,
        )

        Column(
            modifier = Modifier.align(Alignment.BottomCenter),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The card, the logo and the settings button are siblings in this Box and overlap.
            // With BottomCenter alignment the 40dp button sits on the bottom edge, and the card's
            // 55dp bottom padding keeps the card clear of it.
            Box(
                modifier = Modifier
                    .padding(top = 0.dp),
                contentAlignment = Alignment.BottomCenter
            ) {
                // The 70dp top padding leaves space above the card. The logo is drawn later in the
                // same Box, so it lies on top of the card's upper edge.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 15.dp, end = 15.dp, top = 70.dp, bottom = 55.dp)
                        .clip(RoundedCornerShape(20f))
                        .background(brush),
                ) {
                    Column(
                        modifier = Modifier
                            .padding(start = 0.dp, end = 0.dp, top = 60.dp, bottom = 20.dp)
                            .fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {

                        Text(
                            text = "Your Mobile Personal Security Guard",
                            color = Color(0xFF71360D),
                            fontWeight = FontWeight.SemiBold
                        )

                        Spacer(modifier = Modifier.height(10.dp))
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(start = 15.dp, end = 15.dp, top = 5.dp, bottom = 5.dp)
                                .clip(RoundedCornerShape(20f))
                                .background(Color(0xFF432405)),
                        ) {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(start = 10.dp),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // Nothing is drawn when sharedPref is null. Otherwise this shows
                                // the stored "name" string, or the empty default when no name was
                                // saved.
                                sharedPref?.getString("name", "")?.let {
                                Text(
                                    text = it,
                                    color = Color(0xFFF7A78C),
                                    fontSize = 20.sp,
                                    fontWeight = FontWeight.SemiBold
                                )
                            }
                            }
                        }
                        Spacer(modifier = Modifier.height(10.dp))
                        // There is only one item, so all permission rows scroll as the single
                        // PermissionItemContent.
                        LazyColumn(
                            modifier = Modifier
                                .padding(start = 0.dp, end = 0.dp, top = 0.dp, bottom = 20.dp)
                                .fillMaxWidth(),

                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {

                            item {
                                // PermissionItemContent returns a composable function value, which
                                // the trailing () invokes at once. The same view model instance is
                                // passed on, so the list and this screen read and update one
                                // shared state.
                                PermissionItemContent(
                                    sharedPrefSettings, screenWidth, uiState, context, activity,viewModel=viewModel
                                )()
                            }
                        }
                    }
                }
                // fillMaxHeight with TopStart places the logo 45dp below the top of the stacked
                // Box, above the card's 70dp top padding, so it overlaps the card's top edge.
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .padding(top = 45.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Image(
                        painterResource(R.drawable.logo),
                        "",
                        modifier = Modifier.width(70.dp),
                    )
                }
                // Square corners, no elevation and empty content padding give a flat full-width
                // 40dp bar, and a tap only calls onSettingsClicked.
                Button(
                    onClick = onSettingsClicked,
                    modifier = Modifier.fillMaxWidth().height(40.dp),
                    shape = RoundedCornerShape(0.dp),
                    elevation = null,
                    colors = ButtonDefaults.buttonColors(backgroundColor =  Color(0xFFFA6302)),
                    contentPadding = PaddingValues()
                ) {
                    SettingsButtonLabel(stringResource(R.string.settings))()
                }
            }
        }
    }

}

/**
 * The switch is controlled: it shows checkedVal and reports taps through onChecked, so it moves
 * only when the caller passes the new value back in on the next composition.
 */
@Composable
fun userPermOption(
    title: String, drawableRes: Int, checkedVal: Boolean, onChecked: (Boolean) -> Unit,
    screenWidth: Dp
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 15.dp, end = 15.dp, top = 5.dp, bottom = 5.dp)
            .clip(RoundedCornerShape(20f))
            .background(Color.White.copy(alpha = 0.2f)),
    ) {

        Column(modifier = Modifier
            .padding(15.dp)
            .fillMaxWidth()
            ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = title,
                    color = Color(0xFF6B2F0B),
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 20.sp,
                    fontStyle = FontStyle.Italic
                )

                Switch(
                    checked = checkedVal,
                    onCheckedChange = onChecked,
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = Color(0xFF100402),
                        uncheckedThumbColor = Color(0xFF432705),
                        checkedTrackColor = Color(0xFF6D330D),
                        uncheckedTrackColor =  Color(0xFF6D330D)
                    )
                )

            }
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // Only the width is fixed at 40dp; the height follows the drawable's aspect ratio
                // under the default Fit scaling.
                Image(
                    painterResource(drawableRes),
                    "",
                    modifier = Modifier.width(40.dp)
                )

            }
        }
    }
}





@Preview(showBackground = true)
@Composable
fun PermissionPreview() {
    // MobiSafeGuardTheme supplies the theme values that the Material Button, Switch and Text in
    // the preview read.
    MobiSafeGuardTheme {
PermissionPreviewContent()
    }
}

// Preview content: no activity, preferences or context, so no row is drawn and taps do nothing.
@Composable
fun PermissionPreviewContent() {
    PermissionScreen(onSettingsClicked = {}, activity = null, sharedPrefSettings = null, context = null, sharedPref = null)
}
