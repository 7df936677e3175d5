package com.galvotia.player.data.settings

import com.galvotia.player.data.net.UserAgentFallback
import com.galvotia.player.data.xtream.M3uSource
import com.galvotia.player.data.xtream.StalkerSource
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Controlla in background se i conti rispondono davvero:
 *  – Xtream: player_api.php con le credenziali del conto,
 *  – Stalker: handshake del portale col MAC del conto,
 *  – M3U: il file locale o i primi byte del link.
 * I conti si controllano in PARALLELO, al massimo tre alla volta.
 */
object PlaylistHealth {

    /** Cosa sa del conto dopo il controllo. */
    enum class State {
        /** Contattato e valido.        */
        OK,
        /** Abbonamento scaduto.        */
        EXPIRED,
        /** Rifiutato: credenziali, MAC non registrato, portale vuoto. */
        REFUSED,
        /** Irraggiungibile, timeout, ecc. */
        UNREACHABLE,
    }

    data class Result(val state: State, val expiresAt: Long? = null) {
        /** Vero solo per gli esiti CERTI (scaduto o rifiutato): un
         *  irraggiungibile può essere una linea lenta. */
        val surelyBroken: Boolean
            get() = state == State.EXPIRED || state == State.REFUSED
    }

    private val results = ConcurrentHashMap<String, Result>()

    /** Ultimo esito di un conto (null = ancora da controllare). */
    fun resultOf(accountId: String): Result? = results[accountId]

    /** Tolto un conto: via anche il suo risultato. */
    fun forget(accountId: String) { results.remove(accountId) }

    /** Controlla UN conto, scegliendo il tipo dal suo URL:
     *  Stalker, M3U o Xtream. */
    private suspend fun check(account: PlaylistAccount): Result {
        // Stalker is tested before M3U; anything else is treated as Xtream.
        val url = account.serverUrl.trim()
        return when {
            StalkerSource.isStalker(url) ->
                checkStalker(url)
            M3uSource.isM3u(url) ->
                checkM3u(url)
            else ->
                checkXtream(url, account.username, account.password)
        }
    }

    /** M3U/M3U8: un file locale deve esserci e non essere vuoto,
     *  un link deve rispondere e iniziare come una playlist. */
    private fun checkM3u(url: String): Result {
        // Drops the first four characters before the address or file path.
        val raw = url.substring(4).trim()
        if (raw.startsWith("file:", ignoreCase = true)) {
            // File sul telefono: c'è e non è vuoto?
            val file = File(raw.substring(5))
            // A missing or zero-length file is a certain refusal, not UNREACHABLE.
            return if (file.exists() && file.length() > 0) {
                Result(State.OK)
            } else {
                Result(State.REFUSED)
            }
        }
        // A URL that cannot be opened, for example a malformed one, counts as UNREACHABLE.
        val conn = open(raw) ?: return Result(State.UNREACHABLE)
        return try {
            // Bastano i primi 4 KB per riconoscere la playlist.
            conn.setRequestProperty("Range", "bytes=0-4095")
            val code = conn.responseCode
            when {
                // Only these codes are a certain refusal; any other non-2xx may be temporary.
                code == HttpURLConnection.HTTP_UNAUTHORIZED ||
                    code == HttpURLConnection.HTTP_FORBIDDEN ||
                    code == HttpURLConnection.HTTP_NOT_FOUND ||
                    code == HttpURLConnection.HTTP_GONE ->
                    Result(State.REFUSED)
                // 206 from the Range request lands in the 2xx branch.
                code !in 200..299 ->
                    Result(State.UNREACHABLE)
                else -> {
                    // L'inizio deve contenere un'intestazione #EXT
                    // o almeno un link http.
                    val head = conn.inputStream.use { ins ->
                        val buf = ByteArray(4096)
                        // A single read may return fewer than 4096 bytes; only that first chunk is
                        // inspected.
                        val n = ins.read(buf)
                        if (n <= 0) "" else String(buf, 0, n, Charsets.UTF_8)
                    }
                    // Case-insensitive; "http" anywhere in the chunk is enough.
                    if (head.contains("#EXT", true) ||
                        head.contains("http", true)
                    ) {
                        Result(State.OK)
                    } else {
                        Result(State.REFUSED)
                    }
                }
            }
        } catch (_: Exception) {
            Result(State.UNREACHABLE)
        } finally {
            conn.disconnect()
        }
    }

    /** Il portale Stalker: handshake col portale e il MAC presi
     *  dall'URL; nessun errore = conto valido. */
    private suspend fun checkStalker(url: String): Result {
        val portal = StalkerSource.portalOf(url)
        val mac = StalkerSource.macOf(url)
        return when (StalkerSource.checkDetailed(portal, mac)) {
            null -> Result(State.OK)
            "stalker_mac", "stalker_empty" -> Result(State.REFUSED)
            "expired" -> Result(State.EXPIRED)
            else -> Result(State.UNREACHABLE)
        }
    }

