package ru.norbetia.shared.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.serialization.json.JsonObject
import ru.norbetia.shared.Api
import ru.norbetia.shared.Dates
import ru.norbetia.shared.Prefs
import ru.norbetia.shared.T
import ru.norbetia.shared.c
import ru.norbetia.shared.obj
import ru.norbetia.shared.str

// Разбор: вечерний отчёт сервера за сегодня или вчера — момент дня и совет на завтра.
@Composable
fun ReviewScreen(showToast: (String) -> Unit, glance: QuizGlance?, onQuiz: () -> Unit) {
    var yesterday by remember { mutableStateOf(false) }
    var attempt by remember { mutableIntStateOf(0) }
    var digest by remember { mutableStateOf<JsonObject?>(null) }
    var failed by remember { mutableStateOf(false) }
    LaunchedEffect(yesterday, attempt) {
        digest = null
        failed = false
        try {
            digest = Api.digest(Prefs.serverUrl, Prefs.token, if (yesterday) Dates.yesterdayIso() else Dates.todayIso())
        } catch (e: Exception) {
            failed = true
        }
    }
    Column(
        Modifier.fillMaxSize().padding(horizontal = 24.dp).padding(top = 18.dp, bottom = 12.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text(c.reviewTitle, color = s.text, fontSize = 23.sp, fontWeight = FontWeight.SemiBold, fontFamily = s.fontH)
        if (c.reviewSub.isNotBlank()) Text(c.reviewSub, color = s.muted, fontSize = 13.sp, fontFamily = golos)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Pill(T.chipToday, !yesterday) { yesterday = false }
            Pill(T.chipYesterday, yesterday) { yesterday = true }
        }
        val d = digest
        val moment = d?.obj("moment")
        val tip = d?.str("tip").orEmpty()
        when {
            failed -> RetryNote { attempt++ }
            d == null -> Text("Загружаю…", color = s.muted, fontSize = 14.sp, fontFamily = golos)
            moment == null && tip.isBlank() -> Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(c.emptyTitle, color = s.text, fontSize = 20.sp, fontWeight = FontWeight.SemiBold, fontFamily = s.fontH)
                Text(c.emptyText, color = s.muted, fontSize = 14.sp, fontFamily = golos, lineHeight = 21.sp)
            }
            else -> {
                if (d.str("summary").isNotBlank()) Text(d.str("summary"), color = s.text, fontSize = 15.sp, fontFamily = golos, lineHeight = 22.sp)
                if (moment != null) ReviewCard(c.momentTitle) {
                    Text("«${moment.str("quote")}»", color = s.text, fontSize = 15.sp, fontStyle = FontStyle.Italic, fontFamily = golos, lineHeight = 22.sp)
                    if (moment.str("why").isNotBlank()) Text(moment.str("why"), color = s.muted, fontSize = 13.sp, fontFamily = golos, lineHeight = 19.sp)
                    Text(T.dispute, Modifier.clickable { showToast(T.disputeToast) }, color = s.muted, fontSize = 12.5.sp, fontFamily = golos)
                }
                if (tip.isNotBlank()) ReviewCard(c.tipTitle) {
                    Text(tip, color = s.text, fontSize = 14.5.sp, fontFamily = golos, lineHeight = 21.sp)
                }
            }
        }
        // Вопрос дня ещё не отвечен — строка зовёт в него.
        if (glance?.pendingTopic != null) QuizReviewRow(glance.pendingTopic, glance.streak, onQuiz)
    }
}

@Composable
private fun ReviewCard(title: String, content: @Composable () -> Unit) {
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(s.surface)
            .border(1.dp, s.line, RoundedCornerShape(16.dp)).padding(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start,
    ) {
        Overline(title, s.accent)
        content()
    }
}
