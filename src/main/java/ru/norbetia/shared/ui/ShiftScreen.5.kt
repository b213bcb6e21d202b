package ru.norbetia.shared.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.norbetia.shared.C
import ru.norbetia.shared.Prefs

/**
 * Splits a millisecond count into h:mm:ss. Hours are not capped at 24 and sub-second remainders
 * are dropped, e.g. 3_725_400 ms becomes "1:02:05". A negative input gives minus signs in each
 * field.
 */
private fun formatElapsed(ms: Long): String {
    val totalSec = ms / 1000
    val h = totalSec / 3600
    val m = (totalSec % 3600) / 60
    val s = totalSec % 60
    return "%d:%02d:%02d".format(h, m, s)
}

@Composable
private fun ColumnScope.IdleBody(
    uploadsPending: Int,
    hallKey: String?,
    onQuizHall: () -> Unit,
    befAftTeaserUrl: String?,
    onBefAftTeaser: () -> Unit,
    onStart: () -> Unit
) {
    // Takes all leftover height through weight(1f) and centres the hero and chips vertically, with
    // 24 dp between each block.
    Column(
        modifier = Modifier
            .weight(1f)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(24.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // ── The one CTA (hero) ──
        val breathe = rememberInfiniteTransition(label = "breathe")
        // Pulses between 1.0 and 1.025 scale over 1600 ms each way, reversing, so a full breath
        // takes 3.2 s.
        val pulse by breathe.animateFloat(
            initialValue = 1f, targetValue = 1.025f,
            animationSpec = infiniteRepeatable(tween(1600), RepeatMode.Reverse),
            label = "s"
        )
        // Both hero variants call the same onStart. Only the size, fill, border and label styling
        // differ between disciplines.
        if (S.dental) {
            // Dental hero: a breathing accent disc, clean – no concentric ring border.
            Box(
                modifier = Modifier
                    .size(200.dp)
                    .scale(pulse)
                    .clip(CircleShape)
                    .background(S.accent)
                    .clickable { onStart() },
                contentAlignment = Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(C.startShift, color = S.onAccent, fontSize = 18.sp,
                        fontWeight = FontWeight.SemiBold, fontFamily = Golos, textAlign = TextAlign.Center)
                    // The subtitle line is skipped when blank, so an empty or whitespace-only
                    // string leaves no gap under the title.
                    if (C.startShiftSub.isNotBlank())
                        Text(C.startShiftSub, color = S.onAccent.copy(alpha = 0.65f), fontSize = 12.5.sp,
                            fontFamily = Golos, textAlign = TextAlign.Center)
                }
            }
        } else {
            // El disco con anillo y respiración
            Box(
                modifier = Modifier
                    .size(224.dp)
                    .scale(pulse)
                    .clip(CircleShape)
                    .background(Brush.radialGradient(listOf(S.accentHi, S.accent, S.accentLo)))
                    .border(7.dp, S.accentEdge, CircleShape)
                    .clickable { onStart() },
                contentAlignment = Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Icon(Icons.Filled.PlayArrow, null, Modifier.size(36.dp), tint = S.onAccent)
                    Text(C.startShift,
                        color = S.onAccent,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = Oswald,
                        letterSpacing = 2.6.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 28.sp
                    )
                }
            }
        }

        // Очередь невыгруженных записей — мастеру достаточно видеть число.
        // Появляется только пока в очереди что-то есть.
        if (uploadsPending > 0) {
            // A radius of 99 dp is larger than half the chip height, so the ends render fully
            // round.
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(99.dp))
                    .background(S.surface)
                    .border(1.dp, S.line, RoundedCornerShape(99.dp))
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(Icons.Outlined.Download, null, Modifier.size(15.dp), tint = S.muted)
                Text(
                    "ждут выгрузки: $uploadsPending",
                    color = S.muted, fontSize = 13.5.sp, fontFamily = Golos
                )
            }
        }

        // Сервер не принимает записи этим кодом — мастер должен
        // перепривязать код, иначе отказ не виден.
        if (Prefs.uploadAuthError) {
            // This is read straight from Prefs rather than passed in like the other inputs. The
            // warning shows for as long as the flag stays set.
            Text(
                "Сервер не принимает записи этим кодом. Выйди в профиле и введи код мастера — " +
                    "записи на телефоне сохранены и выгрузятся после входа.",
                modifier = Modifier.padding(horizontal = 24.dp),
                color = S.accent, fontSize = 13.sp, fontFamily = Golos,
                textAlign = TextAlign.Center
            )
        }

        // Interview bridge — the quiet chip below the CTA, leading into the trainer.
        // Absent entirely when there is no hall key.
        if (hallKey != null) {
            BridgeChip(hallKey, onQuizHall)
        }

        // This spacer adds to the column's own 24 dp spacing, so the teaser sits 40 dp below the
        // item above it.
        if (befAftTeaserUrl != null) {
            Spacer(Modifier.height(16.dp))
            QuizTeaserCard(befAftTeaserUrl, onBefAftTeaser)
        }

    }
}

