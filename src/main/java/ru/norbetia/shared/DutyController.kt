package ru.norbetia.shared

import kotlinx.coroutines.flow.StateFlow

/**
 * Управление сменой: запуск и остановка по явной команде (start/stop)
 * и текущее состояние onDuty.
 */
interface DutyController {
    val onDuty: StateFlow<Boolean>
    /** Сколько идёт текущая смена, мс. */
    fun dutyElapsedMs(): Long
    fun start()
    fun stop()
}
