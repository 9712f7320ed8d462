/*
 * Draws the home screen: a cropped background image, a gradient card holding a title, the stored
 * name, an "Off All Alerts" switch and the option list, a logo, and a full-width settings button.
 * Before building the layout, HomeScreen pushes the settings preferences into HomeViewModel and
 * copies the "pocket" and "motion" flags into Constants. The master switch reads mAllOptions from
 * the view model's homeUiState and sends changes back through switchAllOptions, so the view model
 * owns the state both ways. userOption draws one stateless option card, and HomePreview renders
 * the screen with every nullable argument null.
 */
package com.fentalix.safeguard.ui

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
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fentalix.safeguard.R
import com.fentalix.safeguard.helpers.Constants
import com.fentalix.safeguard.ui.theme.MobiSafeGuardTheme
import com.fentalix.safeguard.ui.viewModel.HomeViewModel

/**
 * HomeScreen is composable, and every argument except onSettingsClicked may be left out or null;
 * when sharedPrefSettings or context is null, the preference sync and the master switch callback
 * do nothing.
 */
@Composable
fun HomeScreen(
    modifier: Modifier = Modifier,
    onSettingsClicked: () -> Unit,
    viewModel: HomeViewModel = viewModel(),
    sharedPrefSettings: SharedPreferences?,
    context: Context?,
    sharedPref: SharedPreferences?
) {

    // collectAsState subscribes to homeUiState, so each new emission recomposes the screen;
    // uiState.value is read later, inside the Switch and in HomeScreenOptionsItem, rather than
    // unwrapped here.
    val uiState = viewModel.homeUiState.collectAsState()

    // Reading LocalConfiguration ties the width below to the current configuration, so a rotation
    // or window resize recomputes it on the next composition.
    val configuration = LocalConfiguration.current

    // This is the width handed to HomeScreenOptionsItem, derived from the screen width minus 140dp. For
    // example, a 392dp-wide screen gives 252dp. On a screen narrower than 140dp the result goes
    // negative.
    val width= configuration.screenWidthDp.dp - 140.dp

    // The first colour paints the top of the gradient and the second the bottom.
    val colors = listOf(Color(0xFFFD736E), Color(0xFFFFB467))

    // A vertical gradient with no start or end given spans the full height of the element it is
    // applied to, here the inner card.
    val brush = Brush.verticalGradient(colors)

    // This block runs in the composable body, so it repeats on every recomposition, not only the
    // first; a missing "pocket" or "motion" key is read as false.
    if(sharedPrefSettings != null){
        viewModel.updateSavedValue(sharedPrefSettings)
        Constants.pocket_Sensor = sharedPrefSettings.getBoolean("pocket", false)
        Constants.motion_Sensor = sharedPrefSettings.getBoolean("motion", false)
    }

    Box(
        modifier = Modifier,
        contentAlignment = Alignment.TopStart
    ) {

            // This is the only place the caller's modifier is used; the outer Box gets a plain
            // Modifier, so size or padding passed in applies to the background image alone.
            Image(
                painter = painterResource(R.drawable.bg),
                contentDescription = "",
                modifier = modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )


            // The column is pinned to the bottom centre of the outer Box, so the card and the
            // button sit at the bottom of the screen over the background.
            Column (
                modifier = Modifier.align(Alignment.BottomCenter),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

             // Children of this Box are placed at its bottom centre and drawn in the order
             // declared: card first, then logo, then button on top.
             Box(modifier = Modifier.padding(top = 0.dp),
                 contentAlignment = Alignment.BottomCenter)
             {

                    // The padding comes before clip and background, so the 15dp, 70dp and 55dp
                    // margins stay transparent and only the inner area is rounded and filled;
                    // RoundedCornerShape(20f) takes pixels, not dp. The 55dp bottom margin is
                    // taller than the 40dp settings button, which is aligned to the same bottom
                    // edge, so the button sits below the gradient without covering it.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 15.dp, top = 70.dp, end = 15.dp, bottom = 55.dp)
                            .clip(RoundedCornerShape(20f))
                            .background(brush),
                        contentAlignment = Alignment.TopStart
                    ) {


                            // The 60dp top padding keeps the text clear of the top of the card.
                            Column(
                                modifier = Modifier
                                    .padding(top = 60.dp, bottom = 20.dp)
                                    .fillMaxWidth(),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {

                                Text(
                                    text = "Your Mobile Personal Security Guard",
                                    color = Color(0xFF71360D),
                                    fontWeight = FontWeight.SemiBold
                                )
                                
                                Spacer(modifier = Modifier.height(10.dp))

                                // The dark strip uses the same padding-then-clip order as the
                                // card, so its 15dp side margins show the gradient behind.
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(
                                            start = 15.dp,
                                            top = 5.dp,
                                            end = 15.dp,
                                            bottom = 5.dp
                                        )
                                        .clip(RoundedCornerShape(20f))
                                        .background(Color(0xFF432405)),
                                    contentAlignment = Alignment.TopStart
                                ) {


                                    Row(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(start = 10.dp),
                                        horizontalArrangement = Arrangement.SpaceBetween,
                                        verticalAlignment = Alignment.CenterVertically
                                    )
                                    {

                                        // When sharedPref is null no name Text is emitted, so the
                                        // row holds one child and SpaceBetween places it at the
                                        // start instead of the right edge.
                                        sharedPref?.getString("name","")?.let {
                                            Text(
                                                text = it,
                                                color = Color(0xFFF7A78C),
                                                fontSize = 20.sp,
                                                fontWeight = FontWeight.SemiBold
                                            )
                                        }

                                        Row (
                                            modifier = Modifier,
                                            horizontalArrangement = Arrangement.Start,
                                            verticalAlignment = Alignment.CenterVertically
                                        ){
                                            Text(
                                                text = "Off All Alerts",
                                                color = Color(0xFFF7A78C),
                                                fontSize = 14.sp,
                                                fontWeight = FontWeight.SemiBold
                                            )
                                            Spacer(modifier = Modifier.width(10.dp))
                                            // The switch is controlled: checked comes only from
                                            // mAllOptions. When sharedPrefSettings or context is
                                            // null, the callback does nothing, and the switch
                                            // stays where it was because the state never changes.
                                            Switch(
                                                checked = uiState.value.mAllOptions,
                                                onCheckedChange = {
                                                    if(sharedPrefSettings != null) {
                                                        if (context != null) {
                                                            viewModel.switchAllOptions(
                                                                it, sharedPrefSettings,
                                                                context
                                                            )
                                                        }
                                                    }
                                                },
                                                colors = SwitchDefaults.colors(
                                                    checkedThumbColor = Color(0xFFFDAF65),
                                                    checkedTrackColor = Color(0xFFFE7F6C),
                                                    uncheckedThumbColor = Color(0xFFFCB843),
                                                    uncheckedTrackColor = Color(0xFFFE7F6C)
                                                )
                                            )
                                        }
                                    }
                                }

                                Spacer(modifier = Modifier.height(10.dp))


                                // The LazyColumn holds one item, so everything
                                // HomeScreenOptionsItem draws is composed as a single unit rather
                                // than row by row.
                                LazyColumn(
                                    modifier = Modifier
                                        .padding(top = 0.dp, bottom = 20.dp)
                                        .fillMaxWidth(),
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {

                                    item {
                                        // The State wrapper itself, not its value, is passed down
                                        // along with the computed width, so option switches read
                                        // the current view model state inside the item.
                                        HomeScreenOptionsItem(sharedPrefSettings,width,uiState,context,viewModel)
                                    }
                                }
                            }
                    }


                    // The logo Box is declared after the card, so it draws over it; its top
                    // padding places the image 45dp below the top of this Box.
                    Box(modifier = Modifier
                        .fillMaxHeight()
                        .padding(top = 45.dp)
                        ,
                        contentAlignment = Alignment.TopStart
                    ){
                        Image(
                            painter = painterResource(R.drawable.logo),
                            contentDescription = "",
                            modifier = Modifier
                                .width(70.dp),
                        )
                    }

                    // PaddingValues() gives the button no inner padding, and the 0dp shape leaves
                    // square corners, so the label is centred in a plain 40dp full-width bar.
                    Button(
                        onClick = { onSettingsClicked() },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(40.dp),
                        shape = RoundedCornerShape(0.dp),
                        colors = ButtonDefaults.buttonColors(backgroundColor = Color(0xFFFA6302)),
                        contentPadding = PaddingValues(),
                    ) {
                        // The label comes from string resources, unlike the hard-coded texts
                        // above.
                        Text(
                            text = stringResource(id = R.string.settings),
                            fontSize = 17.sp
                            )
                    }
                }
            }
        }
}

