/*
 * Builds the shift-recording screen and its parts in Jetpack Compose. ShiftScreen collects the
 * running, paused, break and uploaded-chunk flows from deps.shift. It runs a one-second ticker for
 * the elapsed time and the pending chunk count. It then shows one of three bodies: the
 * microphone-denied body, the recording body with break, stop and client-pause controls, or the
 * idle body with the start button. Starting a shift goes through a permission request first, and
 * stopping ends the ticker and passes a stored shift summary to onShiftEnded once; a suspend
 * lookup of today's clients supplies the next-client chip, and WrapOverlay plays a short timed
 * summary animation.
 */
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
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.outlined.MicOff
import ru.norbetia.shared.PlatformDeps
import androidx.compose.material.icons.outlined.TrendingUp
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import ru.norbetia.shared.Dates
import ru.norbetia.shared.Prefs
import ru.norbetia.shared.T
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Person
import androidx.compose.runtime.MutableState
import ru.norbetia.shared.Api
import ru.norbetia.shared.arr
import ru.norbetia.shared.str
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.Download
import androidx.compose.ui.draw.scale
import androidx.compose.ui.text.TextStyle
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.Stop
import androidx.compose.ui.draw.alpha

// Full-screen overlay that steps through three timed phases (spinner, then check mark),
// shows the step message, elapsed time and count; a tap skips it.
@Composable
fun WrapOverlay(elapsed: String, wins: Int, onDone: () -> Unit) {
    // phase drives the icon, the message pair read from c.wrapSteps and the progress bar width.
    // Since phase reaches 2, c.wrapSteps needs at least three entries.
    var phase by remember { mutableIntStateOf(0) }  // 0 and 1 in progress, 2 done
    // This source is passed to clickable with indication = null, so a tap anywhere on the overlay
    // skips it without a ripple. remember keeps the same instance across recompositions.
    val touch = remember { MutableInteractionSource() }
    // Keyed on Unit, the timeline runs once each time the overlay enters composition: phase 1
    // after 950 ms, phase 2 at 1950 ms, and onDone at 3050 ms. If the overlay leaves composition
    // earlier, the coroutine is cancelled at its current delay.
    LaunchedEffect(Unit) {
        delay(950)
        phase = 1
        delay(1000)
        phase = 2
        delay(1100)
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
        // The box has a fixed 136 dp size, so the spinner and the finished disc take the same
        // space and the text below does not shift when phase reaches 2.
        Box(Modifier.size(136.dp), contentAlignment = Alignment.Center) {
            if (phase < 2) {
                // The infinite transition exists only inside this branch, so it leaves composition
                // and stops once phase becomes 2. One full 360-degree turn takes 900 ms with
                // linear easing, which keeps the speed constant.
                val spin by rememberInfiniteTransition(label = "spin").animateFloat(
                    0f, 360f, infiniteRepeatable(tween(900, easing = LinearEasing)), label = "a")
                // rotate applies to the whole ring box, so the small dot placed at TopCenter
                // circles around the ring.
                Box(Modifier.matchParentSize().rotate(spin).border(3.dp, s.accentDim, CircleShape),
                    contentAlignment = Alignment.TopCenter) {
                    Box(Modifier.size(12.dp).clip(CircleShape).background(s.accent))
                }
                // Phase 0 shows the upload icon and phase 1 the chart icon inside the spinning
                // ring.
                Icon(if (phase == 0) Icons.Outlined.Upload else Icons.Outlined.BarChart,
                    null, Modifier.size(42.dp), tint = s.accent)
            } else {
                // Phase 2 replaces the ring with a filled radial-gradient disc and a check mark.
                Box(Modifier.matchParentSize().clip(CircleShape)
                    .background(Brush.radialGradient(listOf(s.accentHi, s.accent))),
                    contentAlignment = Alignment.Center) {
                    Icon(Icons.Outlined.Check, null, Modifier.size(56.dp), tint = s.onAccent)
                }
            }
        }
        Spacer(Modifier.height(26.dp))
        // The title is the first element of the pair for the current phase, and the subtitle below
        // is the second.
        Text(c.wrapSteps[phase].first, color = s.text, fontSize = 26.sp,
            fontFamily = s.fontH, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
        Spacer(Modifier.height(8.dp))
        Text(c.wrapSteps[phase].second, color = s.muted, fontSize = 14.sp,
            fontFamily = golos, textAlign = TextAlign.Center)
        Spacer(Modifier.height(24.dp))
        // Two pills with the same styling show the elapsed text passed in and the wins count.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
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
        // Progress track: the inner bar fills 14%, 55% and then 100% of the 190 dp width for
        // phases 0, 1 and 2. fillMaxWidth is not animated, so the bar jumps between steps.
        Box(Modifier.width(190.dp).height(4.dp).clip(RoundedCornerShape(99.dp)).background(s.line),
            contentAlignment = Alignment.TopStart) {
            Box(Modifier.fillMaxWidth(listOf(0.14f, 0.55f, 1f)[phase]).fillMaxHeight()
                .clip(RoundedCornerShape(99.dp)).background(Brush.horizontalGradient(listOf(s.accentLo, s.accentHi))))
        }
        Spacer(Modifier.height(14.dp))
        // The hint is drawn at 70% alpha; the tap it refers to is the clickable on the outer
        // Column.
        Text(T.wrapSkipHint, color = s.muted.copy(alpha = 0.7f), fontSize = 11.sp, fontFamily = golos)
    }
}

// Shown when microphone access is denied; the button opens the app's system settings.
@Composable
private fun ColumnScope.MicDeniedBody(deps: PlatformDeps) {
    // weight(1f) gives this body all the height left in the parent Column after the header and
    // divider. spacedBy with CenterVertically centers the badge, texts and button as one group
    // with 18 dp gaps.
    Column(
        modifier = Modifier
            .weight(1f)
            .fillMaxWidth()
            .padding(horizontal = 8.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(88.dp)
                .clip(CircleShape)
                .background(s.rec.copy(alpha = 0.10f))
                .border(1.dp, s.rec.copy(alpha = 0.35f), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Outlined.MicOff, null, Modifier.size(40.dp), tint = s.rec)
        }
        Text(
            T.micDeniedTitle,
            color = s.text, fontSize = 24.sp, fontWeight = FontWeight.SemiBold,
            fontFamily = S.fontH,
        )
        Text(
            T.micDeniedText,
            color = s.muted, fontSize = 14.5.sp, fontFamily = golos,
            textAlign = TextAlign.Center, lineHeight = 23.sp,
        )
        // This is the only action on the body; it delegates to deps.openAppSettings and offers no
        // retry of the permission request itself.
        GradientButton(T.openSettings) { deps.openAppSettings() }
    }
}

// Reads the current value of the wrap overlay's int state.
private fun readWrapOverlayState(state: MutableIntState): Int {
    // Reading intValue here inside composition subscribes the caller to later changes.
    return state.intValue
}

/**
 * Notification-style banner with fixed texts, where the whole row is one click target that calls
 * onOpen. clip comes before clickable, so the ripple stays inside the rounded shape. padding comes
 * after clickable, so the padded area can be tapped too.
 */
@Composable
fun GrowthPushBanner(modifier: Modifier = Modifier, onOpen: () -> Unit) {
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
        // Rounded-square badge with a radial accent gradient behind the trending icon.
        Box(
            Modifier
                .size(34.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(Brush.radialGradient(listOf(s.accentHi, s.accent))),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Icons.Outlined.TrendingUp,
                contentDescription = null,
                modifier = Modifier.size(17.dp),
                tint = s.onAccent,
            )
        }
        Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
            // The top line pushes the sender label and the time label to opposite ends with
            // SpaceBetween.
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
                    fontFamily = golos,
                )
                Text(text = "сейчас", color = s.muted, fontSize = 10.sp, fontFamily = golos)
            }
            Text(
                text = "Скиллы окупаются",
                color = s.text,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = golos,
            )
            Text(
                text = "Допродажа теперь Lv.4 — и +6 записей за неделю. Глянь связку.",
                color = s.muted,
                fontSize = 11.5.sp,
                fontFamily = golos,
                lineHeight = 16.sp,
            )
        }
    }
}

