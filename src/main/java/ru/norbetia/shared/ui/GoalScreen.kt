/*
 * Shows a monthly earnings goal with its progress and, inside the progress view, a separate
 * long-term savings goal with an optional photo. GoalScreen keeps the monthly goal and the amount
 * earned in remembered Compose state seeded from Prefs. It shows one of three views: a form to set
 * the goal, a progress view while earned is below goal, or a completion view. Each click handler
 * updates the state first, so the UI recomposes, and then writes the same value to Prefs.
 * BigGoalSection follows the same pattern for the big goal, moving from an empty prompt to a setup
 * form to a progress card, and stores its photo through deps.files. The helpers at the end read
 * and write MutableState holders, and bigGoalSubmit performs the big-goal top-up step on state
 * holders passed in from outside composition.
 */
package ru.norbetia.shared.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.EmojiEvents
import androidx.compose.material.icons.outlined.TrackChanges
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.norbetia.shared.Dates
import ru.norbetia.shared.PlatformDeps
import ru.norbetia.shared.Prefs
import ru.norbetia.shared.T
import ru.norbetia.shared.money
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material.icons.outlined.CameraAlt
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.DirectionsCar
import androidx.compose.ui.layout.ContentScale
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.decodeToImageBitmap
import ru.norbetia.shared.c
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * showToast gets a message after each successful monthly addition and is also handed to
 * BigGoalSection, which calls it with the formatted amount of each top-up; onPendingClick is wired
 * only to the teaser card.
 */
