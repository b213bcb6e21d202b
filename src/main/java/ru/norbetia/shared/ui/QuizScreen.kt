/*
 * Renders the daily quiz question: a whole screen, plus small cards and rows for other screens
 * that show its status and the answer streak. `rememberQuizGlance` and `loadQuiz` both fetch the
 * same quiz state through `Api.quiz`, using the server URL and token from `Prefs`. `QuizScreen`
 * keeps that state in a remembered `QuizVm` and picks one body from it: offline, loading, an open
 * question, an answered result, or an empty day. `QuestionBody` reads and writes the shared `vm`
 * fields `chosen`, `sending` and `result` while the user answers. The remaining composables are
 * leaf views that only draw the values they are given.
 */
package ru.norbetia.shared.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowBackIosNew
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import ru.norbetia.shared.Api
import ru.norbetia.shared.Prefs
import ru.norbetia.shared.arr
import ru.norbetia.shared.bool
import ru.norbetia.shared.int
import ru.norbetia.shared.str

@Composable
fun rememberQuizGlance(key: Int = 0): QuizGlance? {
    // Starts as null, so callers get null until the first fetch ends.
    val glance = remember { mutableStateOf<QuizGlance?>(null) }
    // Runs again whenever `key` changes, so a caller can force a refetch by passing a new number.
    LaunchedEffect(key) {
        // Any exception during the fetch or parsing replaces the value with null, which also
        // clears a glance loaded earlier.
        glance.value = try {
            val state = Api.quiz(Prefs.serverUrl, Prefs.token)
            // Only the first entry of each array is used; an empty array gives null through
            // `firstOrNull`.
            val slot = state.arr("questions").firstOrNull()
            val res = state.arr("results").firstOrNull()
            QuizGlance(
                pendingTopic = slot?.let { it.str("topic") },
                doneTopic = res?.let { it.str("topic") },
                doneCorrect = res?.let { it.bool("correct") } ?: false,
                streak = state.int("streak"),
            )
        } catch (e: Exception) {
            // Callers can't tell a failed fetch from one that hasn't finished, because both yield
            // null.
            null
        }
    }
    return glance.value
}

// Не больше 7 точек: точка — день серии; последняя подсвечивается, если день уже засчитан
private const val DOTS_MAX = 7

/**
 * Draws one small square per streak day, capped at `DOTS_MAX`. If `today` is set, it adds one
 * outlined square for the day that is still unanswered. A count of zero or less draws no filled
 * squares.
 */
@Composable
fun QuizStreakDots(count: Int, today: Boolean, hot: Boolean = false) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val shape = RoundedCornerShape(2.dp)
        // For example, count 9 with `hot` draws 7 squares and paints index 6 in the accent colour.
        // A negative count makes `repeat` run zero times.
        repeat(minOf(count, DOTS_MAX)) { i ->
            val last = hot && i == minOf(count, DOTS_MAX) - 1
            Box(Modifier.size(8.dp).clip(shape).background(if (last) S.accentHi else S.text))
        }
        // Сегодняшний день без ответа — пустой квадрат с обводкой
        if (today) Box(Modifier.size(8.dp).clip(shape).border(1.dp, S.lineHi, shape))
    }
}

// Точки + «N дней подряд»; при пустой серии ничего не рисует
@Composable
private fun StreakLine(count: Int, today: Boolean, hot: Boolean, hotLast: Boolean = false, modifier: Modifier = Modifier) {
    // The early return also drops the `modifier`, so a weight passed in by a parent takes no
    // effect when the streak is empty.
    if (count <= 0) return
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The `hotLast` flag decides the accent on the last square. `hot` only picks the label
        // colour.
        QuizStreakDots(count, today, hotLast)
        Text(daysLabel(count), fontFamily = Golos, fontSize = 12.sp, color = if (hot) S.text else S.muted, maxLines = 1)
    }
}

/**
 * Builds the Russian plural for day counts. Examples: 1 and 21 give "день", 2 to 4 and 22 give
 * "дня", and 5, 11 to 14 and 112 give "дней".
 */
