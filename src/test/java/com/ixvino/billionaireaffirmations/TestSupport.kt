package com.ixvino.billionaireaffirmations

import android.os.Looper

import org.robolectric.Shadows.shadowOf

import java.io.File
import java.net.Socket
import java.nio.file.Files

/**
 * Starts the server stand-in (stubs/server) on BASE_URL's default port once for the test run.
 */
object TestServer {

    fun start() {
        if (isUp()) return
        val data = Files.createTempDirectory("affirmations-server").toFile()
        val process = ProcessBuilder("python3", "stubs/server/server.py", "--port", "8765", "--data", data.path)
            .redirectOutput(File("target/test-server.log")).redirectErrorStream(true).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val end = System.currentTimeMillis() + 20000
        while (!isUp()) {
            check(System.currentTimeMillis() < end) { "server stand-in did not start" }
            Thread.sleep(100)
        }
    }

    private fun isUp() = try {
        Socket("127.0.0.1", 8765).close()
        true
    } catch (e: Exception) {
        false
    }
}

/**
 * Runs the main looper until the condition holds, for work that other threads hand back to it.
 */
fun waitUntil(timeoutMillis: Long = 15000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMillis ms" }
        Thread.sleep(20)
    }
}
