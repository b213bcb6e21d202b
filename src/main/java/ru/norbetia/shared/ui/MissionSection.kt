/*
 * Renders two home-screen cards from a JSON game object the server returns: a mission card with
 * progress, and a lesson card with answer options. MissionAndLessonSection loads that object once
 * through Api.game, using the server URL and token from Prefs, and then shows either a stub card
 * or the cards. MissionCard only reads its JSON. LessonCard keeps local state for the picked
 * option, the server's resolution and audio loading. Picking an option posts it through
 * Api.lessonAnswer, and the returned object marks each option, by index, with best and why. Audio
 * for the moment is fetched with Api.fragmentAudio and handed to deps.audio, whose playing flag
 * drives the button.
 */
package ru.norbetia.shared.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import ru.norbetia.shared.Api
import ru.norbetia.shared.PlatformDeps
import ru.norbetia.shared.Prefs
import ru.norbetia.shared.arr
import ru.norbetia.shared.bool
import ru.norbetia.shared.int
import ru.norbetia.shared.obj
import ru.norbetia.shared.str

/**
 * Блок домашнего экрана: карточка "МИССИЯ СМЕНЫ" с прогрессом и карточка
 * "РАЗБОР ИЗ ТВОЕЙ СМЕНЫ" с вариантами ответа.
 */
@Composable
fun MissionAndLessonSection(deps: PlatformDeps) {
    val scope = rememberCoroutineScope()
    var game by remember { mutableStateOf<JsonObject?>(null) }
    var failed by remember { mutableStateOf(false) }
    // Keyed on Unit, so the load runs once each time this section enters composition. Neither game
    // nor failed is reset here, so a failure stays on screen until the section leaves composition
    // and comes back.
    LaunchedEffect(Unit) {
        // Сбой загрузки → показываем заглушку с сообщением об ошибке,
        // а не бесконечное "Загружаю миссию…".
        try {
            // The result arrives on the effect's coroutine, and assigning it to the state triggers
            // recomposition into the branches below.
            game = Api.game(Prefs.serverUrl, Prefs.token)
        } catch (e: Exception) {
            failed = true
        }
    }
    // A local copy is taken because game is a delegated state property, which Kotlin cannot
    // smart-cast after the null check.
    val g = game
    when {
        // Checked first, so after a failed load the error stub wins even though game is still
        // null.
        failed -> StubCard("Миссия не загрузилась — проверь сеть и загляни позже.")
        g == null -> StubCard("Загружаю миссию…")
        // With no mission object the lesson card is not shown either, even if the response
        // contains a lesson.
        obj(g, "mission") == null -> StubCard(
            "Миссия подберётся после разбора смены: система найдёт самое денежное место роста " +
                "и даст одну конкретную цель."
        )
        else -> {
            // The !! relies on the branch above having already ruled out a missing mission.
            MissionCard(obj(g, "mission")!!)
            // The lesson is optional: without it only the mission card appears.
            obj(g, "lesson")?.let { LessonCard(it, deps) }
        }
    }
}

/** Общая карточка-заглушка с текстом по центру. */
@Composable
private fun StubCard(text: String) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(s.surface)
            .border(1.dp, s.lineHi, RoundedCornerShape(14.dp))
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text, color = s.muted, fontSize = 13.sp, fontFamily = golos, lineHeight = 20.sp)
    }
}

