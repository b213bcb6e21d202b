/*
 * Builds the front-desk UI. FrontDeskScreen owns the tab choice and the stand and leave actions,
 * PostTab shows duty time, counter recording and chair states, and FeedTab lists feed signals with
 * action pills and the consent QR card. All feed data comes from FrontDeskStore flows; the screen
 * polls the store itself only while off duty and leaves polling to DutyService on duty. A signal
 * whose action is in flight is kept in pendingIds, drawn at half opacity, and its pills ignore
 * taps.
 */
package ru.norbetia.shared.ui

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PointOfSale
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.norbetia.shared.FeedSignal
import ru.norbetia.shared.FrontDeskStore
import ru.norbetia.shared.PlatformDeps
import ru.norbetia.shared.Prefs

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

/**
 * One FrontCopy shared by these screens and by App's front-desk onboarding.
 */
internal val FC = FrontCopy()

/** Админ на кассе: вкладки Пост и Касса; вне поста ленту опрашивает экран, на посту — DutyService. */
@Composable
fun FrontDeskScreen(deps: PlatformDeps, showToast: (String) -> Unit, onLogout: () -> Unit) {
    val scope = rememberCoroutineScope()
    var tab by remember { mutableIntStateOf(0) }
    // Observed, so the screen, the polling effect and both tabs switch as soon as the duty service
    // changes the flag.
    val onDuty by deps.duty.onDuty.collectAsState()
    val recEnabled by FrontDeskStore.recEnabled.collectAsState()
    // Keyed on onDuty: off duty it polls at once and then every 30 s; when duty starts, the effect
    // is cancelled and the service polls instead.
    LaunchedEffect(onDuty) {
        while (!onDuty) { FrontDeskStore.poll(); delay(30_000) }
    }
    // Встать на пост: уведомления, сервис поста, а если лента велит — запись стойки.
    val stand: () -> Unit = {
        deps.requestNotificationPermission { granted ->
            if (!granted) showToast(FC.notifWarn)
            // The post is taken even when notifications are refused; a warning toast is the only
            // difference.
            deps.duty.start()
            scope.launch {
                // A fresh poll first, so recEnabled reflects the feed before counter recording is
                // decided.
                FrontDeskStore.poll()
                // Recording starts only when the feed enables it and no shift is running;
                // otherwise the toast tells whether the feed is online.
                if (FrontDeskStore.recEnabled.value && !deps.shift.running.value) deps.requestRecordPermissions { ok ->
                    if (ok) { deps.shift.start(); showToast(FC.recStartedToast) } else showToast(FC.recPermWarn)
                } else showToast(if (FrontDeskStore.online.value) FC.toastStoodFeed else FC.toastStood)
            }
        }
    }
    // Leaving the post also ends a running recording, and that happens before the duty service is
    // stopped.
    val leave: () -> Unit = {
        if (deps.shift.running.value) deps.shift.stop()
        deps.duty.stop()
    }
    val tabs = listOf(FrontTab(FC.tabPost, Icons.Outlined.Storefront), FrontTab(FC.tabFeed, Icons.Outlined.PointOfSale))
    Column(Modifier.fillMaxSize()) {
        Column(
            Modifier.weight(1f).fillMaxWidth().padding(horizontal = 24.dp).padding(top = 18.dp, bottom = 12.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Both tabs emit their content into this scrolling column, so their items are spaced
            // by its 12 dp arrangement.
            if (tab == 0) PostTab(deps, onDuty, recEnabled, stand, leave, showToast, onLogout)
            else FeedTab(onDuty, stand, showToast)
        }
        TabBar(tabs.map { it.label to it.icon }, tab) { tab = it }
    }
}

@Composable
private fun PostTab(
    deps: PlatformDeps, onDuty: Boolean, recEnabled: Boolean, stand: () -> Unit, leave: () -> Unit,
    showToast: (String) -> Unit, onLogout: () -> Unit,
) {
    val recording by deps.shift.running.collectAsState()
    val recPaused by deps.shift.paused.collectAsState()
    val chairs by FrontDeskStore.chairs.collectAsState()
    var dutyMs by remember { mutableLongStateOf(0L) }
    // Refreshes the shown duty time once a second while on duty; off duty the value is no longer
    // updated or shown.
    LaunchedEffect(onDuty) { while (onDuty) { dutyMs = deps.duty.dutyElapsedMs(); delay(1000) } }
    Text(FC.postTitle, color = s.text, fontSize = 23.sp, fontWeight = FontWeight.SemiBold, fontFamily = s.fontH)
    if (onDuty) {
        // Formats h:mm:ss, e.g. 3725000 ms gives sec 3725, then 1 hour, 125 % 3600 / 60 = 2
        // minutes and 5 seconds, shown as 1:02:05.
        val sec = dutyMs / 1000
        Text("${FC.dutyWord} · ${sec / 3600}:${"%02d".format(sec % 3600 / 60)}:${"%02d".format(sec % 60)}",
            color = s.accent, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, fontFamily = golos)
        // The strip toggles: a tap while paused resumes; otherwise it pauses and shows a toast.
        if (recording) Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(s.rec.copy(alpha = 0.1f))
            .clickable {
                if (recPaused) deps.shift.resume() else { deps.shift.pause(); showToast(FC.recPausedToast) }
            }.padding(horizontal = 14.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            if (recPaused) ComposableSingletonsFrontDeskScreensKt.micOffIcon()
            else ComposableSingletonsFrontDeskScreensKt.recDot()
            Text(FC.recLabelStrip, color = if (recPaused) Amber else s.rec, fontSize = 13.sp, fontFamily = golos)
        }
        // Prefs is read directly, not observed, so the warning updates only when this tab
        // recomposes for another reason.
        if (Prefs.uploadAuthError) Text(FC.uploadAuthWarn, color = s.accent, fontSize = 13.sp, fontFamily = golos)
        Text(FC.stopBtn, Modifier.clip(RoundedCornerShape(12.dp)).border(1.dp, s.line, RoundedCornerShape(12.dp))
            .clickable(onClick = leave).padding(horizontal = 18.dp, vertical = 10.dp),
            color = s.muted, fontSize = 13.sp, fontFamily = golos)
    } else {
        GradientButton(FC.standBtn, Modifier.fillMaxWidth(), onClick = stand)
        Text(FC.idleText, color = s.muted, fontSize = 13.sp, fontFamily = golos, lineHeight = 19.sp)
    }
    // The microphone note changes with the feed's recEnabled flag, whether or not the user is on
    // duty.
    Text(if (recEnabled) FC.micNoteRec else FC.micNote, color = s.muted, fontSize = 12.sp, fontFamily = golos)
    Overline(FC.chairsTitle)
    if (chairs.isEmpty()) Text(FC.chairsEmpty, color = s.muted, fontSize = 13.sp, fontFamily = golos)
    chairs.forEach { ch ->
        Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(s.surface)
            .border(1.dp, s.line, RoundedCornerShape(14.dp)).padding(horizontal = 14.dp, vertical = 11.dp),
            horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text(ch.barber, color = s.text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, fontFamily = golos)
            Row(horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.CenterVertically) {
                when (ch.state) {
                    "recording" -> ComposableSingletonsFrontDeskScreensKt.recDot()
                    "paused" -> ComposableSingletonsFrontDeskScreensKt.micOffIcon()
                    else -> Text(FC.chairIdle, color = s.muted, fontSize = 11.sp, fontWeight = FontWeight.Bold, fontFamily = golos)
                }
                // Elapsed seconds are shown as whole minutes, e.g. 179 s shows 2; idle chairs show
                // no time.
                if (ch.state != "idle") Text("${ch.elapsedS / 60} мин", color = s.muted, fontSize = 12.5.sp, fontFamily = golos)
            }
        }
    }
    Column(Modifier.fillMaxWidth().padding(top = 8.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text("${Prefs.barber} · ${FC.profileRole}", color = s.text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, fontFamily = golos)
        Text(FC.profileRoleRow, color = s.muted, fontSize = 12.sp, fontFamily = golos)
        // Logout is dimmed and disabled while on duty, so the post has to be left first.
        Text("ВЫЙТИ ИЗ АККАУНТА", Modifier.alpha(if (onDuty) 0.45f else 1f).clickable(enabled = !onDuty, onClick = onLogout)
            .padding(vertical = 8.dp), color = s.rec, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = oswald)
    }
}

@Composable
private fun FeedTab(onDuty: Boolean, stand: () -> Unit, showToast: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    // Signals, online state and today's count come straight from the store's flows, so each poll
    // redraws the tab.
    val signals by FrontDeskStore.signals.collectAsState()
    val online by FrontDeskStore.online.collectAsState()
    val today by FrontDeskStore.signalsToday.collectAsState()
    // Ids with an action in flight; the state is remembered inside FeedTab, so it resets when the
    // user switches tabs.
    val pendingIds = remember { mutableStateOf(emptySet<Long>()) }
    // Id of the signal whose QR is open; the card shows only while that signal is still in the
    // list.
    val qrSignalId = remember { mutableStateOf<Long?>(null) }
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text(FC.feedTitle, color = s.text, fontSize = 23.sp, fontWeight = FontWeight.SemiBold, fontFamily = s.fontH)
        Text("сегодня: $today", color = s.muted, fontSize = 13.sp, fontFamily = golos)
    }
    if (!onDuty) {
        Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(s.surface)
            .border(1.dp, s.line, RoundedCornerShape(16.dp)).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(FC.asleepTitle, color = s.text, fontSize = 18.sp, fontWeight = FontWeight.SemiBold, fontFamily = s.fontH)
            Text(FC.asleepText, color = s.muted, fontSize = 13.sp, fontFamily = golos)
            GradientButton(FC.asleepBtn, Modifier.fillMaxWidth(), onClick = stand)
        }
        // Off duty the tab shows only the prompt to take the post and returns early, so no signals
        // are drawn.
        return
    }
    // The online chip reflects the store's flag; when the flag is false a plain note replaces it.
    if (online) Row(horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.CenterVertically) {
        ComposableSingletonsFrontDeskScreensKt.onlineDot()
        Text(FC.chipOnline, color = s.accent, fontSize = 11.5.sp, fontWeight = FontWeight.Bold, fontFamily = golos)
    } else Text(FC.postOff, color = s.muted, fontSize = 12.sp, fontFamily = golos)
    val qr = signals.firstOrNull { it.id == qrSignalId.value }
    // On confirm, consentTaken gets the id, the toast callback and the open-QR state.
    if (qr != null) ConsentCard(qr) { scope.launch { consentTaken(qr.id, showToast, qrSignalId) } }
    if (signals.isEmpty()) Text(FC.emptyText, color = s.muted, fontSize = 14.sp, fontFamily = golos)
    signals.forEach { sig ->
        val busy = sig.id in pendingIds.value
        // The card is marked busy before the request starts, so a quick second tap finds busy true
        // and is ignored; the trailing Unit makes the lambda return Unit.
        val act = { action: String, msg: String ->
            pendingIds.value = pendingIds.value + sig.id
            scope.launch { kassaAct(sig.id, action, showToast, msg, pendingIds) }
            Unit
        }
        Column(Modifier.fillMaxWidth().alpha(if (busy) 0.5f else 1f).clip(RoundedCornerShape(16.dp)).background(s.surface)
            .border(1.dp, s.accentEdge, RoundedCornerShape(16.dp)).padding(horizontal = 16.dp, vertical = 13.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Kinds other than buying and rebook are treated as consent requests, both in the
            // title and in the pills below.
            Overline(when (sig.kind) { "buying" -> FC.sigBuying; "rebook" -> FC.sigRebook; else -> FC.qrTitle }, s.accent)
            Text("${sig.barber}: ${sig.text}", color = s.text, fontSize = 14.sp, fontFamily = golos, lineHeight = 20.sp)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                when (sig.kind) {
                    "buying" -> {
                        Pill(FC.btnBought, true) { if (!busy) act("bought", FC.toastBought) }
                        // The declined toast is the button text with its first letter capitalised.
                        Pill(FC.btnBoughtNo, false) { if (!busy) act("declined", FC.btnBoughtNo.replaceFirstChar { it.uppercase() }) }
                    }
                    "rebook" -> Pill(FC.btnBooked, true) { if (!busy) act("booked", FC.toastBooked) }
                    else -> Pill(FC.qrTitle, true) { qrSignalId.value = sig.id }
                }
            }
        }
    }
}