private fun daysLabel(n: Int): String {
    val mod100 = n % 100
    val mod10 = n % 10
    val word = when {
        // The 11..14 check must run before the last-digit checks. Otherwise 11 would match `mod10
        // == 1` and get the singular form.
        mod100 in 11..14 -> "дней"
        mod10 == 1 -> "день"
        mod10 in 2..4 -> "дня"
        else -> "дней"
    }
    // `QuizReviewRow` strips the " подряд" suffix from this result. Changing the suffix text means
    // changing that call too.
    return "$n $word подряд"
}

// Тизер: вопрос ещё не решён — зовёт внутрь
@Composable
fun QuizTeaserCard(topic: String, onOpen: () -> Unit) {
    // `clip` comes before `clickable` so the press ripple stays inside the rounded shape.
    // `padding` comes after it, so the padded area is tappable as well.
    Row(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(S.surface)
            .border(1.dp, S.line, RoundedCornerShape(14.dp))
            .clickable(onClick = onOpen)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier.size(34.dp).clip(RoundedCornerShape(10.dp)).background(S.accentDim),
            contentAlignment = Alignment.Center,
        ) { Text("?", fontFamily = Oswald, fontSize = 18.sp, fontWeight = FontWeight.SemiBold, color = S.accent) }
        Column(Modifier.weight(1f)) {
            Text("ВОПРОС ДНЯ · 10 СЕКУНД", fontFamily = Golos, fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.3.sp, color = S.muted)
            Text(topic, fontFamily = Golos, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, color = S.text, modifier = Modifier.padding(top = 2.dp))
        }
        Icon(Icons.Outlined.ChevronRight, null, tint = S.muted, modifier = Modifier.size(18.dp))
    }
}

// Строка-напоминание: вопрос дня ещё не отвечен
@Composable
fun QuizReviewRow(topic: String, streak: Int, onOpen: () -> Unit) {
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.Start) {
        // A hairline divider above the row separates it from content placed above it in the
        // caller's layout.
        Box(Modifier.fillMaxWidth().height(1.dp).background(S.line))
        Row(
            Modifier.fillMaxWidth()
                .clickable(onClick = onOpen)
                .padding(top = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier.size(34.dp).clip(RoundedCornerShape(10.dp)).background(S.accentDim),
                contentAlignment = Alignment.Center,
            ) { Text("?", fontFamily = Oswald, fontSize = 18.sp, fontWeight = FontWeight.SemiBold, color = S.accent) }
            Column(Modifier.weight(1f)) {
                Text("Вопрос дня ещё ждёт", fontFamily = Golos, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, color = S.text)
                // For example, topic "Бар" with streak 3 shows "Бар · серия 3 дня". A streak of 0
                // still prints "0 дней", because `daysLabel` has no lower bound.
                Text(topic + " · серия " + daysLabel(streak).removeSuffix(" подряд"), fontFamily = Golos, fontSize = 12.5.sp, color = S.muted, modifier = Modifier.padding(top = 2.dp))
            }
            Icon(Icons.Outlined.ChevronRight, null, tint = S.muted, modifier = Modifier.size(18.dp))
        }
    }
}

// Карточка пройденного вопроса дня: вердикт и серия
@Composable
fun QuizDoneCard(topic: String, correct: Boolean, streak: Int) {
    Column(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(S.surface)
            .border(1.dp, S.line, RoundedCornerShape(18.dp))
            .padding(horizontal = 18.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Text("ВОПРОС ДНЯ", fontFamily = Golos, fontSize = 11.5.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.6.sp, color = S.muted)
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                // The check icon appears only for a correct answer. A wrong answer shows just the
                // muted "РАЗОБРАЛИ" label.
                if (correct) Icon(Icons.Outlined.Check, null, tint = S.success, modifier = Modifier.size(14.dp))
                Text(
                    if (correct) "ВЕРНО" else "РАЗОБРАЛИ",
                    fontFamily = Golos, fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.9.sp,
                    color = if (correct) S.success else S.muted,
                )
            }
        }
        Text("$topic — сегодня пройден", fontFamily = Golos, fontSize = 14.5.sp, fontWeight = FontWeight.SemiBold, color = S.text, lineHeight = 20.sp)
        Box(Modifier.fillMaxWidth().height(1.dp).background(S.line))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            // Here `hot` is true but `hotLast` keeps its default of false. The label uses the main
            // text colour, and no square gets the accent. The weight lets the streak take the
            // spare width so the right-hand caption stays on one line.
            StreakLine(streak, today = false, hot = true, modifier = Modifier.weight(1f))
            Text("завтра новый", fontFamily = Golos, fontSize = 12.5.sp, color = S.muted, maxLines = 1)
        }
    }
}

