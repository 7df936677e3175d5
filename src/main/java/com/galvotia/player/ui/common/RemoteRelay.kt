/*
 * Passes playlist credentials between devices through an HTTP relay, using the device MAC as
 * identity and a stored random secret as proof of ownership. keys() loads or creates the RSA key
 * pair and secret that every authenticated call reuses. register() publishes the public key, and
 * fetchInbox() pulls messages, decrypts them into Incoming values and refuses unreadable ones
 * through answer(). send() fetches the target's public key, seals the credentials with encrypt()
 * and posts the blob. The registered, bannedByServer and keysCache fields are process-wide state
 * shared by every caller, and fetchInbox() registers first whenever registered is false.
 */
package com.galvotia.player.ui.common

import android.content.Context
import android.os.Build
import android.util.Base64
import com.galvotia.player.data.net.ErrorJournal
import com.galvotia.player.data.net.LivaCloud
import com.galvotia.player.data.settings.CategoryChoice
import com.galvotia.player.data.settings.PlaylistAccount
import com.galvotia.player.data.xtream.M3uSource
import com.galvotia.player.data.xtream.StalkerSource
import com.galvotia.player.ui.login.QrCredentials
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.SecureRandom
import java.security.spec.MGF1ParameterSpec
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.HashSet
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource
import javax.crypto.spec.SecretKeySpec
import androidx.compose.runtime.mutableIntStateOf
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

object RemoteRelay {

    /**
     * Poll intervals for callers: 300_000 ms is five minutes, and POLL_MS below is fifteen
     * seconds; nothing in this object reads either.
     */
    const val IDLE_POLL_MS = 300_000L
    const val POLL_MS = 15_000L

    /**
     * Private preferences file holding the secret, the PKCS#8 private key and the X.509 public
     * key, each stored as a Base64 string.
     */
    private const val PREFS = "galvotia_remote_relay"
    private const val K_SECRET = "secret"
    private const val K_PRIVATE = "private_key"
    private const val K_PUBLIC = "public_key"

    /**
     * One identity: the secret string, the decoded private key used by decrypt(), and the Base64
     * public key sent at registration.
     */
    private class Keys(val secret: String, val privateKey: PrivateKey, val publicB64: String)

    const val RELAY_URL = "https://api.relay.example"
    /** RELAY_URL, unless the setting galvotia.relay.url points the client elsewhere (runs and tests). */
    private val relayUrl: String get() = System.getProperty("galvotia.relay.url") ?: RELAY_URL
    /**
     * Derived from the RELAY_URL constant only, so pointing galvotia.relay.url elsewhere does not
     * change this flag.
     */
    val configured: Boolean get() = RELAY_URL.isNotBlank()

    // Inscription sur le relais faite pendant cette session.
    @Volatile private var registered = false

    // Compteur de relance de la boîte de réception.
    @Volatile var inboxNudge = 0

    // Ban en mémoire : le serveur a répondu 451 → plus d'envoi ni de relève de la boîte pour la session.
    @Volatile var bannedByServer = false
        /**
         * Once true, register() returns early, so nothing in this object clears the ban for the
         * rest of the process.
         */
        private set
    /**
     * register, fetchInbox and send check this; quota, answer and status do not.
     */
    private val blocked: Boolean get() = bannedByServer || LivaCloud.sendBlocked

    // Un seul client HTTP partagé (pool de connexions et exécuteur communs).
    private val http: OkHttpClient by lazy {
        // Built once on first use; these timeouts bound each blocking post() call.
        val builder = OkHttpClient.Builder()
        builder.connectTimeout(10L, TimeUnit.SECONDS)
        builder.readTimeout(15L, TimeUnit.SECONDS)
        builder.writeTimeout(15L, TimeUnit.SECONDS)
        builder.build()
    }

    /**
     * Media type for every POST body sent by post().
     */
    private val json = "application/json; charset=utf-8".toMediaType()

