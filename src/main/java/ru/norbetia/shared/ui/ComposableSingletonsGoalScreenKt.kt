/*
 * Keeps five fixed composable lambdas that render greyed example text. Each is drawn in S.muted at
 * 0.55 alpha, so it reads fainter than full-strength text. Four show hard-coded digit groups in
 * Oswald at sizes from 17 to 27 sp. One shows T.bigNamePh in Golos. Only the first two fill the
 * available width and centre their text.
 */
package ru.norbetia.shared.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import ru.norbetia.shared.T

internal object ComposableSingletonsGoalScreenKt {
  @JvmField
  @Stable
  val goalPlaceholder =
      @Composable {
        Text(
            text = "120 000 \u20BD",
            modifier = Modifier.fillMaxWidth(),
            color = S.muted.copy(alpha = 0.55f),
            fontFamily = Oswald,
            fontSize = 27.sp,
            textAlign = TextAlign.Center
        )
      }

  @JvmField
  @Stable
  val bigTargetPlaceholder =
      @Composable {
        Text(
            text = "2 900 000",
            modifier = Modifier.fillMaxWidth(),
            color = S.muted.copy(alpha = 0.55f),
            fontFamily = Oswald,
            fontSize = 21.sp,
            textAlign = TextAlign.Center
        )
      }

  @JvmField
  @Stable
  val bigNamePlaceholder =
      @Composable {
        // This has no width modifier or alignment, unlike the two wide amount examples, so it sits
        // wherever the caller's layout places it.
        Text(text = T.bigNamePh, color = S.muted.copy(alpha = 0.55f), fontFamily = Golos,
            fontSize = 15.sp)
      }

  @JvmField
  @Stable
  val topUpPlaceholder =
      @Composable {
        Text(
            text = "15 000",
            color = S.muted.copy(alpha = 0.55f),
            fontFamily = Oswald,
            fontSize = 17.sp
        )
      }

  @JvmField
  @Stable
  val earnedPlaceholder =
      @Composable {
        Text(
            text = "8 500",
            color = S.muted.copy(alpha = 0.55f),
            fontFamily = Oswald,
            fontSize = 20.sp
        )
      }
}
