package com.galvotia.player.data.settings

import android.content.Context
import android.net.Uri
import com.galvotia.player.data.xtream.M3uSource
import com.galvotia.player.data.xtream.StalkerSource
import org.json.JSONArray
import org.json.JSONObject

/**
 * Nimmt fremde IPTV-Textlisten auf.
 * Erkennt u. a.
 *  - JSON mit Konten (ultimate, xtream, stalker, …),
 *  - JSON-Listen von { domain/url/server, username, password } (Xtream),
 *  - JSON-Stalker-Portale ({ domain, mac, type: stalker }),
 *  - reine Link-Listen (http…/https…) und M3U-URLs,
 *  - vollständige M3U-Dateien.
 */
object ForeignImport {

    enum class Kind { XTREAM, STALKER, M3U_URL, M3U_FILE }

    class Entry(
        val kind: Kind,
        val name: String,
        val serverUrl: String,
        val username: String,
        val password: String,
        val bytes: ByteArray? = null
    ) {
        val key: String
            get() = "${serverUrl.trim().trimEnd('/').lowercase()}|${username.trim()}"

        val display: String
            get() = when (kind) {
                Kind.STALKER -> "${StalkerSource.portalOf(serverUrl)} · $username"
                Kind.M3U_URL -> M3uSource.displaySource(serverUrl)
                Kind.M3U_FILE -> "M3U"
                Kind.XTREAM -> "$serverUrl · $username"
            }
    }

    /** Höchstzahl der Einträge, die auf einmal hinzugefügt werden. */
    const val MAX_ENTRIES = 50

    /**
     * Interpretiert eine Textdatei; null, wenn nichts erkannt wurde.
     */
    fun parse(bytes: ByteArray): List<Entry>? {
        val text = runCatching { String(bytes, Charsets.UTF_8) }.getOrNull()
            ?.trim()?.removePrefix("\uFEFF")?.trim()
            ?: return null
        if (text.isEmpty()) return null
        val found = when {
            text.startsWith("[") || text.startsWith("{") -> fromJson(text)
            text.startsWith("#EXTM3U", ignoreCase = true) &&
                text.contains("#GALVOTIA-PLAYLISTS") -> fromLinks(text)
            text.startsWith("#EXTM3U", ignoreCase = true) ->
                // Vollständige M3U — keine weitere Analyse nötig.
                listOf(Entry(Kind.M3U_FILE, "M3U", "", "m3u", "m3u", bytes))
            else -> fromLinks(text)
        }
        // M3U-Dateien erhalten eigene Schlüssel; sonst zählt der erste Eintrag je Schlüssel.
        return found
            .mapIndexed { index, entry ->
                if (entry.kind == Kind.M3U_FILE) "file|$index" to entry
                else entry.key to entry
            }
            .distinctBy { it.first }
            .map { it.second }
            .ifEmpty { null }
    }

    private fun fromLinks(text: String): List<Entry> =
        text.lineSequence()
            .map(::normalizeLink)
            .filter { it.startsWith("http://", true) || it.startsWith("https://", true) }
            .take(MAX_ENTRIES * 4)
            .mapNotNull(::entryFromLink)
            .toList()

    private fun fromJson(text: String): List<Entry> {
        // Root kann ein Array oder ein Objekt sein; bei einem Objekt zählt
        // das erste Array unter seinen Schlüsseln.
        val accounts = runCatching { JSONArray(text) }.getOrNull()
            ?: runCatching {
                val root = JSONObject(text)
                root.keys().asSequence()
                    .mapNotNull { key -> root.optJSONArray(key) }
                    .firstOrNull()
            }.getOrNull()
            ?: return emptyList()
        val out = mutableListOf<Entry>()
        for (i in 0 until accounts.length()) {
            val obj = accounts.optJSONObject(i) ?: continue
            // Fehlerhafte Einzelobjekte werden übersprungen.
            val entry = runCatching { ultimate(obj) ?: vu(obj) }.getOrNull()
            if (entry != null) out += entry
        }
        return out
    }

    /** ultimate nutzt „FORMAT$$Link" in a, dazu Benutzer/MAC (b), Passwort (c), Name (d). */
    private fun ultimate(obj: JSONObject): Entry? {
        val head = obj.optText("a")
        if (!head.contains("\$\$")) return null
        val format = head.substringBefore("\$\$").trim().lowercase()
        val link = head.substringAfter("\$\$", head).trim()
        val user = obj.optText("b")
        val secret = obj.optText("c")
        val name = obj.optText("d")
        return when (format) {
            "xtream", "xc", "xtreamcodes" -> xtream(name, link, user, secret)
            "stalker", "portal", "mag" -> stalker(name, link, user)
            "m3u", "url", "m3u8" -> m3u(name, link)
            else -> null
        }
    }

