/*
 * Pairs a text label with a vector icon for one owner tab.
 */
package ru.norbetia.shared.ui

import androidx.compose.ui.graphics.vector.ImageVector

internal data class OwnerTab(val label: String, val icon: ImageVector)