    /** Xtream: player_api.php — user_info completo, e l’abbonamento si
     *  legge da lì. */
    private fun checkXtream(
        serverUrl: String,
        username: String,
        password: String,
    ): Result {
        val base = serverUrl.trimEnd('/')
        // Without a scheme, plain http is assumed.
        val http = if (base.startsWith("http://", true) ||
            base.startsWith("https://", true)
        ) {
            base
        } else {
            "http://$base"
        }
        val url = "$http/player_api.php" +
            "?username=${enc(username)}&password=${enc(password)}"
        // The User-Agent is chosen from the stored server URL, not from the built query URL.
        val conn = open(url, serverUrl) ?: return Result(State.UNREACHABLE)
        return try {
            val code = conn.responseCode
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED ||
                code == HttpURLConnection.HTTP_FORBIDDEN
            ) {
                return Result(State.REFUSED)
            }
            // Un errore del server non dice nulla sulle credenziali.
            if (code !in 200..299) {
                return Result(State.UNREACHABLE)
            }
            val body = conn.inputStream.bufferedReader()
                .use { it.readText() }
            // A 2xx body that is not JSON or has no user_info is a certain refusal, not
            // UNREACHABLE.
            val u = runCatching { JSONObject(body).optJSONObject("user_info") }
                .getOrNull() ?: return Result(State.REFUSED)
            // A missing "auth" counts as valid; only an explicit "0" refuses.
            if (u.optString("auth", "1") == "0") {
                return Result(State.REFUSED)
            }
            val status = u.optString("status", "").trim().lowercase(Locale.ROOT)
            // Seconds and milliseconds are both accepted: values under 100_000_000_000 are taken
            // as seconds, so 2_000_000_000 becomes 2_000_000_000_000 ms; zero, negative or
            // non-numeric values give no expiry.
            val expRaw = u.optString("exp_date", "").trim()
            // Unix in secondi → ms.
            val exp = expRaw.toLongOrNull()?.takeIf { it > 0 }
                ?.let { if (it < 100_000_000_000L) it * 1000 else it }
            when {
                status == "expired" ->
                    Result(State.EXPIRED, exp)
                // A past expiry wins over any status, even "active"; an explicit "expired" status
                // is checked first.
                exp != null && exp < System.currentTimeMillis() ->
                    Result(State.EXPIRED, exp)
                // An empty status falls through to OK; any other non-"active" value is refused.
                status.isNotEmpty() && status != "active" ->
                    Result(State.REFUSED, exp)
                else -> Result(State.OK, exp)
            }
        } catch (_: IOException) {
            // Only IOException is caught here; other exceptions reach checkAll, which records them
            // as UNREACHABLE.
            Result(State.UNREACHABLE)
        } finally {
            // Also runs after the early returns inside the try.
            conn.disconnect()
        }
    }

    /**
     * Form encoding: a space becomes '+', and '&' and '=' are escaped so they cannot break the
     * query.
     */
    private fun enc(s: String): String = URLEncoder.encode(s, "UTF-8")

    /** Controlla tutti i conti, al massimo tre insieme, e passa
     *  ogni esito a onResult. */
    suspend fun checkAll(
        accounts: List<PlaylistAccount>,
        onResult: (PlaylistAccount, Result) -> Unit,
    ) {
        // Via i vecchi esiti: resultOf torna null finché il conto
        // non è ricontrollato.
        accounts.forEach { results.remove(it.id) }
        val gate = Semaphore(3)
        coroutineScope {
            accounts.map { acc ->
                async {
                    gate.withPermit {
                        // Blocking HTTP runs on the IO dispatcher while the permit is held, so at
                        // most three requests are open at once.
                        val r = withContext(Dispatchers.IO) {
                            try {
                                check(acc)
                            } catch (_: Throwable) {
                                Result(State.UNREACHABLE)
                            }
                        }
                        // Stored before the callback, so resultOf already returns the new result
                        // inside onResult.
                        results[acc.id] = r
                        onResult(acc, r)
                    }
                }
            }.awaitAll()
        }
    }

    /** HttpURLConnection con i timeout e lo User-Agent adatto al
     *  portale; null se non si apre. */
    private fun open(url: String, serverUrl: String = url): HttpURLConnection? = try {
        (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = 8_000
            readTimeout = 10_000
            instanceFollowRedirects = true
            setRequestProperty("User-Agent", UserAgentFallback.agentFor(serverUrl))
        }
    } catch (_: Throwable) {
        null
    }
}
