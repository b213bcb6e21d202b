/*
 * Builds the awards screen: a back link, an optional growth card, weekly missions and a
 * three-column grid of badges. badges() reads Prefs on every call and turns record and streak
 * counts into Badge entries, each with an unlocked flag and a subtitle that is either a result or
 * a progress hint. badgeCounts reuses the same list to report earned and total. AwardsScreen
 * remembers one list, and one demo flag, for as long as it stays in composition. In demo mode,
 * fixed sample data replaces MissionAndLessonSection; MissionRow and BadgeCell then draw single
 * entries, switching style on a reached or unlocked flag.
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material.icons.outlined.ArrowForward
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.ContentCut
import androidx.compose.material.icons.outlined.EmojiEvents
import androidx.compose.material.icons.outlined.Group
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material.icons.outlined.TrendingUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.norbetia.shared.PlatformDeps
import ru.norbetia.shared.Prefs

// Badges are derived from data already stored in Prefs (records, streaks).
private fun badges(): List<Badge> = buildList {
    // records is the size of Prefs.recordedDates() and drives both the one-record and fifty-record
    // thresholds below.
    val records = Prefs.recordedDates().size
    val streak = Prefs.maxStreak()
    // firstRecord may be null, in which case the first badge falls back to a prompt instead of a
    // date.
    val firstRecord = Prefs.firstRecordedDate()
    // Wording depends on the dental variant.
    val visitWord = if (s.dental) "приём" else "смену"
    // visitWords is the plural form placed after counts such as 7, 30 or 50, while visitWord is
    // used for a single visit.
    val visitWords = if (s.dental) "приёмов" else "смен"
    // Unlocks with at least one record; the elvis applies only to firstRecord, so a null date
    // shows the prompt even when records is already 1 or more.
    add(Badge("Первая запись", Icons.Outlined.ContentCut, records >= 1, firstRecord
        ?: "запиши $visitWord"))
    // Unlocks once Prefs.maxStreak() reaches 7, and the subtitle then switches from the goal to a
    // short confirmation.
    add(Badge("Серия 7", Icons.Filled.LocalFireDepartment, streak >= 7,
        if (streak >= 7) "есть!" else "7 $visitWords подряд"))
    // Below the threshold the subtitle carries progress, for example 12 records in the non-dental
    // variant gives "запиши 50 смен (12/50)"; at 50 or more it shows the fixed label, not the real
    // count.
    add(Badge("Полтинник", Icons.Outlined.Group, records >= 50,
        if (records >= 50) "50 $visitWords" else "запиши 50 $visitWords ($records/50)"))
    // Hard-coded as locked, so it never counts toward earned.
    add(Badge("Зовут обратно", Icons.Outlined.Refresh, false, "включится с CRM"))
    // Unlike Серия 7, the subtitle stays the same after the badge unlocks.
    add(Badge("Серия 30", Icons.Filled.LocalFireDepartment, streak >= 30, "запиши 30 $visitWords подряд"))
    // Added only outside the dental variant and always locked, so the list holds 6 badges there
    // and 5 in the dental variant.
    if (!s.dental) add(Badge("Цель ×2", Icons.Outlined.EmojiEvents, false, "закрой цель два месяца подряд"))
}

/**
 * Recomputes badges from Prefs on each call, so a non-dental user with 3 records and a best streak
 * of 2 gets 1 to 6.
 */
fun badgeCounts(): Pair<Int, Int> {
    val list = badges()
    return list.count { it.unlocked } to list.size
}

