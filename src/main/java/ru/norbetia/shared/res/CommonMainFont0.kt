/*
 * Holds each font as a lazily built, cached FontResource, created on first read by its init_
 * function.
 */
package ru.norbetia.shared.res

import org.jetbrains.compose.resources.FontResource

internal object CommonMainFont0 {
  public val golos_text: FontResource by lazy {
      init_golos_text()
    }

  public val oswald: FontResource by lazy {
      init_oswald()
    }

  public val playfair_display: FontResource by lazy {
      init_playfair_display()
    }
}
