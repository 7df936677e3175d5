/*
 * Runs a short-lived HTTP server on the local network that either serves one backup byte array for
 * download or accepts one uploaded backup. start stores the session settings in shared volatile
 * fields, then a background thread finds the local IPv4 address, binds the first free port in the
 * range, publishes the URL with its token and accepts connections, each handled on its own daemon
 * thread. handle rejects requests without the current token, then routes to the page, the file
 * download or the upload receiver, which validates the body through LivaBackup.parse. Worker
 * threads change the observable state only through post, and a delayed main-thread task ends the
 * session after its lifetime.
 */
package com.galvotia.player.ui.common

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.galvotia.player.data.settings.LivaBackup
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.security.SecureRandom

/**
 * Serveur HTTP éphémère pour transférer une sauvegarde GalvoTia sur le réseau local.
 *
 *  · mode [Mode.SEND]    : expose le fichier .galvotia en téléchargement.
 *  · mode [Mode.RECEIVE] : accepte un POST du fichier depuis le téléphone.
 *
 * Le POST est borné en taille et le contenu reçu est validé par [LivaBackup.parse].
 * Durée de vie : [LIFETIME_MS], puis arrêt automatique.
 */
object BackupTransfer {

    /**
     * Selects which routes handle accepts: /file answers only in SEND and /upload only in RECEIVE;
     * the other route returns 404.
     */
    enum class Mode { SEND, RECEIVE }

    /**
     * Observable UI state: Idle → Starting → Waiting, then Progress while an upload streams,
     * ending in Received, Sent or Failed.
     */
    sealed class State {
        object Idle : State()
        /** Le serveur démarre (recherche du réseau / port). */
        object Starting : State()
        /** Prêt : l'utilisateur doit ouvrir [url] sur son téléphone. */
        class Waiting(val url: String) : State()
        /** Réception en cours : octets reçus sur total connu. */
        class Progress(val url: String, val done: Long, val total: Long) : State()
        /** Fichier reçu et validé ; prêt à être restauré. */
        class Received(val bytes: ByteArray) : State()
        /** Envoi terminé (le téléphone a téléchargé le fichier). */
        object Sent : State()
        class Failed(val reason: Failure) : State()
    }

    /**
     * NO_NETWORK when no local IPv4 is found, NO_PORT when every port in the range is taken,
     * EXPIRED when the lifetime timer fires on a live server.
     */
    enum class Failure { NO_NETWORK, NO_PORT, EXPIRED }

    /**
     * Twenty ports, tried in ascending order; the first that binds is used.
     */
    private const val FIRST_PORT = 8800
    private const val LAST_PORT = 8819
    /**
     * 15 × 60 × 1000 = 900 000 ms.
     */
    private const val LIFETIME_MS = 15L * 60 * 1000      // 15 min

    /**
     * Main-thread handler; the expiry timer, the delayed close and every state change from worker
     * threads run through it.
     */
    private val main = Handler(Looper.getMainLooper())
    /**
     * Compose-backed so the UI recomposes on change; only this object can assign it.
     */
    var state: State by mutableStateOf<State>(State.Idle)
        private set

    /**
     * Compared by identity in the expiry task so an older session's timer cannot stop a newer
     * server.
     */
    @Volatile private var server: ServerSocket? = null
    @Volatile private var mode: Mode = Mode.RECEIVE
    /**
     * Fresh for each start and cleared by stop; while empty, handle answers 403 to every request.
     */
    @Volatile private var token: String = ""
    @Volatile private var payload: ByteArray? = null      // fichier à envoyer (mode SEND)
    /**
     * Sent in the Content-Disposition header and the page's download attribute.
     */
    @Volatile private var fileName: String = "galvotia.galvotia"
    @Volatile private var startedAt: Long = 0L
    @Volatile private var texts: PageTexts? = null

