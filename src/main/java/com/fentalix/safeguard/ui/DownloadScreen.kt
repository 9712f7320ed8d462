/*
 * Shows a full-screen background with the logo, a message and one button, and keeps no state of
 * its own. The button starts an ACTION_VIEW intent for a market: URI built from
 * context.packageName. That URI names the running app's own package, and the system picks an
 * installed app that handles such links.
 */
package com.fentalix.safeguard.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fentalix.safeguard.R

/**
 * Shown when the server reports a newer version: DOWNLOAD NOW opens the app's page in the store.
 */
@Composable
fun DownloadScreen(modifier: Modifier = Modifier, context: Context) {
    Box {
        // Only this background image takes the modifier parameter.
        Image(
            painter = painterResource(R.drawable.bg),
            contentDescription = "",
            modifier = modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // Anchored to the bottom center, the column stacks the logo, message and button downward
        // from the top of its own content.
        Column(
            modifier = Modifier.align(Alignment.BottomCenter),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(painter = painterResource(R.drawable.logo), contentDescription = "")
            Spacer(modifier = Modifier.height(15.dp))
            Text(
                text = "A new version of the app is available",
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold
            )
            // Leaves 30dp between the message and the button, twice the gap above the message.
            Spacer(modifier = Modifier.height(30.dp))
            // The button's label comes from
            // ComposableSingletonsDownloadScreenKt.downloadButtonText; zero content padding lets
            // that text use the full 40dp height.
            Button(
                onClick = {
                    context.startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}"))
                    )
                },
                modifier = Modifier.fillMaxWidth().height(40.dp),
                shape = RoundedCornerShape(0.dp),
                colors = ButtonDefaults.buttonColors(backgroundColor = Color(0xFF332C0F)),
                contentPadding = PaddingValues(),
                content = ComposableSingletonsDownloadScreenKt.downloadButtonText
            )
        }
    }
}
