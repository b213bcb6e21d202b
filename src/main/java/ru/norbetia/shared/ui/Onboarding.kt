/*
 * Lays out two onboarding screens in Compose, built from remembered state with no view model.
 * ConnectScreen collects an access code and, after five taps on the logo, a server address. It
 * hands both to attemptConnect in a coroutine, along with onDone and three setter lambdas through
 * which the coroutine clears loading and flags a wrong code or a network failure. ErrorCard
 * renders those two failures in different styles. WelcomeScreen steps through three slides driven
 * by one page index that the slide card, the indicator dots and the button all read, then calls
 * onDone after the last slide.
 */
package ru.norbetia.shared.ui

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
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material.icons.outlined.BarChart
import androidx.compose.material.icons.outlined.ContentCut
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.Mic
import androidx.compose.material.icons.outlined.WifiOff
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import ru.norbetia.shared.Prefs
import ru.norbetia.shared.T
import ru.norbetia.shared.c

/**
 * Shows the brand header and the code form. All form state is held in remember, so it is discarded
 * and starts over when the screen leaves composition.
 */
@Composable
fun ConnectScreen(onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    // The field starts from the stored Prefs.serverUrl. Edits live only in this state and are
    // passed to the server by attemptConnect, which saves the value once the code is accepted.
    var serverUrl by remember { mutableStateOf(Prefs.serverUrl) }
    // The keyboard is asked for capitals, but nothing here trims or changes the case of the code.
    // It reaches attemptConnect as typed, and the only check is that it is not blank.
    var code by remember { mutableStateOf("") }
    // codeWrong and networkError each drive their own ErrorCard and are set independently. A new
    // attempt clears both before it starts.
    var codeWrong by remember { mutableStateOf(false) }
    var networkError by remember { mutableStateOf(false) }
    // loading switches the button label and makes the click handler ignore further taps until the
    // coroutine sets it back to false through its callback.
    var loading by remember { mutableStateOf(false) }
    var showServer by remember { mutableStateOf(false) }
    // logoTaps keeps counting past five. Nothing here ever sets showServer back to false, so once
    // revealed the server field stays for the life of this state.
    var logoTaps by remember { mutableStateOf(0) }
    // Passing a dedicated interaction source with indication = null makes the logo clickable
    // without a ripple, so the hidden tap target gives no visual hint.
    val tapSrc = remember { MutableInteractionSource() }
    Column(
        Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding()
            .padding(horizontal = 24.dp).padding(top = 36.dp, bottom = 26.dp).verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // секретный вход: 5 тапов по логотипу → поле адреса сервера
        Spacer(Modifier.height(22.dp))
        Column(
            Modifier.clickable(interactionSource = tapSrc, indication = null) {
                logoTaps += 1
                // Example: taps one to four only raise the counter. The fifth tap makes logoTaps 5
                // and turns showServer on, and later taps change nothing visible.
                if (logoTaps >= 5) showServer = true
            },
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The dental flag picks one of two headers. Both show c.slogan and end in a 120 dp
            // wide divider, and they differ only in mark, fonts and sizes.
            if (s.dental) {
                PriemMark(64.dp)
                Spacer(Modifier.height(18.dp))
                Text("ПРИЁМ", color = s.text, fontSize = 30.sp,
                    fontWeight = FontWeight.SemiBold, fontFamily = golos, letterSpacing = 5.sp)
                Spacer(Modifier.height(6.dp))
                Text(c.slogan, color = s.muted, fontSize = 14.sp, fontStyle = FontStyle.Italic,
                    fontFamily = playfair, textAlign = TextAlign.Center, lineHeight = 21.sp)
                Spacer(Modifier.height(18.dp))
                Box(Modifier.width(120.dp).height(1.dp).background(s.text.copy(alpha = 0.12f)))
            } else {
                Box(
                    Modifier.size(72.dp).clip(CircleShape).background(s.accentDim)
                        .border(2.dp, s.accent, CircleShape),
                    contentAlignment = Alignment.Center
                ) { Icon(Icons.Outlined.ContentCut, null, Modifier.size(32.dp), tint = s.accent) }
                Spacer(Modifier.height(16.dp))
                Row(verticalAlignment = Alignment.Top) {
                    Text("Barber", color = s.text, fontSize = 38.sp, fontWeight = FontWeight.Bold, fontFamily = playfair)
                    Text("AI", color = s.accent, fontSize = 38.sp, fontWeight = FontWeight.Bold, fontFamily = playfair)
                }
                Text(c.slogan, color = s.muted, fontSize = 15.sp, fontFamily = golos, letterSpacing = 0.5.sp)
                Spacer(Modifier.height(18.dp))
                Box(Modifier.width(120.dp)) { BarberPoleDivider(0.7f) }
            }
        }
        Spacer(Modifier.weight(1f))
        Spacer(Modifier.height(40.dp))
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            // The server field writes only the local serverUrl, so an edit has no effect until the
            // next connect tap passes it along.
            if (showServer) {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Overline(T.serverLabel)
                    OutlinedTextField(
                        value = serverUrl, onValueChange = { serverUrl = it },
                        modifier = Modifier.fillMaxWidth(),
                        textStyle = TextStyle(color = s.muted, fontSize = 14.sp, fontFamily = golos),
                        singleLine = true, shape = RoundedCornerShape(12.dp), colors = fieldColors()
                    )
                }
            }
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Overline(c.codeLabel, color = if (s.dental) s.accentHi else s.accent)
                // Example: a 14-character code keeps 23 sp text with 4 sp letter spacing. At 15
                // characters it drops to 15 sp with 0.5 sp spacing so it fits the field width.
                val compact = code.length > 14   // длинные коды — мельче, чтобы влезали
                OutlinedTextField(
                    value = code,
                    onValueChange = { code = it; codeWrong = false },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(
                        color = s.text, fontSize = if (compact) 15.sp else 23.sp,
                        fontWeight = FontWeight.Medium, fontFamily = if (s.dental) golos else oswald,
                        letterSpacing = if (compact) 0.5.sp else 4.sp, textAlign = TextAlign.Center
                    ),
                    keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
                    singleLine = true, shape = RoundedCornerShape(12.dp), colors = fieldColors()
                )
                // The hint line is composed only when the hint has non-whitespace text, so an
                // empty hint leaves no gap.
                if (c.codeHint.isNotBlank()) Text(c.codeHint, color = s.muted, fontSize = 12.5.sp, fontFamily = golos)
            }
            if (codeWrong)
                ErrorCard(T.errCode, offline = false)
            if (networkError)
                ErrorCard(T.errNet, offline = true)
            GradientButton(
                if (loading) "ПОДКЛЮЧАЮСЬ..." else T.connect, Modifier.fillMaxWidth()
            ) {
                // This guard drops taps while a request is running and when the code is empty or
                // whitespace, so at most one attempt launches per press. Clearing both error flags
                // first keeps an old card from showing during the new attempt.
                if (!loading && code.isNotBlank()) {
                    loading = true; codeWrong = false; networkError = false
                    // The callbacks let attemptConnect clear loading and set codeWrong or
                    // networkError from the coroutine. The scope comes from
                    // rememberCoroutineScope, so leaving the screen cancels the request.
                    scope.launch { attemptConnect(serverUrl, code, onDone, { loading = it }, { codeWrong = it }, { networkError = it }) }
                }
            }
        }
    }
}

