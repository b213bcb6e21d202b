/*
 * Defines the skin palettes and keeps the active skin in Compose snapshot state, so code that
 * reads s or S during composition recomposes when applySkin swaps it. skinById turns a stored id
 * back into a palette and falls back to BarberSkin. A drawBehind modifier draws dashed rounded
 * outlines. Font getters choose the heading family from the skin's beauty and dental flags.
 */
package ru.norbetia.shared.ui

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Общие токены скинов: палитры скинов, активный скин, пунктирная рамка и шрифты.

/**
 * One skin's palette, under the names the screens read.
 */
data class Skin(
    val id: String, val label: String, val isDark: Boolean, val beauty: Boolean, val dental: Boolean = false,
    val bg: Color, val bgHi: Color, val surface: Color, val surface2: Color, val line: Color, val lineHi: Color,
    val text: Color, val muted: Color,
    val accent: Color, val accentHi: Color, val accentLo: Color, val onAccent: Color,
    val accentDim: Color, val accentMid: Color, val accentEdge: Color,
    val rec: Color, val success: Color,
)

/**
 * BarberSkin is the default: skinState starts with it and skinById returns it for any id it does
 * not know.
 */
val BarberSkin = Skin(
    id = "barber", label = "Барбер", isDark = true, beauty = false,
    bg = Color(0xFF14161A), bgHi = Color(0xFF191C21), surface = Color(0xFF1C1F24),
    surface2 = Color(0xFF23262C), line = Color(0xFF2A2E36), lineHi = Color(0xFF3A3F48),
    text = Color(0xFFEDEAE3), muted = Color(0xFF8A8F98),
    accent = Color(0xFFB08D57), accentHi = Color(0xFFC9A76E), accentLo = Color(0xFF8F7146),
    onAccent = Color(0xFF14161A),
    accentDim = Color(0x21B08D57), accentMid = Color(0x6BB08D57), accentEdge = Color(0x52B08D57),
    rec = Color(0xFFE53935), success = Color(0xFF79A87C),
)

/**
 * Light skins set isDark = false. The accent shades reuse the same RGB with a different alpha:
 * dim ≈ 0x1F/255 ≈ 12%, mid ≈ 42%, edge ≈ 22%.
 */
val BarberLightSkin = Skin(
    id = "barberLight", label = "Барбер светлый", isDark = false, beauty = false,
    bg = Color(0xFFEFEDE8), bgHi = Color(0xFFF5F3EF), surface = Color(0xFFFFFFFF),
    surface2 = Color(0xFFF7F5F0), line = Color(0xFFDDD9D0), lineHi = Color(0xFFC6C1B6),
    text = Color(0xFF23252A), muted = Color(0xFF7E828A),
    accent = Color(0xFF9A7B45), accentHi = Color(0xFFB08D57), accentLo = Color(0xFF7E6538),
    onAccent = Color(0xFFFFFDF7),
    accentDim = Color(0x1F9A7B45), accentMid = Color(0x6B9A7B45), accentEdge = Color(0x389A7B45),
    rec = Color(0xFFD93B32), success = Color(0xFF5F8F63),
)

/**
 * beauty = true, so fontH gives this skin PlayfairHeading instead of Oswald.
 */
val BeautyDarkSkin = Skin(
    id = "beautyDark", label = "Beauty тёмный", isDark = true, beauty = true,
    bg = Color(0xFF1A1418), bgHi = Color(0xFF201820), surface = Color(0xFF241B22),
    surface2 = Color(0xFF2B2129), line = Color(0xFF372B34), lineHi = Color(0xFF473844),
    text = Color(0xFFF3E9EC), muted = Color(0xFFA08F98),
    accent = Color(0xFFD4A0A6), accentHi = Color(0xFFE7BDBD), accentLo = Color(0xFFA97A82),
    onAccent = Color(0xFF251218),
    accentDim = Color(0x21D4A0A6), accentMid = Color(0x6BD4A0A6), accentEdge = Color(0x4DD4A0A6),
    rec = Color(0xFFE53935), success = Color(0xFF8FB08A),
)

val BeautyLightSkin = Skin(
    id = "beautyLight", label = "Beauty светлый", isDark = false, beauty = true,
    bg = Color(0xFFF6F1EB), bgHi = Color(0xFFFBF8F3), surface = Color(0xFFFFFFFF),
    surface2 = Color(0xFFFBF5EF), line = Color(0xFFE7DCD2), lineHi = Color(0xFFD6C8BB),
    text = Color(0xFF2C2420), muted = Color(0xFF95867B),
    accent = Color(0xFFB4766B), accentHi = Color(0xFFCA8F80), accentLo = Color(0xFF9A6055),
    onAccent = Color(0xFFFFF8F4),
    accentDim = Color(0x1CB4766B), accentMid = Color(0x66B4766B), accentEdge = Color(0x47B4766B),
    rec = Color(0xFFD93B32), success = Color(0xFF6E9A70),
)

