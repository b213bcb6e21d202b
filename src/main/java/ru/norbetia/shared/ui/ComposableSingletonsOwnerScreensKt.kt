/*
 * Stores two parameterless composable lambdas as fields of one object, both built from Golos Text
 * with strings read from OC. One renders a single muted message. The other renders a semibold
 * heading over a smaller muted body.
 */
package ru.norbetia.shared.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object ComposableSingletonsOwnerScreensKt {
  @JvmField
  @Stable
  val shiftsEmptyText =
      @Composable {
        Text(
            text = OC.shiftsEmpty,
            color = S.muted,
            fontFamily = Golos,
            fontSize = 13.sp,
            lineHeight = 19.sp
        )
      }

  @JvmField
  @Stable
  val webAdminCard =
      @Composable {
        Text(text = OC.moreWebTitle, color = S.text, fontFamily = Golos, fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold)
        // The lambda emits two Text calls with no layout of its own, so they stack only if the
        // caller runs it inside a vertical container; the 4 dp spacer then separates heading and
        // body.
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = OC.moreWebText,
            color = S.muted,
            fontFamily = Golos,
            fontSize = 12.5.sp,
            lineHeight = 19.sp
        )
      }
}
