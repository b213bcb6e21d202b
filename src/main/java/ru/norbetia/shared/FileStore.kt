package ru.norbetia.shared

/** Хранилище байтовых файлов по имени. */
interface FileStore {
    fun write(name: String, bytes: ByteArray)
    /**
     * Returns null when no file has that name.
     */
    fun read(name: String): ByteArray?
    fun delete(name: String)
}
