package ru.norbetia.shared.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.serialization.json.JsonObject

/** Состояние экрана вопроса дня. loading — до конца первой загрузки, чтобы не мигало «вопроса нет». */
class QuizVm {
    var state by mutableStateOf<JsonObject?>(null)
    var loading by mutableStateOf(true)
    var offline by mutableStateOf(false)
    var result by mutableStateOf<JsonObject?>(null)
    var chosen by mutableIntStateOf(-1)
    var sending by mutableStateOf(false)
}