/**
 * This is a stateless option card. The caller owns the checked value and must pass the new value
 * back in through state, otherwise the switch snaps back.
 */
@Composable
fun userOption(mTittle: String, mDescription: String, image: Int, state: Boolean,onToggleChange: (Boolean) -> Unit, screenWidth: Dp) {
    // The card background is white at 20% alpha, so the gradient behind shows through; padding
    // before clip keeps the 15dp side margins outside the rounded area.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 15.dp, top = 5.dp, end = 15.dp, bottom = 5.dp)
            .clip(RoundedCornerShape(20f))
            .background(Color.White.copy(alpha = 0.2f)),
        contentAlignment = Alignment.TopStart
    ) {

        Column(
            modifier = Modifier
                .padding(15.dp)
                .fillMaxWidth()
        ) {

            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            )
            {



                // The title and the switch share a SpaceBetween row, so the switch is pushed to
                // the right edge whatever the title length.
                Text(
                    text = mTittle,
                    color = Color(0xFF6B2F0B),
                    fontSize = 20.sp,
                    fontStyle = FontStyle.Italic,
                    fontWeight = FontWeight.SemiBold
                )

                // The switch forwards the requested state unchanged and does not flip state
                // itself.
                Switch(checked = state, onCheckedChange = {
                    onToggleChange.invoke(it)
                },
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = Color(0xFF100402),
                        checkedTrackColor = Color(0xFF6D330D),
                        uncheckedThumbColor = Color(0xFF432705),
                        uncheckedTrackColor = Color(0xFF6D330D)
                    ))
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            )
            {
                // The description has a fixed width of screenWidth, and the 40dp image takes what
                // remains of the row. For example, if the card spans the whole screen, the row is
                // the screen width minus 60dp (15dp outer and 15dp inner padding on each side). On
                // a 392dp screen with screenWidth 252dp, that leaves a 332dp row, 252dp plus 40dp
                // used and a 40dp gap from SpaceBetween.
                Text(
                    text = mDescription,
                    modifier = Modifier
                        .width(screenWidth),
                    color = Color(0xFF8F4B26),
                    fontSize = 15.sp
                )

                // image is a drawable resource id, and the painter is scaled to a fixed 40dp
                // width.
                Image(
                    painter = painterResource(id = image),
                    contentDescription = "",
                    modifier = Modifier
                        .width(40.dp)
                )


            }

        }
    }
}

/**
 * The preview renders on a Pixel 4 device profile in the IDE.
 */
@Preview(
    name = "PixelPhone",
    device = Devices.PIXEL_4
)
@Composable
fun HomePreview() {
    MobiSafeGuardTheme {
        // With both preference objects and context set to null, the preview skips the preference
        // sync, shows no name and leaves the master switch inert; viewModel still comes from the
        // default viewModel() call.
        HomeScreen(
            onSettingsClicked = {},
            sharedPrefSettings = null,
            context = null,
            sharedPref = null
        )
    }
}
