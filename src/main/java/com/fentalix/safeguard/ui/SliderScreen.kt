/*
 * Shows a three-page image slider over a cropped full-screen background, with page dots and a skip
 * or start button underneath. SliderScreen creates the pager state and passes it, with the skip
 * callback, to SliderView. SliderView renders the pager and passes state.currentPage to
 * DotsIndicator. That PagerState is the only shared state, so the dots and button label recompose
 * as the page changes.
 */
package com.fentalix.safeguard.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerState
import com.google.accompanist.pager.rememberPagerState
import com.fentalix.safeguard.R
import com.fentalix.safeguard.ui.theme.MobiSafeGuardTheme

@OptIn(ExperimentalPagerApi::class)
@Composable
fun SliderScreen(
    modifier: Modifier = Modifier,
    onSkipClicked: () -> Unit,
) {

    // Children are stacked in order, so the background image is drawn first and sits behind the
    // slider column.
    Box {
        Image(
            painter = painterResource(id = R.drawable.bg),
            contentDescription = "",
            modifier = modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // Remembered here so the current page survives recomposition; the same state object drives
        // both the pager and the indicator below.
        val state = rememberPagerState()
        // The caller's modifier is applied both to the background image and to this column, so
        // anything it adds affects both.
        Column(
            modifier = modifier.align(alignment = Alignment.BottomCenter),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            SliderView(state, onSkipClicked)
        }
    }
}


@OptIn(ExperimentalPagerApi::class)
@Composable
fun SliderView(state: PagerState, onSkipClicked: () -> Unit) {

    Box(contentAlignment = Alignment.BottomCenter) {
        // The page count of 3 must match the three dots drawn by DotsIndicator and its last-page
        // check on index 2; changing only one of them puts the dots or button out of step with the
        // pages.
        HorizontalPager(
             /* The number of pages (images) to display */
            count = 3,
            modifier = Modifier,
            state = state
        ){ page ->
            // Each page picks its own image; one state shared by all pages made every composed
            // page overwrite the others' image and recompose them without end.
            val imageResource = when (page) {
                // Page 0 maps to slider1 and page 1 to slider2; any other index falls through to
                // slider3, so raising the count alone would repeat slider3.
                0 -> R.drawable.slider1
                1 -> R.drawable.slider2
                else -> R.drawable.slider3
            }
            Image(
                painter = painterResource(imageResource),
                contentDescription = "",
                modifier = Modifier
                    .padding(8.dp)
                    .fillMaxSize()
            )
        }

        // Page indicator dots with the skip / start button
        DotsIndicator(state.currentPage, onSkipClicked)
    }
}


/**
 * The selectedIndex is compared against dot indices 0 to 2, so an index outside that range
 * highlights no dot and shows SKIP.
 */
@Composable
fun DotsIndicator(selectedIndex: Int, onSkipClicked: () -> Unit) {

    Column(
        modifier = Modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start


    ) {
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center
        ) {
            items(3) {
                // The darker fill marks the current page; every other dot gets the lighter fill.
                if (it==selectedIndex){
                    Box(
                        modifier = Modifier
                            .size(16.dp)
                            .clip(CircleShape)
                            .background(color = Color(0xFFB6683B))
                    )
                }else {
                    Box(
                        modifier = Modifier
                            .size(16.dp)
                            .clip(CircleShape)
                            .background(color = Color(0xFFFE9F69))
                    )
                }
                // Adds an 8dp gap (4dp padding on each side) after dots 0 and 1 but not after dot
                // 2, so no trailing gap shifts the centred row.
                if (! (it ==2 )){
                    Spacer(modifier = Modifier.padding(horizontal = 4.dp))
                }
            }
        }

        Spacer(modifier = Modifier.height(80.dp))

        val launcher = rememberLauncherForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean ->
            if (isGranted) {
                println("ExampleScreen - PERMISSION GRANTED")
            } else {
                println("ExampleScreen - PERMISSION DENIED")
            }
        }

        // On the last page the label changes to GET START NOW; both labels call the same
        // onSkipClicked, so only the text differs.
        if (selectedIndex==2) {
            Text(text = "GET START NOW", modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .clickable(onClick = { onSkipClicked() }),
                color = Color(0xFFDF9965),
                fontSize = 20.sp
            )
        }else {
            Text(
                text = "SKIP", modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .clickable(onClick = { onSkipClicked() }),
                color = Color(0xFFDF9965),
                fontSize = 20.sp,
            )
        }
        Spacer(modifier = Modifier.height(40.dp))

    }
}



@Preview
@Composable
fun LightThemePreview() {
    // The theme wrapper has empty content, so this preview renders nothing from the slider.
    MobiSafeGuardTheme(darkTheme = false) {
    }
}