@Composable
fun AwardsScreen(deps: PlatformDeps, onBack: () -> Unit) {
    // remember has no keys, so the list is built once when the screen enters composition and Prefs
    // changes made while it is shown do not update the grid; earned comes from this same list, so
    // the header count matches the cells.
    val list = remember { badges() }
    val earned = list.count { it.unlocked }
    // Read once under remember, so switching demo mode takes effect only when the screen is
    // composed again.
    val demo = remember { Prefs.demoMode }

    Column(
        Modifier.fillMaxSize().padding(horizontal = 24.dp).padding(top = 18.dp, bottom = 8.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(13.dp),
    ) {
        // The whole row, icon and label, is the tap target for onBack.
        Row(Modifier.clickable(onClick = onBack), horizontalArrangement = Arrangement.spacedBy(7.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Outlined.ArrowBack, null, Modifier.size(15.dp), tint = s.muted)
            Text("Профиль", fontSize = 13.sp, color = s.muted, fontWeight = FontWeight.SemiBold, fontFamily = golos)
        }
        Text("Бейджи и миссии", fontSize = 23.sp, fontWeight = FontWeight.SemiBold, color = s.text, fontFamily = s.fontH)

        // Growth card, shown only in demo mode.
        if (demo) GrowthCard()

        // Weekly missions.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Bottom) {
            Text("МИССИЯ", fontSize = 10.5.sp, fontWeight = FontWeight.Bold, color = s.muted, fontFamily = golos, letterSpacing = 1.4.sp)
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(5.dp)) {
                Icon(Icons.Outlined.Schedule, null, Modifier.size(11.dp), tint = s.muted)
                Text("неделя на выполнение", fontSize = 11.sp, color = s.muted, fontFamily = golos)
            }
        }
        // Each Triple is (title, done, goal); the third sample has done equal to goal, so it
        // renders as reached with a check mark.
        if (demo) {
            // Static demo sample.
            listOf(
                Triple("Позови 10 на повторный", 7, 10),
                Triple("5 смен подряд без пропуска", 4, 5),
                Triple("15 допуслуг за неделю", 15, 15),
            ).forEach { (m, done, goal) -> MissionRow(m, done, goal) }
        } else {
            MissionAndLessonSection(deps)
        }

        // BADGES grid.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Bottom) {
            Text("БЕЙДЖИ", fontSize = 10.5.sp, fontWeight = FontWeight.Bold, color = s.muted, fontFamily = golos, letterSpacing = 1.4.sp)
            // Shows unlocked over total from the remembered list, for example 1 / 6.
            Text("$earned / ${list.size}", fontSize = 14.sp, fontWeight = FontWeight.SemiBold, color = s.accent, fontFamily = oswald)
        }
        // chunked(3) splits the list into rows of three; with 5 badges the second row gets 2
        // cells, and repeat adds one weighted Spacer so each cell keeps a third of the width.
        list.chunked(3).forEach { row ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(9.dp), verticalAlignment = Alignment.Top) {
                row.forEach { b -> Box(Modifier.weight(1f)) { BadgeCell(b) } }
                repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
        // Extra space after the last badge row on top of the column's 13.dp spacing.
        Spacer(Modifier.height(6.dp))
    }
}

// Static sample: skill levels and this week's records against last week's.
@Composable
private fun GrowthCard() {
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp))
            .background(Brush.linearGradient(listOf(s.accentDim, s.surface)))
            .border(1.dp, s.accentEdge, RoundedCornerShape(16.dp))
            .padding(horizontal = 15.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            Icon(Icons.Outlined.TrendingUp, null, Modifier.size(12.dp), tint = s.accent)
            Text("СКИЛЛЫ ПРИВОДЯТ ЛЮДЕЙ", fontSize = 10.sp, fontWeight = FontWeight.Bold, color = s.accent, fontFamily = golos, letterSpacing = 1.3.sp)
        }
        Text("За неделю прокачал два навыка — и людей записалось больше.",
            fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold, color = s.text, fontFamily = golos, lineHeight = 19.sp)
        // Levels / skill trees.
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
            // Each entry pairs a skill name with its level before and after, drawn as "Lv.3 →
            // Lv.4".
            val trees = listOf("Допродажа" to (3 to 4), "Консультация" to (4 to 5))
            trees.forEach { (name, lv) ->
                Row(Modifier.clip(RoundedCornerShape(99.dp)).background(s.surface2)
                    .border(1.dp, s.line, RoundedCornerShape(99.dp))
                    .padding(horizontal = 10.dp, vertical = 5.dp),
                    horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(name, fontSize = 11.sp, color = s.text, fontWeight = FontWeight.SemiBold, fontFamily = golos)
                    Text("Lv.${lv.first}", fontSize = 11.sp, color = s.muted, fontFamily = golos)
                    Icon(Icons.Outlined.ArrowForward, null, Modifier.size(10.dp), tint = s.accent)
                    Text("Lv.${lv.second}", fontSize = 11.sp, color = s.accent, fontWeight = FontWeight.SemiBold, fontFamily = golos)
                }
            }
        }
        // This week vs last week, then the gain in records.
        Row(Modifier.fillMaxWidth().padding(top = 2.dp), horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(7.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text("та неделя", fontSize = 9.5.sp, color = s.muted, fontFamily = golos, modifier = Modifier.width(62.dp))
                    Box(Modifier.weight(1f).height(5.dp).clip(RoundedCornerShape(99.dp)).background(s.line)) {
                        // The 0.70 fraction matches 14 out of 20, so last week's bar is drawn
                        // relative to this week's bar, which fills its track fully.
                        Box(Modifier.fillMaxWidth(0.70f).fillMaxHeight().clip(RoundedCornerShape(99.dp)).background(s.lineHi))
                    }
                    Text("14", fontSize = 11.sp, color = s.muted, fontFamily = golos)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text("эта неделя", fontSize = 9.5.sp, color = s.text, fontWeight = FontWeight.SemiBold, fontFamily = golos, modifier = Modifier.width(62.dp))
                    Box(Modifier.weight(1f).height(5.dp).clip(RoundedCornerShape(99.dp)).background(s.line)) {
                        Box(Modifier.fillMaxWidth().fillMaxHeight().clip(RoundedCornerShape(99.dp))
                            .background(Brush.horizontalGradient(listOf(s.accent, s.accentHi))))
                    }
                    Text("20", fontSize = 11.sp, color = s.accent, fontWeight = FontWeight.Bold, fontFamily = golos)
                }
            }
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // The literal +6 equals 20 minus 14 from the two bars above; none of these figures
                // is computed.
                Text("+6", fontSize = 26.sp, fontWeight = FontWeight.SemiBold, color = s.accent, fontFamily = oswald)
                Text("ЗАПИСЕЙ", fontSize = 9.sp, fontWeight = FontWeight.Bold, color = s.muted, fontFamily = golos, letterSpacing = 0.8.sp)
            }
        }
    }
}