@Composable
fun GoalScreen(
    deps: PlatformDeps,
    showToast: (String) -> Unit,
    // Статус утренней проверки знаний; null — карточки нет.
    glance: QuizGlance? = null,
    onPendingClick: () -> Unit = {}
) {
    // This runs on every recomposition, before the amounts are read. The remembered goal takes
    // Prefs only on first composition; earned is reread when the month, and so its reset, changes.
    Prefs.ensureGoalMonth()
    // The goal is taken from Prefs only when this composable enters composition. Edits made here
    // update the state and Prefs together, so the two stay equal for the life of the screen.
    var goal by remember { mutableIntStateOf(Prefs.goalAmount) }
    var earned by remember(Dates.currentMonthIso()) { mutableIntStateOf(Prefs.earnedAmount) }

    // noGoal chooses between the set-goal form and the other two views. It starts true only when
    // the stored goal is 0. It becomes false only through the set button, and either the
    // change-goal link or the new-goal button sets it back to true.
    var noGoal by remember { mutableStateOf(goal == 0) }
    // Prefills the form with the stored goal, so reopening it shows the current value instead of
    // an empty field.
    var goalInput by remember { mutableStateOf(if (goal > 0) goal.toString() else "") }
    // Holds the digits typed for today's addition; it is cleared after each successful add and
    // left as typed when the add is refused.
    var earnedInput by remember { mutableStateOf("") }

    Column(
        Modifier
            .fillMaxSize()
            .padding(horizontal = 24.dp)
            .padding(top = 18.dp, bottom = 12.dp)
            .verticalScroll(rememberScrollState())
    ) {
        Text(
            T.goalTitle,
            fontFamily = s.fontH,
            fontSize = 23.sp,
            fontWeight = FontWeight.SemiBold,
            color = s.text
        )

        // Карточка проверки знаний: пройдена — итог, ждёт — приглашение пройти.
        if (glance != null) {
            Spacer(Modifier.height(16.dp))
            // doneTopic is checked first, so a finished quiz wins when both topics are set; when
            // both are null only the spacer above is drawn.
            when {
                glance.doneTopic != null -> {
                    QuizDoneCard(topic = glance.doneTopic, correct = glance.doneCorrect, streak = glance.streak)
                }
                glance.pendingTopic != null -> {
                    QuizTeaserCard(topic = glance.pendingTopic, onOpen = onPendingClick)
                }
            }
        }

        // The form shown here serves both the first setup and later changes of the goal, because
        // every path back into it sets noGoal to true.
        if (noGoal) {
            Spacer(Modifier.height(48.dp))
            Box(
                Modifier.size(68.dp).clip(CircleShape).background(s.accentDim),
                contentAlignment = Alignment.Center
            ) {
                Icon(Icons.Outlined.TrackChanges, null, Modifier.size(32.dp), tint = s.accent)
            }
            Spacer(Modifier.height(18.dp))
            Text(
                T.goalAsk,
                fontFamily = s.fontH,
                fontSize = 28.sp,
                fontWeight = FontWeight.SemiBold,
                color = s.text,
                lineHeight = 34.sp
            )
            Spacer(Modifier.height(10.dp))
            Text(
                T.goalAskSub,
                fontFamily = golos, color = s.muted, fontSize = 14.sp, lineHeight = 22.sp
            )

            Spacer(Modifier.height(18.dp))
            // The digit filter runs on every keystroke, so pasted text such as "12 500" becomes
            // "12500"; KeyboardType.Number only asks for a numeric keyboard and does not enforce
            // anything itself.
            OutlinedTextField(
                value = goalInput,
                onValueChange = { goalInput = it.filter(Char::isDigit) },
                textStyle = TextStyle(
                    fontFamily = oswald, fontSize = 27.sp, fontWeight = FontWeight.Medium,
                    color = s.text, textAlign = TextAlign.Center
                ),
                placeholder = { Text("0", color = s.muted) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                colors = fieldColors()
            )

            Spacer(Modifier.height(18.dp))
            // This button is the only way out of the form. A blank field, or a digit string too
            // long for Int, makes toIntOrNull return null, which becomes 0, so the click changes
            // nothing and the form stays.
            GradientButton(
                T.goalSet,
                modifier = Modifier.fillMaxWidth(),
                onClick = {
                    val g = goalInput.toIntOrNull() ?: 0
                    if (g > 0) {
                        // The state is set before Prefs so the same recomposition already sees the
                        // new goal; noGoal is cleared last to switch to the progress or done view.
                        goal = g
                        Prefs.goalAmount = g
                        noGoal = false
                    }
                }
            )
        } else {
            // In this branch goal is non-zero. Earned below goal shows progress; equal or above
            // shows the done view, so 12 000 earned against a 12 000 goal counts as done.
            if (earned < goal) {

                Spacer(Modifier.height(18.dp))
                val daysLeft = Dates.daysLeftInMonth()
                // Every other remaining day is treated as a work day, rounding up: 9 days left
                // gives (9 + 1) / 2 = 5, 1 day gives 1, and 0 days gives 0.
                val workDaysLeft = (daysLeft + 1) / 2
                val remaining = goal - earned
                // With no work days left the whole remainder is shown as today's amount, which
                // also avoids dividing by zero. Otherwise integer division drops the fraction, so
                // 25 001 over 5 days shows 5 000.
                val perDay = if (workDaysLeft == 0) remaining else remaining / workDaysLeft

                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Bottom
                ) {
                    Text(
                        money(earned),
                        fontFamily = oswald,
                        fontSize = 46.sp,
                        fontWeight = FontWeight.SemiBold,
                        color = s.accent
                    )
                    Text(
                        "из ${money(goal)}",
                        fontFamily = oswald,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Medium,
                        color = s.muted,
                        modifier = Modifier.padding(bottom = 6.dp)
                    )
                }

                Spacer(Modifier.height(14.dp))
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(18.dp)
                        .clip(RoundedCornerShape(99.dp))
                        .background(s.line)
                ) {
                    // The fill fraction is earned over goal, clamped to 0..1: 3 000 earned of 12
                    // 000 fills a quarter of the track, and a negative earned value draws an empty
                    // bar.
                    Box(
                        Modifier
                            .fillMaxWidth((earned.toFloat() / goal.toFloat()).coerceIn(0f, 1f))
                            .fillMaxHeight()
                            .clip(RoundedCornerShape(99.dp))
                            .background(
                                Brush.horizontalGradient(listOf(s.accentLo, s.accent, s.accentHi))
                            )
                    )
                }

                // Остаток делится на рабочие дни: примерно половина оставшихся дней месяца.
                Spacer(Modifier.height(10.dp))
                // This one line shows the remainder, the work-day estimate and the daily amount
                // computed just above, all of them integers.
                Text(
                    "осталось ${money(remaining)} · ~$workDaysLeft рабочих дней · ≈${money(perDay)}/день",
                    fontFamily = golos, fontSize = 13.5.sp, color = s.muted, lineHeight = 20.sp
                )

                Spacer(Modifier.height(17.dp))
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(18.dp))
                        .background(Brush.linearGradient(listOf(s.accentDim, s.surface)))
                        .border(1.dp, s.accentEdge, RoundedCornerShape(18.dp))
                        .padding(horizontal = 18.dp, vertical = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    Icon(
                        Icons.Outlined.TrackChanges,
                        null,
                        Modifier.size(20.dp),
                        tint = s.accent
                    )
                    Column {
                        Overline(T.goalHowTitle)
                        Spacer(Modifier.height(5.dp))
                        Text(
                            c.goalHow,
                            fontFamily = golos, color = s.text, fontSize = 14.5.sp, lineHeight = 23.sp
                        )
                    }
                }

                Spacer(Modifier.height(17.dp))
                // The big-goal section lives only inside this branch, so it leaves composition
                // when the monthly goal is reached. Its editing flag, open flag and typed inputs
                // are then lost, while name, target and saved are read again from Prefs when it
                // returns.
                BigGoalSection(deps, showToast)
                Spacer(Modifier.height(28.dp))
                Overline(T.addToday)
                Spacer(Modifier.height(8.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Uses the same digit-only filter as the goal form, so the add handler below
                    // sees only digits or an empty string.
                    OutlinedTextField(
                        value = earnedInput,
                        onValueChange = { earnedInput = it.filter(Char::isDigit) },
                        textStyle = TextStyle(fontFamily = oswald, fontSize = 20.sp, color = s.text),
                        placeholder = { Text("0", color = s.muted) },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true,
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(12.dp),
                        colors = fieldColors()
                    )
                    // clickable comes before padding, so the horizontal padding is inside the
                    // tappable area and the whole 56 dp button responds.
                    Box(
                        Modifier
                            .height(56.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(Brush.linearGradient(listOf(s.accentHi, s.accent)))
                            .clickable {
                                // A blank field or an overlong number parses to 0, so no state
                                // changes and no toast is shown.
                                val add = earnedInput.toIntOrNull() ?: 0
                                if (add > 0) {
                                    // Example: 8 000 earned plus "2500" gives 10 500, which is
                                    // stored in Prefs. If that reaches the goal, the next
                                    // recomposition shows the done view instead of this row.
                                    earned += add
                                    Prefs.earnedAmount = earned
                                    earnedInput = ""
                                    showToast(T.toastAdded)
                                }
                            }
                            .padding(horizontal = 24.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            "+",
                            fontFamily = oswald,
                            fontWeight = FontWeight.Bold,
                            color = s.onAccent,
                            fontSize = 24.sp
                        )
                    }
                }

                Spacer(Modifier.height(14.dp))
                // Reopens the form with the current goal filled in; earned is left alone, so
                // setting a goal at or below earned leads straight to the done view.
                Text(
                    "изменить цель",
                    fontFamily = golos,
                    color = s.muted,
                    fontSize = 13.sp,
                    modifier = Modifier.clickable { goalInput = goal.toString(); noGoal = true }
                )
            } else {
                // Completion view, reached whenever earned is at least goal, including after the
                // goal is lowered below what was already earned.
                Spacer(Modifier.height(90.dp))

                Column(
                    Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(18.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Box(
                        Modifier
                            .size(110.dp)
                            .clip(CircleShape)
                            .background(Brush.radialGradient(listOf(s.accentHi, s.accent))),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(Icons.Outlined.EmojiEvents, null, Modifier.size(48.dp), tint = s.onAccent)
                    }
                    Text(
                        T.goalDoneTitle,
                        fontFamily = s.fontH,
                        fontSize = 31.sp,
                        fontWeight = FontWeight.SemiBold,
                        color = s.text
                    )
                    // Shows the full earned amount, which can exceed the goal when the last
                    // addition overshoots it.
                    Text(
                        money(earned) + c.goalDoneSuffix,
                        fontFamily = golos, color = s.muted, fontSize = 15.sp,
                        textAlign = TextAlign.Center, lineHeight = 24.sp
                    )

                    Box(
                        Modifier
                            .clip(RoundedCornerShape(14.dp))
                            .border(1.5.dp, s.accent, RoundedCornerShape(14.dp))
                            .clickable {
                                // Same effect as the change-goal link. Earned carries over, so the
                                // progress view returns only if the new goal is larger than
                                // earned.
                                goalInput = goal.toString()
                                noGoal = true
                            }
                            .padding(horizontal = 32.dp, vertical = 15.dp)
                    ) {
                        Text(
                            T.newGoal,
                            fontFamily = oswald,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold,
                            color = s.accent,
                            letterSpacing = 1.sp
                        )
                    }
                }
            }
        }
        // Bottom spacing after whichever view was drawn, so the end of the scrolled content does
        // not touch the screen edge.
        Spacer(Modifier.height(12.dp))
    }
}

// Секция «большой цели»: пустая плашка, форма задания цели и карточка прогресса.
@OptIn(ExperimentalResourceApi::class)
@Composable
private fun BigGoalSection(deps: PlatformDeps, onGoal: (String) -> Unit) {
    // Name, target and saved are seeded from Prefs once per entry into composition. Each handler
    // then writes the changed value to both state and Prefs.
    var goalName by remember { mutableStateOf(Prefs.bigGoalName) }
    var target by remember { mutableIntStateOf(Prefs.bigGoalTarget) }
    var saved by remember { mutableIntStateOf(Prefs.bigGoalSaved) }
    // editing is true only between a tap on the prompt or on reset and a successful form submit;
    // it separates the prompt from the form while target is 0.
    var editing by remember { mutableStateOf(false) }
    // Controls whether the top-up row is visible. It starts closed, the header row toggles it, and
    // a new goal opens it.
    var sectionOpen by remember { mutableStateOf(false) }
    var nameInput by remember { mutableStateOf("") }
    var targetInput by remember { mutableStateOf("") }
    var savedInput by remember { mutableStateOf("") }
    // Версия фото — меняется после пика, заставляет перечитать файл.
    var photoVersion by remember { mutableIntStateOf(0) }

    // Three cases by target and editing: 0 and not editing gives the dashed prompt, 0 and editing
    // gives the setup form, and any other target gives the progress card.
    if (target == 0 && !editing) {
        // Пустая мечта — пунктирная плашка, тап открывает форму.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .dashedBorder(s.accentEdge, 18.dp)
                .clip(RoundedCornerShape(18.dp))
                .clickable { editing = true }
                .padding(horizontal = 16.dp, vertical = 15.dp),
            horizontalArrangement = Arrangement.spacedBy(13.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                Icons.Outlined.DirectionsCar,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = s.accent,
            )
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    T.bigCta,
                    fontFamily = Golos,
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 14.5.sp,
                    color = s.text,
                )
                Spacer(Modifier.height(3.dp))
                Text(
                    T.bigCtaSub,
                    fontFamily = Golos,
                    fontSize = 12.5.sp,
                    color = s.muted,
                    lineHeight = 18.sp,
                )
            }
            Icon(
                Icons.Outlined.ChevronRight,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = s.muted,
            )
        }
    } else if (target == 0) {
        // Форма задания цели: имя, сумма и кнопка.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(18.dp))
                .background(s.surface)
                .border(1.5.dp, s.accentEdge, RoundedCornerShape(18.dp))
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Overline(T.bigTitle, s.accent)
            OutlinedTextField(
                value = nameInput,
                onValueChange = { nameInput = it },
                placeholder = { Text(T.bigNamePh, color = s.muted, fontFamily = Golos) },
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(
                    fontFamily = Golos,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = s.text,
                ),
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                colors = fieldColors(),
            )
            OutlinedTextField(
                value = targetInput,
                onValueChange = { targetInput = it.filter(Char::isDigit) },
                placeholder = { Text("2 800 000", color = s.muted, fontFamily = Oswald) },
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(fontFamily = Oswald, fontSize = 21.sp, fontWeight = FontWeight.Medium, color = s.text, textAlign = TextAlign.Center),
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                colors = fieldColors(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            )
            // Пустое имя заменяется на «Toyota Camry»; цель сохраняется только при сумме > 0.
            GradientButton(
                T.bigSet,
                Modifier.fillMaxWidth(),
            ) {
                // toIntOrNull yields null for a blank or overlong entry, which becomes 0, so the
                // form stays open with its inputs untouched.
                val t = targetInput.toIntOrNull() ?: 0
                if (t > 0) {
                    // The name is trimmed, and a blank result falls back to T.bigNamePh, the same
                    // text used as the field placeholder, so the card always has a title.
                    goalName = nameInput.trim().ifBlank { T.bigNamePh }
                    target = t
                    // A new goal always starts from zero saved, in state and in Prefs.
                    saved = 0
                    Prefs.bigGoalName = goalName
                    Prefs.bigGoalTarget = t
                    Prefs.bigGoalSaved = 0
                    // Stores the start month so that monthsSince in the card measures the saving
                    // pace from the moment the goal was set.
                    Prefs.bigGoalStart = Dates.currentMonthIso()
                    nameInput = ""
                    targetInput = ""
                    editing = false
                    // Clears the inputs and leaves editing. Opening the section means the card
                    // first appears with the top-up field ready.
                    sectionOpen = true
                }
            }
        }
    } else {
        // left is clamped at 0, so saving past the target still counts as complete: target 1 000
        // 000 with 1 200 000 saved gives left 0.
        val left = (target - saved).coerceAtLeast(0)
        val complete = left == 0
        // Integer percent, rounded down and clamped: 700 000 of 2 800 000 gives 25, 1 of 3 gives
        // 33, and any overshoot shows 100.
        val pct = (saved * 100 / target).coerceIn(0, 100)
        val months = Dates.monthsSince(Prefs.bigGoalStart)
        // Pace is saved divided by whole months since the start. With 0 months the entire saved
        // sum counts as one month's pace: 300 000 after 3 months gives 100 000 per month.
        val perMonth = if (months >= 1) saved / months else saved

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(18.dp))
                .background(
                    Brush.linearGradient(
                        colors = listOf(s.accentDim, s.surface),
                    ),
                )
                .border(1.dp, s.accentEdge, RoundedCornerShape(18.dp))
                .padding(horizontal = 16.dp, vertical = 15.dp),
            verticalArrangement = Arrangement.spacedBy(11.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Фото мечты: тап открывает галерею, снимок хранится в big_goal.jpg.
            val photo = remember(photoVersion) {
                // Reads the stored photo only when photoVersion changes. A missing file gives null
                // and the camera placeholder is drawn.
                deps.files.read("big_goal.jpg")?.let {
                    // Bytes that fail to decode are turned into null by runCatching, so a bad file
                    // shows the placeholder instead of throwing during composition.
                    runCatching { it.decodeToImageBitmap() }.getOrNull()
                }
            }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(108.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(s.surface2)
                    .border(1.dp, s.line, RoundedCornerShape(12.dp))
                    .clickable {
                        // A null result from the picker leaves the file and the shown photo as
                        // they were. Otherwise the bytes overwrite the file, and bumping
                        // photoVersion changes the remember key so the image is read again.
                        deps.pickGalleryImage { bytes ->
                            if (bytes != null) {
                                deps.files.write("big_goal.jpg", bytes)
                                photoVersion++
                            }
                        }
                    },
                contentAlignment = Alignment.Center,
            ) {
                // ContentScale.Crop fills the fixed 108 dp frame and cuts off whatever does not
                // fit, instead of letterboxing.
                if (photo != null) {
                    Image(bitmap = photo, contentDescription = null, modifier = Modifier.matchParentSize(), contentScale = ContentScale.Crop)
                } else {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(5.dp),
                    ) {
                        Icon(Icons.Outlined.CameraAlt, contentDescription = null, modifier = Modifier.size(20.dp), tint = s.muted)
                        Text(
                            "Добавь фото своей мечты — «$goalName»",
                            fontFamily = Golos,
                            fontSize = 12.sp,
                            color = s.muted,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
            }
            // Заголовок: тап открывает/сворачивает поле пополнения.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                    ) { sectionOpen = !sectionOpen },
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(38.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(s.accentDim),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        Icons.Outlined.DirectionsCar,
                        contentDescription = null,
                        modifier = Modifier.size(21.dp),
                        tint = s.accent,
                    )
                }
                Column(modifier = Modifier.weight(1f)) {
                    Overline(T.bigTitle)
                    Text(goalName, fontFamily = Golos, fontWeight = FontWeight.Bold, fontSize = 16.sp, color = s.text, maxLines = 1)
                }
                // pct is already clamped to 0..100 above, so this label never shows more than
                // 100%.
                Text("$pct%", fontFamily = Oswald, fontWeight = FontWeight.SemiBold, fontSize = 26.sp, color = s.accent)
            }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(10.dp)
                    .clip(RoundedCornerShape(99.dp))
                    .background(s.line),
            ) {
                // The same clamped pct drives the bar, so 25 fills a quarter of the track and a
                // complete goal fills all of it.
                Box(
                    modifier = Modifier
                        .fillMaxWidth(pct / 100f)
                        .fillMaxHeight()
                        .clip(RoundedCornerShape(99.dp))
                        .background(
                            Brush.horizontalGradient(
                                colors = listOf(s.accentLo, s.accent, s.accentHi),
                            ),
                        ),
                )
            }
            // The estimate appears only while the goal is unfinished and the pace is positive. Its
            // leading line break puts it on a second line under the saved summary; otherwise the
            // suffix is empty.
            val eta = if (!complete && perMonth > 0 && left > 0) {
                // Example: 250 000 left at 100 000 per month gives (250 000 + 99 999) / 100 000 =
                // 3 months.
                val mcount = ((left + perMonth - 1) / perMonth).coerceAtLeast(1) // ceil(left/perMonth) в целых
                "\nориентир — ${Dates.etaMonthLabel(mcount)} · темп ~${money(perMonth)}/мес"
            } else {
                ""
            }
            Text(
                "отложено ${money(saved)} из ${money(target)}$eta",
                fontFamily = Golos,
                fontSize = 12.5.sp,
                color = s.muted,
                lineHeight = 19.sp,
            )
            // The top-up row needs the section open and the goal unfinished, so it disappears when
            // completion is reached, even if it was open.
            if (sectionOpen && !complete) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Row(
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        OutlinedTextField(
                            value = savedInput,
                            onValueChange = { savedInput = it.filter(Char::isDigit) },
                            placeholder = { Text("сумма", color = s.muted, fontFamily = Oswald, fontSize = 17.sp) },
                            modifier = Modifier.weight(1f),
                            textStyle = TextStyle(fontFamily = Oswald, fontSize = 17.sp, color = s.text),
                            singleLine = true,
                            shape = RoundedCornerShape(12.dp),
                            colors = fieldColors(),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        )
                        Box(
                            modifier = Modifier
                                .height(56.dp)
                                .clip(RoundedCornerShape(12.dp))
                                .background(
                                    Brush.linearGradient(
                                        colors = listOf(s.accentHi, s.accent),
                                    ),
                                )
                                .clickable {
                                    // Same parsing rule as the other amount fields: a blank or
                                    // overlong entry becomes 0 and is ignored.
                                    val add = savedInput.toIntOrNull() ?: 0
                                    if (add > 0) {
                                        // Example: saved 2 700 000 plus "100000" gives 2 800 000.
                                        // On a 2 800 000 target, the next recomposition marks the
                                        // goal complete and hides this row.
                                        saved += add
                                        Prefs.bigGoalSaved = saved
                                        savedInput = ""
                                        // onGoal receives the formatted amount on every successful
                                        // top-up, including the one that completes the goal.
                                        onGoal(money(add))
                                    }
                                }
                                .padding(horizontal = 20.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text("+", fontFamily = Oswald, fontWeight = FontWeight.Bold, fontSize = 20.sp, color = s.onAccent)
                        }
                    }
                    Text(c.bigHow, fontFamily = Golos, fontSize = 12.sp, color = s.muted, lineHeight = 17.sp)
                }
            }
            // Shown only once left is 0. It replaces the top-up row with a done line and a reset
            // button.
            if (complete) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        T.bigDoneLine,
                        fontFamily = Golos,
                        fontWeight = FontWeight.Bold,
                        fontSize = 14.sp,
                        color = s.accent,
                    )
                    // Сброс цели и переход к форме новой мечты.
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(10.dp))
                            .border(1.5.dp, s.accent, RoundedCornerShape(10.dp))
                            .clickable {
                                // Clears target, saved and name in state and Prefs. editing is set
                                // to true so the next composition shows the setup form instead of
                                // the dashed prompt.
                                target = 0
                                saved = 0
                                goalName = ""
                                Prefs.bigGoalTarget = 0
                                Prefs.bigGoalSaved = 0
                                Prefs.bigGoalName = ""
                                editing = true
                            }
                            .padding(horizontal = 16.dp, vertical = 9.dp),
                    ) {
                        Text(
                            T.bigReset,
                            fontFamily = Golos,
                            fontWeight = FontWeight.Bold,
                            fontSize = 12.sp,
                            color = s.accent,
                            letterSpacing = 0.7.sp,
                        )
                    }
                }
            }
        }
    }
}

