package ru.norbetia.shared

import kotlinx.coroutines.flow.StateFlow

// кросс-платформенное управление сменой
interface ShiftController {
    val running: StateFlow<Boolean>
    val paused: StateFlow<Boolean>
    val chunksDone: StateFlow<Int>  // число завершённых чанков за смену
    val breakOn: StateFlow<Boolean>  // идёт технический перерыв сейчас
    fun start()          // новая смена
    fun pause()          // пауза
    /**
     * Unlike start, this continues the current shift without resetting its counters.
     */
    fun resume()         // продолжить ту же смену
    // технический перерыв: начало и конец
    fun beginBreak()
    fun endBreak()
    fun stop()           // конец смены
    // активное время смены, мс
    fun activeElapsedMs(): Long
    // число ещё не отправленных чанков
    fun pendingChunks(): Int
}
