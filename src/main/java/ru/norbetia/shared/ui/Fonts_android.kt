/*
 * Builds Compose font families from bundled variable font resources. Each Font pins one weight
 * twice: as its declared weight and as a variation axis setting. The families are created once,
 * and the composable getters return those same instances.
 */
package ru.norbetia.shared.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.ExperimentalTextApi
import androidx.compose.ui.text.font.FontWeight
import ru.norbetia.shared.R

/**
 * Sets the weight axis as well as FontWeight, so one variable file can serve every listed weight;
 * for example, 600 yields FontWeight(600) plus a weight axis of 600.
 */
@OptIn(ExperimentalTextApi::class)
private fun variable(resId: Int, weight: Int): Font = Font(
    resId = resId,
    weight = FontWeight(weight),
    variationSettings = FontVariation.Settings(FontVariation.weight(weight)),
)

// Платформенная часть шрифтов: variable-файлы из res/font, нужный вес задаётся через variationSettings:
//   - Oswald: 500..700.
//   - Golos Text: 400..700.
//   - Playfair Display: 700.
private val OswaldFamily = FontFamily(
    variable(R.font.oswald, 500),
    variable(R.font.oswald, 600),
    variable(R.font.oswald, 700),
)
private val GolosFamily = FontFamily(
    variable(R.font.golos_text, 400),
    variable(R.font.golos_text, 500),
    variable(R.font.golos_text, 600),
    variable(R.font.golos_text, 700),
)
/**
 * Only weight 700 is declared, so requests for other weights are matched to it.
 */
private val PlayfairFamily = FontFamily(variable(R.font.playfair_display, 700))

// Display serif для заголовков: Playfair Display 600/700.
private val PlayfairHeadFamily = FontFamily(
    variable(R.font.playfair_display, 600),
    variable(R.font.playfair_display, 700),
)

@Composable
internal fun oswaldFamily(): FontFamily = OswaldFamily

@Composable
internal fun golosFamily(): FontFamily = GolosFamily

@Composable
internal fun playfairFamily(): FontFamily = PlayfairFamily

@Composable
internal fun playfairHeadingFamily(): FontFamily = PlayfairHeadFamily
