/*
 * Builds the profile screen as one vertically scrolling column: avatar and names from Prefs, a
 * streak card, a row of weekly dots, a placeholder card, two preview cards, a skin picker and a
 * logout button. Streak numbers start from Prefs and are replaced by a single server fetch when
 * the screen enters composition. That fetch also writes the numbers back to Prefs, so the next
 * visit opens with them before its own fetch finishes. The collected running state disables logout
 * while a shift is on. PreviewCard and SoonCard are private card layouts used only by
 * ProfileScreen.
 */
package ru.norbetia.shared.ui

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Logout
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ru.norbetia.shared.Api
import ru.norbetia.shared.c
import ru.norbetia.shared.PlatformDeps
import ru.norbetia.shared.Prefs
import ru.norbetia.shared.T
import ru.norbetia.shared.int

// Профиль: аватар, стрик, неделя, скины, выход.

@Composable
fun ProfileScreen(deps: PlatformDeps, onAwards: () -> Unit, onLogout: () -> Unit) {
    // collectAsState with no initial value reads a StateFlow, so the screen recomposes whenever
    // the shift starts or stops, and the logout row below changes with it.
    val running by deps.shift.running.collectAsState()
    // Read once per entry into composition; the dots do not refresh while the screen stays open.
    val week = remember { Prefs.lastWeek() }
    var streakStandard by remember { mutableStateOf(Prefs.streakStandard) }
    // Takes the larger of the cached shift count and the local one, e.g. cached 3 and local 5
    // gives 5. A successful fetch then sets the server value as is, with no maxOf, so 2 from the
    // server replaces that 5.
    var streakShifts by remember { mutableStateOf(maxOf(Prefs.streakShifts, Prefs.streak())) }
    var streakThreshold by remember { mutableStateOf(Prefs.streakThreshold) }
    // Keyed on Unit, so it runs once per entry into composition and is cancelled when the screen
    // leaves.
    LaunchedEffect(Unit) {
        // On any failure inside runCatching nothing is assigned, and the cached values stay on
        // screen.
        runCatching { Api.streaks(Prefs.serverUrl, Prefs.token) }.onSuccess {
            streakStandard = it.int("standard")
            streakShifts = it.int("shifts")
            streakThreshold = it.int("threshold", 60)
            // State is set first so this frame shows the new values; the Prefs writes make them
            // the starting values of the next visit.
            Prefs.streakStandard = streakStandard
            Prefs.streakShifts = streakShifts
            Prefs.streakThreshold = streakThreshold
        }
    }
    // Стрик: серия по стандарту, если сервер её вернул; иначе — по сменам.
    val useServer = streakStandard > 0
    // A standard streak of zero or less counts as "not returned by the server", so the shift count
    // is shown instead. For example, standard = 0 and shifts = 5 shows 5 with c.streakLabel.
    val days = if (useServer) streakStandard else streakShifts
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 24.dp)
            .padding(top = 18.dp, bottom = 12.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(15.dp),
    ) {
        // ── Аватар + имя + зал
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            // The shapes are applied in order: clip before background keeps the fill circular, and
            // the border is drawn over it.
            Box(
                Modifier
                    .size(54.dp)
                    .clip(CircleShape)
                    .background(s.accentDim)
                    .border(1.5.dp, s.accentEdge, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // take(1) keeps only the first character and does not throw on a short name.
                Text(
                    text = Prefs.barber.take(1).uppercase(),
                    fontFamily = Playfair,
                    fontWeight = FontWeight.Bold,
                    fontSize = 23.sp,
                    color = s.accent,
                )
            }
            Column {
                Text(Prefs.barber, fontFamily = s.fontH, fontWeight = FontWeight.SemiBold, fontSize = 22.sp, color = s.text)
                Text(Prefs.shop, fontFamily = Golos, fontSize = 13.sp, color = s.muted)
            }
        }
        // ── Стрик (серия смен)
        run {
            // The gradient runs from the accent-dim colour into the surface colour across the
            // card.
            val streakGrad = Brush.linearGradient(listOf(s.accentDim, s.surface))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(20.dp))
                    .background(streakGrad)
                    .border(1.dp, s.accentEdge, RoundedCornerShape(20.dp))
                    .padding(horizontal = 20.dp, vertical = 22.dp),
                horizontalArrangement = Arrangement.spacedBy(20.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                val transition = rememberInfiniteTransition(label = "flame")
                // The angle swings from -2 to 2 degrees over 800 ms and then reverses, so one full
                // back-and-forth takes 1600 ms.
                val wobble by transition.animateFloat(
                    -2f, 2f, infiniteRepeatable(tween(800), RepeatMode.Reverse), "r"
                )
                Icon(Icons.Filled.LocalFireDepartment, null, Modifier.size(56.dp).rotate(wobble), tint = s.accent)
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Shows days, which is either the standard streak or the shift streak, as
                        // chosen above.
                        Text(
                            days.toString(),
                            fontFamily = Oswald,
                            fontWeight = FontWeight.SemiBold,
                            fontSize = 46.sp,
                            color = s.accent,
                        )
                        // This unit label stays the same in both streak modes.
                        Text(
                            "смен",
                            fontFamily = Oswald,
                            fontWeight = FontWeight.Medium,
                            fontSize = 18.sp,
                            color = s.muted,
                            modifier = Modifier.padding(bottom = 8.dp),
                        )
                    }
                    // In server mode the threshold is put into the caption, e.g. threshold 60
                    // gives "по стандарту подряд · планка 60%".
                    Text(
                        if (useServer) "по стандарту подряд · планка ${streakThreshold}%" else c.streakLabel,
                        fontFamily = Golos, fontWeight = FontWeight.Medium, fontSize = 14.sp, color = s.text,
                    )
                }
            }
        }
        // недельные точки
        Row(Modifier.fillMaxWidth().padding(horizontal = 2.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            // Each entry is destructured into a label and a done flag, and SpaceBetween spreads
            // the entries across the full width.
            week.forEach { (label, done) ->
                Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Box(
                        Modifier
                            .size(37.dp)
                            .clip(CircleShape)
                            .background(if (done) s.accentDim else Color.Transparent)
                            .border(1.5.dp, if (done) s.accentEdge else s.line, CircleShape),
                        contentAlignment = Alignment.Center,
                    ) {
                        // A done day gets a check on a filled circle; any other day gets a 5 dp
                        // dot at half alpha inside a plain outline.
                        if (done) Icon(Icons.Outlined.Check, null, Modifier.size(16.dp), tint = s.accent)
                        else Box(Modifier.size(5.dp).clip(CircleShape).background(s.muted.copy(alpha = 0.5f)))
                    }
                    Text(label.uppercase(), fontFamily = Golos, fontSize = 11.sp, fontWeight = if (done) FontWeight.Bold else FontWeight.Normal, color = if (done) s.text else s.muted)
                }
            }
        }
        // Only the title and the caption vary here; the card itself is drawn dimmed and marked as
        // coming soon.
        SoonCard(T.skillLv) {
            Text("Прогресс по видам услуг", fontFamily = Golos, fontSize = 12.sp, color = s.muted)
        }
        // Прочее
        val badges = remember { badgeCounts() }
        // Both cards take weight 1f, so they split the row width equally.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // The pair from badgeCounts is shown as "first / second", e.g. (3, 10) reads "3 / 10".
            // It is remembered, so it is computed once per entry into composition.
            PreviewCard(T.badges, "${badges.first} / ${badges.second}", Modifier.weight(1f), onAwards)
            // в демо-режиме — демо-счётчик
            PreviewCard(T.missions, if (Prefs.demoMode) "1 / 3" else "скоро", Modifier.weight(1f), onAwards)
        }
        // Выбор скина (скрыт в стоматологии)
        if (!s.dental) Column(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(s.surface)
                .border(1.dp, s.line, RoundedCornerShape(16.dp))
                .padding(horizontal = 18.dp, vertical = 13.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // This section is skipped entirely when s.dental is true.
            Overline("СКИН")
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                // active compares each skin's id with s.id; the active skin gets a 2 dp accent
                // border and a bold label.
                AllSkins.forEach { sk ->
                    val active = sk.id == s.id
                    Column(
                        modifier = Modifier.clickable(remember { MutableInteractionSource() }, null) {
                            // applySkin runs before the id is saved to Prefs.skinId.
                            applySkin(sk)
                            Prefs.skinId = sk.id
                        },
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(5.dp),
                    ) {
                        Box(
                            Modifier
                                .size(34.dp)
                                .clip(CircleShape)
                                .background(sk.bg)
                                .border(if (active) 2.dp else 1.dp, if (active) s.accent else s.line, CircleShape),
                            contentAlignment = Alignment.Center,
                        ) {
                            Box(Modifier.size(14.dp).clip(CircleShape).background(sk.accent))
                        }
                        // Shows only the first word of the label and adds " ☀" for skins that are
                        // not dark. For example, "Amber Light" with isDark false gives "Amber ☀".
                        Text(
                            text = sk.label.split(" ").first() + if (!sk.isDark) " ☀" else "",
                            fontFamily = Golos,
                            fontWeight = if (active) FontWeight.Bold else FontWeight.Normal,
                            fontSize = 9.5.sp,
                            color = if (active) s.text else s.muted,
                        )
                    }
                }
            }
        }
        Spacer(Modifier.weight(1f))
        // ── Выйти (заблокировано во время смены)
        Row(
            Modifier
                .fillMaxWidth()
                .height(48.dp)
                .clip(RoundedCornerShape(13.dp))
                .border(1.dp, if (running) s.line else s.rec.copy(alpha = 0.5f), RoundedCornerShape(13.dp))
                .alpha(if (running) 0.45f else 1f)
                .clickable(enabled = !running, onClick = onLogout),
            horizontalArrangement = Arrangement.spacedBy(9.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Outlined.Logout, null, Modifier.size(17.dp), tint = if (running) s.muted else s.rec)
            Text(
                if (running) "СНАЧАЛА ЗАВЕРШИТЕ СМЕНУ" else "ВЫЙТИ ИЗ АККАУНТА",
                fontFamily = Oswald,
                fontWeight = FontWeight.Bold,
                fontSize = 13.sp,
                letterSpacing = 0.8.sp,
                color = if (running) s.muted else s.rec,
            )
        }
        // Top alignment and the icon's 1 dp top padding line the lock up with the first line of a
        // privacy text that may wrap.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            Icon(Icons.Outlined.Lock, null, Modifier.size(13.dp).padding(top = 1.dp), tint = s.muted)
            Text(c.privacy, fontFamily = Golos, fontSize = 11.sp, color = s.muted, lineHeight = 17.sp)
        }
    }
}

