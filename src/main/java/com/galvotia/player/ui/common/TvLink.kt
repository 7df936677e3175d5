/*
 * Runs a tiny HTTP/1.1 server on the TV so that a phone browser on the same network can drive the
 * app. start reuses or creates a four-digit pin and a send token, both kept in preferences. A
 * background thread then binds the first free port from 8790 to 8799, publishes the address as
 * Compose state and advertises the port over NSD. Each accepted connection goes to a three-thread
 * pool that reads one request, checks the pin or the token, answers once and closes. Commands
 * reach the UI by posting state changes to the main looper, or by injecting key events with
 * Instrumentation, with dispatch to the remembered activity as the fallback.
 */
package com.galvotia.player.ui.common

import android.app.Activity
import android.app.Instrumentation
import android.content.Context
import android.graphics.Bitmap
import android.media.AudioManager
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.KeyCharacterMap
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.galvotia.player.data.net.ErrorJournal
import com.galvotia.player.ui.live.GuideChannels
import com.galvotia.player.ui.live.foldText
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.lang.ref.WeakReference
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.Collections
import java.util.Locale
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject

/**
 * Remote control for the TV, driven from a phone.
 *
 * Starts a small HTTP server on the device itself. The phone opens a web page and sends keys,
 * text, channels and titles to play. Only the same network is needed.
 */
object TvLink {

    /**
     * NSD service type that register advertises; the registration also carries sendToken in the
     * "s" attribute.
     */
    const val SERVICE_TYPE = "_galvotia._tcp."
    /**
     * runServer tries these ports in order and keeps the first one that binds; if all ten are
     * taken, no server starts and address stays null.
     */
    private const val FIRST_PORT = 8790
    private const val LAST_PORT = 8799

    /** The running local server, if any. */
    @Volatile private var server: ServerSocket? = null
    /**
     * Application context saved by start, later used for NSD, audio, channel loading and the
     * /report text.
     */
    private var appContext: Context? = null
    /**
     * Weak so the link does not keep a finished activity alive; start and startIfTv refresh it on
     * every call, even when the server is already running.
     */
    @Volatile private var activityRef: WeakReference<Activity>? = null

    /** The address a phone must open, including the pin. */
    var address by mutableStateOf<String?>(null)
        /**
         * runServer sets it through main.post; it is null until a site-local IPv4 address and a
         * port are both found.
         */
        private set

    /** Four digit code that requests must carry. */
    var pin by mutableStateOf("")
        /**
         * Empty until start runs, and pinAccepted refuses every pin while it is empty.
         */
        private set

    /** Token that lets a sender post to /api/play without the pin; advertised over NSD. */
    @Volatile var sendToken: String = ""
        private set

    /** A parsed HTTP request. */
    class Request(val method: String, val path: String, val query: Map<String, String>, val body: String)

    /** Connection handlers run on a small pool. */
    private val workers = Executors.newFixedThreadPool(3)

    /** A title to open on the TV, from /api/play. */
    var playRequest by mutableStateOf<TvPlayRequest?>(null)
    /** A live channel id to switch to. */
    var channelRequest by mutableStateOf<Int?>(null)
    /** Counts home presses from the phone. */
    var homeRequests by mutableIntStateOf(0)
    /** Live zap: -1 = previous, +1 = next, with the time of the press. */
    data class ZapRequest(val step: Int, val at: Long = System.nanoTime())
    /**
     * Each press builds a new ZapRequest with its own nanoTime, so two presses in the same
     * direction are unequal values and each one changes the state.
     */
    var zapRequest by mutableStateOf<ZapRequest?>(null)
    /** A live category id to switch to. */
    var categoryRequest by mutableStateOf<String?>(null)

    /**
     * Worker threads route every Compose state change and every activity dispatch through this
     * main-looper handler.
     */
    private val main = Handler(Looper.getMainLooper())

    /** Injects real key events, like a remote control. */
    private val instrumentation: Instrumentation by lazy { Instrumentation() }