// Приём (стоматологи): тёмная тема с синим акцентом, dental = true.
val PriemSkin = Skin(
    id = "dental", label = "ПРИЁМ", isDark = true, beauty = false, dental = true,
    bg = Color(0xFF12151D), bgHi = Color(0xFF171B26), surface = Color(0xFF1B2130),
    surface2 = Color(0xFF222939), line = Color(0xFF262C3A), lineHi = Color(0xFF394153),
    text = Color(0xFFF5F1E8), muted = Color(0xFF8B93A5),
    accent = Color(0xFF2A4BD7), accentHi = Color(0xFF7C90F2), accentLo = Color(0xFF1D3AB8),
    onAccent = Color(0xFFF5F1E8),
    accentDim = Color(0x217C90F2), accentMid = Color(0x5C7C90F2), accentEdge = Color(0x592A4BD7),
    rec = Color(0xFFE4564A), success = Color(0xFF7C90F2),
)

/**
 * Only these four are in AllSkins, yet skinById("dental") still returns PriemSkin through
 * AllKnownSkins, while an id such as "mint" gives BarberSkin. The five ids differ, so list order
 * does not affect the lookup.
 */
val AllSkins = listOf(BarberSkin, BarberLightSkin, BeautyDarkSkin, BeautyLightSkin)  // Приём сюда не входит
/** Включая Приём — для поиска скина по id. */
private val AllKnownSkins = AllSkins + PriemSkin

/** Скин по id; неизвестный id даёт BarberSkin. */
fun skinById(id: String): Skin = AllKnownSkins.firstOrNull { it.id == id } ?: BarberSkin

/**
 * mutableStateOf defaults to structural equality. Assigning a Skin equal to the current one
 * therefore does not invalidate readers. s and S would both compile to getS on the JVM, which is
 * why S is renamed to getActiveSkin.
 */
private val skinState = mutableStateOf(BarberSkin)
/** Активный скин. Читаем через state → Compose перекомпозирует читателей при смене. */
val s: Skin get() = skinState.value
/** То же, что [s]. */
@get:JvmName("getActiveSkin")
val S: Skin get() = skinState.value
/**
 * Readers outside composition just see the new value; only composition reads are tracked for
 * recomposition.
 */
fun applySkin(skin: Skin) { skinState.value = skin }

/**
 * Пунктирный скруглённый контур, рисуется через drawBehind без заливки.
 */
fun Modifier.dashedBorder(
    color: Color,
    cornerRadius: Dp,
    strokeWidth: Dp = 1.5.dp,
    dash: Dp = 6.dp,
    gap: Dp = 5.dp,
): Modifier = drawBehind {
    // The stroke is centred on the element's bounds, so half of its width falls outside them. The
    // dash array alternates on and off lengths in pixels. At density 2 the defaults become 12px on
    // and 10px off, a 22px cycle. CornerRadius(r) uses the same radius on both axes.
    drawRoundRect(
        color = color, cornerRadius = CornerRadius(cornerRadius.toPx()),
        style = Stroke(width = strokeWidth.toPx(), pathEffect = PathEffect.dashPathEffect(floatArrayOf(dash.toPx(), gap.toPx()))),
    )
}

/**
 * A dashed outline follows this shape's curve only when dashedBorder also gets 16.dp as
 * cornerRadius.
 */
val DashedCardShape = RoundedCornerShape(16.dp)

// ─── Шрифты ─────────────────────────────────────────────────────────────────────────────────────
val Skin.fontH: FontFamily @Composable get() = if (beauty || dental) PlayfairHeading else Oswald
val Oswald: FontFamily @Composable get() = oswaldFamily()
val Golos: FontFamily @Composable get() = golosFamily()
/**
 * Playfair and PlayfairHeading are separate families, and fontH uses only PlayfairHeading.
 */
val Playfair: FontFamily @Composable get() = playfairFamily()
val PlayfairHeading: FontFamily @Composable get() = playfairHeadingFamily()

// Те же шрифты под именами в нижнем регистре.
val golos: FontFamily @Composable @JvmName("golosFamilyAlias") get() = Golos
/**
 * On the JVM, golos and Golos would both compile to getGolos, so each lowercase alias takes its
 * own JvmName; the same applies to oswald and playfair.
 */
val oswald: FontFamily @Composable @JvmName("oswaldFamilyAlias") get() = Oswald
val playfair: FontFamily @Composable @JvmName("playfairFamilyAlias") get() = Playfair
