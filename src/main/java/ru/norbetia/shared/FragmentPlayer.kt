package ru.norbetia.shared

import kotlinx.coroutines.flow.StateFlow

/** Проигрывание одного аудиофрагмента из байтов; playing — идёт ли воспроизведение. */
interface FragmentPlayer {
    val playing: StateFlow<Boolean>
    /**
     * Plays one fragment given as raw audio bytes; playing shows whether it is still going.
     */
    fun play(bytes: ByteArray)
    fun stop()
}