/**
 * Shown above the signal list while a consent signal's QR is open; the confirm button is its only
 * action.
 */
@Composable
private fun ConsentCard(sig: FeedSignal, onTaken: () -> Unit) {
    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(s.surface2)
        .border(1.5.dp, s.accent, RoundedCornerShape(18.dp)).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Overline(FC.qrTitle, s.accent)
        Text(FC.qrSub, color = s.muted, fontSize = 12.5.sp, fontFamily = golos)
        // The signal's text is what gets encoded.
        QrCode(sig.text, 180.dp)
        Text(FC.qrNoPhone, color = s.text, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, fontFamily = golos)
        Text(FC.qrPaper, color = s.muted, fontSize = 12.sp, fontFamily = golos)
        GradientButton("СОГЛАСИЕ ВЗЯТО", Modifier.fillMaxWidth(), onClick = onTaken)
    }
}

/** QR-код ссылки: чёрные модули на белом. */
@Composable
private fun QrCode(text: String, size: Dp) {
    // With a requested size of 0 × 0 the writer returns a matrix at its own minimum size; remember
    // re-encodes only when the text changes.
    val matrix = remember(text) { QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0) }
    Canvas(Modifier.size(size).background(Color.White).padding(8.dp)) {
        // The Modifier order leaves 180 − 2 × 8 = 164 dp to draw in, e.g. 164 over 29 cells gives
        // about 5.66 per cell.
        val cell = this.size.minDimension / matrix.width
        for (y in 0 until matrix.height) for (x in 0 until matrix.width) {
            // Only set modules are drawn; unset ones show the white background.
            if (matrix.get(x, y)) drawRect(Color.Black, Offset(x * cell, y * cell), Size(cell, cell))
        }
    }
}
