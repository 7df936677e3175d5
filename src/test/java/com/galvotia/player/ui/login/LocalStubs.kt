package com.galvotia.player.ui.login

import com.galvotia.player.data.xtream.StubServers
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket

/** The stub servers of stubs/ (python3 stubs/run.py) on the ports StubServers gives this test JVM. */
object LocalStubs {
    val xtream get() = StubServers.base("xtream")
    val stalkerPortal get() = StubServers.base("stalker") + "/c/"
    val m3u get() = StubServers.base("m3u") + "/playlist.m3u"

    /** Starts the stubs if needed and waits until they answer. */
    fun start() {
        StubServers.port("xtream")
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