    // ── chiffrement hybride RSA-OAEP + AES-GCM ──────────────────────────────────────────────────────────
    private fun b64(b: ByteArray) = Base64.encodeToString(b, Base64.NO_WRAP)
    /**
     * NO_WRAP on both sides keeps keys and blobs on one line; bad input makes decode throw, which
     * every caller catches.
     */
    private fun unb64(s: String) = Base64.decode(s, Base64.NO_WRAP)
    /**
     * OAEP with SHA-256 for both digest and MGF1, passed explicitly so encrypt() and decrypt()
     * agree instead of relying on provider defaults.
     */
    private val oaep = OAEPParameterSpec(
        "SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT)

    /**
     * Synchronized so two threads loading keys at once cannot each generate and store a different
     * key pair.
     */
    @Synchronized
    private fun keys(context: Context): Keys {
        // Fast path: after the first load, no preferences read or key parsing.
        keysCache?.let { return it }
        val sp = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        try {
            val secret = sp.getString(K_SECRET, null)
            val priv = sp.getString(K_PRIVATE, null)
            val pub = sp.getString(K_PUBLIC, null)
            // All three values must be present; a partial set or any parse failure falls through
            // to generating a new identity that replaces the stored one.
            if (secret != null && priv != null && pub != null) {
                val pk = KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(unb64(priv)))
                keysCache = Keys(secret, pk, pub)
                return keysCache!!
            }
        } catch (e: Throwable) { /* on régénère */ }

        val gen = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        // 24 random bytes encode to exactly 32 Base64 characters, with no padding because 24 is a
        // multiple of 3.
        val secretBytes = ByteArray(24).also { SecureRandom().nextBytes(it) }
        val k = Keys(b64(secretBytes), gen.private, b64(gen.public.encoded))
        // commit() writes synchronously, so the identity is on disk before any caller can register
        // it with the relay.
        sp.edit().putString(K_SECRET, k.secret)
            .putString(K_PRIVATE, b64(gen.private.encoded))
            .putString(K_PUBLIC, k.publicB64).commit()
        keysCache = k
        return k
    }
    /**
     * Written only inside the synchronized keys(); volatile makes the cached value visible to
     * other threads.
     */
    @Volatile private var keysCache: Keys? = null