@Composable
fun QuizScreen(onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    // `remember` keeps the same `QuizVm` across recompositions of this screen, but not after the
    // screen leaves the composition.
    val vm = remember { QuizVm() }

    // Keyed on `Unit`, so it fetches once each time the screen enters the composition. Retrying
    // goes through the button instead.
    LaunchedEffect(Unit) { loadQuiz(vm) }

    val state = vm.state
    // Before any state has loaded, the streak is treated as zero. That hides the streak line in
    // the empty state.
    val streak = if (state != null) state.int("streak") else 0
    val slot = state?.arr("questions")?.firstOrNull()
    val res = state?.arr("results")?.firstOrNull()

    Column(
        Modifier.fillMaxSize().padding(horizontal = 24.dp).padding(top = 18.dp, bottom = 12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The whole header row, including its title, acts as the back button.
        Row(
            Modifier.fillMaxWidth().clickable(onClick = onBack),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Outlined.ArrowBackIosNew, null, tint = S.muted, modifier = Modifier.size(18.dp))
            Text("Вопрос дня", fontFamily = S.fontH, fontSize = 23.sp, fontWeight = FontWeight.SemiBold, color = S.text)
        }
        Spacer(Modifier.height(16.dp))

        // The branch order matters. `offline` is checked before `loading`, so during a retry the
        // offline message stays up until a fetch succeeds. An open question also wins over an
        // existing result.
        when {
            vm.offline -> Empty(
                title = "Нет связи",
                subtitle = "Вопрос подгрузим, как только появится сеть. Он никуда не уйдёт — день ещё длинный.",
                icon = { Text("!", fontFamily = Oswald, fontSize = 28.sp, color = S.muted) },
                action = "ПОПРОБОВАТЬ ЕЩЁ" to { scope.launch { loadQuiz(vm) } },
            )
            vm.loading -> Empty("Загружаю…", "")
            // `this` is the outer `ColumnScope`, passed on so the body can use `weight` to push
            // its footer to the bottom.
            slot != null -> QuestionBody(this, vm, slot, streak)
            res != null -> AnsweredBody(
                this,
                topic = res.str("topic"),
                streak = streak,
                question = res.str("question"),
                why = res.str("why"),
                correct = res.bool("correct"),
            )
            else -> Empty(
                title = "Сегодня вопроса нет",
                subtitle = "Владелец ещё пополняет банк по стандарту сети. Как появится — увидишь строку на «Смене». Серия не пострадает.",
                streak = streak,
            )
        }
    }
}

// Загружает сегодняшний вопрос; без сети помечает экран офлайн
internal suspend fun loadQuiz(vm: QuizVm) {
    // `loading` goes up before the request and down after it, whether the request worked or
    // failed. The screen keys its loading branch on it.
    vm.loading = true
    try {
        // On failure, `state` keeps its previous value, so a question loaded earlier stays
        // available once `offline` is cleared.
        vm.state = Api.quiz(Prefs.serverUrl, Prefs.token)
        vm.offline = false
    } catch (e: Exception) {
        // Every exception is treated as being offline, including a server error or bad JSON, not
        // only a missing network.
        vm.offline = true
    }
    vm.loading = false
}