    /** Textes de la page télécharger / envoyer (fixés au lancement). */
    class PageTexts(
        val title: String,
        val sendIntro: String,      // mode SEND : intro du bouton de téléchargement
        val download: String,       // libellé du bouton de téléchargement
        val receiveIntro: String,   // mode RECEIVE : intro du bouton d'envoi
        val choose: String,         // libellé du sélecteur de fichier
        val send: String,           // libellé du bouton d'envoi
        val sending: String,        // message pendant l'envoi
        val done: String,           // message d'envoi réussi
        val error: String,          // message d'erreur générique
        val retry: String           // libellé du bouton pour réessayer
    )

    /**
     * Démarre le partage.
     *  - [Mode.SEND]    : [payload] = octets du fichier à exposer, [suggestedName] = son nom.
     *  - [Mode.RECEIVE] : rien d'autre à fournir.
     */
    @Synchronized
    fun start(
        mode: Mode,
        texts: PageTexts,
        payload: ByteArray? = null,
        suggestedName: String? = null
    ) {
        /**
         * Closes any previous server first, which ends that session's accept loop and clears its
         * token, so old URLs stop working.
         */
        stop()
        this.mode = mode
        this.payload = payload
        this.fileName = suggestedName ?: LivaBackup.suggestedFileName()
        this.texts = texts
        this.token = newToken()
        /**
         * Mark the session as starting before the worker thread runs, so the UI shows progress at
         * once.
         */
        startedAt = System.currentTimeMillis()
        state = State.Starting

        /**
         * Port binding and accepting block, so they run off the caller's thread.
         */
        val t = Thread({
            val ip = TvLink.localIpv4()
            if (ip == null) { post(State.Failed(Failure.NO_NETWORK)); return@Thread }
            // runCatching turns a bind failure into null, so a busy 8800 falls through to 8801,
            // and so on up to 8819.
            val socket = (FIRST_PORT..LAST_PORT).firstNotNullOfOrNull { port ->
                runCatching { ServerSocket(port) }.getOrNull()
            }
            if (socket == null) { post(State.Failed(Failure.NO_PORT)); return@Thread }
            // Published only after a successful bind; the expiry task and receive read it from
            // other threads.
            server = socket

            // The token travels as the t query parameter; the page builds its links with the same
            // token.
            val url = "http://$ip:${socket.localPort}/?t=$token"
            post(State.Waiting(url))
            // Arrêt automatique après la durée de vie.
            main.postDelayed({ if (server === socket) { stop(); state = State.Failed(Failure.EXPIRED) } }, LIFETIME_MS)

            // Closing the socket from stop or receive makes accept throw; runCatching yields null
            // and the loop breaks.
            while (!socket.isClosed) {
                val client = runCatching { socket.accept() }.getOrNull() ?: break
                // One daemon thread per client, so a slow upload does not block new connections or
                // keep the process alive.
                Thread({ handle(client, url) }, "GalvoTia-Backup-Client").apply {
                    isDaemon = true; start()
                }
            }
        }, "GalvoTia-Backup-Transfer")
        t.isDaemon = true
        t.start()
    }

    @Synchronized
    fun stop() {
        // A close failure is ignored; the fields are cleared regardless.
        runCatching { server?.close() }
        server = null
        payload = null
        token = ""
        // Keeps a finished Received or Sent result visible after the server shuts down; reset is
        // the way to force Idle.
        if (state !is State.Received && state !is State.Sent)
            state = State.Idle
    }

    /** Arrête le partage et remet l'état affiché à [State.Idle]. */
    fun reset() {
        stop()
        state = State.Idle
    }

    // ==================== Handling HTTP (minimal) ====================

    class Request(
        val method: String,
        val path: String,
        val query: Map<String, String>,
        val length: Long,
        val input: InputStream
    )