/**
 * Each card uses the caller's modifier first, so a weight set in a Row applies to the whole card.
 */
@Composable
private fun PreviewCard(title: String, value: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // clickable comes before padding, so the padded area also responds to taps.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .background(s.surface)
            .border(1.dp, s.line, RoundedCornerShape(16.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 13.dp),
        verticalArrangement = Arrangement.spacedBy(5.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(title, fontFamily = Golos, fontWeight = FontWeight.SemiBold, fontSize = 13.5.sp, color = s.text)
            Icon(Icons.Outlined.ChevronRight, null, Modifier.size(14.dp), tint = s.muted.copy(alpha = 0.6f))
        }
        // The value is shown as given, so the caller formats it, as in "3 / 10" or "скоро".
        Text(value, fontFamily = Oswald, fontWeight = FontWeight.SemiBold, fontSize = 20.sp, color = s.accent)
    }
}

/**
 * Draws a dimmed card with a dashed border, a title, a "soon" pill and optional content below
 * them.
 */
@Composable
private fun SoonCard(title: String, content: @Composable (() -> Unit)? = null) {
    // alpha 0.6 sits on the outermost modifier, so the border, the title and any content are all
    // dimmed together.
    val base = Modifier
        .fillMaxWidth()
        .alpha(0.6f)
        .clip(RoundedCornerShape(16.dp))
        .background(s.surface)
    // The dashed border is added after clip and background, and the padding comes last, so the
    // content sits inside the border.
    Column(
        modifier = base
            .dashedBorder(s.lineHi, 16.dp, 1.dp)
            .padding(horizontal = 18.dp, vertical = 15.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(title, fontFamily = Golos, fontWeight = FontWeight.SemiBold, fontSize = 14.sp, color = s.text)
            // A 99 dp corner radius is larger than half this pill's height, so the corner size is
            // clamped and both ends come out fully round.
            Box(
                Modifier
                    .clip(RoundedCornerShape(99.dp))
                    .border(1.dp, s.accentEdge, RoundedCornerShape(99.dp))
                    .padding(horizontal = 9.dp, vertical = 3.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Text(T.soon, fontFamily = Golos, fontWeight = FontWeight.Bold, fontSize = 10.sp, letterSpacing = 1.sp, color = s.accent)
            }
        }
        // Nothing is drawn below the title row when content is null.
        content?.invoke()
    }
}