    /** QR code of [url] as a square bitmap, or null on failure. */
    fun qrBitmap(url: String, sizePx: Int = 360): Bitmap? = runCatching {
        // A margin of one module keeps a thin quiet zone, and the symbol fills most of sizePx.
        val hints = mapOf(EncodeHintType.MARGIN to 1)
        val matrix = QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, sizePx, sizePx, hints)
        // Pixel index i maps to column i % sizePx and row i / sizePx; with 360, i = 725 is column
        // 5, row 2. Set modules become opaque black and the rest opaque white.
        val pixels = IntArray(sizePx * sizePx) { i ->
            if (matrix.get(i % sizePx, i / sizePx)) 0xFF000000.toInt() else 0xFFFFFFFF.toInt()
        }
        Bitmap.createBitmap(pixels, sizePx, sizePx, Bitmap.Config.ARGB_8888)
    }.getOrNull()

    /**
     * The lock is shared with stop so the two cannot interleave their reads and writes of server.
     */
    @Synchronized
    fun start(activity: Activity) {
        activityRef = WeakReference(activity)
        if (server != null) return
        val app = activity.applicationContext
        appContext = app
        // The pin and token persist here, so the printed address and any paired sender keep
        // working after a restart.
        val prefs = app.getSharedPreferences("tv_link", Context.MODE_PRIVATE)
        // A stored pin is reused only when it has exactly four characters. Otherwise 1000 +
        // nextInt(9000) gives 1000..9999, so the new pin always has four digits, and it is saved.
        val pinNow = prefs.getString("pin", null)
            ?.takeIf { it.length == 4 }
            ?: (1000 + SecureRandom().nextInt(9000)).toString().also {
                prefs.edit().putString("pin", it).apply()
            }
        pin = pinNow
        // A new token is the UUID with its dashes removed, cut to its first 16 hex characters.
        sendToken = prefs.getString("send_token", null)?.takeIf { it.isNotBlank() }
            ?: UUID.randomUUID().toString().replace("-", "").take(16).also {
                prefs.edit().putString("send_token", it).apply()
            }
        // Network work never happens on the main thread.
        Thread({ runServer(app, pinNow) }, "GalvoTia-TvLink").apply { isDaemon = true }.start()
    }

    /** Starts the link on Android TV when the user opted in (Settings). Idempotent. */
    fun startIfTv(activity: Activity) {
        // The activity is remembered even when the link stays off.
        activityRef = WeakReference(activity)
        val s = ExtraSettings
        s.ensure(activity)
        // start returns early once a server exists, so repeated calls only refresh activityRef.
        if (activity.isTvDevice && s.tvLink) start(activity)
    }

    @Synchronized
    fun stop() {
        // Closing the socket makes the blocked accept in runServer fail, which ends its loop and
        // its thread.
        runCatching { server?.close() }
        server = null
        address = null
        val app = appContext
        val listener = nsdListener
        // Unregisters only when register stored a listener, because NsdManager needs the same
        // listener object it was given.
        if (app != null && listener != null) {
            runCatching {
                (app.getSystemService(Context.NSD_SERVICE) as NsdManager).unregisterService(listener)
            }
        }
        // Cleared so a later stop does not unregister the same listener twice.
        nsdListener = null
    }

    /**
     * Listener from the latest register call, kept for stop.
     */
    private var nsdListener: NsdManager.RegistrationListener? = null

    private fun register(app: Context, port: Int) {
        runCatching {
            val nsd = app.getSystemService(Context.NSD_SERVICE) as NsdManager
            val info = NsdServiceInfo().apply {
                // The device model in the name lets a phone tell several TVs apart.
                serviceName = "GalvoTia " + Build.MODEL.orEmpty()
                serviceType = SERVICE_TYPE
                setPort(port)
                // Its own runCatching, so a rejected attribute does not cancel the registration;
                // the service is then advertised without the token.
                runCatching { setAttribute("s", sendToken) }
            }
            val listener = object : NsdManager.RegistrationListener {
                override fun onRegistrationFailed(i: NsdServiceInfo, c: Int) {}
                override fun onServiceRegistered(i: NsdServiceInfo) {}
                override fun onServiceUnregistered(i: NsdServiceInfo) {}
                override fun onUnregistrationFailed(i: NsdServiceInfo, c: Int) {}
            }
            // Stored before registerService so stop can unregister even before the callback
            // arrives.
            nsdListener = listener
            nsd.registerService(info, NsdManager.PROTOCOL_DNS_SD, listener)
        }
    }

    private fun runServer(app: Context, pinNow: String) {
        // firstNotNullOfOrNull tries 8790, 8791 and so on, and stops at the first socket that
        // opens.
        val socket = (FIRST_PORT..LAST_PORT).firstNotNullOfOrNull { port ->
            runCatching { ServerSocket(port) }.getOrNull()
        } ?: return
        server = socket
        val host = localIpv4()
        // The pin goes into the URL, so opening it, for example from the QR code, already passes
        // the check.
        main.post { address = host?.let { "http://$it:${socket.localPort}/?pin=$pinNow" } }
        register(app, socket.localPort)
        // accept fails once stop closes the socket; the null that follows breaks the loop.
        while (!socket.isClosed) {
            val client = runCatching { socket.accept() }.getOrNull() ?: break
            // If execute throws, no worker will own the client, so it is closed here.
            try { workers.execute { handle(client) } }
            catch (_: Throwable) { runCatching { client.close() } }
        }
    }

    /** First site-local IPv4 address of an active interface, preferring Wi-Fi. */
    fun localIpv4(): String? = runCatching {
        // Interfaces named wlan or eth sort first. sortedBy is stable, so the others keep their
        // order. Site-local means 10/8, 172.16/12 or 192.168/16.
        Collections.list(NetworkInterface.getNetworkInterfaces())
            .filter { it.isUp && !it.isLoopback }
            .sortedBy { if (it.name.startsWith("wlan") || it.name.startsWith("eth")) 0 else 1 }
            .flatMap { Collections.list(it.inetAddresses) }
            .firstOrNull { it is Inet4Address && !it.isLoopbackAddress && it.isSiteLocalAddress }
            ?.hostAddress
    }.getOrNull()

    // ----- HTTP -----

    private fun handle(socket: Socket) {
        // Everything from here on is best effort: a hostile or broken client must never take the
        // whole server down with it.
        try {
            // An 8-second read timeout frees the worker from a silent client; the timeout
            // exception falls into the catch below.
            socket.soTimeout = 8000
            // Null for an empty or malformed request line; then nothing is sent and the socket is
            // just closed.
            val request = readRequest(socket)
            if (request != null) {
                // "/" and "/index.html" serve the page without any check; every other path goes
                // through the branches below.
                if (request.path != "/" && request.path != "/index.html") {
                    // /api/info also needs no pin, so a finder can confirm the app and read the
                    // device name.
                    if (request.path == "/api/info") {
                        val info = JSONObject().put("app", "galvotia")
                            .put("name", "GalvoTia " + Build.MODEL.orEmpty()).toString()
                        respond(socket, 200, "application/json", info)
                    } else if (request.path == "/api/play" && sendToken.isNotEmpty() && request.query["s"] == sendToken ||
                        pinAccepted(request.query["pin"])
                    ) {
                        // Reached when /api/play carries query "s" equal to a non-empty sendToken,
                        // or when pinAccepted passes. Because of the ||, pinAccepted runs only
                        // after the token test fails, so a token sender never counts toward the
                        // lockout.
                        when (request.path) {
                            "/api/check" -> respond(socket, 200, "application/json", "{\"ok\":true}")
                            "/api/channels" -> respond(
                                socket, 200, "application/json",
                                channels(request.query["q"] ?: "", request.query["cat"])
                            )
                            "/api/key" -> {
                                // home, chup and chdown become state changes rather than key
                                // injections, even though keyCodeOf also maps chup and chdown.
                                // Volume names go to AudioManager, and everything else goes to
                                // pressKey.
                                when (val key = request.query["k"] ?: "") {
                                    "home" -> main.post { homeRequests += 1 }
                                    "chup" -> main.post { zapRequest = ZapRequest(1) }
                                    "chdown" -> main.post { zapRequest = ZapRequest(-1) }
                                    "mute" -> adjustVolume(AudioManager.ADJUST_TOGGLE_MUTE)
                                    "volup" -> adjustVolume(AudioManager.ADJUST_RAISE)
                                    "voldown" -> adjustVolume(AudioManager.ADJUST_LOWER)
                                    else -> pressKey(key)
                                }
                                // Answers ok even for unknown names, which pressKey drops
                                // silently.
                                respond(socket, 200, "application/json", "{\"ok\":true}")
                            }
                            "/api/categories" -> respond(socket, 200, "application/json", categories())
                            "/api/category" -> {
                                val id = request.query["id"] ?: ""
                                // An empty id posts nothing and reports ok false.
                                if (id.isNotEmpty()) main.post { categoryRequest = id }
                                respond(socket, 200, "application/json", "{\"ok\":" + id.isNotEmpty() + "}")
                            }
                            "/api/open" -> {
                                // A missing or non-numeric id gives null, so nothing is posted and
                                // the answer is ok false.
                                val id = request.query["id"]?.toIntOrNull()
                                if (id != null) main.post { channelRequest = id }
                                respond(socket, 200, "application/json", "{\"ok\":" + (id != null) + "}")
                            }
                            "/api/play" -> respond(
                                socket, 200, "application/json", "{\"ok\":" + receivePlay(request.body) + "}"
                            )
                            "/api/text" -> {
                                typeText(request.query["t"] ?: "")
                                respond(socket, 200, "application/json", "{\"ok\":true}")
                            }
                            "/report" -> {
                                val app = appContext
                                respond(socket, 200, "text/plain", if (app != null) ErrorJournal.report(app) else "")
                            }
                            else -> respond(socket, 404, "application/json", "{\"error\":\"not found\"}")
                        }
                    } else {
                        // Sent both for a wrong pin and during the one-minute lockout.
                        respond(socket, 403, "application/json", "{\"error\":\"pin\"}")
                    }
                } else {
                    respond(socket, 200, "text/html", RemotePage.INSTANCE.html)
                }
            }
        } catch (_: Throwable) {
        }
        runCatching { socket.close() }
    }

    /**
     * Both fields are read and written only inside the synchronized pinAccepted.
     */
    private var wrongPins = 0
    private var pinLockedUntil = 0L

    /** True for the right pin; after five wrong ones in a row, every pin is refused for a minute. */
    @Synchronized
    private fun pinAccepted(given: String?): Boolean {
        val now = SystemClock.elapsedRealtime()
        // During a lockout the answer is false without counting, so more guesses do not extend the
        // minute.
        if (now < pinLockedUntil) return false
        // The empty-pin guard stops an empty query value from matching before start has set a pin.
        if (given == pin && pin.isNotEmpty()) {
            wrongPins = 0
            return true
        }
        // A request without a pin does not count as a wrong try. On the fifth wrong one the
        // counter resets and every pin is refused for 60 s.
        if (given != null && ++wrongPins >= 5) {
            wrongPins = 0
            pinLockedUntil = now + 60_000L
        }
        return false
    }

    /**
     * Reads byte by byte and drops CR. LF ends the line; at end of stream it returns the partial
     * line, or null if nothing was read.
     */
    private fun readLine(input: InputStream): String? {
        val buffer = ByteArrayOutputStream()
        do {
            val b = input.read()
            if (b == -1) return if (buffer.size() == 0) null else buffer.toString("UTF-8")
            if (b == '\n'.code) return buffer.toString("UTF-8")
            if (b != '\r'.code) buffer.write(b)
        } while (buffer.size() <= 8192)
        return null
    }

    private fun readRequest(socket: Socket): Request? {
        // One buffered stream serves the headers and the body, so bytes already buffered past the
        // headers still reach the body read.
        val input = BufferedInputStream(socket.getInputStream())
        val first = readLine(input) ?: return null
        // Splitting "GET /api/key?k=up HTTP/1.1" on spaces gives method, target and version; only
        // the first two are used.
        val parts = first.split(*charArrayOf(' '))
        if (parts.size < 2) return null
        var length = 0
        while (true) {
            val line = readLine(input)
            // A blank line or the end of input ends the headers.
            if (line.isNullOrEmpty()) break
            val colon = line.indexOf(':')
            if (colon > 0 && line.substring(0, colon).trim().equals("Content-Length", ignoreCase = true)) {
                // A value that does not parse becomes 0, which means no body is read; if the
                // header repeats, the last one wins.
                length = line.substring(colon + 1).trim().toIntOrNull() ?: 0
            }
        }
        // A body is read only for lengths 1..65536. The loop stops early at end of input, and the
        // body is then just the bytes that arrived.
        val body = if (length in 1..65536) {
            val bytes = ByteArray(length)
            var read = 0
            while (read < length) {
                val n = input.read(bytes, read, length - read)
                if (n <= 0) break
                read += n
            }
            String(bytes, 0, read, Charsets.UTF_8)
        } else {
            ""
        }
        val target = parts[1]
        val mark = target.indexOf('?')
        val path = if (mark < 0) target else target.substring(0, mark)
        // "/api/open?id=12&pin=4821" gives path "/api/open" and query {id=12, pin=4821}.
        val query = if (mark < 0) emptyMap() else parseQuery(target.substring(mark + 1))
        return Request(parts[0].uppercase(Locale.ROOT), path, query, body)
    }

    /**
     * Pairs are split on '&' and empty ones dropped; a key without '=' maps to "". With associate
     * a repeated key keeps its last value. URLDecoder turns '+' into a space, and text it cannot
     * decode is kept raw.
     */
    private fun parseQuery(query: String): Map<String, String> =
        query.split(*charArrayOf('&')).filter { it.isNotEmpty() }.associate { pair ->
            val eq = pair.indexOf('=')
            val key = if (eq < 0) pair else pair.substring(0, eq)
            val value = if (eq < 0) "" else pair.substring(eq + 1)
            runCatching { URLDecoder.decode(key, "UTF-8") }.getOrDefault(key) to
                runCatching { URLDecoder.decode(value, "UTF-8") }.getOrDefault(value)
        }

    /**
     * Content-Length counts UTF-8 bytes, not characters: "é" is 2 bytes. Connection: close matches
     * handle closing the socket after one response.
     */
    private fun respond(socket: Socket, status: Int, type: String, body: String) {
        val bytes = body.toByteArray(Charsets.UTF_8)
        // Only the three statuses this server sends have their own reason phrase.
        val reason = when (status) {
            200 -> "OK"
            403 -> "Forbidden"
            404 -> "Not Found"
            else -> "Error"
        }
        val head = "HTTP/1.1 " + status + " " + reason + "\r\nContent-Type: " + type +
            "; charset=utf-8\r\nContent-Length: " + bytes.size +
            "\r\nCache-Control: no-store\r\nConnection: close\r\n\r\n"
        val out = socket.getOutputStream()
        out.write(head.toByteArray(Charsets.UTF_8))
        out.write(bytes)
        out.flush()
    }

    // ----- Data for the phone page -----

    private fun snapshot(): GuideChannels.Snapshot? {
        // runBlocking blocks only the pool worker that called it; a failed load gives null, and
        // categories then answers "[]".
        val app = appContext ?: return null
        return runCatching { runBlocking { GuideChannels.load(app) } }.getOrNull()
    }

    /**
     * A missing context or a failed load both give an empty list, so channels answers "[]".
     */
    private fun snapshotChannels() = appContext?.let { app ->
        runCatching { runBlocking { GuideChannels.load(app).channels } }.getOrDefault(emptyList())
    } ?: emptyList()

    private fun categories(): String {
        val snap = snapshot() ?: return "[]"
        // LinkedHashMap keeps categories in first-seen channel order, and channels with a blank
        // category are skipped.
        val counts = LinkedHashMap<String, Int>()
        for (channel in snap.channels) {
            if (!channel.categoryId.isBlank()) {
                counts[channel.categoryId] = (counts[channel.categoryId] ?: 0) + 1
            }
        }
        val array = JSONArray()
        for ((id, count) in counts) {
            val item = JSONObject().put("id", id)
            // A category without a known name is listed under its id.
            array.put(item.put("name", snap.categoryNames[id] ?: id).put("count", count))
        }
        return array.toString()
    }

    private fun channels(query: String, category: String?): String {
        // The same foldText runs on the needle and on every channel name, so both sides compare in
        // one form.
        val needle = query.trim().foldText()
        var list = snapshotChannels()
        if (!category.isNullOrEmpty()) list = list.filter { it.categoryId == category }
        // No search and no category: the first 60 channels. A category alone: its first 800. A
        // search: the first 100 matches, inside the category when one is given.
        val picked = if (needle.isEmpty()) {
            list.take(if (!category.isNullOrEmpty()) 800 else 60)
        } else {
            list.filter { it.name.foldText().contains(needle) }.take(100)
        }
        val array = JSONArray()
        for (channel in picked) {
            array.put(JSONObject().put("id", channel.streamId).put("name", channel.name))
        }
        return array.toString()
    }

    private fun receivePlay(body: String): Boolean {
        // A body that is not a JSON object gives false and starts nothing.
        val json = runCatching { JSONObject(body) }.getOrNull() ?: return false
        val kind = json.optString("kind", "")
        val title = json.optString("title", "")
        val url = json.optString("url", "")
        val id = json.optInt("id", -1)
        // For live, a channel with the same id and the same folded title wins; otherwise the first
        // channel whose folded title matches. If neither exists, the URL path below is tried.
        if (kind == "live" && id >= 0) {
            val channel = snapshotChannels().firstOrNull { it.streamId == id && it.name.foldText() == title.foldText() }
                ?: snapshotChannels().firstOrNull { it.name.foldText() == title.foldText() }
            if (channel != null) {
                main.post { channelRequest = channel.streamId }
                return true
            }
        }
        // Only http and https URLs, in any letter case, become a play request; anything else
        // answers false.
        if (url.startsWith("http://", ignoreCase = true) || url.startsWith("https://", ignoreCase = true)) {
            val key = json.optString("resumeKey", "")
            // Without a given key, the resume key comes from the URL hash, so the same URL maps to
            // the same key each time.
            val resumeKey = if (key.isBlank()) "tvlink:" + url.hashCode() else key
            // A negative position is clamped to 0.
            val pos = json.optLong("pos", 0L).coerceAtLeast(0L)
            val request = TvPlayRequest(kind, title, url, resumeKey, pos, id)
            main.post { playRequest = request }
            return true
        }
        return false
    }

    // ----- Input -----

    private fun adjustVolume(direction: Int) {
        // Without a context from start, the volume keys do nothing.
        val app = appContext ?: return
        try {
            (app.getSystemService(Context.AUDIO_SERVICE) as AudioManager)
                .adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, AudioManager.FLAG_SHOW_UI)
        } catch (_: Throwable) {
        }
    }

    /**
     * The names the phone page may send; any other name gives null and is ignored.
     */
    private fun keyCodeOf(name: String): Int? = when (name) {
        "up" -> KeyEvent.KEYCODE_DPAD_UP
        "down" -> KeyEvent.KEYCODE_DPAD_DOWN
        "left" -> KeyEvent.KEYCODE_DPAD_LEFT
        "right" -> KeyEvent.KEYCODE_DPAD_RIGHT
        "ok" -> KeyEvent.KEYCODE_DPAD_CENTER
        "enter" -> KeyEvent.KEYCODE_ENTER
        "back" -> KeyEvent.KEYCODE_BACK
        "menu" -> KeyEvent.KEYCODE_MENU
        "del" -> KeyEvent.KEYCODE_DEL
        "playpause" -> KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
        "chup" -> KeyEvent.KEYCODE_CHANNEL_UP
        "chdown" -> KeyEvent.KEYCODE_CHANNEL_DOWN
        else -> null
    }

    private fun pressKey(name: String) {
        val code = keyCodeOf(name) ?: return
        main.post { IdleTracker.INSTANCE.touch() }
        // Runs on the pool thread, because Instrumentation's sync key methods must not be called
        // on the main thread; any failure switches to the fallback.
        val sent = runCatching { instrumentation.sendKeyDownUpSync(code) }
        if (sent.isFailure) pressKeyFallback(code)
    }

    /** Dispatches the key straight to the current activity when injection is not allowed. */
    private fun pressKeyFallback(code: Int) {
        main.post {
            val activity = activityRef?.get() ?: return@post
            // Both events share this down time; the up event is stamped 40 ms later.
            val now = SystemClock.uptimeMillis()
            val down = KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0)
            val up = KeyEvent(now, now + 40L, KeyEvent.ACTION_UP, code, 0)
            // Back is sent through the window first. The non-short-circuit or dispatches both
            // events; if neither is consumed, the activity's back dispatcher handles the press.
            if (code == KeyEvent.KEYCODE_BACK) {
                val window = activity.window
                // Unhandled back goes to the back-press dispatcher.
                if (!(window.superDispatchKeyEvent(down) or window.superDispatchKeyEvent(up))) {
                    (activity as? ComponentActivity)?.onBackPressedDispatcher?.onBackPressed()
                }
            } else {
                activity.dispatchKeyEvent(down)
                activity.dispatchKeyEvent(up)
            }
        }
    }

    private fun typeText(text: String) {
        if (text.isEmpty()) return
        main.post { IdleTracker.INSTANCE.touch() }
        // The virtual keyboard map turns each character into its key events, including any shift
        // presses.
        val keyMap = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD)
        // At most the first 200 characters are typed.
        for (ch in text.take(200)) {
            // A character with no mapping is retried after foldText; if it still has no events, it
            // is skipped.
            val events = keyMap.getEvents(charArrayOf(ch))
                ?: ch.toString().foldText().toCharArray().let { if (it.isEmpty()) null else keyMap.getEvents(it) }
                ?: continue
            val sent = runCatching {
                for (event in events) {
                    // getEvents gives events with their own timestamps; changeTimeRepeat restamps
                    // each with the current uptime and a repeat count of 0.
                    instrumentation.sendKeySync(KeyEvent.changeTimeRepeat(event, SystemClock.uptimeMillis(), 0))
                }
            }
            // When injection fails, that character's events are dispatched to the remembered
            // activity on the main thread instead.
            if (sent.isFailure) {
                main.post {
                    val activity = activityRef?.get() ?: return@post
                    for (event in events) activity.dispatchKeyEvent(event)
                }
            }
        }
    }
}