/** Карточка миссии: заголовок, прогресс, фраза-команда и мини-бар. */
@Composable
private fun MissionCard(mission: JsonObject) {
    // A missing or non-positive target becomes 1. For example, target 0 with progress 3 gives
    // target 1 and prog 1, so the card shows "1 / 1".
    val target = int(mission, "target").coerceAtLeast(1)
    // target не меньше 1, чтобы доля progress/target не делилась на ноль.
    val prog = int(mission, "progress").coerceIn(0, target)

    // Cards are stacked with 9.dp spacing: the header row, then the title, the optional phrase,
    // the bar and a footnote.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(Brush.linearGradient(listOf(s.accentDim, s.surface)))
            .border(1.dp, s.accentEdge, RoundedCornerShape(16.dp))
            .padding(horizontal = 15.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(9.dp),
    ) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                "МИССИЯ СМЕНЫ",
                color = s.accent,
                fontSize = 10.sp,
                fontFamily = golos,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.3.sp,
            )
            // This shows the clamped numbers, not the raw ones. Progress 7 with target 5 reads "5
            // / 5", and negative progress reads "0 / 5".
            Text(
                "$prog / $target",
                color = s.accent,
                fontSize = 14.sp,
                fontFamily = oswald,
                fontWeight = FontWeight.SemiBold,
            )
        }

        Text(
            str(mission, "title"),
            color = s.text,
            fontSize = 15.sp,
            fontFamily = golos,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 21.sp,
        )
        // Пустая фраза — блок не показывается.
        val phrase = str(mission, "phrase")
        if (phrase.isNotBlank()) {
            Text(
                "«$phrase»",
                color = s.muted,
                fontSize = 13.5.sp,
                fontStyle = FontStyle.Italic,
                fontFamily = golos,
                lineHeight = 20.sp,
            )
        }

        // Мини-бар прогресса: фон + заливка доли prog/target.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(6.dp)
                .clip(RoundedCornerShape(99.dp))
                .background(s.line),
        ) {
            // At zero progress no fill is drawn and only the track shows. Otherwise the fill takes
            // prog/target of the width; for example, 3 of 10 fills 0.3 of the track.
            if (prog > 0) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth(prog.toFloat() / target)
                        .fillMaxHeight()
                        .clip(RoundedCornerShape(99.dp))
                        .background(Brush.horizontalGradient(listOf(s.accent, s.accentHi))),
                )
            }
        }
        Text(
            "Считается сам: сервер услышит применение в записи смены.",
            color = s.muted,
            fontSize = 11.sp,
            fontFamily = golos,
        )
    }
}

