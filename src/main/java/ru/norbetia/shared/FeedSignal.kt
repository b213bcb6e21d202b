package ru.norbetia.shared

/** Сигнал ленты по мастеру: вид сигнала, текст и время создания. */
data class FeedSignal(val id: Long, val barber: String, val kind: String, val text: String, val createdAt: String)
