package ru.norbetia.shared.ui

import androidx.compose.ui.graphics.vector.ImageVector

// Вкладка кабинета фронт-деска: подпись и иконка.
internal data class FrontTab(val label: String, val icon: ImageVector)