    /** Einzelner Konteneintrag mit eigenen Schlüsseln (Xtream / Stalker / M3U). */
    private fun vu(obj: JSONObject): Entry? {
        val link = obj.optText("domain").ifBlank { obj.optText("url") }
            .ifBlank { obj.optText("server") }
        if (link.isBlank()) return null
        val type = obj.optText("type").lowercase()
        val username = obj.optString("username", "").trim()
        val password = obj.optText("password")
        val name = obj.optText("name")
        val mac = obj.optText("mac").ifBlank { username }
        return when (type) {
            "stalker", "portal", "mag", "stb" -> stalker(name, link, mac)
            "m3u", "url", "m3u8", "playlist" -> m3u(name, link)
            "xtream", "xc", "xtreamcodes", "" -> when {
                // Mit Zugangsdaten als Xtream; ohne Typ und Zugangsdaten als Playlist-URL.
                username.isNotBlank() && password.isNotBlank() ->
                    xtream(name, link, username, password)
                type.isEmpty() -> m3u(name, link)
                else -> null
            }
            else -> null
        }
    }

    private fun xtream(name: String, rawLink: String, user: String, pass: String): Entry? {
        if (rawLink.isBlank() || user.isBlank() || pass.isBlank()) return null
        // Vollständige Xtream-URLs werden in Server, Benutzer und Kennwort zerlegt.
        M3uSource.xtreamFromUrl(rawLink)?.let { (server, serverUser, serverPass) ->
            return Entry(Kind.XTREAM, name.ifBlank { hostOf(server) }, server, serverUser, serverPass)
        }
        val link = withScheme(rawLink)
        return Entry(Kind.XTREAM, name.ifBlank { hostOf(link).ifBlank { user } }, link, user, pass)
    }

    private fun stalker(name: String, rawLink: String, mac: String): Entry? {
        if (rawLink.isBlank()) return null
        val clean = StalkerSource.normalizeMac(mac)
        if (!StalkerSource.isValidMac(clean)) return null
        val link = StalkerSource.normalizePortal(rawLink)
        return Entry(Kind.STALKER, name.ifBlank { hostOf(link).ifBlank { "Stalker" } }, StalkerSource.forPortal(link, clean), clean, "stalker")
    }

    private fun m3u(name: String, rawLink: String): Entry? {
        val link = rawLink.trim()
        if (!link.startsWith("http://", true) && !link.startsWith("https://", true)) return null
        // Ein Xtream-Link wird als Xtream-Zugang mit getrennten Feldern gespeichert,
        // alle übrigen Links als Playlist-URL.
        M3uSource.xtreamFromUrl(link)?.let { (server, serverUser, serverPass) ->
            return Entry(Kind.XTREAM, name.ifBlank { hostOf(server) }, server, serverUser, serverPass)
        }
        return Entry(Kind.M3U_URL, name.ifBlank { hostOf(link).ifBlank { "M3U" } }, M3uSource.forUrl(link), "m3u", "m3u")
    }

    // Ergänzt ein fehlendes Schema; Groß-/Kleinschreibung des Schemas ist egal.
    private fun withScheme(link: String) =
        link.trim().trimEnd('/').let {
            if (it.startsWith("http://", true) || it.startsWith("https://", true)) it
            else "http://$it"
        }

    private fun hostOf(url: String): String =
        runCatching { Uri.parse(url).host }.getOrNull().orEmpty()

    private fun normalizeLink(line: String): String =
        line.trim()

    private fun entryFromLink(line: String): Entry? {
        m3u("", line)?.let { return it }
        return null
    }

    /** Schreibt die Kandidaten über die regulären Speicherpfade. */
    fun add(context: Context, entries: List<Entry>): Int {
        var saved = 0
        for (entry in entries.take(MAX_ENTRIES)) {
            // M3U-Dateien werden erst beim Hinzufügen importiert.
            val sourceUrl = if (entry.kind == Kind.M3U_FILE) {
                val bytes = entry.bytes ?: continue
                runCatching { M3uSource.importBytes(context, bytes) }.getOrNull() ?: continue
            } else {
                entry.serverUrl
            }
            if (entry.kind != Kind.M3U_FILE &&
                PlaylistAccounts.duplicateOf(
                    context,
                    sourceUrl,
                    entry.username
                ) != null
            ) continue
            runCatching {
                PlaylistAccounts.add(context, entry.name, sourceUrl, entry.username, entry.password)
                saved += 1
            }
        }
        return saved
    }

    fun exists(context: Context, entry: Entry) =
        entry.kind != Kind.M3U_FILE &&
            PlaylistAccounts.duplicateOf(context, entry.serverUrl, entry.username) != null

    private fun JSONObject.optText(name: String): String =
        optString(name, "").trim()

}
