package com.galvotia.player.data.net

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Base64

/** Servers for the tests, on 127.0.0.1: a DoH resolver (RFC 8484 GET and POST) and plain HTTP. */
object LocalServers {

    fun http(handle: (HttpExchange) -> Unit): HttpServer =
        HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex -> ex.use { runCatching { handle(it) } } }
            start()
        }

    fun reply(ex: HttpExchange, code: Int, type: String, body: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, body.size.toLong())
        ex.responseBody.write(body)
    }

    /** Answers A queries for the names of [table] (name to IPv4), NXDOMAIN for other names. */
    fun doh(table: Map<String, String>): HttpServer = http { ex ->
        val query = if (ex.requestMethod == "POST") ex.requestBody.readBytes()
        else Base64.getUrlDecoder().decode(ex.requestURI.rawQuery.substringAfter("dns=").substringBefore('&'))
        var pos = 12
        val labels = ArrayList<String>()
        while (query[pos].toInt() != 0) {
            val n = query[pos].toInt()
            labels += String(query, pos + 1, n)
            pos += n + 1
        }
        val type = (query[pos + 1].toInt() and 0xff) shl 8 or (query[pos + 2].toInt() and 0xff)
        val end = pos + 5
        val known = table[labels.joinToString(".").lowercase()]
        val ip = known?.takeIf { type == 1 }
        val out = ByteArrayOutputStream()
        DataOutputStream(out).apply {
            write(query, 0, 2)
            writeShort(if (known == null) 0x8183 else 0x8180)
            writeShort(1); writeShort(if (ip != null) 1 else 0); writeShort(0); writeShort(0)
            write(query, 12, end - 12)
            if (ip != null) {
                writeShort(0xC00C); writeShort(1); writeShort(1); writeInt(60); writeShort(4)
                write(InetAddress.getByName(ip).address)
            }
        }
        reply(ex, 200, "application/dns-message", out.toByteArray())
    }

    fun url(server: HttpServer, path: String, host: String = "127.0.0.1") = "http://$host:${server.address.port}$path"

    /**
     * One resolver for every test class (DnsFallback keeps the resolvers it built first), reached
     * as resolver.test through the bootstrap setting; the .test names fail on the device DNS.
     */
    val resolver: HttpServer by lazy {
        doh(mapOf("resolver.test" to "127.0.0.1", "panel.test" to "127.0.0.1", "tv.test" to "127.0.0.1",
            "google.com" to "127.0.0.1", "real.test" to "203.0.113.7")).also {
            System.setProperty("galvotia.doh.url", url(it, "/dns-query", "resolver.test"))
            System.setProperty("galvotia.doh.bootstrap", "127.0.0.1")
        }
    }
}
