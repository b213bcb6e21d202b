package ru.norbetia.shared.ui

/** Сводка квиза: ожидающая тема, последний результат и серия. */
data class QuizGlance(
    val pendingTopic: String?,
    val doneTopic: String?,
    val doneCorrect: Boolean,
    val streak: Int,
)
