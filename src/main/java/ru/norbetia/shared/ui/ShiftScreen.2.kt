package ru.norbetia.shared.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.TrendingUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.IntState
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Reads the current value of the wrap overlay's int state.
private fun readWrapOverlayState(state: MutableIntState): Int {
    // MutableIntState is an IntState, so the cast always succeeds; reading intValue here inside
    // composition subscribes the caller to later changes.
    return (state as IntState).intValue
}

/**
 * Tapping anywhere on the banner calls onOpen once per click, and the banner holds no state of its
 * own.
 */
@Composable
fun GrowthPushBanner(modifier: Modifier = Modifier, onOpen: () -> Unit) {
    // Clip comes before background and border so both follow the 16.dp rounded corners, and
    // clickable sits before padding so the padded area also takes taps.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(s.surface2)
            .border(1.dp, s.accentEdge, RoundedCornerShape(16.dp))
            .clickable(onClick = onOpen)
            .padding(horizontal = 13.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(11.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The 34.dp tile is clipped to 10.dp corners before the radial gradient, so the gradient
        // never shows square edges.
        Box(
            Modifier
                .size(34.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(Brush.radialGradient(listOf(s.accentHi, s.accent))),
            contentAlignment = Alignment.Center,
        ) {
            // The icon is decorative, with a null contentDescription, so screen readers read only
            // the texts beside it.
            Icon(
                Icons.Outlined.TrendingUp,
                contentDescription = null,
                modifier = Modifier.size(17.dp),
                tint = s.onAccent,
            )
        }
        Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
            // SpaceBetween pushes the "сейчас" label to the right edge because the row fills the
            // column's width.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = "NorbeTia",
                    color = s.muted,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = golos(),
                )
                Text(text = "сейчас", color = s.muted, fontSize = 10.sp, fontFamily = golos())
            }
            Text(
                text = "Скиллы окупаются",
                color = s.text,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = golos(),
            )
            // A line height of 16.sp on 11.5.sp text leaves room for the body to wrap onto several
            // lines without them crowding.
            Text(
                text = "Допродажа теперь Lv.4 — и +6 записей за неделю. Глянь связку.",
                color = s.muted,
                fontSize = 11.5.sp,
                fontFamily = golos(),
                lineHeight = 16.sp,
            )
        }
    }
}