/**
 * Holds the screen-level state: the collected shift flags, the formatted elapsed time, the pending
 * chunk count, the mobile-upload choice, the permission-denial flag and the next-client line.
 * Everything except the flows lives in remember, so it resets when the screen leaves composition.
 */
@Composable
fun ShiftScreen(
    deps: PlatformDeps,
    showToast: (String) -> Unit,
    onShiftEnded: (stats: String, files: Int) -> Unit,
    onGoToday: () -> Unit,
    quizTopic: String? = null,
    onOpenQuiz: () -> Unit = {},
) {
    // Each collectAsState recomposes the screen when its flow in deps.shift emits. running also
    // keys the ticker effect below.
    val running by deps.shift.running.collectAsState()
    val paused by deps.shift.paused.collectAsState()
    val breakOn by deps.shift.breakOn.collectAsState()
    val chunksDone by deps.shift.chunksDone.collectAsState()
    // Only the ticker writes this text, so after a stop it keeps the last value until a new shift
    // starts ticking.
    var elapsed by remember { mutableStateOf("0:00:00") }
    var pendingFiles by remember { mutableIntStateOf(0) }
    // The value is seeded from Prefs once. After that, the toggle writes both this state and Prefs
    // so the two stay in step.
    var allowMobile by remember { mutableStateOf(Prefs.allowMobile) }
    var micDenied by remember { mutableStateOf(false) }
    var bridgeLine by remember { mutableStateOf<String?>(null) }

    // Тикер смены: раз в секунду обновляем время и число неотправленных чанков.
    // После остановки, если ждёт итог смены, отдаём его в onShiftEnded.
    LaunchedEffect(running) {
        // running is a delegated State read, so each pass sees the current value. A change of
        // running also restarts the effect, which cancels this loop at its delay.
        while (running) {
            val ms = deps.shift.activeElapsedMs()
            // Milliseconds are cut to whole seconds. For example, 3 725 000 ms becomes 3725 s,
            // shown as 1:02:05.
            elapsed = formatElapsed(ms / 1000)
            pendingFiles = deps.shift.pendingChunks()
            delay(1000)
        }
        // This runs once after the loop ends, including when the effect starts with running
        // already false, so the idle body gets a fresh queue count.
        pendingFiles = deps.shift.pendingChunks()
        // The effect also runs on first composition while no shift is running. A summary stored
        // while this screen was not shown is therefore delivered as soon as the screen appears.
        if (Prefs.pendingShiftWrap) {
            val ms = Prefs.completedShiftElapsedMs
            val files = Prefs.completedShiftChunks
            // The flag is cleared before the callback, so the summary is delivered once even if
            // onShiftEnded triggers recomposition or navigation.
            Prefs.pendingShiftWrap = false
            onShiftEnded(formatElapsed(ms / 1000), files)
        }
    }

    // Строка клиента из bridge; на стоматологии не показываем, ошибка даёт null.
    LaunchedEffect(Unit) { if (!s.dental) bridgeLine = runCatching { nextClientLine() }.getOrNull() }

    // Layout is header, divider, one weighted body, then the upload toggle. The bodies use
    // weight(1f), which keeps the toggle row at the bottom.
    Column(
        Modifier.fillMaxSize().padding(horizontal = 24.dp).padding(top = 18.dp, bottom = 12.dp),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
    ) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Bottom) {
            // Title and today's date share a bottom-aligned row at opposite ends.
            Text(c.shiftTitle, color = s.text, fontSize = 23.sp, fontWeight = FontWeight.SemiBold, fontFamily = s.fontH)
            Text(Dates.todayStr(), color = s.muted, fontSize = 13.sp, fontFamily = golos)
        }
        Spacer(Modifier.height(10.dp))
        // The divider depends on s.dental: a 1 dp line at 10% alpha when set, otherwise
        // BarberPoleDivider.
        if (s.dental) Box(Modifier.fillMaxWidth().height(1.dp).background(s.text.copy(alpha = 0.10f)))
        else BarberPoleDivider()

        // micDenied is checked first, so the denial body replaces even a running shift's body.
        if (micDenied) {
            MicDeniedBody(deps)
        } else if (running) {
            RecordingBody(paused, breakOn, elapsed, chunksDone, pendingFiles,
                bridgeLine, showToast, deps, onGoToday)
        } else {
            // onStart first asks for record permissions. The callback stores the denial flag and
            // calls start only when permission is granted and deps.shift.running does not already
            // report true. This check keeps a late callback from starting a shift that is already
            // running.
            IdleBody(pendingFiles, bridgeLine, onGoToday, quizTopic, onOpenQuiz, { deps.requestRecordPermissions { p ->
                micDenied = !p
                if (p && !deps.shift.running.value) { deps.shift.start() }
            } })
        }

        // Тумблер выгрузки через мобильный интернет
        if (!micDenied) Row(Modifier.fillMaxWidth().clickable {
            // Local state is flipped first and then written to Prefs, so the toast and the upload
            // kick both see the new value.
            allowMobile = !allowMobile; Prefs.allowMobile = allowMobile
            showToast(if (allowMobile) T.toastWifiOn else T.toastWifiOff)
            // Uploads are kicked after the preference is written, so they read the new value.
            deps.kickUploads()
        }.padding(top = 12.dp, bottom = 6.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text(T.wifiToggle, color = s.muted, fontSize = 13.sp, fontFamily = golos)
            // Switch track: accent color when mobile uploads are allowed, line color otherwise.
            // The 21 dp white knob sits at the end or the start, with 3 dp padding inside the 46
            // by 27 dp track.
            Box(Modifier.width(46.dp).height(27.dp).clip(RoundedCornerShape(99.dp))
                .background(if (allowMobile) s.accent else s.line)) {
                Box(Modifier.padding(3.dp).size(21.dp).clip(CircleShape).background(Color.White)
                    .align(if (allowMobile) Alignment.CenterEnd else Alignment.CenterStart))
            }
        }
    }
}