// Small state readers and writers used by the goal screen, and the submit step that saves a typed
// amount toward the big goal.
private fun readNote(noteState: MutableState<String>): String = noteState.value

/**
 * When called during composition, reading intValue subscribes the caller to later changes of this
 * holder, as any direct read would.
 */
private fun readCounter(counterState: MutableIntState): Int = counterState.intValue

private fun readTarget(targetState: MutableIntState): Int = targetState.intValue

private fun readVisible(visible: MutableState<Boolean>): Boolean = visible.value

/**
 * Assigning value triggers recomposition of every composable that read this holder; nothing is
 * persisted.
 */
private fun writeVisible(visible: MutableState<Boolean>, value: Boolean) {
    visible.value = value
}

private fun readExpanded(state: MutableState<Boolean>): Boolean = state.value

private fun writeExpanded(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * readTitle, readSubtitle and readInput have identical bodies and differ only in name and in the
 * holder passed in.
 */
private fun readTitle(state: MutableState<String>): String = state.value

private fun readSubtitle(state: MutableState<String>): String = state.value

private fun readInput(state: MutableState<String>): String = state.value

private fun readSaved(state: MutableIntState): Int = state.intValue

// Adds the typed amount to the saved total, persists it, clears the input and reports progress
// while the target is not yet reached.
private fun bigGoalSubmit(
    onMessage: (String) -> Unit,
    saved: MutableIntState,
    input: MutableState<String>,
    target: MutableIntState,
) {
    // An empty, non-numeric or overlong string becomes 0, and the next line then stops before any
    // state changes.
    val add = input.value.toIntOrNull() ?: 0
    if (add <= 0) return
    // The holder is incremented before the write to Prefs so the stored value equals the new
    // total, for example 900 + 100 = 1 000.
    saved.intValue += add
    Prefs.bigGoalSaved = saved.intValue
    // The input is cleared only after a successful add, so a refused value stays in the field.
    input.value = ""
    // Strict comparison: with target 1 000 and saved reaching 1 000 no message is sent; at 999 it
    // is. A target of 0 never produces a message.
    if (saved.intValue < target.intValue) {
        onMessage(T.bigToast)
    }
}

/**
 * Like the writers below, this assigns the holder and does nothing else: no range check and no
 * Prefs write.
 */
private fun writeIndex(mainGoalIndex: MutableIntState, index: Int) {
    mainGoalIndex.intValue = index
}

private fun writeCount(mainGoalsCount: MutableIntState, count: Int) {
    mainGoalsCount.intValue = count
}

/**
 * Stores the text exactly as given, with no trimming or digit filtering, unlike the input handlers
 * in the composables above.
 */
private fun writeQuery(voiceQuery: MutableState<String>, query: String) {
    voiceQuery.value = query
}

private fun writeAnswer(voiceAnswer: MutableState<String>, answer: String) {
    voiceAnswer.value = answer
}

private fun writeNote(noteState: MutableState<String>, value: String) {
    noteState.value = value
}

/**
 * Any Int is accepted, including values outside 0..100; unlike pct in BigGoalSection, nothing here
 * clamps it.
 */
private fun writeProgress(progressState: MutableIntState, value: Int) {
    progressState.intValue = value
}

/**
 * Sets only the state holder. Prefs.bigGoalSaved keeps its old value, which BigGoalSection reads
 * on its next entry into composition.
 */
private fun writeSaved(bigGoalSavedState: MutableIntState, value: Int) {
    bigGoalSavedState.intValue = value
}

private fun writeTitle(bigGoalTitleState: MutableState<String>, value: String) {
    bigGoalTitleState.value = value
}

private fun writeSubtitle(bigGoalSubtitleState: MutableState<String>, value: String) {
    bigGoalSubtitleState.value = value
}

/**
 * Replaces the input text directly. Unlike the field handlers, it does not drop non-digit
 * characters, so bigGoalSubmit would parse whatever is written here.
 */
private fun writeInput(bigGoalInputState: MutableState<String>, value: String) {
    bigGoalInputState.value = value
}

private fun writeCounter(counterState: MutableIntState, value: Int) {
    counterState.intValue = value
}
