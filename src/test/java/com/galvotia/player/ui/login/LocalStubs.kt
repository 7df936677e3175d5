package com.galvotia.player.ui.login

import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket

/** The stub servers of stubs/ (python3 stubs/run.py), started once per test run on ports moved by [OFFSET]. */
object LocalStubs {
    private const val OFFSET = 700

    val xtream = "http://127.0.0.1:${18080 + OFFSET}"
    val stalkerPortal = "http://127.0.0.1:${18081 + OFFSET}/c/"
    val m3u = "http://127.0.0.1:${18082 + OFFSET}/playlist.m3u"

    private val process: Process by lazy {
        val script = listOf(File("../stubs/run.py"), File("stubs/run.py")).first { it.exists() }
        ProcessBuilder("python3", script.path, "--offset", OFFSET.toString())
            .redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD)
            .start()
            .also { p -> Runtime.getRuntime().addShutdownHook(Thread { p.destroy() }) }
    }

    /** Starts the stubs if needed and waits until the panel answers. */
    fun start() {
        process
        repeat(100) {
            if (runCatching { Socket("127.0.0.1", 18080 + OFFSET).close() }.isSuccess) return
            Thread.sleep(100)
        }
        error("the stub servers did not start")
    }
}

/** Sends one raw HTTP request to [server] over a loopback socket and returns its raw answer. */
fun qrExchange(server: QrLoginServer, request: String): String =
    ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { listener ->
        Socket(listener.inetAddress, listener.localPort).use { client ->
            val accepted = listener.accept()
            client.getOutputStream().apply { write(request.toByteArray()); flush() }
            server.handle(accepted)
            client.getInputStream().readBytes().decodeToString()
        }
    }
