/*
 * Immutable value describing one badge for display, including whether it is unlocked.
 */
package ru.norbetia.shared.ui

import androidx.compose.ui.graphics.vector.ImageVector

internal data class Badge(val name: String, val icon: ImageVector, val unlocked: Boolean, val sub: String)
