/*
 * Draws the settings form inside one lazy-list item: two switch cards, three contact text fields
 * and a save button. SettingsListItem wraps the incoming SettingUIState with rememberUpdatedState
 * and passes it, with the view model, focus manager, navigation controller, preferences and button
 * text, to SettingsItemContent, whose invoke extension on LazyItemScope lays out the rows. Each
 * widget reads its value from that state and hands edits to a handler object built around the view
 * model, so the form shows only what the state holds. Saving starts from either the email field's
 * Done key or the button.
 */
package com.fentalix.safeguard.ui

import android.content.SharedPreferences
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Button
import androidx.compose.material.Divider
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.fentalix.safeguard.ui.ui.SettingUIState
import com.fentalix.safeguard.ui.viewModel.SettingViewModel

/**
 * Holds everything one lazy-list item needs to draw the settings form.
 */
private class SettingsItemContent(
    private val uiState: State<SettingUIState>,
    private val viewModel: SettingViewModel,
    private val focusManager: FocusManager,
    private val navController: NavController?,
    private val sharedPref: SharedPreferences?,
    private val btnLabel: String
) {
    /**
     * The operator has two receivers: the SettingsItemContent instance supplies the fields, and
     * LazyItemScope comes from the caller, so it can only run inside a with block on an instance,
     * as SettingsListItem does, within a lazy-list item.
     */
    @Composable
    operator fun LazyItemScope.invoke() {

        // Modifier order matters here. Padding comes first, so it acts as a margin outside the
        // card. Clip comes before background, so the translucent fill takes the rounded shape;
        // swapping them would paint square corners. The Float overload of RoundedCornerShape takes
        // pixels, so the corner radius changes with screen density.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 15.dp, top = 5.dp, end = 15.dp, bottom = 5.dp)
                .clip(RoundedCornerShape(20f))
                .background(Color.White.copy(alpha = 0.2F))
        ) {
            // SpaceBetween pins the label to the start and the switch to the end. The inner
            // padding of 15 dp and 10 dp keeps both off the card's rounded edge.
            Row(
                modifier = Modifier
                    .padding(start = 15.dp, end = 10.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "Vibration",
                    color = Color(0xFF6B2F0B),
                    fontSize = 17.sp,
                    fontStyle = FontStyle.Italic,
                    fontWeight = FontWeight.SemiBold
                )
                // The switch is controlled: checked comes only from uiState. A tap changes what is
                // shown only once VibrationToggle leads to a new state value.
                androidx.compose.material.Switch(
                    checked = uiState.value.vibration,
                    onCheckedChange = VibrationToggle(viewModel),
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = Color(0xFF100402),
                        checkedTrackColor = Color(0xFF6D330D),
                        uncheckedThumbColor = Color(0xFF432705),
                        uncheckedTrackColor = Color(0xFF6D330D),
                    )
                )
            }
        }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 15.dp, top = 5.dp, end = 15.dp, bottom = 5.dp)
                .clip(RoundedCornerShape(20f))
                .background(Color.White.copy(alpha = 0.2F))
        ) {

            Row(
                modifier = Modifier
                    .padding(start = 15.dp, end = 10.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "Flash Light",
                    color = Color(0xFF6B2F0B),
                    fontSize = 17.sp,
                    fontStyle = FontStyle.Italic,
                    fontWeight = FontWeight.SemiBold
                )
                // This switch works like the vibration one, but it reads the flash field and hands
                // taps to FlashToggle.
                androidx.compose.material.Switch(
                    checked = uiState.value.flash,
                    onCheckedChange = FlashToggle(viewModel),
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = Color(0xFF100402),
                        checkedTrackColor = Color(0xFF6D330D),
                        uncheckedThumbColor = Color(0xFF432705),
                        uncheckedTrackColor = Color(0xFF6D330D),
                    )
                )
            }

        }
        Spacer(modifier = Modifier.height(10.dp))
        // The contact rows sit directly on the list background, without the card Box used by the
        // switches, and their padding of 18 dp sits on the Row itself.
        Row(
            modifier = Modifier
                .padding(horizontal = 18.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "Alert Number1",
                color = Color(0xFF6B2F0B),
                fontSize = 17.sp,
                fontStyle = FontStyle.Italic,
                fontWeight = FontWeight.SemiBold
            )
            Box(modifier = Modifier.width(150.dp)) {
                // Copying the property into a local val lets the null check below smart-cast it to
                // a non-null String. A property read through uiState.value cannot be smart-cast.
                val alertNumber1 = uiState.value.alertNumber1
                // When the number is null, no field is drawn. The fixed-width Box still takes its
                // 150 dp, so the label stays in place.
                if (alertNumber1 != null) {
                    // The value is controlled by the state, so typed text shows only after
                    // AlertNumber1Changed leads to an updated alertNumber1. KeyboardType.Phone
                    // brings up the phone keypad.
                    TextField(
                        value = alertNumber1,
                        onValueChange = AlertNumber1Changed(viewModel),
                        modifier = Modifier.padding(horizontal = 5.dp),
                        label = { MobileNo1Label() },
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Phone,
                            imeAction = ImeAction.Next
                        ),
                        singleLine = true,
                        colors = TextFieldDefaults.textFieldColors(
                            backgroundColor = Color.Transparent
                        )
                    )
                }
            }


        }
        Spacer(modifier = Modifier.height(5.dp))
        Divider(modifier = Modifier.padding(horizontal = 18.dp))
        Spacer(modifier = Modifier.height(10.dp))
        Row(
            modifier = Modifier
                .padding(horizontal = 18.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "Alert Number2",
                color = Color(0xFF6B2F0B),
                fontSize = 17.sp,
                fontStyle = FontStyle.Italic,
                fontWeight = FontWeight.SemiBold
            )
            Box(modifier = Modifier.width(150.dp)) {
                val alertNumber2 = uiState.value.alertNumber2
                // This field follows the same null rule as the first number: null leaves the 150
                // dp box empty.
                if (alertNumber2 != null) {
                    TextField(
                        value = alertNumber2,
                        onValueChange = AlertNumber2Changed(viewModel),
                        modifier = Modifier.padding(horizontal = 5.dp),
                        label = { MobileNo2Label() },
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Phone,
                            imeAction = ImeAction.Next
                        ),
                        singleLine = true,
                        colors = TextFieldDefaults.textFieldColors(
                            backgroundColor = Color.Transparent
                        )
                    )
                }
            }


        }
        Spacer(modifier = Modifier.height(5.dp))
        Divider(modifier = Modifier.padding(horizontal = 18.dp))
        Spacer(modifier = Modifier.height(10.dp))
        Row(
            modifier = Modifier
                .padding(horizontal = 18.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "Alert Email Id",
                color = Color(0xFF6B2F0B),
                fontSize = 17.sp,
                fontStyle = FontStyle.Italic,
                fontWeight = FontWeight.SemiBold
            )
            // The email box is 200 dp wide rather than 150 dp, so this row leaves less room for
            // its label than the number rows.
            Box(modifier = Modifier.width(200.dp)) {
                val alertEmail = uiState.value.alertEmail
                if (alertEmail != null) {
                    // This is the only field with a keyboard action. ImeAction.Done shows a Done
                    // key, and pressing it runs SettingsDoneAction.
                    TextField(
                        value = alertEmail,
                        onValueChange = AlertEmailChanged(viewModel),
                        modifier = Modifier.padding(horizontal = 5.dp),
                        label = { EmailIdLabel() },
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Email,
                            imeAction = ImeAction.Done
                        ),
                        keyboardActions = KeyboardActions(
                            onDone = SettingsDoneAction(
                                focusManager,
                                navController,
                                sharedPref,
                                viewModel,
                                uiState
                            )
                        ),
                        singleLine = true,
                        colors = TextFieldDefaults.textFieldColors(
                            backgroundColor = Color.Transparent
                        )
                    )
                }
            }


        }
        Spacer(modifier = Modifier.height(30.dp))
        // The button's action gets only the controller, preferences and view model, with no focus
        // manager or state, unlike the Done action on the email field.
        Button(
            onClick = SettingsSaveAction(navController, sharedPref, viewModel),
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp),
            elevation = null,
            shape = RoundedCornerShape(0.dp),
            contentPadding = PaddingValues(0.dp)
        ) {
            // A SettingsButtonLabel is built from btnLabel and then invoked at once inside the
            // button's content slot.
            SettingsButtonLabel(btnLabel)()
        }
    }

}

/**
 * The settings form as the body of one lazy-list item; a null controller or preferences (the
 * preview) leaves the save actions without effect.
 */
@Composable
fun LazyItemScope.SettingsListItem(
    uiState: SettingUIState,
    viewModel: SettingViewModel,
    focusManager: FocusManager,
    controller: NavController?,
    preferences: SharedPreferences?,
    btnLabel: String
) {
    // rememberUpdatedState returns the same State object on every recomposition and only replaces
    // its value. Handlers holding the State therefore see fresh data, and reads of value during
    // composition still trigger recomposition when it changes.
    val state = rememberUpdatedState(uiState)
    // A new SettingsItemContent is built on every recomposition, because it is not remembered. It
    // holds only references, and all persistent UI data lives in the state and view model.
    with(SettingsItemContent(state, viewModel, focusManager, controller, preferences, btnLabel)) { invoke() }
}