    /**
     * Any exception during a request is swallowed by runCatching, and the socket is closed
     * afterwards in every case.
     */
    private fun handle(socket: Socket, url: String) {
        runCatching {
            // A client that stalls for 30 s makes reads throw, which ends this request.
            socket.soTimeout = 30_000
            val req = readRequest(socket) ?: return@runCatching
            // Token check comes before routing, so no page, file or upload is reachable without
            // the current session's token.
            if (token.isEmpty() || req.query["t"] != token) {
                respond(socket, 403, "text/html", page(error = true)); return@runCatching
            }
            when {
                req.method == "GET" && (req.path == "/" || req.path == "/index.html") ->
                    respond(socket, 200, "text/html", page(error = false))
                req.method == "GET" && req.path == "/file" && mode == Mode.SEND -> {
                    // Read once into a local, since stop may clear the field from another thread.
                    val bytes = payload
                    if (bytes == null) respond(socket, 404, "text/plain", "")
                    else { sendFile(socket, bytes); post(State.Sent) }
                }
                req.method == "POST" && req.path == "/upload" && mode == Mode.RECEIVE ->
                    receive(socket, req, url)
                else -> respond(socket, 404, "text/plain", "")
            }
        }
        runCatching { socket.close() }
    }

    /**
     * Parses the request line and headers up to the blank line, keeping only Content-Length; the
     * body stays unread in the buffered stream.
     */
    private fun readRequest(socket: Socket): Request? {
        val input = BufferedInputStream(socket.getInputStream(), 64 * 1024)
        val requestLine = readLine(input) ?: return null
        // "POST /upload?t=abc HTTP/1.1" gives ["POST", "/upload?t=abc", "HTTP/1.1"]; fewer than
        // two parts is rejected.
        val parts = requestLine.split(*charArrayOf(' '))
        if (parts.size < 2) return null
        var contentLength = 0L
        while (true) {
            val line = readLine(input) ?: break
            if (line.isEmpty()) break
            val idx = line.indexOf(':')
            if (idx > 0 && line.substring(0, idx).trim().equals("Content-Length", true)) {
                // A missing or non-numeric value leaves 0, which receive answers with EMPTY.
                contentLength = line.substring(idx + 1).trim().toLongOrNull() ?: 0L
            }
        }
        val pathAndQuery = parts[1]
        val q = pathAndQuery.indexOf('?')
        val path = if (q < 0) pathAndQuery else pathAndQuery.substring(0, q)
        // "t=ab%20c&x" becomes {t="ab c", x=""}; empty pairs are dropped, and for duplicate keys
        // associate keeps the last.
        val query = if (q < 0) emptyMap() else pathAndQuery.substring(q + 1)
            .split(*charArrayOf('&')).filter { it.isNotEmpty() }.associate { p ->
                val e = p.indexOf('='); val k = if (e < 0) p else p.substring(0, e)
                val v = if (e < 0) "" else p.substring(e + 1)
                // A malformed percent escape makes decode throw, so the raw text is kept instead.
                runCatching { URLDecoder.decode(k, "UTF-8") }.getOrDefault(k) to
                    runCatching { URLDecoder.decode(v, "UTF-8") }.getOrDefault(v)
            }
        // The same buffered stream is handed on because it may already hold body bytes read past
        // the headers.
        return Request(parts[0].uppercase(), path, query, contentLength, input)
    }

    /**
     * Reads bytes up to '\n' and drops '\r'; returns null on EOF with nothing read, or once the
     * line exceeds 8192 bytes.
     */
    private fun readLine(input: InputStream): String? {
        val sb = ByteArrayOutputStream()
        while (true) {
            val b = input.read(); if (b == -1) return if (sb.size() == 0) null else sb.toString("UTF-8")
            if (b == '\n'.code) return sb.toString("UTF-8")
            if (b != '\r'.code) sb.write(b)
            if (sb.size() > 8192) return null
        }
    }