// View helpers

private fun readText(state: MutableState<String>): String = state.value
private fun readInt(state: MutableIntState): Int = state.intValue
private fun readAllowMobile(state: MutableState<Boolean>): Boolean = state.value
private fun writeAllowMobile(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readRunning(state: MutableState<Boolean>): Boolean = state.value
private fun writeRunning(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readLabel(state: MutableState<String>): String = state.value

// Starts the shift when checked; otherwise raises the flag instead.
private fun onRunningToggled(deps: PlatformDeps, state: MutableState<Boolean>, checked: Boolean) {
    if (checked) {
        writeRunning(state, false)
        deps.shift.start()
    } else {
        writeRunning(state, true)
    }
}

/**
 * Follows the same flip, persist and kick sequence as the inline toggle in ShiftScreen, but the
 * message is shown after the upload kick. Every step reads the value back through readAllowMobile,
 * so all three use the flipped value.
 */
private fun onMobileToggled(deps: PlatformDeps, snack: (String) -> Unit, state: MutableState<Boolean>) {
    writeAllowMobile(state, !readAllowMobile(state))
    Prefs.allowMobile = readAllowMobile(state)
    deps.kickUploads()
    snack(if (readAllowMobile(state)) T.toastWifiOn else T.toastWifiOff)
}

// Utils

private fun formatElapsed(totalSec: Long): String {
    // Hours are neither wrapped nor padded: 90061 s gives h = 25, m = 1, s = 1 and the text
    // 25:01:01, while 59 s gives 0:00:59.
    val h = totalSec / 3600
    val m = (totalSec % 3600) / 60
    val s = totalSec % 60
    return "$h:${m.toString().padStart(2, '0')}:${s.toString().padStart(2, '0')}"
}

/**
 * Turns an H:MM clock time into minutes since midnight. Only the first two fields count, so
 * 09:30:15 gives 570 and 9:05 gives 545. A missing colon, non-numeric parts or values outside
 * 0..23 and 0..59 give null, so 24:00 is rejected.
 */
private fun parseTimeMinutes(t: String): Int? {
    val p = t.split(":")
    if (p.size < 2) return null
    val h = p[0].trim().toIntOrNull() ?: return null
    val m = p[1].trim().toIntOrNull() ?: return null
    if (h !in 0..23 || m !in 0..59) return null
    return h * 60 + m
}

/**
 * Returns a chip label for the first upcoming client in today's list, or null. It returns null
 * early when the server address or token is blank, before any request is made.
 */
private suspend fun nextClientLine(): String? {
    val url = Prefs.serverUrl; val tok = Prefs.token
    if (url.isBlank() || tok.isBlank()) return null
    val resp = Api.today(url, tok, Prefs.demoMode)
    val now = Dates.nowMinutesOfDay()
    // Clients are visited in the order the response lists them. The first entry that is not past
    // and has a non-blank name decides the result.
    val clients = arr(resp, "clients")
    for (c in clients) {
        if (str(c, "kind") == "past") continue
        val name = str(c, "name")
        if (name.isBlank()) continue
        val svc = str(c, "service")
        // With a service the label reads name · service; without one it is the name alone.
        val line = if (svc.isNotBlank()) "$name · $svc" else name
        val t = str(c, "time")
        // A time that is empty or can't be parsed still yields a label, just without a time
        // prefix.
        val mins = parseTimeMinutes(t) ?: return line
        // Example with now = 600 (10:00): a client at 11:15 gives mins = 675, a gap of 75 ≤ 90, so
        // the label starts with через 75 мин. At 13:00 the gap is 180, so the raw string is used
        // as в 13:00. At 09:50, mins ≤ now, so the label reads сейчас.
        return when {
            mins <= now      -> "сейчас — $line"
            mins - now <= 90 -> "через ${mins - now} мин — $line"
            else             -> "в $t — $line"
        }
    }
    // This is reached when the list is empty or every entry is past or has no name.
    return null
}

/**
 * Pill chip with a person icon, the label and a chevron. The whole pill is the click target
 * because clickable comes after clip and before padding.
 */
@Composable
private fun BridgeChip(label: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(99.dp))
            .background(s.accentDim)
            .border(1.dp, s.accentEdge, RoundedCornerShape(99.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Outlined.Person, null, tint = s.accent, modifier = Modifier.size(14.dp))
        Text(label, fontFamily = golos, fontSize = 12.5.sp, color = s.text)
        Icon(Icons.Outlined.ChevronRight, null, tint = s.muted, modifier = Modifier.size(14.dp))
    }
}

/**
 * Idle body: a breathing start disc, then optional rows for pending uploads, an upload
 * authorization error, the next-client chip and the quiz teaser. In ShiftScreen, onStart is the
 * permission-gated start and onBridge is onGoToday.
 */
@Composable
private fun ColumnScope.IdleBody(
    uploadsPending: Int,
    bridgeLabel: String?,
    onBridge: () -> Unit,
    quizTopic: String?,
    onOpenQuiz: () -> Unit,
    onStart: () -> Unit
) {
    // weight(1f) fills the space between the header and the toggle row. spacedBy with
    // CenterVertically centers the stack with 24 dp gaps.
    Column(
        modifier = Modifier
            .weight(1f)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(24.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // ── The one CTA (hero) ──
        val breathe = rememberInfiniteTransition(label = "breathe")
        // Scale moves from 1 to 1.025 over 1600 ms and back, so the 224 dp disc grows by about 5.6
        // dp at its peak.
        val pulse by breathe.animateFloat(
            initialValue = 1f, targetValue = 1.025f,
            animationSpec = infiniteRepeatable(tween(1600), RepeatMode.Reverse),
            label = "s"
        )
        // S.dental selects between two hero styles. One is a 200 dp plain disc with a label and an
        // optional subtitle; the other is a 224 dp gradient disc with a 7 dp ring, a play icon and
        // a label. Both call onStart when clicked.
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
                    Text(c.startShift, color = S.onAccent, fontSize = 18.sp,
                        fontWeight = FontWeight.SemiBold, fontFamily = Golos, textAlign = TextAlign.Center)
                    // When c.startShiftSub is blank the subtitle is skipped, leaving only the
                    // label.
                    if (c.startShiftSub.isNotBlank())
                        Text(c.startShiftSub, color = S.onAccent.copy(alpha = 0.65f), fontSize = 12.5.sp,
                            fontFamily = Golos, textAlign = TextAlign.Center)
                }
            }
        } else {
            // The disc with a ring, breathing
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
                    Text(c.startShift,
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
            // This pill appears only while the queue count passed in is above zero.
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
            // The flag is read straight from Prefs while this body composes, and the warning shows
            // whenever it is set at that moment.
            Text(
                "Сервер не принимает записи этим кодом. Выйди в профиле и введи код мастера — " +
                    "записи на телефоне сохранены и выгрузятся после входа.",
                modifier = Modifier.padding(horizontal = 24.dp),
                color = S.accent, fontSize = 13.sp, fontFamily = Golos,
                textAlign = TextAlign.Center
            )
        }

        // Next-client bridge — the quiet chip below the CTA, leading to today's clients.
        // Absent entirely when there is no next client.
        if (bridgeLabel != null) {
            BridgeChip(bridgeLabel, onBridge)
        }

        // The teaser and its 16 dp spacer are added only when a topic was passed; the spacer adds
        // to the column's 24 dp gap.
        if (quizTopic != null) {
            Spacer(Modifier.height(16.dp))
            QuizTeaserCard(quizTopic, onOpenQuiz)
        }

    }
}

