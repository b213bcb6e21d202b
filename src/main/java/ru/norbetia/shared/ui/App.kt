/*
 * Builds the root Compose tree. App keeps token, role, onboarding flag and toast in remembered
 * state seeded from Prefs, and a when picks the screen from them. MasterHome does the same for the
 * master's tabs, sub-screens and shift summary, and TabBar draws the bottom bar shared with the
 * front desk. Screens report back only through lambdas that change this state, so moving between
 * screens is recomposition with no back stack.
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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.BarChart
import androidx.compose.material.icons.outlined.Mic
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Today
import androidx.compose.material.icons.outlined.TrackChanges
import androidx.compose.material3.Icon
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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import ru.norbetia.shared.Api
import ru.norbetia.shared.FrontDeskStore
import ru.norbetia.shared.PlatformDeps
import ru.norbetia.shared.Prefs
import ru.norbetia.shared.c

/** Корень приложения: подключение, онбординг и экраны роли из кода приглашения. */
@Composable
fun App(deps: PlatformDeps) {
    // remember only makes the skin apply once while App stays in composition; its result is not
    // used.
    remember { applySkin(skinById(Prefs.skinId)) }
    // Seeded from Prefs once; later Prefs changes reach this state only where the code copies them
    // back, as after connecting or after a role refresh.
    var token by remember { mutableStateOf(Prefs.token) }
    var role by remember { mutableStateOf(Prefs.role) }
    var onboarding by remember { mutableStateOf(false) }
    var toast by remember { mutableStateOf<String?>(null) }
    val showToast: (String) -> Unit = { toast = it }
    val dark = s.isDark
    // Runs on the first composition and again whenever the dark flag changes.
    LaunchedEffect(dark) { deps.onSkinChanged(dark) }
    // Keyed on the text, so a new toast restarts the 2.5 s timer; setting the same text again is
    // not a state change and does not restart it.
    LaunchedEffect(toast) { if (toast != null) { delay(2500); toast = null } }
    // Runs again whenever the token changes; after logout the token is blank and nothing happens.
    LaunchedEffect(token) {
        if (token.isNotBlank()) {
            deps.kickUploads()
            // role changes only when refreshRole returns true and is then re-read from Prefs; on
            // false the last known role stays.
            if (Api.refreshRole(Prefs.serverUrl, token)) role = Prefs.role
        }
    }
    // Clears the stored token, the front-desk store and the local token; the blank token then
    // routes the when to ConnectScreen.
    val logout = {
        Prefs.token = ""
        FrontDeskStore.reset()
        token = ""
    }
    Box(Modifier.fillMaxSize().background(s.bg)) {
        // Order matters: a blank token wins over everything, and the onboarding branches come
        // before the role screens so a fresh connect shows onboarding first. Any role other than
        // owner or frontdesk lands on MasterHome.
        when {
            // After a successful connect, token and role are re-read from Prefs and onboarding is
            // switched on.
            token.isBlank() -> ConnectScreen { token = Prefs.token; role = Prefs.role; onboarding = true }
            onboarding && role == "owner" -> RoleOnboarding(OC.roleBadge, OC.onbTitle, OC.onbText,
                listOf(OC.onbChip1, OC.onbChip2, OC.onbChip3), OC.onbCta, OC.onbFooter) { onboarding = false }
            onboarding && role == "frontdesk" -> RoleOnboarding(FC.roleBadge, FC.onbTitle, FC.onbText,
                listOf(FC.onbChip2), FC.onbCta) { onboarding = false }
            // Roles without an onboarding of their own get the welcome screen.
            onboarding -> WelcomeScreen { onboarding = false }
            role == "owner" -> OwnerScreen(logout)
            role == "frontdesk" -> FrontDeskScreen(deps, showToast, logout)
            else -> MasterHome(deps, showToast, logout)
        }
        // Drawn last in the Box so it lies over the screen, 96 dp above the bottom edge.
        toast?.let { AppToast(it, Modifier.align(Alignment.BottomCenter).padding(bottom = 96.dp)) }
    }
}

