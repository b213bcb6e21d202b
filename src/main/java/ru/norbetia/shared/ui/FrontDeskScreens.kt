package ru.norbetia.shared.ui

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

// Экраны админа на кассе.

/** Янтарный цвет паузы записи — тот же, что на «Смене». */
val Amber = Color(0xFFE2A84B)

/** Точка, которая мерцает с периодом [periodMs]. */
@Composable
fun FrontPulseDot(color: Color, size: Dp, periodMs: Int) {
    val a by rememberInfiniteTransition(label = "dot").animateFloat(
        1f, 0.3f, infiniteRepeatable(tween(periodMs / 2), RepeatMode.Reverse), label = "a")
    Box(Modifier.size(size).alpha(a).clip(CircleShape).background(color))
}