/** StopButton's scale-in. */
@Composable
private fun Modifier.stopButtonScale(): Modifier {
    // The Animatable starts at 0, so the element begins invisible. It then springs to 1 with
    // medium-bouncy damping and low stiffness, overshooting a little before settling. Because it
    // is remembered, the scale-in plays once each time the element enters composition.
    val stopScale = remember { Animatable(0f) }
    LaunchedEffect(Unit) {
        stopScale.animateTo(
            1f,
            spring(Spring.DampingRatioMediumBouncy, Spring.StiffnessLow)
        )
    }
    // Reading stopScale.value during composition recomposes the caller on every animation frame.
    return this.scale(stopScale.value)
}

/** Pace between label switches in the end-pause countdown. */
private const val LabelPaceMs = 3000L

/**
 * Body shown while a shift is running. From ShiftScreen, muted is the paused flow and onBreak is
 * breakOn. headline is the elapsed text, uploaded is chunksDone and queue is the pending chunk
 * count. onEvent shows toasts and onBridge is onGoToday.
 */
@Composable
private fun ColumnScope.RecordingBody(
    muted: Boolean, onBreak: Boolean, headline: String, uploaded: Int, queue: Int,
    bridgeLabel: String?, onEvent: (String) -> Unit, deps: PlatformDeps, onBridge: () -> Unit = {},
) {
    // Pause and break dim the screen the same way; only the status chip below tells them apart.
    val dim = onBreak || muted   // на паузе или перерыве заголовок и волна приглушены

    Column(
        Modifier.weight(1f).fillMaxWidth(), Arrangement.Center, Alignment.CenterHorizontally,
    ) {
        // Статус записи: чип паузы клиента, чип «ПЕРЕРЫВ» или пульсирующая точка записи.
        val pulse = rememberInfiniteTransition(label = "pulse")
        // Alpha for the recording dot, fading between 1 and 0.35 over 600 ms in each direction.
        val pulseA by pulse.animateFloat(
            initialValue = 1f, targetValue = .35f,
            animationSpec = infiniteRepeatable(tween(600), RepeatMode.Reverse), label = "a",
        )
        // Branch order matters: muted is checked before onBreak, so when both are true the
        // client-pause chip wins over the break chip. Reordering would show "ПЕРЕРЫВ" during a
        // client pause taken on a break.
        when {
            muted -> Row(
                Modifier.clip(RoundedCornerShape(99.dp))
                    .background(Color(0x1FE2A84B))
                    .border(1.dp, Color(0x73E2A84B), RoundedCornerShape(99.dp))
                    .padding(horizontal = 18.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Outlined.MicOff, null, Modifier.size(15.dp), tint = Amber)
                Text(
                    c.pausedTitle, color = Amber, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                    fontFamily = if (S.dental) Golos else Oswald, letterSpacing = 1.8.sp,
                )
            }
            onBreak -> Row(
                Modifier.clip(RoundedCornerShape(99.dp))
                    .background(S.accentDim)
                    .border(1.dp, S.accentEdge, RoundedCornerShape(99.dp))
                    .padding(horizontal = 18.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Filled.Pause, null, Modifier.size(15.dp), tint = S.accent)
                Text(
                    T.breakChip, color = S.accent, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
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
                // Only this recording chip uses pulseA, but the transition above is created
                // whichever branch is shown.
                Box(Modifier.size(12.dp).alpha(pulseA).clip(CircleShape).background(S.rec))
                Text(
                    c.recLabel, color = if (S.dental) S.text else S.rec, fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold, fontFamily = if (S.dental) Golos else Oswald,
                    letterSpacing = if (S.dental) 0.8.sp else 2.7.sp,
                )
            }
        }

        Spacer(Modifier.height(8.dp))

        // The large elapsed time drops to 35% alpha while dim.
        Text(
            text = headline,
            modifier = Modifier.alpha(if (dim) 0.35f else 1f),
            color = S.text, fontSize = 74.sp,
            fontWeight = if (S.dental) FontWeight.Normal else FontWeight.SemiBold,
            fontFamily = if (S.dental) Golos else Oswald,
        )

        // The waveform animates only when neither the client pause nor a break is on.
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

        if (bridgeLabel != null) {   // чип моста над кнопками
            Spacer(Modifier.height(12.dp))
            // Same chip as on the idle body, leading to onBridge.
            BridgeChip(bridgeLabel, onBridge)
        }

        Spacer(Modifier.height(16.dp))

        // Кнопки смены: вне стоматологии — круглая кнопка перерыва и красная «стоп»;
        // в стоматологии — только белая кнопка завершения смены.
        Row(
            horizontalArrangement = Arrangement.spacedBy(18.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The break button exists only outside dental mode, so a dental shift has no break
            // control here.
            if (!S.dental) {
                // The button has an accent gradient while on break and a plain surface otherwise;
                // its icon and label switch between resume and break to match.
                Box(   // перерыв / продолжить
                    Modifier
                        .size(114.dp).clip(CircleShape)
                        .background(
                            if (onBreak) Brush.radialGradient(listOf(S.accentHi, S.accent))
                            else Brush.radialGradient(listOf(S.surface, S.surface))
                        )
                        .border(2.dp, S.accentEdge, CircleShape)
                        .clickable {
                            // The click lambda reads onBreak from this composition, so the platform
                            // call and the toast always agree with what the button showed when
                            // tapped, even if state changes before recomposition.
                            recordingBodyBreakToggle(onBreak, deps, onEvent)
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(
                            if (onBreak) Icons.Filled.PlayArrow else Icons.Filled.Pause, null,
                            Modifier.size(24.dp),
                            tint = if (onBreak) S.onAccent else S.accent,
                        )
                        Text(
                            (if (onBreak) T.breakResume else T.breakBtn).uppercase(),
                            color = if (onBreak) S.onAccent else S.accent, fontSize = 11.5.sp, fontWeight = FontWeight.Bold,
                            fontFamily = Oswald, letterSpacing = 0.9.sp, textAlign = TextAlign.Center,
                        )
                    }
                }
            }
            // Both variants end the shift through deps.shift.stop(). ShiftScreen then sees running
            // turn false through its collected flow, which ends the ticker and delivers the stored
            // summary if the pending flag is set.
            if (S.dental) {
                Box(   // стоматология: белая кнопка завершения смены
                    Modifier.size(152.dp).clip(CircleShape).background(S.text)
                        .clickable { deps.shift.stop() },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        c.endShift, color = S.bg, fontSize = 16.sp, fontWeight = FontWeight.SemiBold,
                        fontFamily = Golos, textAlign = TextAlign.Center, lineHeight = 22.sp,
                    )
                }
            } else {
                Box(   // красная кнопка завершения смены
                    Modifier.size(152.dp).clip(CircleShape)
                        .background(Brush.radialGradient(listOf(Color(0xFFF05545), S.rec)))
                        .clickable { deps.shift.stop() },
                    contentAlignment = Alignment.Center,
                ) {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(Icons.Filled.Stop, null, Modifier.size(26.dp), tint = Color.White)
                        Text(
                            c.endShift, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                            fontFamily = Oswald, letterSpacing = 1.5.sp, textAlign = TextAlign.Center,
                            lineHeight = 20.sp,
                        )
                    }
                }
            }
        }

        // Пауза клиента: при активной паузе кнопка подсвечена и возобновляет запись.
        Spacer(Modifier.height(18.dp))
        // One tint serves both the icon and the text; it is amber while the client pause is on.
        val muTint = if (muted) Amber else S.muted
        Row(
            Modifier.clip(RoundedCornerShape(99.dp))
                .background(if (muted) Color(0x1FE2A84B) else Color.Transparent)
                .border(1.dp, if (muted) Color(0x73E2A84B) else S.line, RoundedCornerShape(99.dp))
                .clickable {
                    // Same pattern as the break button: the shift call and the toast are both
                    // chosen from the muted value captured at composition, so they never disagree.
                    recordingBodyResumeToggle(muted, deps, onEvent)
                }
                .padding(horizontal = 18.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Outlined.MicOff, null, Modifier.size(15.dp), tint = muTint)
            Text(
                if (muted) T.resumeRec else c.pauseClient,
                color = muTint, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, fontFamily = Golos,
            )
        }
    }
}

