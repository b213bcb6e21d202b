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
import ru.norbetia.shared.C
import ru.norbetia.shared.Dates
import ru.norbetia.shared.PlatformDeps
import ru.norbetia.shared.Prefs
import ru.norbetia.shared.money

@Composable
fun GoalScreen(
    deps: PlatformDeps,
    showToast: (String) -> Unit,
    // Статус утренней проверки знаний; null — карточки нет.
    glance: QuizGlance? = null,
    onPendingClick: () -> Unit = {}
) {
    // This runs on every recomposition, before the amounts are read. The remembered values below
    // take Prefs only on first composition and are not reloaded afterwards.
    Prefs.ensureGoalMonth()
    var goal by remember { mutableIntStateOf(Prefs.goalAmount) }
    var earned by remember { mutableIntStateOf(Prefs.earnedAmount) }

    // A stored goal of zero means no goal is set, so the setup form is shown instead of the
    // tracker.
    var noGoal by remember { mutableStateOf(goal == 0) }
    // The field is prefilled only for a positive goal, so an unset goal shows the "0" placeholder
    // rather than a literal zero.
    var goalInput by remember { mutableStateOf(if (goal > 0) goal.toString() else "") }
    var earnedInput by remember { mutableStateOf("") }

    Column(
        Modifier
            .fillMaxSize()
            .padding(horizontal = 24.dp)
            .padding(top = 18.dp, bottom = 12.dp)
            .verticalScroll(rememberScrollState())
    ) {
        Text(
            "Цель",
            fontFamily = s.fontH,
            fontSize = 23.sp,
            fontWeight = FontWeight.SemiBold,
            color = s.text
        )

        // Карточка проверки знаний: пройдена — итог, ждёт — приглашение пройти.
        if (glance != null) {
            Spacer(Modifier.height(16.dp))
            // A finished quiz takes priority over a pending one. If the glance has neither topic,
            // only the spacer is shown.
            when {
                glance.doneTopic != null -> {
                    QuizDoneCard(topic = glance.doneTopic, correct = glance.doneCorrect, streak = glance.streak)
                }
                glance.pendingTopic != null -> {
                    QuizTeaserCard(topic = glance.pendingTopic, onClick = onPendingClick)
                }
            }
        }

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
                "Сколько хочешь заработать в этом месяце?",
                fontFamily = s.fontH,
                fontSize = 28.sp,
                fontWeight = FontWeight.SemiBold,
                color = s.text,
                lineHeight = 34.sp
            )
            Spacer(Modifier.height(10.dp))
            Text(
                "Не оклад, а твоя цифра: сервис + допы + чаевые. Разобьём на дни и будем закрывать.",
                fontFamily = golos, color = s.muted, fontSize = 14.sp, lineHeight = 22.sp
            )

            Spacer(Modifier.height(18.dp))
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
            GradientButton(
                "ПОСТАВИТЬ ЦЕЛЬ",
                modifier = Modifier.fillMaxWidth(),
                onClick = {
                    val g = goalInput.toIntOrNull() ?: 0
                    if (g > 0) {
                        goal = g
                        // The local state and Prefs are both written, so the screen updates at
                        // once and the goal survives leaving it.
                        Prefs.goalAmount = g
                        noGoal = false
                    }
                }
            )
        } else {
            // This branch is only reached with a goal already set, so goal is above zero here and
            // the progress ratio never divides by zero. Once earned reaches or passes the goal,
            // the completion view replaces the whole tracker.
            if (earned < goal) {

                Spacer(Modifier.height(18.dp))
                val daysLeft = Dates.daysLeftInMonth()
                // Working days are estimated as half the days left, rounded up: 7 days left gives
                // (7 + 1) / 2 = 4, 1 day left gives 1, and only 0 days left gives 0.
                val workDaysLeft = (daysLeft + 1) / 2
                val remaining = goal - earned
                // With no working days left, the whole remainder is the daily figure, which avoids
                // dividing by zero. Otherwise the division is integer and rounds down: 10 001
                // remaining over 4 days shows 2 500 per day.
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
                        Overline("КАК ЗАКРЫТЬ РАЗРЫВ")
                        Spacer(Modifier.height(5.dp))
                        Text(
                            C.goalHow,
                            fontFamily = golos, color = s.text, fontSize = 14.5.sp, lineHeight = 23.sp
                        )
                    }
                }

                Spacer(Modifier.height(17.dp))
                BigGoalSection(deps, showToast)
                Spacer(Modifier.height(28.dp))
                Overline("+ ЗАРАБОТОК ЗА СЕГОДНЯ")
                Spacer(Modifier.height(8.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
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
                    Box(
                        Modifier
                            .height(56.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(Brush.linearGradient(listOf(s.accentHi, s.accent)))
                            .clickable {
                                // Only positive amounts are recorded, so an empty field or
                                // overflowing text does nothing and clears nothing.
                                val add = earnedInput.toIntOrNull() ?: 0
                                if (add > 0) {
                                    // Each entry adds to the running total rather than replacing
                                    // it, and the new total is written to Prefs right away. If the
                                    // total reaches the goal, the next composition switches to the
                                    // completion view.
                                    earned += add
                                    Prefs.earnedAmount = earned
                                    earnedInput = ""
                                    showToast("Записал. Идёшь по графику.")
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
                Text(
                    "изменить цель",
                    fontFamily = golos,
                    color = s.muted,
                    fontSize = 13.sp,
                    modifier = Modifier.clickable { goalInput = goal.toString(); noGoal = true }
                )
            } else {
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
                        "Цель выполнена!",
                        fontFamily = s.fontH,
                        fontSize = 31.sp,
                        fontWeight = FontWeight.SemiBold,
                        color = s.text
                    )
                    Text(
                        money(earned) + C.goalDoneSuffix,
                        fontFamily = golos, color = s.muted, fontSize = 15.sp,
                        textAlign = TextAlign.Center, lineHeight = 24.sp
                    )

                    Box(
                        Modifier
                            .clip(RoundedCornerShape(14.dp))
                            .border(1.5.dp, s.accent, RoundedCornerShape(14.dp))
                            .clickable {
                                // Starting a new goal also keeps the earned amount, so the new
                                // goal must exceed it for the tracker to appear again.
                                goalInput = goal.toString()
                                noGoal = true
                            }
                            .padding(horizontal = 32.dp, vertical = 15.dp)
                    ) {
                        Text(
                            "НОВАЯ ЦЕЛЬ",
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
        Spacer(Modifier.height(12.dp))
    }
}
