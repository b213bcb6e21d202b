/*
 * Draws the mark on a Canvas in a 128-unit grid scaled to the smaller side: two eye circles and a
 * blade-shaped polygon. When recording is set, the right eye's alpha pulses between 1 and 0.35;
 * otherwise it stays fully opaque. PriemWordmark places the mark beside the label text in a
 * centered row.
 */
package ru.norbetia.shared.ui

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** PriemMark — знак в сетке 128×128; при recording правый глаз пульсирует. */
@Composable
fun PriemMark(
    size: Dp, modifier: Modifier = Modifier, recording: Boolean = false,
    strokeColor: Color? = null,
) {
    val infinite = rememberInfiniteTransition(label = "priemRec")
    // Reverse repeat with a 1200 ms tween takes alpha from 1 down to 0.35 in 1.2 s and back, so
    // one full pulse is 2.4 s.
    val alpha by infinite.animateFloat(
        1f, 0.35f, infiniteRepeatable(tween(1200), RepeatMode.Reverse), label = "a")
    val rA = if (recording) alpha else 1f
    // A null strokeColor falls back to s.text; the right eye always uses s.rec.
    val stroke = strokeColor ?: s.text
    val dot = s.rec

    Canvas(modifier.size(size)) {
        // For a 48×64 px canvas, u = 48/128 = 0.375, so an eye radius of 10 units is 3.75 px and
        // the mark stays square at the top left.
        val u = this.size.minDimension / 128f
        // левый глаз
        drawCircle(color = stroke, radius = 10 * u,
            center = Offset(46 * u, 34 * u))
        // правый глаз — индикатор записи
        drawCircle(color = dot, radius = 10 * u,
            center = Offset(82 * u, 34 * u), alpha = rA)
        // лезвие
        val blade = Path().apply {
            // Outline spans x 32–96 and y 60–104; a notch from x 48 to 80 below y 76 leaves two
            // legs 16 units wide.
            moveTo(32 * u, 60 * u); lineTo(96 * u, 60 * u); lineTo(96 * u, 104 * u)
            lineTo(80 * u, 104 * u); lineTo(80 * u, 76 * u); lineTo(48 * u, 76 * u)
            lineTo(48 * u, 104 * u); lineTo(32 * u, 104 * u); close()
        }
        drawPath(blade, color = stroke)
    }
}

@Composable
fun PriemWordmark(
    markSize: Dp = 20.dp, textSize: Int = 14, modifier: Modifier = Modifier,
) {
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        PriemMark(markSize)
        Spacer(Modifier.width(8.dp))
        // Letter spacing is 0.16 of the text size, so 14 sp text gets 2.24 sp spacing.
        Text("ПРИЁМ", color = s.text, fontSize = textSize.sp,
            fontWeight = FontWeight.SemiBold, fontFamily = golos,
            letterSpacing = (textSize * 0.16).sp)
    }
}