/** Онбординг роли владельца или кассы: бейдж, заголовок, текст, чипы и кнопка. */
@Composable
private fun RoleOnboarding(
    badge: String, title: String, text: String, chips: List<String>, cta: String, footer: String = "",
    onDone: () -> Unit,
) {
    Column(Modifier.fillMaxSize().padding(horizontal = 24.dp).padding(top = 40.dp, bottom = 26.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Overline(badge, s.accent)
        Text(title, color = s.text, fontSize = 30.sp, fontWeight = FontWeight.SemiBold, fontFamily = s.fontH, lineHeight = 36.sp)
        Text(text, color = s.muted, fontSize = 15.sp, fontFamily = golos, lineHeight = 23.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) { chips.forEach { Pill(it, true) {} } }
        // The weighted spacer pushes the button and footer to the bottom.
        Spacer(Modifier.weight(1f))
        GradientButton(cta, Modifier.fillMaxWidth(), onClick = onDone)
        // The front-desk call passes no footer, so the default blank string hides this line.
        if (footer.isNotBlank()) Text(footer, color = s.muted, fontSize = 11.5.sp, fontFamily = golos)
    }
}

/** Мастер: нижняя панель вкладок c.tabs, награды и вопрос дня поверх, итог смены. */
@Composable
private fun MasterHome(deps: PlatformDeps, showToast: (String) -> Unit, onLogout: () -> Unit) {
    var tab by remember { mutableIntStateOf(0) }
    var sub by remember { mutableStateOf<String?>(null) }
    // Shift-end stats and file count; while set, WrapOverlay is drawn over the whole master
    // layout.
    var wrap by remember { mutableStateOf<Pair<String, Int>?>(null) }
    // Passed to rememberQuizGlance and incremented each time the quiz screen closes.
    var quizKey by remember { mutableIntStateOf(0) }
    val glance = rememberQuizGlance(quizKey)
    val openQuiz = { sub = "quiz" }
    Column(Modifier.fillMaxSize()) {
        Box(Modifier.weight(1f)) {
            // An open sub-screen overrides the selected tab; picking a tab clears it.
            when {
                sub == "quiz" -> QuizScreen(onBack = { sub = null; quizKey++ })
                sub == "awards" -> AwardsScreen(deps, onBack = { sub = null })
                tab == 0 -> ShiftScreen(
                    deps, showToast,
                    onShiftEnded = { stats, files ->
                        wrap = stats to files
                        deps.requestNotificationPermission { granted -> if (granted) deps.scheduleReviewReminder() }
                    },
                    onGoToday = { tab = 1 },
                    quizTopic = glance?.pendingTopic,
                    onOpenQuiz = openQuiz,
                )
                tab == 1 -> TodayScreen()
                tab == 2 -> ReviewScreen(showToast, glance, onQuiz = openQuiz)
                tab == 3 -> GoalScreen(deps, showToast, glance, onPendingClick = openQuiz)
                tab == 4 -> ProfileScreen(deps, onAwards = { sub = "awards" }, onLogout = onLogout)
            }
        }
        val icons = listOf(Icons.Outlined.Mic, Icons.Outlined.Today, Icons.Outlined.BarChart, Icons.Outlined.TrackChanges, Icons.Outlined.Person)
        // zip pairs labels with icons, so the bar has as many tabs as the shorter list, at most
        // five.
        TabBar(c.tabs.zip(icons), tab) { tab = it; sub = null }
    }
    // Closing the summary clears the sub-screen and opens tab 2, ReviewScreen.
    wrap?.let { (elapsed, files) -> WrapOverlay(elapsed, files) { wrap = null; sub = null; tab = 2 } }
}

/** Нижняя панель вкладок: подпись и иконка; выбранная подсвечена акцентом. */
@Composable
internal fun TabBar(items: List<Pair<String, ImageVector>>, selected: Int, onSelect: (Int) -> Unit) {
    Row(
        Modifier.fillMaxWidth().background(s.bgHi).border(1.dp, s.line).padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
    ) {
        // The selected index gets the accent tint on both icon and label; the others are muted.
        items.forEachIndexed { i, (label, icon) ->
            val tint = if (i == selected) s.accent else s.muted
            Column(Modifier.clickable { onSelect(i) }.padding(horizontal = 6.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(icon, null, Modifier.size(22.dp), tint = tint)
                Text(label, color = tint, fontSize = 11.sp, fontFamily = golos)
            }
        }
    }
}
