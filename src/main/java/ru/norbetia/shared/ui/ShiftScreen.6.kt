package ru.norbetia.shared.ui

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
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
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.outlined.MicOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.norbetia.shared.C
import ru.norbetia.shared.PlatformDeps

/**
 * Renders the recording-state body of the shift screen inside a parent column: status chip,
 * headline, waveform, counters, optional bridge chip, shift buttons and the client-pause toggle.
 * The weight(1f) on the inner column needs a ColumnScope receiver, which is why this is an
 * extension.
 */
@Composable
private fun ColumnScope.RecordingBody(
    muted: Boolean, paused: Boolean, headline: String, uploaded: Int, queue: Int,
    bridgeLabel: String?, onEvent: (String) -> Unit, deps: PlatformDeps, onBridge: () -> Unit = {},
) {
    // dim covers both pause kinds; the headline drops to 35% alpha and the waveform is told it is
    // inactive whenever either is set.
    val dim = paused || muted   // на паузе или перерыве заголовок и волна приглушены

    Column(
        Modifier.weight(1f).fillMaxWidth(), Arrangement.Center, Alignment.CenterHorizontally,
    ) {
        // Статус записи: чип паузы клиента, чип «ПЕРЕРЫВ» или пульсирующая точка записи.
        val pulse = rememberInfiniteTransition(label = "pulse")
        // Alpha runs 1 to 0.35 over 600 ms and back, a full pulse cycle of 1.2 s. The transition
        // is created even when the muted or paused chip is shown, so the animation keeps running
        // while unused.
        val pulseA by pulse.animateFloat(
            initialValue = 1f, targetValue = .35f,
            animationSpec = infiniteRepeatable(tween(600), RepeatMode.Reverse), label = "a",
        )
        // Branch order matters: muted is checked before paused, so when both are true the
        // client-pause chip wins over the break chip. Reordering would show "ПЕРЕРЫВ" during a
        // client pause taken on a break.
        when {
            // Client-pause chip: amber fill at low alpha with a stronger amber border, matching
            // the active state of the toggle at the bottom.
            muted -> Row(
                Modifier.clip(RoundedCornerShape(99.dp))
                    .background(Color(0x1FE2A84B))
                    .border(1.dp, Color(0x73E2A84B), RoundedCornerShape(99.dp))
                    .padding(horizontal = 18.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Outlined.MicOff, null, Modifier.size(15.dp), tint = Color(0xFFE2A84B))
                Text(
                    C.pausedTitle, color = Color(0xFFE2A84B), fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                    fontFamily = if (S.dental) Golos else Oswald, letterSpacing = 1.8.sp,
                )
            }
            paused -> Row(
                Modifier.clip(RoundedCornerShape(99.dp))
                    .background(S.accentDim)
                    .border(1.dp, S.accentEdge, RoundedCornerShape(99.dp))
                    .padding(horizontal = 18.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Filled.Pause, null, Modifier.size(15.dp), tint = S.accent)
                Text(
                    "ПЕРЕРЫВ", color = S.accent, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                    fontFamily = Oswald, letterSpacing = 2.4.sp,
                )
            }
            else -> Row(
                Modifier.clip(RoundedCornerShape(99.dp))
                    .background(S.rec.copy(alpha = .12f))
                    .border(1.dp, S.rec.copy(alpha = .4f), RoundedCornerShape(99.dp))
                    .padding(horizontal = 18.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The pulse alpha is applied before clip and background, so the whole dot fades
                // rather than just its fill.
                Box(Modifier.size(12.dp).alpha(pulseA).clip(CircleShape).background(S.rec))
                Text(
                    C.recLabel, color = if (S.dental) S.text else S.rec, fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold, fontFamily = if (S.dental) Golos else Oswald,
                    letterSpacing = if (S.dental) 0.8.sp else 2.7.sp,
                )
            }
        }

        Spacer(Modifier.height(8.dp))

        Text(
            text = headline,
            modifier = Modifier.alpha(if (dim) 0.35f else 1f),
            color = S.text, fontSize = 74.sp,
            fontWeight = if (S.dental) FontWeight.Normal else FontWeight.SemiBold,
            fontFamily = if (S.dental) Golos else Oswald,
        )

        // The waveform animates only while recording is live, i.e. neither paused nor muted.
        WaveForm(active = !dim)

        // Счётчики: выгружено и в очереди.
        Row(horizontalArrangement = Arrangement.spacedBy(22.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(7.dp).clip(CircleShape).background(S.success))
                Text("выгружено: $uploaded", color = S.muted, fontSize = 13.sp, fontFamily = Golos)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(7.dp).clip(CircleShape).background(S.muted))
                Text("в очереди: $queue", color = S.muted, fontSize = 13.sp, fontFamily = Golos)
            }
        }

        // The bridge chip and its 12 dp spacer appear only for a non-null label; a null label
        // removes both, so the gap above the shift buttons stays 16 dp.
        if (bridgeLabel != null) {   // чип моста над кнопками
            Spacer(Modifier.height(12.dp))
            BridgeChip(bridgeLabel, onBridge)
        }

        Spacer(Modifier.height(16.dp))

        // Кнопки смены: вне стоматологии — круглая кнопка перерыва и красная «стоп»;
        // в стоматологии — только белая кнопка завершения смены.
        Row(
            horizontalArrangement = Arrangement.spacedBy(if (S.dental) 18.dp else 18.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The break button exists only outside dental mode; in dental mode the row holds just
            // the end-shift button, so the 18 dp spacing has no effect there.
            if (!S.dental) {
                Box(   // перерыв / продолжить
                    Modifier
                        .size(114.dp).clip(CircleShape)
                        .background(
                            if (paused) Brush.radialGradient(listOf(S.accentHi, S.accent))
                            else Brush.radialGradient(listOf(S.surface, S.surface))
                        )
                        .border(2.dp, S.accentEdge, CircleShape)
                        .clickable {
                            // The click lambda reads paused from this composition, so the platform
                            // call and the reported event always agree with what the button showed
                            // when tapped, even if state changes before recomposition.
                            if (paused) deps.shift.resume() else deps.shift.pause()
                            // The event name mirrors the call just made: "resume" after resume(),
                            // "pause" after pause(). Keep the two branches in step if either
                            // changes.
                            onEvent(if (paused) "resume" else "pause")
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(
                            if (paused) Icons.Filled.PlayArrow else Icons.Filled.Pause, null,
                            Modifier.size(24.dp),
                            tint = if (paused) S.onAccent else S.accent,
                        )
                        Text(
                            (if (paused) "Продолжить" else "Перерыв").uppercase(),
                            color = if (paused) S.onAccent else S.accent, fontSize = 11.5.sp, fontWeight = FontWeight.Bold,
                            fontFamily = Oswald, letterSpacing = 0.9.sp, textAlign = TextAlign.Center,
                        )
                    }
                }
            }
            if (S.dental) {
                // Ending the shift sends no onEvent, unlike pause and mute; only deps.shift.stop()
                // is called.
                Box(   // стоматология: белая кнопка завершения смены
                    Modifier.size(152.dp).clip(CircleShape).background(S.text)
                        .clickable { deps.shift.stop(); Unit },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        C.endShift, color = S.bg, fontSize = 16.sp, fontWeight = FontWeight.SemiBold,
                        fontFamily = Golos, textAlign = TextAlign.Center, lineHeight = 22.sp,
                    )
                }
            } else {
                // The gradient runs from a lighter red at the centre out to S.rec at the edge.
                Box(   // красная кнопка завершения смены
                    Modifier.size(152.dp).clip(CircleShape)
                        .background(Brush.radialGradient(listOf(Color(0xFFF05545), S.rec)))
                        .clickable { deps.shift.stop(); Unit },
                    contentAlignment = Alignment.Center,
                ) {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(Icons.Filled.Stop, null, Modifier.size(26.dp), tint = Color.White)
                        Text(
                            C.endShift, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                            fontFamily = Oswald, letterSpacing = 1.5.sp, textAlign = TextAlign.Center,
                            lineHeight = 20.sp,
                        )
                    }
                }
            }
        }

        // Пауза клиента: при активной паузе кнопка подсвечена и возобновляет запись.
        Spacer(Modifier.height(18.dp))
        // One tint shared by icon and label so the toggle reads as a single highlighted control
        // when muted.
        val muTint = if (muted) Color(0xFFE2A84B) else S.muted
        Row(
            Modifier.clip(RoundedCornerShape(99.dp))
                .background(if (muted) Color(0x1FE2A84B) else Color.Transparent)
                .border(1.dp, if (muted) Color(0x73E2A84B) else S.line, RoundedCornerShape(99.dp))
                .clickable {
                    // Same pattern as the break button: the shift call and the "unmute"/"mute"
                    // event are both chosen from the muted value captured at composition, so they
                    // never disagree.
                    if (muted) deps.shift.unmute() else deps.shift.mute()
                    onEvent(if (muted) "unmute" else "mute")
                }
                .padding(horizontal = 18.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Outlined.MicOff, null, Modifier.size(15.dp), tint = muTint)
            // When muted the label switches to "Возобновить запись", since the tap will unmute.
            Text(
                if (muted) "Возобновить запись" else C.pauseClient,
                color = muTint, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, fontFamily = Golos,
            )
        }
    }
}
