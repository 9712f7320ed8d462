/*
 * Builds the settings page: a full-screen background image, then a gradient card holding a header
 * with a log-out link, an Alarm Tone row that opens a dropdown, and a one-item lazy list rendered
 * by SettingsListItem, with a logo and a full-width back bar stacked over it. Screen data comes
 * from the view model's settingUiState flow, collected as Compose state, so each emission
 * recomposes the screen and rebuilds the button label. When preferences is non-null, the body
 * calls updateSavedValue on every composition. Back and log-out taps go straight to the caller's
 * callbacks, and the preview functions render the screen with null preferences and controller.
 */
package com.fentalix.safeguard.ui

import android.content.SharedPreferences
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.fentalix.safeguard.R
import com.fentalix.safeguard.ui.theme.MobiSafeGuardTheme
import com.fentalix.safeguard.ui.ui.SettingUIState
import com.fentalix.safeguard.ui.viewModel.SettingViewModel

/**
 * The model defaults to viewModel(), which resolves the instance from the nearest
 * ViewModelStoreOwner, so recompositions reuse the same view model. Null preferences or controller
 * are passed through unchanged, and null preferences also skip the saved-value update.
 */
@Composable
fun SettingsScreen(modifier: Modifier = Modifier,
                   onBackClicked : () -> Unit,
                   model: SettingViewModel = viewModel(),
                   onLogoutClicked: () -> Unit,
                   preferences: SharedPreferences?,
                   controller: NavController?){

    val settingViewModel: SettingViewModel = model
    // The `by` delegate reads the current collected value, so any new emission from settingUiState
    // triggers a recomposition that runs this whole body again.
    val settingUiState by settingViewModel.settingUiState.collectAsState()

    // The label follows the loading flag. While bLoading is true the list item gets "LOADING...",
    // and once it turns false it gets "UPDATE SETTINGS".
    var settingBtnLabel = if (settingUiState.bLoading) {
        "LOADING..."
    } else {
        "UPDATE SETTINGS"
    }

    // A CompositionLocal can only be read during composition, so the focus manager is captured
    // here and handed down to SettingsListItem.
    val focusManager = LocalFocusManager.current
    // Kept across recompositions. The dropdown is visible only while this is true: tapping the
    // Alarm Tone row sets it, and both dismissing and picking an item reset it to false.
    var expanded by remember{ mutableStateOf(false) }
    // Remembered across recompositions and starting at "Tone1". Only a dropdown pick changes it,
    // and it resets if the screen leaves composition.
    var alarmTone by remember{ mutableStateOf("Tone1") }
    // This call sits in the composable body rather than in an effect. It therefore runs on the
    // first composition and again on every recomposition, including each one caused by a new
    // settingUiState value.
    if (preferences != null) {
        settingViewModel.updateSavedValue(preferences)
    }
    // The order of this list is the order the dropdown shows the entries.
    val items = listOf("Tone1", "Tone2", "Tone3", "Tone4", "Tone5")
    // A top-to-bottom gradient from coral to orange, painted behind the card.
    val gradientBackGround = Brush.verticalGradient(
        listOf(
            Color(0xFFFD736E), Color(0xFFFFB467)
        )
    )

    // The children stack in order: the background image is drawn first, and the content column is
    // drawn over it.
    Box(modifier = Modifier){
        // The caller's modifier is applied only to this background image, not to the root Box.
        // Crop scales the image to cover the whole screen.
        Image(
            painter = painterResource( R.drawable.bg),
            contentDescription = "",
            modifier = modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // The column is pinned to the bottom centre of the root box, so the card and the back bar
        // grow upward from the screen's bottom edge.
        Column(modifier = Modifier.align(Alignment.BottomCenter),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally){
            // Content alignment is BottomCenter, so the card, the logo box and the back button all
            // line up on this box's bottom edge and overlap there.
            Box(
                modifier = Modifier.padding(0.dp,0.dp,0.dp,0.dp),
                contentAlignment = Alignment.BottomCenter,
            ) {
                // Padding comes before clip and background, so the rounded gradient is inset by
                // it. The 55dp bottom padding keeps the card above the 40dp back bar that shares
                // the same bottom edge.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(15.dp, 70.dp, 15.dp, 55.dp)
                        .clip(RoundedCornerShape(20.0f))
                        .background(gradientBackGround),
                    contentAlignment = Alignment.TopStart
                ){

                    //-- Detail layout: Begin
                    Column(modifier = Modifier
                        .padding(0.dp, 60.dp, 0.dp, 20.dp)
                        .fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ){

                        Text(text = "Your Mobile Personal Security Guard",
                            color = Color(0xFF71360D),
                            fontWeight = FontWeight.SemiBold)
                        Spacer(modifier = Modifier.height(10.dp))
                        //-- Detail item layout: Begin
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(15.dp, 5.dp, 15.dp, 5.dp)) {
                            // SpaceBetween puts the icon-and-title group at the left edge and the
                            // log-out group at the right edge.
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ){
                                Row( modifier = Modifier.padding(start = 10.dp),
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.CenterVertically){
                                    Image(painter = painterResource( R.drawable.icon_settings_dark),
                                        contentDescription = "",
                                        contentScale = ContentScale.Crop,
                                    )
                                    Spacer(modifier = Modifier.width(10.dp))
                                    Text(text = "Settings",
                                        color = Color(0xFF6D320C),
                                        fontSize = 22.sp,  fontWeight = FontWeight.SemiBold)
                                }

                                Row( horizontalArrangement = Arrangement.Center,
                                    verticalAlignment = Alignment.CenterVertically) {
                                    Icon(
                                        painter = painterResource(R.drawable.icon_logout),
                                        contentDescription = null,
                                        modifier = Modifier.width(25.dp)
                                    )
                                    Spacer(modifier = Modifier.width(5.dp))
                                    // ClickableText passes the character offset of the tap to
                                    // onClick. That offset is ignored, so a tap anywhere on "LOG
                                    // OUT" calls onLogoutClicked.
                                    ClickableText(
                                        text = AnnotatedString("LOG OUT"),
                                        onClick = { onLogoutClicked() })
                                }


                            }

                            // Separates the header row from the Alarm Tone row.
                            Spacer(modifier = Modifier.height(15.dp))
                            //-- Division for time style layout: Begin
                            Row (modifier = Modifier
                                .padding(start= 15.dp,end = 10.dp)
                                .fillMaxWidth()
                                .clickable { expanded = true },
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically){
                                // The whole enclosing row is clickable, so tapping this label or
                                // anywhere else in the row opens the menu.
                                Text(text = "Alarm Tone",
                                    color = Color(0xFF6B2F0B),
                                    fontSize = 17.sp,
                                    fontStyle = FontStyle.Italic, fontWeight = FontWeight.SemiBold)
                                // Declared inside the row, so the menu pops up anchored to that
                                // row, and it is shown only while expanded is true.
                                DropdownMenu(
                                    expanded = expanded,
                                    onDismissRequest = { expanded = false },
                                    modifier = Modifier.fillMaxWidth().background(Color.Red)
                                ) {
                                    // Each entry writes its own name into alarmTone and closes the
                                    // menu in the same click.
                                    items.forEach { item ->
                                        DropdownMenuItem(
                                            onClick = {
                                                alarmTone = item
                                                expanded = false
                                            }
                                        ) {
                                            Text(item)
                                        }
                                    }
                                }
                            }

                        }
                        // Separates the Alarm Tone row from the settings list.
                        Spacer(modifier = Modifier.height(10.dp))


                        //-- Division for other setting layout: Begin
                        LazyColumn(
                            horizontalAlignment = Alignment.Start,
                            modifier = Modifier
                                .padding(0.dp, 0.dp, 0.dp, 20.dp)
                                .fillMaxWidth(),
                        ) {
                            // The list has exactly one item, so every other setting control comes
                            // from SettingsListItem.
                            item {
                                // SettingsListItem receives the collected state, the view model,
                                // the focus manager, the nav controller, the preferences and the
                                // label chosen above, in that order.
                                SettingsListItem(
                                    settingUiState,
                                    settingViewModel,
                                    focusManager,
                                    controller,
                                    preferences,
                                    settingBtnLabel)
                            }
                        }//End of LazyColumn



                    }//-- end of Details Column



                }//-- end of Top Box

                // This box is 710dp tall and bottom-aligned with its siblings. Its TopStart logo
                // therefore sits about 710dp above the bottom edge, overlapping the top of the
                // card.
                Box(
                    modifier = Modifier
                        .height(710.dp),
                    contentAlignment = Alignment.TopStart
                ){
                    Image(painter = painterResource( R.drawable.logo),
                        contentDescription = "",
                        modifier = Modifier.width(70.dp)
                    )
                }


                //-- Back Button Container
                val customColors = ButtonDefaults.buttonColors(
                    backgroundColor = Color(0xFFFA6302)
                )
                // Declared last, so it is drawn over the card along the shared bottom edge. It is
                // full width and 40dp high, with square corners, no elevation and no inner
                // padding.
                Button(onClick = { onBackClicked() },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(40.dp),
                    elevation = null,
                    shape = RoundedCornerShape(0.dp),
                    colors = customColors,
                    contentPadding = PaddingValues(horizontal = 0.dp, vertical = 0.dp) ) {
                    // Button content runs in a RowScope, which is why BackButtonContent is
                    // declared as a RowScope extension.
                    BackButtonContent()

                }
            }//--  end of bottom container

        }//-- Column to set align to bottom

    }//-- End of the root box container
}




/**
 * The preview wraps the content in the app theme, so its colours and typography match the running
 * app.
 */
@Preview(showBackground = true)
@Composable
fun SettingPreview() {
    MobiSafeGuardTheme {
        SettingPreviewContent()
    }
}

// The label of the full-width back bar at the bottom of the settings screen.
@Composable
fun RowScope.BackButtonContent() {
    // The trailing () invokes the composable function value returned by
    // SettingsButtonLabel("BACK").
    SettingsButtonLabel("BACK")()
}

// Preview content: without preferences or a controller nothing is loaded or saved.
@Composable
fun SettingPreviewContent() {
    // The model is left at its default, so the preview still obtains a view model through
    // viewModel().
    SettingsScreen(onBackClicked = {}, onLogoutClicked = {}, preferences = null, controller = null)
}
