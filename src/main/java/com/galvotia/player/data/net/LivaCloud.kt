package com.galvotia.player.data.net

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Build
import android.widget.Toast
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.galvotia.player.R
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.update.UpdatedReceiver
import com.galvotia.player.ui.common.RemoteRelay
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Client du cloud. `/v1/hello` (hors `force`, ≤1 requête / 5 min) renvoie
 * drapeaux, maintenance, bannissement, annonces et mise à jour.
 *
 * Le réseau est tolérant aux pannes et silencieux. La dernière réponse est
 * mémorisée : une panne du cloud ne laisse pas l'appli sans état.
 */
object LivaCloud {

    private const val PREFS = "galvotia_cloud"
    private const val K_LAST = "last_reply"
    private const val K_SEEN = "seen_announcements"

    /** Racine unique de l'API. */
    const val BASE_URL = "https://api.player-cloud.example"

    /** BASE_URL, unless the setting galvotia.cloud.url points the client elsewhere (runs and tests). */
    private val baseUrl: String get() = System.getProperty("galvotia.cloud.url") ?: BASE_URL

    internal val json = "application/json; charset=utf-8".toMediaType()

    internal val http: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build()
    }

    /** Client de l'attente longue (/v1/wait) : lecture jusqu'à 70 s. */
    private val waitHttp: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(70, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build()
    }

    /** « direct » si le récepteur de mise à jour est présent, sinon « play ». */
    internal val flavor: String by lazy {
        // Referencing the class literal throws when UpdatedReceiver is absent from the build.
        // runCatching catches that Throwable, so "play" is the fallback.
        runCatching {
            UpdatedReceiver::class.java
            "direct"
        }.getOrDefault("play")
    }

    fun isPlay(): Boolean = flavor == "play"

    data class Update(
        val versionCode: Long,
        val versionName: String,
        val apk: String?,
        val notes: String,
        /** En dessous de ce versionCode, l'installée doit se mettre à jour. */
        val minVersionCode: Long
    )

    data class Announcement(
        val id: Int,
        val title: String,
        val body: String,
        val button: String?,
        val url: String?,
        val always: Boolean
    )

    data class Ban(val level: String, val reason: String?)

    data class State(
        val flags: Map<String, Boolean> = emptyMap(),
        val maintenance: String? = null,
        val update: Update? = null,
        val announcements: List<Announcement> = emptyList(),
        val banned: Ban? = null,
        /** Le serveur demande l'envoi du journal. */
        val reportRequested: Boolean = false
    )

    var state: State by mutableStateOf(State())
        internal set

    @Volatile private var loaded = false

    /** Reprend la dernière réponse enregistrée. */
    fun load(context: Context) {
        // The flag is set before reading, so a stored reply that fails to parse is not retried and
        // State() stays in place.
        if (loaded) return
        loaded = true
        val raw = prefs(context).getString(K_LAST, null) ?: return
        // A report request saved in an earlier reply is dropped on restart. Only a fresh hello can
        // raise it again.
        runCatching { state = parse(JSONObject(raw)).copy(reportRequested = false) }
    }

    // --- lecture des drapeaux, appelée par les fonctions avant d'agir ---

    /** Vrai sauf si le cloud a désactivé explicitement ce drapeau. */
    fun flag(name: String): Boolean = state.flags[name] != false

    /** Vrai si les envois vers une TV distante doivent être bloqués
     *  (appareil banni OU drapeau remoteSend coupé). */
    val sendBlocked: Boolean
        get() = state.banned != null || !flag("remoteSend")

    /** Vrai si le drapeau est actif ; sinon affiche un toast et renvoie faux. */
    fun allowed(context: Context, lang: AppLanguage, flag: String): Boolean =
        flag(flag) || run {
            Toast.makeText(context, tr(lang, R.string.cloud_feature_disabled),
                Toast.LENGTH_LONG).show()
            false
        }

    // --- /v1/hello : contact régulier (annonces, maintenance, drapeaux) ---

    // Limites client : un hello réussi par 5 min, une minute de pause après
    // un échec.
    @Volatile internal var lastHelloAt = 0L
    @Volatile internal var lastHelloFailAt = 0L

    /**
     * Contacte /v1/hello et applique la réponse ; `force` ignore les limites
     * de fréquence.
     */
    suspend fun hello(context: Context, languageCode: String, force: Boolean = false) {
        val ctx = context.applicationContext
        load(ctx)
        val now = System.currentTimeMillis()
        // 300_000 ms is 5 min and 60_000 ms is 1 min. lastHelloAt only moves on success, so a
        // failing server is retried after a minute, not after five.
        if (!force && now - lastHelloAt < 300_000) return
        if (!force && now - lastHelloFailAt < 60_000) return
        withContext(Dispatchers.IO) {
            runCatching {
                val (vName, vCode) = versionInfo(ctx)
                val body = JSONObject()
                    .put("mac", RemoteRelay.myMac(ctx))
                    .put("secret", RemoteRelay.secret(ctx))
                    .put("version", vName)
                    .put("versionCode", vCode)
                    .put("flavor", flavor)
                    .put("deviceType", deviceType(ctx))
                    .put("manufacturer", Build.MANUFACTURER.orEmpty().take(60))
                    .put("model", Build.MODEL.orEmpty().take(80))
                    .put("sdk", Build.VERSION.SDK_INT)
                    .put("lang", languageCode.lowercase())
                val req = Request.Builder().url("$baseUrl/v1/hello")
                    .post(body.toString().toRequestBody(json)).build()
                http.newCall(req).execute().use { resp ->
                    if (!resp.isSuccessful) error("HTTP ${resp.code}")
                    val text = resp.body?.string().orEmpty()
                    // The reply is parsed before it is saved. Text that is not a JSON object is
                    // never stored as the last reply.
                    val parsed = parse(JSONObject(text))
                    prefs(ctx).edit().putString(K_LAST, text).apply()
                    lastHelloAt = System.currentTimeMillis()
                    // state is Compose snapshot state, so it is written on the main thread.
                    withContext(Dispatchers.Main) { state = parsed }
                }
            }.onFailure { e ->
                if (e is CancellationException) throw e
                // Cancellation was rethrown above, so only real failures start the one-minute
                // pause and get logged.
                lastHelloFailAt = System.currentTimeMillis()
                ErrorJournal.log("CLOUD", "hello : " +
                    (e.message ?: e.javaClass.simpleName).take(160))
            }
        }
    }

    @Volatile var selfUpdateHandlesForced = false

    internal fun parse(o: JSONObject): State {
        val flags = HashMap<String, Boolean>()
        o.optJSONObject("flags")?.let { f ->
            val it = f.keys()
            // A missing or non-boolean value counts as true. Together with flag(), only an
            // explicit false turns a feature off.
            while (it.hasNext()) { val k = it.next(); flags[k] = f.optBoolean(k, true) }
        }
        val update = o.optJSONObject("update")?.let { u ->
            Update(
                u.optLong("versionCode", 0), u.optString("versionName", ""),
                // Ne garde que les liens https.
                u.optString("apk", "").takeIf { it.startsWith("https://") },
                u.optString("notes", ""),
                u.optLong("minVersionCode", 0)
            )
        }
        val announcements = ArrayList<Announcement>()
        o.optJSONArray("announcements")?.let { arr ->
            for (i in 0 until arr.length()) {
                // Entries that are not objects are skipped. A missing id becomes 0.
                val a = arr.optJSONObject(i) ?: continue
                announcements += Announcement(
                    a.optInt("id"),
                    a.optString("title", ""),
                    a.optString("body", ""),
                    a.optString("button", "").takeIf { it.isNotBlank() && it != "null" },
                    a.optString("url", "").takeIf { it.startsWith("http") },
                    a.optString("mode") == "always"
                )
            }
        }
        val banned = o.optJSONObject("banned")?.let {
            // A ban without a level defaults to "app". A null or blank reason becomes null.
            Ban(it.optString("level", "app"),
                it.optString("reason", "").takeIf { r -> r.isNotBlank() && r != "null" })
        }
        // Maintenance is null when the block is absent or its message is blank.
        return State(flags, o.optJSONObject("maintenance")?.optString("message", "")
            ?.takeIf { it.isNotBlank() }, update, announcements, banned,
            o.optBoolean("reportRequested", false))
    }

    internal fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Nom et code de la version installée ; ("", 0) si illisibles. */
    @Suppress("DEPRECATION")
    internal fun versionInfo(context: Context): Pair<String, Long> = runCatching {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        // longVersionCode exists from API 28. Older releases only expose the int versionCode.
        val code = if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else info.versionCode.toLong()
        (info.versionName ?: "") to code
    }.getOrDefault("" to 0L)

    internal fun deviceType(context: Context): String {
        val config = context.resources.configuration
        // A device counts as a TV if it has the leanback feature or a TV UI mode, even with a wide
        // screen.
        if (context.packageManager.hasSystemFeature("android.software.leanback") ||
            (config.uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION
        ) return "tv"
        // 600 dp smallest width is the tablet cutoff; anything narrower is a phone.
        return if (config.smallestScreenWidthDp >= 600) "tablet" else "phone"
    }

    /** Identifiants des annonces déjà vues. */
    private fun seenIds(context: Context): List<Int> =
        prefs(context).getString(K_SEEN, "").orEmpty()
            .split(',').mapNotNull { it.trim().toIntOrNull() }

    /**
     * Only the newest 200 ids are kept. An older seen announcement can therefore show again if the
     * server still sends it.
     */
    fun markSeen(context: Context, id: Int) {
        prefs(context).edit()
            .putString(K_SEEN, seenIds(context).plus(id).takeLast(200)
                .joinToString(",")).apply()
    }

    /** Annonces à afficher : hors `alreadyRendering`, et non vues sauf
     *  celles marquées « always ». */
    fun pendingAnnouncements(
        context: Context, alreadyRendering: Set<Int>
    ): List<Announcement> {
        val seen = seenIds(context)
        return state.announcements.filter {
            // "always" announcements ignore the seen list but are still held back while already
            // rendering.
            it.id !in alreadyRendering && (it.always || it.id !in seen)
        }
    }

    // --- mise à jour forcée ---

    /** True si l'installée porte un code SOUS le minVersionCode du cloud. */
    fun updateRequired(context: Context): Boolean {
        val min = state.update?.minVersionCode ?: 0L
        val installed = installedCode(context)
        // Example: with min 120, installed 119 must update and 120 does not. An unreadable version
        // (0) never forces an update, and neither does min 0.
        return min > 0 && installed in 1..<min
    }

    fun installedCode(context: Context): Long = versionInfo(context).second

    /** Signale l'appareil au serveur ; les erreurs sont ignorées. */
    fun ping(context: Context) {
        val ctx = context.applicationContext
        runCatching {
            val body = JSONObject()
                .put("mac", RemoteRelay.myMac(ctx))
                .put("secret", RemoteRelay.secret(ctx))
            // The body is not read. close() releases the connection, and the result is ignored.
            http.newCall(
                Request.Builder().url("$baseUrl/v1/ping")
                    .post(body.toString().toRequestBody(json)).build()
            ).execute().close()
        }
    }

    /**
     * The last positive stamp from /v1/wait is sent back on the next call. A reply without one
     * keeps the previous value.
     */
    @Volatile private var waitStamp = 0L

    /**
     * Attente longue sur /v1/wait : renvoie `changed` de la réponse, null si
     * le serveur répond en erreur ou si la requête échoue.
     */
    fun waitForChange(context: Context): Boolean? {
        val ctx = context.applicationContext
        return runCatching {
            val body = JSONObject()
                .put("mac", RemoteRelay.myMac(ctx))
                .put("secret", RemoteRelay.secret(ctx))
                .put("stamp", waitStamp)
            val req = Request.Builder().url("$baseUrl/v1/wait")
                .post(body.toString().toRequestBody(json)).build()
            waitHttp.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) return@use null
                val reply = JSONObject(resp.body?.string().orEmpty())
                val stamp = reply.optLong("stamp", 0L)
                if (stamp > 0L) waitStamp = stamp
                reply.optBoolean("changed", false)
            }
        }.getOrNull()
    }

    // --- journal d'erreurs (ErrorJournal) ---

    /**
     * POST /v1/errors : envoie un lot d'entrées avec la version et l'appareil.
     * Vrai si le serveur répond 2xx.
     */
    fun sendErrors(context: Context, entries: JSONArray): Boolean = runCatching {
        val ctx = context.applicationContext
        val body = JSONObject()
            .put("mac", RemoteRelay.myMac(ctx))
            .put("secret", RemoteRelay.secret(ctx))
            .put("version", versionInfo(ctx).first)
            .put("code", versionInfo(ctx).second)
            .put("flavor", flavor)
            .put("device", Build.MANUFACTURER + " " + Build.MODEL)
            .put("sdk", Build.VERSION.SDK_INT)
            .put("type", deviceType(ctx))
            .put("items", entries)
        val req = Request.Builder().url("$baseUrl/v1/errors")
            .post(body.toString().toRequestBody(json)).build()
        // use closes the response. Only the status decides the result, and any exception gives
        // false.
        http.newCall(req).execute().use { it.isSuccessful }
    }.getOrDefault(false)

    /** Envoie le journal. Vrai si reçu (2xx) : la demande du serveur
     *  retombe alors. */
    fun sendReport(context: Context, requested: Boolean): Boolean = runCatching {
        val ctx = context.applicationContext
        val text = ErrorJournal.report(ctx)
        val body = JSONObject()
            .put("mac", RemoteRelay.myMac(ctx))
            .put("secret", RemoteRelay.secret(ctx))
            .put("version", versionInfo(ctx).first)
            .put("origin", if (requested) "request" else "user")
            .put("text", text.takeLast(190_000))
        val req = Request.Builder().url("$baseUrl/v1/report")
            .post(body.toString().toRequestBody(json)).build()
        http.newCall(req).execute().use { it.isSuccessful }
    }.getOrDefault(false).also {
        // The server's request is cleared only on a 2xx reply. A failed send leaves it set.
        if (it) state = state.copy(reportRequested = false)
    }

    /**
     * Refuse la demande de journal : retire le signal tout de suite et
     * prévient le serveur.
     */
    fun declineReport(context: Context) {
        val ctx = context.applicationContext
        // The signal is cleared before the network call. If the decline request fails, it is not
        // retried and the server is not told.
        state = state.copy(reportRequested = false)
        runCatching {
            val body = JSONObject()
                .put("mac", RemoteRelay.myMac(ctx))
                .put("secret", RemoteRelay.secret(ctx))
                .put("decline", true)
            http.newCall(
                Request.Builder().url("$baseUrl/v1/report")
                    .post(body.toString().toRequestBody(json)).build()
            ).execute().close()
        }
    }

}