@Composable
private fun MissionRow(title: String, done: Int, goal: Int) {
    // Overshooting counts as reached, so 15 of 15 and 16 of 15 are styled the same.
    val reached = done >= goal
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(s.surface)
            .border(1.dp, if (reached) s.success.copy(alpha = 0.4f) else s.line, RoundedCornerShape(14.dp))
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(13.dp), verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(7.dp)) {
            Text(title, fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold, color = s.text, fontFamily = golos)
            Box(Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(99.dp)).background(s.line)) {
                Box(
                    Modifier.fillMaxWidth((done / goal.toFloat()).coerceIn(0f, 1f)).fillMaxHeight()
                        .clip(RoundedCornerShape(99.dp)).background(if (reached) s.success else s.accent)
                )
            }
        }
        // A reached mission replaces the done/goal count with a green check circle.
        if (reached) Box(Modifier.size(27.dp).clip(CircleShape).background(s.success), contentAlignment = Alignment.Center) {
            Icon(Icons.Outlined.Check, null, Modifier.size(14.dp), tint = Color.White)
        } else Text("$done/$goal", fontSize = 16.sp, fontWeight = FontWeight.SemiBold, color = s.accent, fontFamily = oswald)
    }
}

@Composable
private fun BadgeCell(b: Badge) {
    Column(
        Modifier.fillMaxWidth().alpha(if (b.unlocked) 1f else 0.62f).clip(RoundedCornerShape(16.dp))
            .background(s.surface)
            .then(if (b.unlocked) Modifier.border(1.dp, s.line, RoundedCornerShape(16.dp))
                else Modifier.dashedBorder(s.lineHi, 16.dp, 1.dp))
            .padding(horizontal = 8.dp, vertical = 13.dp),
        verticalArrangement = Arrangement.spacedBy(7.dp), horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            Modifier.size(52.dp).clip(CircleShape)
                .background(if (b.unlocked) Brush.radialGradient(listOf(s.accentHi, s.accent))
                    else Brush.radialGradient(listOf(Color.Transparent, Color.Transparent)))
                .border(2.dp, if (b.unlocked) s.accentEdge else s.line, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // The icon tint follows the unlocked flag so it contrasts with the filled or empty
            // circle behind it.
            Icon(b.icon, null, Modifier.size(22.dp), tint = if (b.unlocked) s.onAccent else s.muted)
        }
        Text(b.name, fontSize = 11.5.sp, fontWeight = FontWeight.Bold, color = s.text, fontFamily = golos, textAlign = TextAlign.Center, lineHeight = 14.sp)
        Text(b.sub, fontSize = 9.5.sp, color = s.muted, fontFamily = golos, textAlign = TextAlign.Center, lineHeight = 13.sp)
    }
}