/**
 * Both the shift call and the message come from the same onBreak argument. true ends the break and
 * shows T.toastBreakEnd; false begins one and shows T.toastBreak.
 */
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
    onToast(if (onBreak) T.toastBreakEnd else T.toastBreak)
}

/**
 * Works like the break toggle, for the client pause. When muted is true it resumes recording and
 * shows T.toastResumed; when false it pauses and shows c.toastPaused. The shift call always runs
 * before the message.
 */
private fun recordingBodyResumeToggle(
    muted: Boolean,
    deps: PlatformDeps,
    onToast: (String) -> Unit,
) {
    if (muted) {
        deps.shift.resume()
    } else {
        deps.shift.pause()
    }
    onToast(if (muted) T.toastResumed else c.toastPaused)
}

/**
 * Decorative waveform of 21 bars whose heights come from a fixed list, not from audio. Each bar's
 * vertical scale moves between 0.25 and 1 on its own timing, and when inactive every bar is held
 * at 0.25.
 */
@Composable
private fun WaveForm(
    active: Boolean,
) {
    // Bar heights in dp; remember keeps the same list across recompositions.
    val seeds = remember { listOf(8, 14, 22, 12, 26, 18, 9, 24, 15, 28, 11, 20, 16, 25, 10, 22, 13, 27, 17, 12, 21) }
    val transition = rememberInfiniteTransition(label = "wave")

    Row(
        modifier = Modifier.height(30.dp).padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.Bottom,
    ) {
        // Durations stagger the bars: each lasts 500 + (i·137) mod 400 ms. Bar 0 runs 500 ms and
        // bar 3 runs 511 ms, and every bar stays within 500..899 ms.
        seeds.forEachIndexed { i, baseH ->
            val speed = 500 + (i * 137) % 400
            // The start offset is (i·53) mod 300 ms; bar 6 gets 318 mod 300 = 18 ms. This local
            // name hides the coroutine delay function only inside this lambda.
            val delay = (i * 53) % 300
            // All bars share one infinite transition, each with its own label from w0 to w20. The
            // animations keep running while inactive; only their value is swapped for 0.25 below.
            val scale by transition.animateFloat(
                initialValue = 0.25f,
                targetValue = 1f,
                animationSpec = infiniteRepeatable(
                    animation = tween(speed, delay, LinearEasing),
                    repeatMode = RepeatMode.Reverse,
                ),
                label = "w$i",
            )
            // scale(1f, y) changes only the height, around each bar's center, so bars shrink
            // toward their middle inside the bottom-aligned row. Alpha cycles through 0.5, 0.6,
            // 0.7, 0.8 and 0.9, repeating every five bars.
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
