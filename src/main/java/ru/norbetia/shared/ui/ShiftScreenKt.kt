package ru.norbetia.shared.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MicOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.norbetia.shared.PlatformDeps

// Shown when microphone access is denied; the button opens the app's system settings.
@Composable
private fun ColumnScope.MicDeniedBody(deps: PlatformDeps) {
    val s = S
    // weight(1f) takes all height the parent Column leaves after its fixed siblings, so
    // CenterVertically below centres this block in that leftover space rather than hugging the
    // top.
    Column(
        modifier = Modifier
            .weight(1f)
            .fillMaxWidth()
            .padding(horizontal = 8.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The badge reuses s.rec at two alphas: 0.10 for the fill and 0.35 for the 1dp ring, so it
        // stays one hue and follows the theme colour.
        Box(
            modifier = Modifier
                .size(88.dp)
                .clip(CircleShape)
                .background(s.rec.copy(alpha = 0.10f))
                .border(1.dp, s.rec.copy(alpha = 0.35f), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // Null content description: the heading below already states the denial, so screen
            // readers are not told twice.
            Icon(Icons.Outlined.MicOff, null, Modifier.size(40.dp), tint = s.rec)
        }
        Text(
            "Нет доступа к микрофону",
            color = s.text, fontSize = 24.sp, fontWeight = FontWeight.SemiBold,
            fontFamily = S.fontH,
        )
        Text(
            "Без микрофона смена не запишется — и разбора вечером не будет. Это одна кнопка в настройках.",
            color = s.muted, fontSize = 14.5.sp, fontFamily = golos,
            textAlign = TextAlign.Center, lineHeight = 23.sp,
        )
        // Only exit from this state; the app cannot re-ask once access is denied, so the user is
        // sent to system settings.
        GradientButton("ОТКРЫТЬ НАСТРОЙКИ") { deps.openAppSettings() }
    }
}
