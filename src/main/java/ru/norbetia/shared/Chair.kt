package ru.norbetia.shared

/** Кресло в ленте кассы: мастер, состояние (recording / paused / idle) и сколько идёт смена, с. */
data class Chair(val barber: String, val state: String, val elapsedS: Int)
