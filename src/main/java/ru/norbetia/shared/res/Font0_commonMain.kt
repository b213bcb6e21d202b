/*
 * Builds and lists the three commonMain font resources. Each init_ function makes one FontResource
 * whose id and asset path both come from its name. CommonMainFont0 caches that result, a Res.font
 * extension property returns it, and _collectCommonMainFont0Resources puts all three into the map
 * behind allFontResources.
 */
@file:OptIn(InternalResourceApi::class)

package ru.norbetia.shared.res

import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi

@InternalResourceApi
internal fun _collectCommonMainFont0Resources(map: MutableMap<String, FontResource>) {
  map.put("golos_text", CommonMainFont0.golos_text)
  map.put("oswald", CommonMainFont0.oswald)
  map.put("playfair_display", CommonMainFont0.playfair_display)
}

/**
 * A getter with no backing field: each read goes to the cached lazy value, so the resource is
 * built only once.
 */
public val Res.font.golos_text: FontResource
  get() = CommonMainFont0.golos_text

/**
 * Each resource has one item with an empty qualifier set, so the same .ttf file is used in every
 * configuration. Its path starts with the same prefix that Res.readBytes and Res.getUri add.
 */
internal fun init_golos_text(): FontResource =
    org.jetbrains.compose.resources.FontResource(
  id = "font:golos_text",
    items = setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "composeResources/ru.norbetia.shared.res/font/golos_text.ttf", -1, -1),
    )
)

public val Res.font.oswald: FontResource
  get() = CommonMainFont0.oswald

internal fun init_oswald(): FontResource =
    org.jetbrains.compose.resources.FontResource(
  id = "font:oswald",
    items = setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "composeResources/ru.norbetia.shared.res/font/oswald.ttf", -1, -1),
    )
)

public val Res.font.playfair_display: FontResource
  get() = CommonMainFont0.playfair_display

internal fun init_playfair_display(): FontResource =
    org.jetbrains.compose.resources.FontResource(
  id = "font:playfair_display",
    items = setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "composeResources/ru.norbetia.shared.res/font/playfair_display.ttf", -1, -1),
    )
)