    /**
     * Reads exactly Content-Length bytes, validates them, and only then confirms success to the
     * browser.
     */
    private fun receive(socket: Socket, req: Request, url: String) {
        val total = req.length
        if (total <= 0L) { respondJson(socket, false, "EMPTY"); return }
        // Limit is 120 × 1024 × 1024 = 125 829 120 bytes.
        if (total > 120L * 1024 * 1024) { respondJson(socket, false, "TOO_LARGE"); return }

        // Initial capacity is capped at 8 MiB, so a large declared length doesn't reserve it all
        // before any bytes arrive.
        val out = ByteArrayOutputStream(total.coerceAtMost(8L * 1024 * 1024).toInt())
        val buf = ByteArray(64 * 1024)
        var received = 0L
        var lastTick = 0L
        while (received < total) {
            // Never asks for more than what remains, so nothing past the declared length is
            // consumed.
            val n = req.input.read(buf, 0, minOf(buf.size.toLong(), total - received).toInt())
            if (n <= 0) break
            out.write(buf, 0, n); received += n
            val now = System.currentTimeMillis()
            // lastTick starts at 0, so the first chunk always posts; afterwards at most one update
            // per 150 ms.
            if (now - lastTick > 150) { lastTick = now; post(State.Progress(url, received, total)) }
        }
        // A body shorter than declared returns the UI to Waiting so the phone can retry on the
        // same URL.
        if (received != total) { post(State.Waiting(url)); respondJson(socket, false, "INCOMPLETE"); return }

        val bytes = out.toByteArray()
        // Validation AVANT toute construction de réponse de succès.
        val parsed = LivaBackup.parse(bytes)
        // The parser's reason name becomes the JSON error and the server keeps listening for
        // another try.
        if (parsed is LivaBackup.Parsed.Error) {
            post(State.Waiting(url)); respondJson(socket, false, parsed.reason.name); return
        }
        respondJson(socket, true, "")
        // Success is posted only after the response has been written to the socket.
        post(State.Received(bytes))
        // Laisse la réponse partir avant de fermer le serveur.
        main.postDelayed({ runCatching { server?.close() }; server = null }, 1500)
    }

    // ==================== Réponses ====================

    private fun respond(socket: Socket, status: Int, type: String, body: String) {
        val bytes = body.toByteArray(Charsets.UTF_8)
        // Only the codes used here get their usual reason phrase; any other prints "Error".
        val statusText = when (status) { 200 -> "OK"; 403 -> "Forbidden"; 404 -> "Not Found"; else -> "Error" }
        val header = "HTTP/1.1 $status $statusText\r\nContent-Type: $type; charset=utf-8\r\n" +
            "Content-Length: ${bytes.size}\r\nCache-Control: no-store\r\nConnection: close\r\n\r\n"
        socket.getOutputStream().apply { write(header.toByteArray(Charsets.UTF_8)); write(bytes); flush() }
    }

    private fun respondJson(socket: Socket, ok: Boolean, error: String) {
        // The error text is inserted unescaped; callers pass fixed codes or enum names.
        val body = """{"ok":$ok,"error":"$error"}"""
        respond(socket, 200, "application/json", body)
    }

    private fun sendFile(socket: Socket, bytes: ByteArray) {
        // Quotes are removed so the name can't end the quoted filename parameter early.
        val name = fileName.replace("\"", "")
        val header = "HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\n" +
            "Content-Disposition: attachment; filename=\"$name\"\r\n" +
            "Content-Length: ${bytes.size}\r\nCache-Control: no-store\r\nConnection: close\r\n\r\n"
        val out = socket.getOutputStream()
        out.write(header.toByteArray(Charsets.UTF_8))
        // Écriture par blocs de 64 Ko.
        var off = 0
        // A 150 KiB file goes out as 64, 64 and 22 KiB writes.
        while (off < bytes.size) {
            val len = minOf(64 * 1024, bytes.size - off)
            out.write(bytes, off, len); off += len
        }
        out.flush()
    }

    // ==================== Page web (mobile) ====================

    private fun jsString(s: String) = "'" + s.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\u003c") + "'"