    /**
     * Hybrid encryption: a fresh AES-256 key seals the payload, and RSA-OAEP wraps that key. For a
     * 2048-bit key, as keys() generates, OAEP with SHA-256 fits at most 256 − 2×32 − 2 = 190
     * bytes, so the 32-byte key fits. The result holds the wrapped key in "k", the IV in "iv" and
     * the ciphertext in "d".
     */
    private fun encrypt(clientPubB64: String, plain: ByteArray): JSONObject {
        val pub = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(unb64(clientPubB64)))
        val aesKey = ByteArray(32).also { SecureRandom().nextBytes(it) }
        // A new 12-byte IV per call, since GCM must never reuse an IV with the same key; doFinal
        // appends the 128-bit tag to the ciphertext.
        val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
        val aes = Cipher.getInstance("AES/GCM/NoPadding").apply {
            init(Cipher.ENCRYPT_MODE, SecretKeySpec(aesKey, "AES"), GCMParameterSpec(128, iv))
        }
        val data = aes.doFinal(plain)
        val rsa = Cipher.getInstance("RSA/ECB/OAEPPadding").apply { init(Cipher.ENCRYPT_MODE, pub, oaep) }
        val encKey = rsa.doFinal(aesKey)
        return JSONObject().put("k", b64(encKey)).put("iv", b64(iv)).put("d", b64(data))
    }

    /**
     * Reverses encrypt(): unwraps the AES key with this device's private key, then opens "d". A
     * wrong key or altered data makes doFinal throw, and fetchInbox() catches that.
     */
    private fun decrypt(context: Context, blob: JSONObject): ByteArray {
        val k = keys(context)
        val rsa = Cipher.getInstance("RSA/ECB/OAEPPadding").apply { init(Cipher.DECRYPT_MODE, k.privateKey, oaep) }
        val aesKey = rsa.doFinal(unb64(blob.getString("k")))
        val aes = Cipher.getInstance("AES/GCM/NoPadding").apply {
            init(Cipher.DECRYPT_MODE, SecretKeySpec(aesKey, "AES"), GCMParameterSpec(128, unb64(blob.getString("iv"))))
        }
        return aes.doFinal(unb64(blob.getString("d")))
    }

    // ── API ─────────────────────────────────────────────────────────────────────────────────────────────

    private class Reply(val code: Int, val body: JSONObject)

    /**
     * Blocking call, so it must run off Android's main thread. An empty or non-JSON body becomes
     * an empty JSONObject, so callers decide on the status code; I/O errors propagate to the
     * caller.
     */
    private fun post(path: String, body: JSONObject): Reply {
        val builder = Request.Builder()
        /**
         * trimEnd avoids a double slash when the base URL ends with "/".
         */
        builder.url(relayUrl.trimEnd('/') + path)
        builder.method("POST", body.toString().toRequestBody(json))
        val req = builder.build()
        http.newCall(req).execute().use { r ->
            val j = try { JSONObject(r.body?.string() ?: "") } catch (e: Throwable) { JSONObject() }
            return Reply(r.code, j)
        }
    }

    /** Nom du terminal pour la boîte (ex. "Samsung Tab S8"). Vide si inconnu. ≤60 caractères. */
    private fun senderName(): String {
        // Builds the sender name: maker "samsung" with model "SM-X700" gives "Samsung SM-X700",
        // while model "OnePlus 9" from maker "OnePlus" stays "OnePlus 9" without repeating the
        // maker.
        val maker = (Build.MANUFACTURER ?: "").trim()
        val model = (Build.MODEL ?: "").trim()
        val name = when {
            model.isEmpty() -> maker
            maker.isEmpty() || model.startsWith(maker, ignoreCase = true) -> model
            else -> "${maker.replaceFirstChar { it.uppercase() }} $model"
        }
        return name.take(60)
    }

    /** S'inscrit sur le relais. Renvoie true si OK (200). */
    fun register(context: Context): Boolean {
        // Sends the MAC, secret and public key; a network exception returns false and leaves
        // registered unchanged.
        if (!configured || blocked) return false
        val k = keys(context)
        val r = try {
            post("/v1/register", JSONObject().put("mac", myMac(context)).put("secret", k.secret).put("pub", k.publicB64))
        } catch (e: Throwable) { return false }
        // Only a 200 counts; any other status resets the flag, so the next fetchInbox() tries
        // again.
        registered = r.code == 200
        // 451 = bannie par le serveur.
        bannedByServer = r.code == 451
        // 409 is only logged; registration stays false.
        if (r.code == 409) {
            ErrorJournal.log("RELAY", "MAC déjà inscrite par un autre appareil")
        }
        return registered
    }

    // État observable partagé du nombre d'observateurs de la MAC.
    private val macWatchersState = mutableIntStateOf(0)

    /**
     * Backed by Compose state, so UI code reading it recomposes when another part of the app
     * assigns it.
     */
    var macWatchers: Int
        get() = macWatchersState.intValue
        set(value) { macWatchersState.intValue = value }

    /**
     * Pré-règle les catégories désactivées (live / films / séries) reçues avec le message, pour chaque clé
     * sous laquelle la source cible peut être enregistrée.
     */
    fun presetCategories(context: Context, incoming: Incoming) {
        // Nothing to preset when no "off" sets came with the message or all three are empty.
        val off = incoming.off ?: return
        if (off.first.isEmpty() && off.second.isEmpty() && off.third.isEmpty()) return
        val c = incoming.credentials

        // Une entrée (clé, étiquette) par façon d'enregistrer la source.
        val targets: List<Pair<String, String>> = when (c.type) {
            "stalker" -> {
                // Stalker sources are keyed by normalized portal plus MAC, with the MAC as the
                // label.
                val mac = StalkerSource.normalizeMac(c.user)
                val portal = StalkerSource.normalizePortal(c.url.trim())
                listOf(
                    Pair(StalkerSource.forPortal(portal, mac), mac),
                )
            }
            "m3u" -> {
                val u = c.url.trim().let {
                    if (it.startsWith("http://", ignoreCase = true) || it.startsWith("https://", ignoreCase = true)) it
                    else "http://$it"
                }
                // An Xtream-style M3U URL yields an extra target, besides the plain M3U key
                // labelled "m3u", so the preset matches whichever way the account is saved.
                val r = mutableListOf<Pair<String, String>>()
                M3uSource.xtreamFromUrl(u)?.let { r += Pair(it.first, it.second) }
                r += Pair(M3uSource.forUrl(u), "m3u")
                r
            }
            else -> listOf(Pair(c.url.trim(), c.user.trim()))
        }
        for (target in targets) {
            // Each target is attempted separately; a failure on one key does not stop the others.
            runCatching { CategoryChoice.preset(context, target.first, target.second, off.first, off.second, off.third) }
        }
    }

    /** Quota d'envoi (lecture seule, sans renvoyer de message). Échec réseau → null. */
    data class Quota(val limit: Int, val used: Int) {
        /**
         * Clamped at zero: limit 3 with 5 used gives 0, not −2.
         */
        val remaining get() = (limit - used).coerceAtLeast(0)
    }
    /**
     * Any non-200 reply or exception gives null; missing fields default to a limit of 3 and 0
     * used.
     */
    fun quota(context: Context): Quota? {
        return try {
            val k = keys(context)
            val r = post("/v1/quota", JSONObject().put("mac", myMac(context)).put("secret", k.secret))
            if (r.code != 200) return null
            Quota(r.body.optInt("limit", 3), r.body.optInt("used", 0))
        } catch (e: Throwable) { null }
    }

    /**
     * Each failure branch of send() maps to one of these values.
     */
    enum class SendError { QUOTA, DISABLED, NOT_CONFIGURED, BAD_MAC, SELF, UNKNOWN_DEVICE, FILE_SOURCE, TOO_MANY, NETWORK }
    sealed class SendResult {
        data class Sent(val id: String) : SendResult()
        data class Failed(val error: SendError) : SendResult()
    }

    // Identifiant sur le relais = la MAC de l'appareil.
    fun myMac(context: Context): String = StalkerSource.deviceMac(context)

    /** Secret de cet appareil auprès du relais (inscription, boîte, envoi). */
    fun secret(context: Context): String = keys(context).secret

    /** Message chiffré reçu et déchiffré, prêt à appliquer. */
    data class Incoming(
        val id: String,
        val credentials: QrCredentials,
        val from: String,
        val off: Triple<Set<String>, Set<String>, Set<String>>? = null,
        val m3u: ByteArray? = null
    )

    /**
     * Parse le contenu M3U d'un objet reçu du relais (base64+gzip), EN MÉMOIRE uniquement — jamais écrit sur
     * disque. gzip borné à 40 Mo. Null si invalide/absent.
     */
    private fun m3uContent(b64gz: String): ByteArray? {
        /**
         * Blank input, bad Base64, corrupt gzip and empty output all yield null, never an
         * exception.
         */
        if (b64gz.isBlank()) return null
        val gz = try { unb64(b64gz) } catch (e: Throwable) { return null }
        return try {
            GZIPInputStream(ByteArrayInputStream(gz)).use { gis ->
                val out = ByteArrayOutputStream(); val buf = ByteArray(65_536); var n: Int
                // The limit is checked after each chunk, so up to 40 MiB plus one 65,536-byte read
                // can be held before returning null.
                while (gis.read(buf).also { n = it } >= 0) { out.write(buf, 0, n); if (out.size() > 40 * 1024 * 1024) return null }
                val bytes = out.toByteArray()
                if (bytes.isEmpty()) null else bytes
            }
        } catch (e: Throwable) { null }
    }

    /**
     * Reads at most the first 5,000 entries, trims each, drops blanks, and the set collapses
     * duplicates.
     */
    private fun namesOf(a: JSONArray?): Set<String> {
        if (a == null) return emptySet()
        val s = HashSet<String>()
        for (i in 0 until minOf(a.length(), 5_000)) {
            val n = a.optString(i, "").trim()
            if (n.isNotEmpty()) s += n
        }
        return s
    }

    /**
     * Relève la boîte, déchiffre chaque message. Les messages illisibles ou sans URL sont refusés auprès du
     * relais et écartés. Échec réseau/auth → liste vide.
     */
    fun fetchInbox(context: Context): List<Incoming> {
        if (!configured || blocked) return emptyList()
        // Registers first when needed; a failed registration yields an empty list.
        if (!registered && !register(context)) return emptyList()
        val k = keys(context)
        val reply = try {
            post("/v1/inbox", JSONObject().put("mac", myMac(context)).put("secret", k.secret))
        } catch (e: Throwable) { return emptyList() }
        // 451 sets the session ban, so later calls to register, fetchInbox and send stop early.
        if (reply.code == 451) { bannedByServer = true; return emptyList() }   // ban local (même session)
        // 404 or 403 means the relay does not accept this identity; clearing registered forces a
        // new registration on the next fetch.
        if (reply.code == 404 || reply.code == 403) { registered = false; return emptyList() }
        if (reply.code != 200) return emptyList()
        val msgs = reply.body.optJSONArray("messages") ?: JSONArray()
        val out = mutableListOf<Incoming>()
        for (i in 0 until msgs.length()) {
            // A non-object entry has no id to refuse, so it is skipped silently.
            val m = msgs.optJSONObject(i) ?: continue
            val id = m.optString("id")
            val parsed = try {
                val plain = decrypt(context, JSONObject(m.getString("blob")))
                val o = JSONObject(String(plain, Charsets.UTF_8))
                // An "m3ufile" message whose content cannot be unpacked throws here, so the catch
                // below turns it into a refusal. A good one gets the "m3u:file" marker as its URL,
                // and the type defaults to "xtream".
                val m3u = if (o.optString("type") == "m3ufile") m3uContent(o.optString("content"))
                          ?: throw IllegalStateException("M3U illisible") else null
                Incoming(
                    id,
                    QrCredentials(o.optString("type", "xtream"), o.optString("name"),
                                  if (m3u != null) "m3u:file" else o.optString("url"),
                                  o.optString("user"), o.optString("pass")),
                    o.optString("from"),
                    o.optJSONObject("off")?.let { off ->
                        Triple(namesOf(off.optJSONArray("live")), namesOf(off.optJSONArray("movies")), namesOf(off.optJSONArray("series")))
                    },
                    m3u
                )
            } catch (e: Throwable) { null }
            // Illisible ou sans URL → refusé auprès du relais, jamais affiché.
            if (parsed == null || parsed.credentials.url.isBlank()) { answer(context, id, false); continue }
            // Only decoded messages with a non-blank URL are returned; the caller answers them
            // later.
            out += parsed
        }
        return out
    }

    /** Envoie au relais la réponse de l'utilisateur (acceptée ou refusée) au message [id]. */
    fun answer(context: Context, id: String, accepted: Boolean) {
        // Not gated by the ban, and a blank id (an entry without "id") sends nothing.
        if (!configured || id.isBlank()) return
        try {
            post("/v1/result", JSONObject()
                .put("mac", myMac(context)).put("secret", keys(context).secret)
                .put("id", id).put("accepted", accepted))
        } catch (e: Throwable) { /* hors-ligne : ignoré */ }
    }

    /**
     * Suivi côté expéditeur (pas de secret requis) : statut du message [id], « expired » s'il est inconnu du
     * relais, null en cas d'échec.
     */
    fun status(id: String): String? {
        // Sends only the id: 200 returns the "status" field (empty if absent), 404 becomes
        // "expired", and anything else or an exception gives null.
        return try {
            val r = post("/v1/status", JSONObject().put("id", id))
            when (r.code) { 200 -> r.body.optString("status"); 404 -> "expired"; else -> null }
        } catch (e: Throwable) { null }
    }

    /**
     * Chiffre les identifiants de [account] pour l'appareil de MAC [targetMac] et les dépose sur le relais.
     * Erreurs typées pour un message clair à l'écran.
     */
    fun send(context: Context, account: PlaylistAccount, targetMac: String): SendResult {
        // Checks run cheapest first, so an invalid or own MAC never reaches the network.
        if (!configured) return SendResult.Failed(SendError.NOT_CONFIGURED)
        if (blocked) return SendResult.Failed(SendError.DISABLED)
        if (!StalkerSource.isValidMac(targetMac)) return SendResult.Failed(SendError.BAD_MAC)
        val mac = StalkerSource.normalizeMac(targetMac)
        // Compared after normalization, so differently formatted input for this device's own MAC
        // is still caught.
        if (mac == myMac(context)) return SendResult.Failed(SendError.SELF)
        // credentialsOf() returns null only for local M3U files, which have no URL to send.
        val creds = credentialsOf(account)
            ?: return SendResult.Failed(SendError.FILE_SOURCE)   // source M3U fichier : non transmissible

        return try {
            // 1) clé publique de l'appareil ciblé.
            val lk = post("/v1/key", JSONObject().put("mac", mac))
            // The key lookup's 404 and 429 map to their own errors; any other non-200 is treated
            // as a network failure.
            when (lk.code) {
                404 -> return SendResult.Failed(SendError.UNKNOWN_DEVICE)
                429 -> return SendResult.Failed(SendError.TOO_MANY)
                200 -> {}
                else -> return SendResult.Failed(SendError.NETWORK)
            }
            val pub = lk.body.optString("pub")
            // A 200 without a key is treated like an unknown device.
            if (pub.isBlank()) return SendResult.Failed(SendError.UNKNOWN_DEVICE)

            // 2) chiffre les identifiants et les dépose.
            val plain = JSONObject().put("v", 1)
                .put("type", creds.type).put("name", creds.name)
                .put("url", creds.url).put("user", creds.user).put("pass", creds.pass)
                .put("from", senderName())   // « Samsung Tab S8 » — vide si inconnu
                .toString().toByteArray(Charsets.UTF_8)
            // A malformed key makes encrypt() throw, and the outer catch reports NETWORK.
            val blob = encrypt(pub, plain)
            val s = post("/v1/send", JSONObject()
                .put("to", mac).put("blob", blob.toString())
                .put("from", myMac(context)).put("secret", keys(context).secret))
            when (s.code) {
                // A 200 counts as sent only when it carries a non-blank message id.
                200 -> s.body.optString("id").takeIf { it.isNotBlank() }?.let { SendResult.Sent(it) }
                    ?: SendResult.Failed(SendError.NETWORK)
                404 -> SendResult.Failed(SendError.UNKNOWN_DEVICE)
                429 -> SendResult.Failed(
                    if (s.body.optString("error") == "quota") SendError.QUOTA else SendError.TOO_MANY)
                451 -> SendResult.Failed(SendError.DISABLED)
                else -> SendResult.Failed(SendError.NETWORK)
            }
        } catch (e: Throwable) {
            SendResult.Failed(SendError.NETWORK)
        }
    }

    /** Conversion source → identifiants transportables (même vocabulaire que le QR). */
    fun credentialsOf(account: PlaylistAccount): QrCredentials? {
        // Branch order matters: Stalker first, then local M3U files (null), then remote M3U, and
        // anything else is treated as Xtream. For Stalker the MAC goes in the user field and the
        // password is empty.
        val url = account.serverUrl.trim()
        return when {
            StalkerSource.isStalker(url) ->
                QrCredentials("stalker", account.label, StalkerSource.portalOf(url), StalkerSource.macOf(url), "")
            M3uSource.isM3u(url) && M3uSource.isFileSource(url) -> null   // local : pas d'URL à coder
            M3uSource.isM3u(url) -> QrCredentials("m3u", account.label, M3uSource.displaySource(url), "", "")
            else -> QrCredentials("xtream", account.label, url, account.username, account.password)
        }
    }
}
