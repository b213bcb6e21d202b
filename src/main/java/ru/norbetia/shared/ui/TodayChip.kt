package ru.norbetia.shared.ui

/** Чип строки «сегодня»: иконка и текст. */
data class TodayChip(val icon: String, val text: String)