/** Заметная карточка ошибки — с иконкой и разным оттенком для «не тот код» и «нет связи». */
@Composable
private fun ErrorCard(text: String, offline: Boolean) {
    // The offline flag picks the neutral palette and the WifiOff icon. Otherwise the card uses a
    // translucent rec-based border and background, a fixed color literal for the tint, and the
    // ErrorOutline icon.
    val border = if (offline) s.line else s.rec.copy(0.35f)
    val bg = if (offline) s.surface else s.rec.copy(0.1f)
    val tint = if (offline) s.muted else Color(0xFFF08A87)
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(bg)
            .border(1.dp, border, RoundedCornerShape(12.dp))
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(if (offline) Icons.Outlined.WifiOff else Icons.Outlined.ErrorOutline, null, Modifier.size(18.dp), tint = tint)
        // One tint colors both the icon and the text, so each card reads in a single color.
        Text(text, color = tint, fontSize = 13.5.sp, fontFamily = golos, lineHeight = 19.sp)
    }
}

/**
 * Greets the user by the stored Prefs.barber name and shows three slides. page is the only state,
 * and the slide card, the indicator dots and the button all read it.
 */
@Composable
fun WelcomeScreen(onDone: () -> Unit) {
    // page stays in 0..2 because the button increments only while it is below 2 and the dots
    // assign only 0, 1 or 2. Each index therefore has to exist in icons, which holds exactly
    // three, and in c.slides, which needs at least three pairs.
    var page by remember { mutableIntStateOf(0) }
    val icons = listOf(Icons.Outlined.Mic, Icons.Outlined.BarChart, Icons.Filled.LocalFireDepartment)
    Column(
        Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding()
            .padding(horizontal = 24.dp).padding(top = 40.dp, bottom = 26.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text("Привет, ${Prefs.barber}!", color = s.text, fontSize = 34.sp,
            fontWeight = FontWeight.SemiBold, fontFamily = s.fontH, lineHeight = 38.sp)
        Spacer(Modifier.height(8.dp))
        Text(c.helloSub, color = s.muted, fontSize = 15.sp, fontFamily = golos)
        Spacer(Modifier.weight(1f))
        Box(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(22.dp))
                .background(Brush.linearGradient(listOf(s.accentDim, s.surface)))
                .border(1.dp, s.accentEdge, RoundedCornerShape(22.dp)).padding(horizontal = 24.dp, vertical = 30.dp)
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top) {
                    Box(Modifier.size(58.dp).clip(RoundedCornerShape(18.dp)).background(s.accentDim),
                        contentAlignment = Alignment.Center) {
                        Icon(icons[page], null, Modifier.size(28.dp), tint = s.accent)
                    }
                    // The large numeral is page + 1, so the slides read 1, 2, 3.
                    Text("${page + 1}", color = s.accentEdge, fontSize = 44.sp,
                        fontStyle = FontStyle.Italic, fontWeight = FontWeight.Bold, fontFamily = playfair)
                }
                // Each slide is a pair: first is the heading and second is the body text.
                Text(c.slides[page].first, color = s.text, fontSize = 25.sp,
                    fontWeight = FontWeight.SemiBold, fontFamily = s.fontH)
                Text(c.slides[page].second, color = s.muted, fontSize = 15.sp,
                    fontFamily = golos, lineHeight = 24.sp)
            }
        }
        Spacer(Modifier.weight(1f))
        Row(Modifier.fillMaxWidth().padding(bottom = 18.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.Top) {
            // Example: on page 1 the middle dot is a 26 dp accent pill and the other two are 8 dp
            // dots. Tapping any dot jumps straight to that page, backwards as well as forwards.
            repeat(3) { i ->
                Box(Modifier.width(if (i == page) 26.dp else 8.dp).height(8.dp)
                    .clip(RoundedCornerShape(99.dp))
                    .background(if (i == page) s.accent else s.line)
                    .clickable { page = i })
            }
        }
        // On pages 0 and 1 the button advances one page. On page 2 it shows the final label and
        // calls onDone without changing page, so each further tap calls onDone again.
        GradientButton(if (page < 2) "ДАЛЬШЕ" else "ПОГНАЛИ", Modifier.fillMaxWidth()) {
            if (page < 2) page++ else onDone()
        }
    }
}
