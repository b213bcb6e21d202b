package ru.norbetia.shared.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.BarChart
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material.icons.outlined.Upload
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import ru.norbetia.shared.c

// Full-screen overlay that steps through three timed phases (spinner, then check mark),
// shows the step message, elapsed time and count; a tap skips it.
@Composable
fun WrapOverlay(elapsed: String, wins: Int, onDone: () -> Unit) {
    var phase by remember { mutableIntStateOf(0) }  // 0 and 1 in progress, 2 done
    // With indication = null, the whole screen takes taps with no ripple; this source is
    // remembered so the clickable keeps the same instance across recompositions.
    val touch = remember { MutableInteractionSource() }
    // Keyed on Unit, so the timeline runs once per entry into composition and is not restarted
    // when elapsed or wins change. Without a tap, onDone fires about 3.05 s after entry (950 +
    // 1000 + 1100 ms).
    LaunchedEffect(Unit) {
        delay(950)
        phase = 1
        delay(1000)
        phase = 2
        delay(1100)
        // A tap can call onDone while this effect is still waiting, and the effect will still call
        // it again later unless the caller removes the overlay from composition, which cancels the
        // coroutine.
        onDone()
    }
    Column(
        Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(s.bgHi, s.bg)))
            .clickable(interactionSource = touch, indication = null, onClick = onDone)
            .padding(28.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(Modifier.size(136.dp), contentAlignment = Alignment.Center) {
            if (phase < 2) {
                // The infinite transition exists only while phase < 2. Once phase reaches 2 it
                // leaves composition and the spinner stops.
                val spin by rememberInfiniteTransition(label = "spin").animateFloat(
                    0f, 360f, infiniteRepeatable(tween(900, easing = LinearEasing)), label = "a")
                // Rotating the ringed box carries the dot, which is pinned to TopCenter, around
                // the circle once every 900 ms at a steady speed.
                Box(Modifier.matchParentSize().rotate(spin).border(3.dp, s.accentDim, CircleShape),
                    contentAlignment = Alignment.TopCenter) {
                    Box(Modifier.size(12.dp).clip(CircleShape).background(s.accent))
                }
                // Phase 0 shows the upload icon and phase 1 shows the chart icon.
                Icon(if (phase == 0) Icons.Outlined.Upload else Icons.Outlined.BarChart,
                    null, Modifier.size(42.dp), tint = s.accent)
            } else {
                Box(Modifier.matchParentSize().clip(CircleShape)
                    .background(Brush.radialGradient(listOf(s.accentHi, s.accent))),
                    contentAlignment = Alignment.Center) {
                    Icon(Icons.Outlined.Check, null, Modifier.size(56.dp), tint = s.onAccent)
                }
            }
        }
        Spacer(Modifier.height(26.dp))
        // c.wrapSteps is indexed by phase, which takes only the values 0, 1 and 2, so it needs at
        // least three entries; the same index drives the message below and the progress fractions.
        Text(c.wrapSteps[phase].first, color = s.text, fontSize = 26.sp,
            fontFamily = s.fontH, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
        Spacer(Modifier.height(8.dp))
        Text(c.wrapSteps[phase].second, color = s.muted, fontSize = 14.sp,
            fontFamily = golos, textAlign = TextAlign.Center)
        Spacer(Modifier.height(24.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // The 99 dp corner radius is larger than half the pill's height, so its ends are fully
            // rounded.
            Row(Modifier.clip(RoundedCornerShape(99.dp)).background(s.surface)
                .border(1.dp, s.line, RoundedCornerShape(99.dp))
                .padding(horizontal = 14.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(7.dp),
                verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Outlined.Schedule, null, Modifier.size(14.dp), tint = s.muted)
                Text(elapsed, color = s.text, fontSize = 13.sp, fontFamily = oswald)
            }
            Row(Modifier.clip(RoundedCornerShape(99.dp)).background(s.surface)
                .border(1.dp, s.line, RoundedCornerShape(99.dp))
                .padding(horizontal = 14.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(7.dp),
                verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(7.dp).clip(CircleShape).background(s.success))
                Text("выгружено: $wins", color = s.muted, fontSize = 13.sp, fontFamily = golos)
            }
        }
        Spacer(Modifier.height(30.dp))
        Box(Modifier.width(190.dp).height(4.dp).clip(RoundedCornerShape(99.dp)).background(s.line),
            contentAlignment = Alignment.TopStart) {
            // The bar fills to 14 %, 55 % and then 100 % of its 190 dp width as phase goes from 0
            // to 2. For example, 0.55 × 190 ≈ 104.5 dp in phase 1.
            Box(Modifier.fillMaxWidth(listOf(0.14f, 0.55f, 1f)[phase]).fillMaxHeight()
                .clip(RoundedCornerShape(99.dp)).background(Brush.horizontalGradient(listOf(s.accentLo, s.accentHi))))
        }
        Spacer(Modifier.height(14.dp))
        Text("коснись, чтобы пропустить", color = s.muted.copy(alpha = 0.7f), fontSize = 11.sp, fontFamily = golos)
    }
}
