/*
 * Gives Res one name-to-resource map for each resource kind. Each map is built by lazy on first
 * access and is then reused. Only the font map is filled, through
 * _collectCommonMainFont0Resources. The drawable, string, string array and plural maps stay empty.
 */
@file:OptIn(InternalResourceApi::class)

package ru.norbetia.shared.res

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
  All drawable resources.
 */
public val Res.allDrawableResources: Map<String, DrawableResource> by lazy {
  val map = mutableMapOf<String, DrawableResource>()
  // No entries are added before returning, so every lookup in this map returns null.
  return@lazy map
}

/**
  All string resources.
 */
public val Res.allStringResources: Map<String, StringResource> by lazy {
  val map = mutableMapOf<String, StringResource>()
  return@lazy map
}

/**
  All string array resources.
 */
public val Res.allStringArrayResources: Map<String, StringArrayResource> by lazy {
  val map = mutableMapOf<String, StringArrayResource>()
  return@lazy map
}

/**
  All plural string resources.
 */
public val Res.allPluralStringResources: Map<String, PluralStringResource> by lazy {
  val map = mutableMapOf<String, PluralStringResource>()
  return@lazy map
}

/**
  All font resources from the `commonMain` resource set.
 */
public val Res.allFontResources: Map<String, FontResource> by lazy {
  val map = mutableMapOf<String, FontResource>()
  // The collector adds three entries under the keys golos_text, oswald and playfair_display.
  // Reading this map therefore also triggers the lazy init of all three fonts.
  _collectCommonMainFont0Resources(map)
  return@lazy map
}
