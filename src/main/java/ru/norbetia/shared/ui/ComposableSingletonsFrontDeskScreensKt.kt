/*
 * Holds three parameterless composable lambdas as fields of one object, so each is built once and
 * callers reuse the same instance. Two draw a 9 dp FrontPulseDot that differs only in colour and
 * pulse period. The third draws a small amber microphone-off icon.
 */
package ru.norbetia.shared.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MicOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsFrontDeskScreensKt {
  @JvmField
  @Stable
  val onlineDot =
      @Composable { FrontPulseDot(color = S.accent, size = 9.dp, periodMs = 2400) }

  @JvmField
  @Stable
  val micOffIcon =
      @Composable {
        // A null contentDescription makes accessibility services treat the icon as decorative.
        Icon(
            imageVector = Icons.Outlined.MicOff,
            contentDescription = null,
            modifier = Modifier.size(13.dp),
            tint = Amber
        )
      }

  /**
   * A 1200 ms period pulses twice as fast as onlineDot's 2400 ms.
   */
  @JvmField
  @Stable
  val recDot =
      @Composable { FrontPulseDot(color = S.rec, size = 9.dp, periodMs = 1200) }
}
