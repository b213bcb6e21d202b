package ru.norbetia.shared.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import ru.norbetia.shared.Dates
import ru.norbetia.shared.PlatformDeps
import ru.norbetia.shared.Prefs
import ru.norbetia.shared.c

@Composable
fun ShiftScreen(
    deps: PlatformDeps,
    showToast: (String) -> Unit,
    onShiftEnded: (stats: String, files: Int) -> Unit,
    onGoToday: () -> Unit,
    subtitle: String? = null,
    onRetry: () -> Unit = {},
) {
    // The collected flows drive which body is shown: mic denial first, then recording, then idle.
    val running by deps.shift.running.collectAsState()
    val paused by deps.shift.paused.collectAsState()
    val breakOn by deps.shift.breakOn.collectAsState()
    val chunksDone by deps.shift.chunksDone.collectAsState()
    var elapsed by remember { mutableStateOf("0:00:00") }
    var pendingFiles by remember { mutableIntStateOf(0) }
    // Seeded once from Prefs; later changes made outside this screen are not picked up while it
    // stays composed.
    var allowMobile by remember { mutableStateOf(Prefs.allowMobile) }
    var micDenied by remember { mutableStateOf(false) }
    var bridgeLine by remember { mutableStateOf<String?>(null) }

    // Тикер смены: раз в секунду обновляем время и число неотправленных чанков.
    // После остановки, если ждёт итог смены, отдаём его в onShiftEnded.
    LaunchedEffect(running) {
        // The loop reads the value captured when the effect started; a change in running restarts
        // the whole effect rather than ending this loop early.
        while (running) {
            val ms = deps.shift.activeElapsedMs()
            // Milliseconds go in as whole seconds, so 3725400 ms becomes 3725 s before formatting.
            elapsed = formatElapsed(ms / 1000)
            pendingFiles = deps.shift.pendingChunks()
            delay(1000)
        }
        // Runs once more after the loop exits, so the count shown when idle reflects chunks still
        // waiting after the last tick.
        pendingFiles = deps.shift.pendingChunks()
        if (Prefs.pendingShiftWrap) {
            val ms = Prefs.completedShiftElapsedMs
            val files = Prefs.completedShiftChunks
            // The flag is cleared before the callback, so a relaunch of this effect cannot deliver
            // the same shift summary twice.
            Prefs.pendingShiftWrap = false
            onShiftEnded(formatElapsed(ms / 1000), files)
        }
    }

    // Строка клиента из bridge; на стоматологии не показываем, ошибка даёт null.
    LaunchedEffect(Unit) { if (!s.dental) bridgeLine = runCatching { nextClientLine() }.getOrNull() }

    Column(
        Modifier.fillMaxSize().padding(horizontal = 24.dp).padding(top = 18.dp, bottom = 12.dp),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
    ) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Bottom) {
            Text(c.shiftTitle, color = s.text, fontSize = 23.sp, fontWeight = FontWeight.SemiBold, fontFamily = s.fontH)
            Text(Dates.todayStr(), color = s.muted, fontSize = 13.sp, fontFamily = golos)
        }
        Spacer(Modifier.height(10.dp))
        if (s.dental) Box(Modifier.fillMaxWidth().height(1.dp).background(s.text.copy(alpha = 0.10f)))
        else BarberPoleDivider()

        if (micDenied) {
            MicDeniedBody(deps)
        } else if (running) {
            RecordingBody(paused, breakOn, elapsed, chunksDone, pendingFiles,
                bridgeLine, showToast, deps, onGoToday)
        } else {
            IdleBody(pendingFiles, bridgeLine, onGoToday, subtitle, onRetry, { deps.requestRecordPermissions { p ->
                micDenied = !p
                // Checks the live StateFlow value rather than the collected one, so a shift that
                // started while the permission dialog was open is not started a second time.
                if (p && !deps.shift.running.value) { deps.shift.start(); s.background = BackgroundPref.VINTAGE; deps.applyBackground() }
            } })
        }

        // Тумблер выгрузки через мобильный интернет
        if (!micDenied) Row(Modifier.fillMaxWidth().clickable {
            // The toggle state and the saved preference are flipped together so the switch drawing
            // and the stored setting stay in step.
            allowMobile = !allowMobile; Prefs.allowMobile = allowMobile
            // A full resync is requested only when mobile upload is turned on, and only if the
            // platform supplies one.
            if (allowMobile) deps.requestFullResync?.invoke()
            showToast(if (allowMobile) c.uploadMobileOn else c.uploadMobileOff)
            // The upload policy is applied after the preference is written, so it reads the new
            // value.
            deps.applyUploadPolicy()
        }.padding(top = 12.dp, bottom = 6.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text("Выгружать через мобильный интернет", color = s.muted, fontSize = 13.sp, fontFamily = golos)
            Box(Modifier.width(46.dp).height(27.dp).clip(RoundedCornerShape(99.dp))
                .background(if (allowMobile) s.accent else s.line)) {
                Box(Modifier.padding(3.dp).size(21.dp).clip(CircleShape).background(Color.White)
                    .align(if (allowMobile) Alignment.CenterEnd else Alignment.CenterStart))
            }
        }
    }
}
