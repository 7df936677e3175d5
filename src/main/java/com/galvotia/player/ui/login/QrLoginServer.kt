package com.galvotia.player.ui.login

import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.ui.theme.LivaColors
import java.io.BufferedInputStream
import java.net.ServerSocket
import java.net.Socket
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Servidor HTTP minúsculo (java.net, sem dependências) que roda enquanto a tela de QR
 * está aberta. Um celular na mesma rede Wi-Fi lê o QR e preenche um formulário web com
 * servidor/usuário/senha; o TV entrega isso ao login e começa a autenticar imediatamente.
 *
 * Durante a autenticação o celular faz poll em `/status` e vê o resultado (validando →
 * sucesso/erro) na própria página, com opção de corrigir e reenviar.
 */
class QrLoginServer(
    @Volatile var language: AppLanguage,
    @Volatile var defaultMac: String,
    private val token: String,
    private val onCredentials: (QrCredentials) -> Unit,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val accent = colorHex(LivaColors.accent)
    private var socket: ServerSocket? = null

    /** "idle" → formulário; "connecting" → aguardando; "ok"/"error" → resultado. */
    @Volatile
    private var state = "idle"

    @Volatile
    private var stateMessage = ""
    @Volatile
    private var lastSent: QrCredentials? = null

    /** URL completa p/ abrir no celular (com token), ou null se sem rede local. */
    @Volatile
    var address: String? = null
        private set

    val isRunning: Boolean get() = socket?.isClosed == false

    /**
     * Interpreta uma requisição bruta recebida no [aceito] e fecha o socket ao final.
     * Aceita GET (formulário), GET /status (polling) e POST (form-URL-encoded).
     */
    fun handle(aceito: Socket) {
        aceito.use { runCatching { serve(it) } }
    }

    private fun serve(c: Socket) {
        // A 15-second read timeout keeps a stalled client from holding its coroutine; the timeout
        // is swallowed in handle().
        c.soTimeout = 15_000
        val entrada = BufferedInputStream(c.getInputStream())
        val linhaReq = lerLinha(entrada).split(' ')
        if (linhaReq.size < 2) return
        val metodo = linhaReq[0].uppercase(Locale.ROOT)
        val path = linhaReq[1]
        // The query is cut off and trailing slashes trimmed, so "/token/" and "/token?retry=1"
        // both match.
        val caminho = path.substringBefore('?').trimEnd('/')
        val retry = "retry=1" in path.substringAfter('?', "")

        var tamanho = 0
        while (true) {
            val l = lerLinha(entrada)
            if (l.isEmpty()) break
            if (l.startsWith("Content-Length:", ignoreCase = true)) {
                tamanho = l.substringAfter(':').trim().toIntOrNull() ?: 0
            }
        }

        // Polling de status.
        if (caminho == "/$token/status") {
            respond(c, "200 OK", "{\"s\":\"$state\",\"m\":\"${jsonEscape(stateMessage)}\"}", "application/json")
            return
        }
        if (caminho != "/$token") {
            respond(c, "404 Not Found", "<h1>404</h1>")
            return
        }
        if (metodo == "POST") {
            // The body is capped at 16 KiB. A missing or non-numeric Content-Length reads nothing,
            // so the form fails validation.
            val lido = ByteArray(tamanho.coerceIn(0, 16 * 1024))
            var n = 0
            while (n < lido.size) {
                val r = entrada.read(lido, n, lido.size - n)
                if (r <= 0) break
                n += r
            }
            val f = parseForm(String(lido, 0, n, Charsets.UTF_8))
            val cred = when (f["type"].orEmpty()) {
                "m3u" -> QrCredentials("m3u", f["name"].orEmpty().trim(), f["m3u"].orEmpty().trim(), "", "")
                "stalker" -> QrCredentials("stalker", f["name"].orEmpty().trim(),
                    f["portal"].orEmpty().trim(), f["mac"].orEmpty().trim(), "")
                else -> QrCredentials("xtream", f["name"].orEmpty().trim(), f["url"].orEmpty().trim(),
                    f["user"].orEmpty().trim(), f["pass"].orEmpty())
            }
            // Password is checked but never trimmed.
            val valido = when (cred.type) {
                "m3u" -> cred.url.isNotBlank()
                "stalker" -> cred.url.isNotBlank() && cred.user.isNotBlank()
                else -> cred.url.isNotBlank() && cred.user.isNotBlank() && cred.pass.isNotBlank()
            }
            if (!valido) {
                respond(c, "200 OK", formPage(language, accent, defaultMac, qrText(language, "missing"), cred))
                return
            }
            // Check and set under one lock so only one POST starts authentication; a duplicate
            // gets the wait page and never calls onCredentials again.
            val iniciou = synchronized(this) {
                if (state == "connecting") false else {
                    state = "connecting"; stateMessage = ""; lastSent = cred; true
                }
            }
            // The response is sent before the callback is launched on Main, so the phone gets its
            // page without waiting on the login.
            respond(c, "200 OK", waitPage(language, accent))
            if (iniciou) scope.launch(Dispatchers.Main) { onCredentials(cred) }
        } else {
            if (state == "connecting") { respond(c, "200 OK", waitPage(language, accent)); return }
            // The error text and the last values return only when the page asks with retry=1.
            val msg = if (retry && state == "error") stateMessage.takeIf { it.isNotBlank() } else null
            val prev = if (retry) lastSent else null
            respond(c, "200 OK", formPage(language, accent, defaultMac, msg, prev))
        }
    }

    private fun lerLinha(entrada: BufferedInputStream): String {
        val sb = StringBuilder()
        while (true) {
            val b = entrada.read()
            // LF ends a line and CR is dropped. Each byte becomes one char, and lines are cut
            // after about 8 KiB.
            if (b == -1 || b == 10) break
            if (b != 13) sb.append(b.toChar())
            if (sb.length > 8 * 1024) break
        }
        return sb.toString()
    }

    private fun respond(c: Socket, status: String, body: String, contentType: String = "text/html") {
        val bytes = body.toByteArray(Charsets.UTF_8)
        val cabecalho = "HTTP/1.1 $status\r\n" +
            "Content-Type: $contentType; charset=utf-8\r\n" +
            "Content-Length: ${bytes.size}\r\n" +
            "Cache-Control: no-store\r\n" +
            "Connection: close\r\n\r\n"
        val out = c.getOutputStream()
        out.write(cabecalho.toByteArray(Charsets.US_ASCII))
        out.write(bytes)
        out.flush()
    }

    /** Resultado da autenticação (vindo do TV), exibido pelo polling de status. */
    fun report(success: Boolean, message: String?) {
        // A result that arrives when no submission is pending is dropped, so it cannot overwrite
        // an "idle" set by stop().
        if (state != "connecting") return
        stateMessage = message.orEmpty()
        state = if (success) "ok" else "error"
    }

    /** Sobe o servidor numa porta entre 8787 e 8797 (ou em qualquer porta livre); devolve a URL completa. */
    @Synchronized
    fun start(): String? {
        // While the socket is open, a second call returns the same URL without binding again.
        address?.takeIf { isRunning }?.let { return it }
        val ip = localAddress() ?: return null
        // The first free port from 8787 to 8797 wins; port 0 lets the system pick one.
        val s = (8787..8797).firstNotNullOfOrNull { runCatching { ServerSocket(it) }.getOrNull() }
            ?: runCatching { ServerSocket(0) }.getOrNull() ?: return null
        socket = s
        scope.launch {
            while (isActive && !s.isClosed) {
                // accept() throws once stop() closes the socket, which ends this loop.
                val client = runCatching { s.accept() }.getOrNull() ?: break
                launch { handle(client) }
            }
        }
        val url = "http://$ip:${s.localPort}/$token"
        address = url
        return url
    }

    @Synchronized
    fun stop() {
        runCatching { socket?.close() }
        socket = null
        address = null
        state = "idle"
    }
}