/** Карточка разбора: ситуация из смены, кнопка аудио при `has_audio` и варианты ответа. */
@Composable
private fun LessonCard(lesson: JsonObject, deps: PlatformDeps) {
    // Answer requests are launched in this scope, so they belong to this card's composition.
    val scope = rememberCoroutineScope()
    val lessonId = int(lesson, "id")
    // These values are remembered without keys. They survive recompositions of the card, and
    // options keeps the text list read from the first lesson object it was given.
    var options by remember { mutableStateOf(arr(lesson, "options").map { str(it, "text") }) }
    // A value of -1 means nothing is picked yet. Any other value is the index of the option whose
    // answer has been sent or was accepted.
    var picked by remember { mutableStateOf(-1) }
    var resolution by remember { mutableStateOf<JsonObject?>(null) }
    var audioBusy by remember { mutableStateOf(false) }
    // Reading the player's playing flag as state recomposes the button when playback starts or
    // stops elsewhere.
    val playing by deps.audio.playing.collectAsState()

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(s.surface)
            .border(1.dp, s.lineHi, RoundedCornerShape(16.dp))
            .padding(horizontal = 15.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(
            "РАЗБОР ИЗ ТВОЕЙ СМЕНЫ",
            color = s.muted,
            fontSize = 10.sp,
            fontFamily = golos,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.3.sp,
        )
        Text(
            str(lesson, "situation"),
            color = s.text,
            fontSize = 14.sp,
            fontFamily = golos,
            lineHeight = 21.sp,
        )

        // The audio button appears only when the lesson says it has audio. The fragment to fetch
        // comes from the lesson's fragment_id.
        if (bool(lesson, "has_audio")) {
            // Во время воспроизведения кнопка останавливает звук, иначе загружает фрагмент и играет его.
            val onPlayAudio: () -> Unit = remember(deps, scope, lesson) {
                {
                    if (playing) {
                        deps.audio.stop()
                    } else {
                        audioBusy = true
                        scope.launch {
                            // A failed download yields null, so nothing plays and no error is
                            // shown. audioBusy is still cleared so the button can be tapped again.
                            val bytes = try { Api.fragmentAudio(Prefs.serverUrl, Prefs.token, int(lesson, "fragment_id")) } catch (_: Exception) { null }
                            if (bytes != null) deps.audio.play(bytes)
                            audioBusy = false
                        }
                    }
                }
            }
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(99.dp))
                    .background(s.surface2)
                    .border(1.dp, s.line, RoundedCornerShape(99.dp))
                    .clickable(enabled = !audioBusy, onClick = onPlayAudio)
                    .padding(horizontal = 12.dp, vertical = 7.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    if (playing) Icons.Filled.Stop else Icons.Filled.PlayArrow,
                    null,
                    Modifier.size(14.dp),
                    tint = s.accent,
                )
                Text(
                    when {
                        // Playing is checked before busy, so "стоп" shows whenever audio is
                        // playing.
                        playing -> "стоп"
                        audioBusy -> "загружаю…"
                        else -> "послушать момент"
                    },
                    color = s.accent,
                    fontSize = 12.sp,
                    fontFamily = golos,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }

        Text(
            if (resolution == null) "Что скажешь дальше?" else "Разбор:",
            color = s.text,
            fontSize = 13.sp,
            fontFamily = golos,
            fontWeight = FontWeight.SemiBold,
        )

        // После ответа сервер возвращает варианты с пометками `best` и `why`, по индексу как в options.
        val opts = resolution?.let { arr(it, "options") } ?: emptyList()

        // Rows are built from the remembered option texts. Their look depends on picked and
        // resolution, and it changes once the server answers.
        options.forEachIndexed { i, text ->
            val o = opts.getOrNull(i)
            val best = o?.let { bool(it, "best") } ?: false
            val why = o?.let { str(it, "why") }.orEmpty()
            // Before the answer every row has the plain border. After it, best is checked before
            // picked, so a correct pick gets the accent border and a wrong pick gets the lineHi
            // border.
            val border = when {
                resolution == null -> s.line
                best -> s.accent
                i == picked -> s.lineHi
                else -> s.line
            }
            val bg = if (best && resolution != null) s.accentDim else s.surface2
            // Rows become disabled as soon as a pick is made, not only when the answer arrives.
            // This stops a second answer from being sent while the first is pending.
            val enabled = resolution == null && picked == -1
            // The click handler is remembered per lesson id, index and scope, so it is not rebuilt
            // on every recomposition.
            val onPickOption: () -> Unit = remember(lessonId, i, scope) {
                {
                    // picked is set before the request starts, which disables all rows at once and
                    // lets the picked row be highlighted once the resolution arrives.
                    picked = i
                    scope.launch {
                        // The server's answer replaces resolution, which turns every option
                        // read-only and reveals best and why; while it is awaited the options are
                        // disabled, and on failure picked goes back to -1 and they are clickable again.
                        try { resolution = Api.lessonAnswer(Prefs.serverUrl, Prefs.token, lessonId, i) }
                        catch (e: Exception) { picked = -1 }  // при сбое выбор сбрасывается, можно тапнуть ещё раз
                    }
                }
            }

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(bg)
                    .border(1.dp, border, RoundedCornerShape(12.dp))
                    .clickable(enabled = enabled, onClick = onPickOption)
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.spacedBy(5.dp),
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The check or cross icon only appears after the resolution, so the user
                    // cannot tell which option is best before answering.
                    if (resolution != null) {
                        Icon(
                            if (best) Icons.Outlined.Check else Icons.Outlined.Close,
                            null,
                            Modifier.size(13.dp),
                            tint = if (best) s.accent else s.muted,
                        )
                    }
                    Text(
                        text,
                        color = s.text,
                        fontSize = 13.5.sp,
                        fontFamily = golos,
                        fontWeight = if (best && resolution != null) FontWeight.SemiBold else FontWeight.Normal,
                        lineHeight = 19.sp,
                    )
                }
                // An explanation is shown only after the answer, and only for options where the
                // server sent a non-blank why.
                if (resolution != null && why.isNotBlank()) {
                    Text(why, color = s.muted, fontSize = 12.sp, fontFamily = golos, lineHeight = 17.sp)
                }
            }
        }

        // Фраза на следующую смену после разбора.
        if (resolution != null) {
            // resolution is a delegated state property and cannot be smart-cast, so the null check
            // on the enclosing if is restated with !!. A blank phrase hides the closing line.
            val phrase = str(resolution!!, "phrase")
            if (phrase.isNotBlank()) {
                Text(
                    "На следующей смене: «$phrase»",
                    color = s.accent,
                    fontSize = 13.sp,
                    fontFamily = golos,
                    fontWeight = FontWeight.SemiBold,
                    lineHeight = 19.sp,
                )
            }
        }
    }
}
