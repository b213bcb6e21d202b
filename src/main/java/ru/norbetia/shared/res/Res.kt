@file:OptIn(InternalResourceApi::class)

package ru.norbetia.shared.res

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

public object Res {
  /**
   * Paths are relative to this module's composeResources folder; the prefix is added here, so
   * callers pass only the rest, such as "font/oswald.ttf".
   */
  public suspend fun readBytes(path: String): ByteArray = readResourceBytes("composeResources/ru.norbetia.shared.res/" + path)

  /**
   * Returns a URI that points to the resource with the given path in the `composeResources`
   * directory.
   *
   * Use [readBytes] if you want to access the resource contents.
   */
  public fun getUri(path: String): String = getResourceUri("composeResources/ru.norbetia.shared.res/" + path)

  /**
   * Empty holders: the generated resources are attached to them as extension properties, such as
   * Res.font.oswald.
   */
  public object array

  public object drawable

  public object font

  public object plurals

  public object string
}