@Composable
private fun QuestionBody(scope: ColumnScope, vm: QuizVm, slot: JsonObject, streak: Int) {
    val asc = rememberCoroutineScope()
    val opts = slot.arr("options")
    // `vm.result` is null until an answer has been sent and a result stored. Its presence switches
    // the whole body from asking to revealing.
    val done = vm.result
    // Before an answer, -1 matches no option index, so no row can be marked right.
    val right = done?.int("right_option") ?: -1

    // Серия: до ответа — с пустой точкой сегодняшнего дня, после ответа — подсвеченная по данным сервера
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
        Text(
            slot.str("topic").uppercase(),
            Modifier.weight(1f).padding(end = 10.dp),
            fontFamily = Golos, fontSize = 11.5.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.6.sp,
            color = S.accent, lineHeight = 16.sp, maxLines = 2,
        )
        // Before the answer, it shows the streak from the loaded state plus an empty square for
        // today. After the answer, it uses the streak returned with the result and highlights its
        // last square.
        StreakLine(if (done != null) done.int("streak") else streak, today = done == null, hot = done != null, hotLast = done != null)
    }
    Spacer(Modifier.height(16.dp))
    Text(slot.str("question"), fontFamily = S.fontH, fontSize = 27.sp, fontWeight = FontWeight.Medium, color = S.text, lineHeight = 34.sp)
    Spacer(Modifier.height(22.dp))

    // Each option's index is both its display letter and the value sent as the answer. For
    // example, index 2 shows "C".
    opts.forEachIndexed { i, o ->
        val state = when {
            done == null -> OptionState.IDLE
            // `RIGHT` is tested before `MINE`, so a correct choice shows as right and never as
            // "ТВОЙ".
            i == right -> OptionState.RIGHT
            i == vm.chosen -> OptionState.MINE
            else -> OptionState.DIM
        }
        // Clicks are blocked once a result exists or while a send is in flight. Setting `chosen`
        // and `sending` before launching the coroutine makes the next recomposition disable every
        // row, which blocks double submits.
        OptionRow(
            letter = ('A' + i).toString(),
            text = o.str("text"),
            state = state,
            clickable = done == null && !vm.sending,
            onClick = {
                vm.chosen = i
                vm.sending = true
                asc.launch { sendQuizAnswer(vm, slot, i) }
            },
        )
        Spacer(Modifier.height(10.dp))
    }

    if (done != null) {
        Spacer(Modifier.height(6.dp))
        WhyCard(done.bool("correct"), done.str("why"))
    }

    // `weight` is only available inside a `ColumnScope`, which is why the scope is passed in as a
    // parameter. The weighted spacer soaks up free height so the footer text sits at the bottom.
    scope.run { Spacer(Modifier.weight(1f)) }

    // Three cases: not yet answered, answered correctly, or answered wrongly. The wrong-answer
    // text states that the day still counts toward the streak.
    val small = when {
        done == null -> "Один вопрос в день. Ответил — сразу увидишь, почему так."
        done.bool("correct") -> "Завтра — новый вопрос"
        else -> "Ошибся здесь — не ошибёшься на госте. День в серии засчитан."
    }
    Text(small, Modifier.fillMaxWidth(), fontFamily = Golos, fontSize = 12.5.sp, color = S.muted, textAlign = TextAlign.Center, lineHeight = 19.sp)
}

@Composable
private fun AnsweredBody(scope: ColumnScope, topic: String, streak: Int, question: String, why: String, correct: Boolean) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.SpaceBetween) {
        Text(
            topic.uppercase(),
            Modifier.weight(1f).padding(end = 10.dp),
            fontFamily = Golos, fontSize = 11.5.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.6.sp,
            color = S.accent, lineHeight = 16.sp, maxLines = 2,
        )
        // The streak is always drawn with its last square highlighted, since the day is already
        // answered.
        StreakLine(streak, today = false, hot = true, hotLast = true)
    }
    Spacer(Modifier.height(16.dp))
    Text(question, fontFamily = S.fontH, fontSize = 27.sp, fontWeight = FontWeight.Medium, color = S.text, lineHeight = 34.sp)
    Spacer(Modifier.height(22.dp))
    WhyCard(correct, why)
    scope.run { Spacer(Modifier.weight(1f)) }
    Text("Завтра — новый вопрос", Modifier.fillMaxWidth(), fontFamily = Golos, fontSize = 12.5.sp, color = S.muted, textAlign = TextAlign.Center)
}

/**
 * Maps an option state to its border, fill, opacity and a trailing tag. `IDLE` and `DIM` share the
 * plain border and fill. Only `DIM` fades, to 45% opacity.
 */