@Composable
private fun BridgeChip(hallKey: String, onQuizHall: () -> Unit) {
    // The shape and text style are picked together, so both disciplines always get a matching
    // pair.
    val (shape, textStyle) = if (S.dental) {
        // Dental: a crisp full-pill outline, micro-label.
        RoundedCornerShape(50) to TextStyle(
            fontFamily = Golos, fontWeight = FontWeight.SemiBold,
            fontSize = 11.5.sp, letterSpacing = 1.4.sp
        )
    } else {
        // Only the font fields are copied from this style. Line height and alignment are set once
        // at the Text call.
        RoundedCornerShape(10.dp) to TextStyle(
            fontFamily = Oswald, fontWeight = FontWeight.SemiBold,
            fontSize = 13.5.sp, letterSpacing = 2.7.sp
        )
    }
    // Clip comes before clickable, so the ripple and touch target follow the chip's shape.
    Row(
        modifier = Modifier
            .clip(shape)
            .background(S.surface)
            .border(1.dp, if (S.dental) C.dNavy else S.line, shape)
            .clickable(onClick = onQuizHall)
            .padding(horizontal = 14.dp, vertical = 9.dp),
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // This icon is decorative, with no content description, so the label text alone names the
        // chip.
        Icon(
            Icons.Outlined.ChatBubbleOutline,
            contentDescription = null,
            modifier = Modifier.size(15.dp),
            tint = S.muted
        )
        Text(
            // Chip label depends on the discipline.
            text = if (S.dental) C.dQuizChip else C.barberQuizChip,
            color = S.text,
            style = TextStyle(
                fontFamily = textStyle.fontFamily, fontWeight = textStyle.fontWeight,
                fontSize = textStyle.fontSize, letterSpacing = textStyle.letterSpacing,
                textAlign = TextAlign.Center, lineHeight = 16.sp
            )
        )
    }
}

/** StopButton's scale-in. */
@Composable
private fun Modifier.stopButtonScale(): Modifier {
    // Starts at 0 and is remembered, so the button grows from nothing once, on first composition.
    // Recomposition keeps the current value and does not restart the spring.
    val stopScale = remember { Animatable(0f) }
    // Keyed on Unit, so the spring runs once for as long as this modifier stays composed. Leaving
    // composition and coming back plays it again from 0.
    LaunchedEffect(Unit) {
        stopScale.animateTo(
            1f,
            spring(Spring.DampingRatioMediumBouncy, Spring.StiffnessLow)
        )
    }
    // Reading stopScale.value here recomposes the caller on every animation frame. With a bouncy
    // spring the value briefly overshoots 1.
    return this.scale(stopScale.value)
}

/** Pace between label switches in the end-pause countdown. */
private const val LabelPaceMs = 3000L
