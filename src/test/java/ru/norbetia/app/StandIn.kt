package ru.norbetia.app

import java.io.File
import java.nio.file.Files

/** Starts stubs/server.py on a free port of 127.0.0.1 for one test. */
class StandIn private constructor(private val proc: Process, val url: String, val store: File) {
    fun stop() { proc.destroy(); proc.waitFor() }

    /** The chunks this stand-in stored for [token]. */
    fun uploads(token: String): List<String> = File(store, token).list()?.sorted() ?: emptyList()

    companion object {
        fun start(): StandIn {
            val store = Files.createTempDirectory("standin").toFile()
            // With port 0 the server takes any free port. It reports the port as the last word of
            // its first output line.
            val p = ProcessBuilder("python3", "stubs/server.py", "--port", "0", "--store", store.path)
                .redirectErrorStream(true).start()
            // Blocks until that first line arrives. Null means the process ended without printing.
            val line = p.inputStream.bufferedReader().readLine() ?: error("stand-in did not start")
            return StandIn(p, "http://127.0.0.1:" + line.substringAfterLast(' '), store)
        }
    }
}