@Composable
private fun OptionRow(letter: String, text: String, state: OptionState, clickable: Boolean, onClick: () -> Unit) {
    val border = when (state) {
        OptionState.RIGHT -> S.success
        OptionState.MINE -> S.muted
        else -> S.line
    }
    val fill = when (state) {
        OptionState.RIGHT -> S.success.copy(alpha = 0.10f)
        else -> S.surface
    }
    val base = Modifier
        .fillMaxWidth()
        .heightIn(min = 66.dp)
        .clip(RoundedCornerShape(16.dp))
        .background(fill)
        .border(1.5.dp, border, RoundedCornerShape(16.dp))
    // Нажатие — только пока вариант доступен
    val withClick = if (clickable) base.clickable(onClick = onClick) else base
    Row(
        withClick
            .alpha(if (state == OptionState.DIM) 0.45f else 1f)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A fixed letter width keeps the option texts lined up whatever the glyph width of each
        // letter.
        Text(letter, Modifier.width(16.dp), fontFamily = Oswald, fontSize = 16.sp,
            color = if (state == OptionState.RIGHT) S.success else S.muted)
        Text(text, Modifier.weight(1f), fontFamily = Golos, fontSize = 15.sp, lineHeight = 21.sp, color = S.text)
        when (state) {
            OptionState.RIGHT -> Text("ВЕРНО", fontFamily = Golos, fontSize = 10.5.sp, fontWeight = FontWeight.Bold,
                letterSpacing = 1.05.sp, color = S.success)
            OptionState.MINE -> Text("ТВОЙ", fontFamily = Golos, fontSize = 10.5.sp, fontWeight = FontWeight.Bold,
                letterSpacing = 1.05.sp, color = S.muted)
            else -> Unit
        }
    }
}

// Разбор: заголовок цветом вердикта
@Composable
private fun WhyCard(correct: Boolean, why: String) {
    // Shown under the options or the answered question. The header wording and colour depend only
    // on `correct`; the body is the server's explanation.
    Column(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(S.surface)
            .border(1.dp, S.line, RoundedCornerShape(16.dp))
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(5.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            if (correct) "ВЕРНО · ПОЧЕМУ" else "КАК НАДО · ПОЧЕМУ",
            fontFamily = Golos,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.5.sp,
            color = if (correct) S.success else S.muted,
        )
        Text(why, fontFamily = Golos, fontSize = 14.sp, lineHeight = 21.sp, color = S.text)
    }
}

/**
 * A centred placeholder with a round icon, title, optional subtitle, streak and action button.
 * Only the title is required.
 */
@Composable
private fun Empty(
    title: String,
    subtitle: String,
    icon: (@Composable () -> Unit)? = null,
    action: Pair<String, () -> Unit>? = null,
    streak: Int = 0,
) {
    Column(
        Modifier.fillMaxSize().padding(bottom = 40.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            Modifier.size(68.dp).clip(CircleShape).border(1.5.dp, S.lineHi, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // Falls back to a muted "?" glyph when no icon is supplied.
            if (icon != null) icon() else Text("?", fontFamily = Oswald, fontSize = 28.sp, color = S.muted)
        }
        Spacer(Modifier.height(16.dp))
        Text(title, fontFamily = S.fontH, fontSize = 26.sp, fontWeight = FontWeight.SemiBold, color = S.text, textAlign = TextAlign.Center, lineHeight = 31.sp)
        // A blank subtitle skips both the text and its spacer. The loading state relies on this to
        // show only its title.
        if (subtitle.isNotBlank()) {
            Spacer(Modifier.height(16.dp))
            Text(subtitle, Modifier.width(270.dp), fontFamily = Golos, fontSize = 14.5.sp, color = S.muted, textAlign = TextAlign.Center, lineHeight = 23.sp)
        }
        // This check also keeps the spacer away when the streak is zero. `StreakLine` would draw
        // nothing in that case, but the spacer would still take room.
        if (streak > 0) {
            Spacer(Modifier.height(22.dp))
            StreakLine(streak, today = false, hot = false)
        }
        // The pair holds the button label and its click handler. Without it, no button is drawn.
        if (action != null) {
            Spacer(Modifier.height(22.dp))
            Text(
                action.first,
                Modifier.clip(RoundedCornerShape(12.dp))
                    .border(1.5.dp, S.accent, RoundedCornerShape(12.dp))
                    .clickable(onClick = action.second)
                    .padding(horizontal = 26.dp, vertical = 13.dp),
                fontFamily = Oswald, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 1.1.sp,
                color = S.accent,
            )
        }
    }
}
