/*
 * Shared brand widgets for Compose screens: a gradient action button, an overline label, dividers,
 * outlined text field colors, a toast badge and a toggle chip. Each one reads its colors from
 * fields of S, or s in Pill, at composition time, and uses the oswald and golos font families for
 * text. BrandDivider picks between a thin line and BarberPoleDivider based on S.dental. No state
 * is held here, and the widgets can be called in any order.
 */
package ru.norbetia.shared.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Общие элементы бренда (раскраска задаётся темой: dental → медицина, иначе → бары).

/** Основная кнопка с градиентом акцента (размер по ширине и weight задаются через [modifier]). */
@Composable
fun GradientButton(label: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // Clip comes before background and clickable, so the gradient and the click ripple both follow
    // the 14dp rounded corners. The linear gradient runs from accentHi to accent along the default
    // diagonal.
    Box(
        modifier.height(58.dp).clip(RoundedCornerShape(14.dp))
            .background(Brush.linearGradient(listOf(S.accentHi, S.accent)))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            label, color = S.onAccent, fontSize = 16.sp, fontWeight = FontWeight.Bold,
            fontFamily = oswald, letterSpacing = 1.3.sp,
        )
    }
}

/** Надпись-overline над секциями/полями: 11.5sp, golos, bold, letterSpacing 1.6.
 *  Цвет по умолчанию — приглушённый цвет палитры. */
@Composable
fun Overline(text: String, color: Color = S.muted) {
    Text(
        text, color = color, fontSize = 11.5.sp, fontWeight = FontWeight.Bold,
        fontFamily = golos, letterSpacing = 1.6.sp,
    )
}

/**
 * Разделитель-бренд. В медицине (dental) — тонкая линия цветом текста с прозрачностью 10%,
 * иначе — полосатый разделитель barber pole.
 */
@Composable
fun BrandDivider(alpha: Float = 0.45f) {
    // Only the barber pole branch uses the alpha argument. The dental line always uses the text
    // color at a fixed 10% opacity, whatever alpha is passed.
    if (S.dental) Box(Modifier.fillMaxWidth().height(1.dp).background(S.text.copy(alpha = 0.10f)))
    else BarberPoleDivider(alpha)
}

/** Разделитель barber pole (30 клеток: accent / прозрачная / rec / прозрачная). */
@Composable
fun BarberPoleDivider(alpha: Float = 0.45f) {
    // Alpha is applied to the whole clipped row, so every stripe fades by the same amount.
    Row(
        Modifier.fillMaxWidth().height(3.dp).clip(RoundedCornerShape(2.dp)).alpha(alpha),
        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top,
    ) {
        // Each of the 30 cells has weight 1f, so all are the same width. By i % 4 the pattern is 0
        // accent, 1 clear, 2 rec, 3 clear. Because 30 is not a multiple of 4, the row ends with
        // i=28 accent and i=29 clear.
        repeat(30) { i ->
            Box(
                Modifier.weight(1f).fillMaxHeight().background(
                    when (i % 4) { 0 -> S.accent; 2 -> S.rec; else -> Color.Transparent },
                ),
            )
        }
    }
}

/** Единые цвета OutlinedTextField под палитру. */
@Composable
fun fieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedTextColor = S.text, unfocusedTextColor = S.text,
    focusedContainerColor = S.surface, unfocusedContainerColor = S.surface,
    cursorColor = S.accent,
    focusedBorderColor = S.accentEdge, unfocusedBorderColor = S.line,
    focusedLabelColor = S.accent, unfocusedLabelColor = S.muted,
)

/** Нейтральный toast-бейдж. */
@Composable
fun AppToast(msg: String, modifier: Modifier = Modifier) {
    val shape = RoundedCornerShape(12.dp)
    // The border uses the same shape as the clip so the outline matches the corners. Padding comes
    // last, so the text sits inside the border.
    Box(
        modifier
            .clip(shape)
            .background(S.surface2)
            .border(1.dp, S.accentEdge, shape)
            .padding(horizontal = 18.dp, vertical = 12.dp),
        contentAlignment = Alignment.TopStart,
    ) { Text(msg, color = S.text, fontSize = 13.5.sp, fontFamily = golos) }
}

/** Чип-переключатель: выбранный подсвечен акцентом. */
@Composable
internal fun Pill(label: String, active: Boolean, onClick: () -> Unit) {
    // A 99dp corner radius is larger than half the chip's height, so both ends come out fully
    // round. The active flag switches the background, border and text colors together.
    Box(Modifier.clip(RoundedCornerShape(99.dp)).background(if (active) s.accentDim else s.surface)
        .border(1.dp, if (active) s.accentEdge else s.line, RoundedCornerShape(99.dp))
        .clickable(onClick = onClick).padding(horizontal = 13.dp, vertical = 7.dp)) {
        Text(label, color = if (active) s.accent else s.muted, fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold, fontFamily = golos)
    }
}