    /**
     * Escapes &, <, > and " for HTML text and double-quoted attributes; & is replaced first so
     * later entities aren't escaped twice.
     */
    private fun html(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    /**
     * Builds the phone page for the current mode, inserting the texts fixed at start with HTML or
     * JavaScript escaping.
     */
    private fun page(error: Boolean): String {
        val t = texts
        val title = t?.title ?: "GalvoTia"
        val body = when {
            // Token failures and a missing text set both show only a minimal placeholder.
            error || t == null -> "<p class=\"muted\">⏱</p>"
            mode == Mode.SEND -> {
                // Lien de téléchargement (le fichier porte le nom choisi).
                """<p>${html(t.sendIntro)}</p>
                <a class="btn" href="/file?t=$token" download="${html(fileName)}">${html(t.download)}</a>"""
                    .trimIndent()
            }
            else -> """<p>${html(t.receiveIntro)}</p>
                <label class="pick"><input id="f" type="file"><span id="name">${html(t.choose)}</span></label>
                <button class="btn" id="go" disabled>${html(t.send)}</button>
                <div class="bar"><div id="p"></div></div>
                <p id="msg" class="muted"></p>
                <script>
                var f=document.getElementById('f'),go=document.getElementById('go'),
                    msg=document.getElementById('msg'),p=document.getElementById('p'),
                    nm=document.getElementById('name');
                f.onchange=function(){ if(f.files.length){ nm.textContent=f.files[0].name; go.disabled=false; msg.textContent=''; } };
                go.onclick=function(){
                  if(!f.files.length) return;
                  go.disabled=true; msg.textContent=${jsString(t.sending)};
                  var x=new XMLHttpRequest();
                  x.open('POST','/upload?t=$token');
                  x.upload.onprogress=function(e){ if(e.lengthComputable){ p.style.width=Math.round(e.loaded*100/e.total)+'%'; } };
                  x.onload=function(){
                    var ok=false; try{ ok=JSON.parse(x.responseText).ok; }catch(e){}
                    if(ok){ p.style.width='100%'; msg.textContent=${jsString(t.done)}; }
                    else { go.disabled=false; go.textContent=${jsString(t.retry)}; msg.textContent=${jsString(t.error)}; p.style.width='0'; }
                  };
                  x.onerror=function(){ go.disabled=false; go.textContent=${jsString(t.retry)}; msg.textContent=${jsString(t.error)}; p.style.width='0'; };
                  x.send(f.files[0]);
                };
                </script>
            """
                    .trimIndent()
        }
        // Wraps the mode-specific body in one self-contained page with inline styles, so no other
        // resources are fetched.
        return """
            <!doctype html><html><head><meta charset="utf-8">
            <meta name="viewport" content="width=device-width,initial-scale=1">
            <title>${html(title)}</title>
            <style>
            body{margin:0;font-family:system-ui,-apple-system,Roboto,sans-serif;background:#0f1020;color:#f4f4f8;
                 display:flex;min-height:100vh;align-items:center;justify-content:center}
            .card{width:min(420px,92vw);background:#1b1c33;border:1px solid #2e2f52;border-radius:18px;padding:24px;box-sizing:border-box}
            h1{font-size:20px;margin:0 0 12px}
            p{line-height:1.45;font-size:15px}
            .muted{color:#a9abc9;font-size:14px;min-height:20px}
            .btn{display:block;width:100%;box-sizing:border-box;text-align:center;border:0;border-radius:12px;
                 padding:14px;margin-top:14px;font-size:16px;font-weight:700;background:#ff7a1a;color:#1a1000;text-decoration:none}
            .btn:disabled{opacity:.45}
            .pick{display:block;border:1px dashed #555887;border-radius:12px;padding:14px;margin-top:6px;text-align:center;
                  color:#d8d9ef;font-size:15px;overflow:hidden;text-overflow:ellipsis;white-space:nowrap}
            .pick input{display:none}
            .bar{height:8px;background:#2e2f52;border-radius:8px;margin-top:16px;overflow:hidden}
            .bar div{height:100%;width:0;background:linear-gradient(90deg,#ff7a1a,#ffb067);transition:width .2s}
            </style></head><body><div class="card"><h1>${html(title)}</h1>$body</div></body></html>
        """.trimIndent()
    }

    // ==================== Utilitaires ====================

    private fun newToken(): String {
        // A 31-symbol alphabet; ten independent SecureRandom picks form the token.
        val chars = "abcdefghjkmnpqrstuvwxyz23456789"
        val rnd = SecureRandom()
        return (1..10).map { chars[rnd.nextInt(chars.length)] }.joinToString("")
    }

    /**
     * Worker threads must not write Compose state directly, so each update is queued on the main
     * looper and applied in posting order.
     */
    private fun post(s: State) { main.post { state = s } }
}
