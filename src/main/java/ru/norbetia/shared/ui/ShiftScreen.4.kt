package ru.norbetia.shared.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.norbetia.shared.Api
import ru.norbetia.shared.Dates
import ru.norbetia.shared.PlatformDeps
import ru.norbetia.shared.Prefs
import ru.norbetia.shared.arr
import ru.norbetia.shared.str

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

private fun onMobileToggled(deps: PlatformDeps, snack: (String) -> Unit, state: MutableState<Boolean>) {
    // The preference is saved before uploads are kicked, so the upload pass sees the new
    // mobile-data setting.
    writeAllowMobile(state, !readAllowMobile(state))
    Prefs.allowMobile = readAllowMobile(state)
    deps.kickUploads()
    snack(if (readAllowMobile(state)) "Окей, выгружаем через мобильный" else "Выгрузка только по Wi-Fi")
}

// Utils

private fun formatElapsed(totalSec: Long): String {
    // Worked example: 3725 gives "1:02:05". Hours are not padded and are not wrapped at 24.
    val h = totalSec / 3600
    val m = (totalSec % 3600) / 60
    val s = totalSec % 60
    // Minutes and seconds are always two digits.
    return "$h:${m.toString().padStart(2, '0')}:${s.toString().padStart(2, '0')}"
}

private fun parseTimeMinutes(t: String): Int? {
    val p = t.split(":")
    if (p.size < 2) return null
    val h = p[0].trim().toIntOrNull() ?: return null
    val m = p[1].trim().toIntOrNull() ?: return null
    // Rejects "24:00" and out-of-range minutes. Extra parts are ignored, so "09:30:15" yields 570.
    if (h !in 0..23 || m !in 0..59) return null
    return h * 60 + m
}

private suspend fun nextClientLine(): String? {
    val url = Prefs.serverUrl; val tok = Prefs.token
    // No request is made until both server URL and token are set; null then means nothing to show.
    if (url.isBlank() || tok.isBlank()) return null
    val resp = Api.today(url, tok, Prefs.demoMode)
    val now = Dates.nowMinutesOfDay()
    val clients = arr(resp, "clients")
    for (c in clients) {
        // Past entries are skipped, as are entries with a blank name.
        if (str(c, "kind") == "past") continue
        val name = str(c, "name")
        if (name.isBlank()) continue
        val svc = str(c, "service")
        val line = if (svc.isNotBlank()) "$name · $svc" else name
        val t = str(c, "time")
        // The first upcoming named client decides the result: if its time does not parse, its line
        // is returned with no time prefix and later clients are not checked.
        val mins = parseTimeMinutes(t) ?: return line
        // Worked example with now = 600 (10:00): "10:45" gives 645, shown as "через 45 мин";
        // "11:30" gives 690, still relative because 90 is inclusive; "11:31" shows as "в 11:31".
        return when {
            mins <= now      -> "сейчас — $line"
            mins - now <= 90 -> "через ${mins - now} мин — $line"
            else             -> "в $t — $line"
        }
    }
    // Reached when the list is empty or holds no upcoming named client.
    return null
}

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
        Text(label, fontFamily = golos(), fontSize = 12.5.sp, color = s.text)
        Icon(Icons.Outlined.ChevronRight, null, tint = s.muted, modifier = Modifier.size(14.dp))
    }
}
