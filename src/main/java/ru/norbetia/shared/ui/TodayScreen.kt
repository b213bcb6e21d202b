package ru.norbetia.shared.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.norbetia.shared.Api
import ru.norbetia.shared.Dates
import ru.norbetia.shared.Prefs
import ru.norbetia.shared.T
import ru.norbetia.shared.arr
import ru.norbetia.shared.c
import ru.norbetia.shared.str

// Сегодня: клиенты дня из /v1/today; прошедшие приглушены.
@Composable
fun TodayScreen() {
    var clients by remember { mutableStateOf<List<TodayClient>?>(null) }
    var failed by remember { mutableStateOf(false) }
    var attempt by remember { mutableIntStateOf(0) }
    LaunchedEffect(attempt) {
        failed = false
        try {
            clients = Api.today(Prefs.serverUrl, Prefs.token, Prefs.demoMode).arr("clients").map {
                TodayClient(it.str("time"), it.str("name"), it.str("service"), it.str("kind"),
                    chips = it.arr("chips").map { ch -> TodayChip(ch.str("icon"), ch.str("text")) })
            }
        } catch (e: Exception) {
            failed = true
        }
    }
    Column(
        Modifier.fillMaxSize().padding(horizontal = 24.dp).padding(top = 18.dp, bottom = 12.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Bottom) {
            Text(c.todayTitle, color = s.text, fontSize = 23.sp, fontWeight = FontWeight.SemiBold, fontFamily = s.fontH)
            Text(Dates.todayStr(), color = s.muted, fontSize = 13.sp, fontFamily = golos)
        }
        BrandDivider()
        val list = clients
        when {
            failed -> RetryNote { attempt++ }
            list == null -> Text("Загружаю…", color = s.muted, fontSize = 14.sp, fontFamily = golos)
            list.isEmpty() -> Text("Записей на сегодня нет.", color = s.muted, fontSize = 14.sp, fontFamily = golos)
            else -> list.forEach { ClientRow(it) }
        }
    }
}

@Composable
private fun ClientRow(cl: TodayClient) {
    Row(
        Modifier.fillMaxWidth().alpha(if (cl.kind == "past") 0.45f else 1f)
            .clip(RoundedCornerShape(14.dp)).background(s.surface)
            .border(1.dp, s.line, RoundedCornerShape(14.dp))
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text(cl.time, Modifier.width(48.dp), color = s.accent, fontSize = 17.sp, fontFamily = oswald)
        Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Text(cl.name, color = s.text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, fontFamily = golos)
            if (cl.service.isNotBlank()) Text(cl.service, color = s.muted, fontSize = 13.sp, fontFamily = golos)
            if (cl.chips.isNotEmpty()) Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                cl.chips.forEach {
                    Text(it.text, Modifier.clip(RoundedCornerShape(99.dp)).background(s.accentDim)
                        .padding(horizontal = 9.dp, vertical = 3.dp), color = s.accent, fontSize = 11.sp, fontFamily = golos)
                }
            }
        }
    }
}

/** Ошибка загрузки с кнопкой повтора. */
@Composable
internal fun RetryNote(onRetry: () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(T.errNet, color = s.muted, fontSize = 14.sp, fontFamily = golos)
        Text("ПОПРОБОВАТЬ ЕЩЁ", Modifier.clip(RoundedCornerShape(12.dp))
            .border(1.5.dp, s.accent, RoundedCornerShape(12.dp)).clickable(onClick = onRetry)
            .padding(horizontal = 22.dp, vertical = 12.dp),
            color = s.accent, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, fontFamily = oswald)
        Spacer(Modifier.height(4.dp))
    }
}
