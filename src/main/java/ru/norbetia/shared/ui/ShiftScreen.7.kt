package ru.norbetia.shared.ui

import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.unit.dp
import ru.norbetia.shared.C
import ru.norbetia.shared.PlatformDeps

private fun recordingBodyBreakToggle(
    onBreak: Boolean,
    deps: PlatformDeps,
    onToast: (String) -> Unit,
) {
    if (onBreak) {
        deps.shift.endBreak()
    } else {
        deps.shift.beginBreak()
    }
    // The message follows the state before the toggle, so true means the break just ended.
    onToast(if (onBreak) "Пишем! Встреть клиента — поздоровайся." else "Перерыв. Таймер на паузе.")
}

private fun recordingBodyResumeToggle(
    onBreak: Boolean,
    deps: PlatformDeps,
    onToast: (String) -> Unit,
) {
    if (onBreak) {
        deps.shift.resume()
    } else {
        deps.shift.pause()
    }
    // Same as the break toggle: the text reflects the state being left.
    onToast(if (onBreak) "Пишем дальше" else C.toastPaused)
}

@Composable
private fun WaveForm(
    active: Boolean,
) {
    // The bar heights are in dp, and there are 21 bars.
    val seeds = remember { listOf(8, 14, 22, 12, 26, 18, 9, 24, 15, 28, 11, 20, 16, 25, 10, 22, 13, 27, 17, 12, 21) }
    val transition = rememberInfiniteTransition(label = "wave")

    Row(
        modifier = Modifier.height(30.dp).padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.Bottom,
    ) {
        seeds.forEachIndexed { i, baseH ->
            val speed = 500 + (i * 137) % 400
            // The start offset stays from 0 to 299 ms, e.g. i=3 gives 159 % 300 = 159 ms.
            val delay = (i * 53) % 300
            val scale by transition.animateFloat(
                initialValue = 0.25f,
                targetValue = 1f,
                animationSpec = infiniteRepeatable(
                    animation = tween(speed, delay, LinearEasing),
                    repeatMode = RepeatMode.Reverse,
                ),
                label = "w$i",
            )
            Box(
                modifier = Modifier
                    .width(4.dp)
                    .height(baseH.dp)
                    .scale(1f, if (active) scale else 0.25f)
                    .clip(RoundedCornerShape(2.dp))
                    .background(S.rec.copy(alpha = 0.5f + (i % 5) * 0.1f)),
            )
        }
    }
}
