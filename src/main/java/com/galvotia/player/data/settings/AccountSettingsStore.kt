/*
 * Keeps each account's settings in SharedPreferences as four JSON strings (live, movies, series,
 * channels) and mirrors one account in a StateFlow. ensure loads an account into that flow, peek
 * reads any account without touching it, and every change goes through update, which reads,
 * transforms and saves. ensure and update both lock the object, so a change cannot interleave with
 * a load of the shown account. The composable at the end pairs ensure with collecting the flow.
 */
package com.galvotia.player.data.settings

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.galvotia.player.ui.common.AccountScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray
import org.json.JSONObject

/**
 * Per-account [AccountSettings], one preference file per source (server + username), named
 * "<base>_<scope>" like the other account-scoped stores so a backup carries it with the account.
 * [state] holds the settings of the account last passed to [ensure].
 */
object AccountSettingsStore {

    private const val BASE = "galvotia_account_settings"

    /**
     * Holds default settings until the first ensure.
     */
    private val _state = MutableStateFlow(AccountSettings())
    val state: StateFlow<AccountSettings> = _state.asStateFlow()
    val current: AccountSettings get() = _state.value

    /**
     * Null until the first ensure; volatile so the unlocked checks in ensure and peek see the key
     * written under the lock.
     */
    @Volatile private var loadedKey: String? = null

    private fun keyOf(serverUrl: String, username: String) = AccountScope.keyOf(serverUrl, username)

    private fun prefs(context: Context, key: String) =
        context.getSharedPreferences(BASE + "_" + key, Context.MODE_PRIVATE)

    /** Makes [state] hold the settings of this account. */
    fun ensure(context: Context, serverUrl: String, username: String) {
        val key = keyOf(serverUrl, username)
        // Fast path without locking. The second check below is needed because another thread may
        // have loaded this key while this one waited for the lock.
        if (key == loadedKey) return
        synchronized(this) {
            if (key == loadedKey) return
            // The state is set before loadedKey, so a reader that sees the new key also reads the
            // new settings through current.
            _state.value = load(context, key)
            loadedKey = key
        }
    }

    /** The settings of any account, without changing [state]. */
    fun peek(context: Context, serverUrl: String, username: String): AccountSettings {
        val key = keyOf(serverUrl, username)
        // The loaded account is served from memory, which already holds every change made through
        // update.
        return if (key == loadedKey) current else load(context, key)
    }

    fun updateSection(
        context: Context, serverUrl: String, username: String, section: CatalogSection,
        transform: (SectionSettings) -> SectionSettings,
    ) = update(context, serverUrl, username) { it.withSection(section, transform(it.section(section))) }

    fun updateChannels(
        context: Context, serverUrl: String, username: String,
        transform: (ChannelSettings) -> ChannelSettings,
    ) = update(context, serverUrl, username) { it.copy(channels = transform(it.channels)) }

    /** Carries the section's rules onto the ids of [refs]; returns the old → new id map. */
    fun reconcileSection(
        context: Context, serverUrl: String, username: String, section: CatalogSection, refs: List<CategoryRef>,
    ): Map<String, String> {
        var remapped: Map<String, String> = emptyMap()
        // The transform runs at once under update's lock, so remapped is filled before the return.
        // When the repaired settings equal the stored ones, nothing is saved but the map is still
        // returned.
        updateSection(context, serverUrl, username, section) { stored ->
            val (settings, repairs) = SettingsReconcile.section(stored, refs)
            remapped = repairs
            settings
        }
        return remapped
    }

    /** Carries the channel edits onto the channel ids of [live] (id to identity key). */
    fun reconcileChannels(
        context: Context, serverUrl: String, username: String,
        live: List<Pair<Int, String>>, remapped: Map<String, String>,
    ) = updateChannels(context, serverUrl, username) { SettingsReconcile.channels(it, live, remapped) }

    /** Copies the settings to an edited account's new key, unless that key already has some. */
    fun copyAccount(context: Context, oldUrl: String, oldUser: String, newUrl: String, newUser: String) {
        val from = keyOf(oldUrl, oldUser)
        val to = keyOf(newUrl, newUser)
        // The old key's preferences are copied, not removed, and a target that already has any
        // entry is left as it is.
        if (from == to || prefs(context, to).all.isNotEmpty()) return
        val all = prefs(context, from).all
        if (all.isEmpty()) return
        val editor = prefs(context, to).edit()
        // Only String values are copied; save writes nothing else, so all four entries carry over.
        for ((k, v) in all) if (v is String) editor.putString(k, v)
        editor.apply()
    }

    private fun update(
        context: Context, serverUrl: String, username: String,
        transform: (AccountSettings) -> AccountSettings,
    ) {
        val key = keyOf(serverUrl, username)
        synchronized(this) {
            // For an account other than the loaded one, the settings are read from preferences and
            // saved back, and state is not changed.
            val before = if (key == loadedKey) current else load(context, key)
            val after = transform(before)
            // An unchanged result neither emits a new state nor writes the preferences.
            if (after == before) return
            // Memory is updated first; save's apply() writes the file asynchronously.
            if (key == loadedKey) _state.value = after
            save(context, key, after)
        }
    }

    private fun load(context: Context, key: String): AccountSettings {
        val p = prefs(context, key)
        // A missing or unparsable entry reads as an empty object, so that part falls back to empty
        // lists and maps.
        fun obj(name: String) = runCatching { JSONObject(p.getString(name, null) ?: "{}") }.getOrDefault(JSONObject())
        return AccountSettings(
            live = readSection(obj("live")),
            movies = readSection(obj("movies")),
            series = readSection(obj("series")),
            channels = readChannels(obj("channels")),
        )
    }

    private fun save(context: Context, key: String, s: AccountSettings) {
        prefs(context, key).edit()
            .putString("live", writeSection(s.live).toString())
            .putString("movies", writeSection(s.movies).toString())
            .putString("series", writeSection(s.series).toString())
            .putString("channels", writeChannels(s.channels).toString())
            .apply()
    }

    /**
     * Empty items are dropped, e.g. ["a", "", "b"] gives [a, b].
     */
    private fun strings(a: JSONArray?): List<String> =
        if (a == null) emptyList() else (0 until a.length()).mapNotNull { a.optString(it, "").ifEmpty { null } }

    private fun stringMap(o: JSONObject?): Map<String, String> =
        o?.keys()?.asSequence()?.associateWith { o.optString(it) }.orEmpty()

    /**
     * Keys that are not integers, or whose value comes back null, are skipped, e.g. {"7": "x",
     * "a": "y"} gives {7=x}.
     */
    private fun <V> intMap(o: JSONObject?, value: (String) -> V?): Map<Int, V> {
        val out = HashMap<Int, V>()
        o?.keys()?.forEach { k -> val v = value(k); val id = k.toIntOrNull(); if (id != null && v != null) out[id] = v }
        return out
    }

    private fun readSection(o: JSONObject) = SectionSettings(
        order = strings(o.optJSONArray("order")),
        hidden = strings(o.optJSONArray("hidden")).toSet(),
        renames = stringMap(o.optJSONObject("renames")),
        knownNames = stringMap(o.optJSONObject("known")),
    )

    private fun writeSection(s: SectionSettings) = JSONObject()
        .put("order", JSONArray(s.order))
        .put("hidden", JSONArray(s.hidden))
        .put("renames", JSONObject(s.renames))
        .put("known", JSONObject(s.knownNames))

    private fun readChannels(o: JSONObject): ChannelSettings {
        val hidden = o.optJSONArray("hidden")
        val renames = o.optJSONObject("renames")
        val numbers = o.optJSONObject("numbers")
        val logos = o.optJSONObject("logos")
        val base = ChannelSettings(
            hidden = if (hidden == null) emptySet() else (0 until hidden.length()).map { hidden.optInt(it) }.toSet(),
            renames = intMap(renames) { renames?.optString(it) },
            numbers = intMap(numbers) { numbers?.optInt(it) },
            logos = intMap(logos) { logos?.optString(it) },
        )
        return ChannelExtras.read(o, base)
    }

    /**
     * JSON object keys must be strings, so the channel ids are written as decimal text and read
     * back through toIntOrNull in intMap.
     */
    private fun writeChannels(s: ChannelSettings): JSONObject {
        val o = JSONObject()
            .put("hidden", JSONArray(s.hidden))
            .put("renames", JSONObject(s.renames.mapKeys { it.key.toString() }))
            .put("numbers", JSONObject(s.numbers.mapKeys { it.key.toString() }))
            .put("logos", JSONObject(s.logos.mapKeys { it.key.toString() }))
        ChannelExtras.write(o, s)
        return o
    }
}

/**
 * Sets up the store when the context, url or username changes, then returns the collected
 * state so callers recompose when the settings change.
 */
@Composable
fun rememberAccountSettings(url: String, username: String): AccountSettings {
    val context = LocalContext.current
    // remember runs ensure once for each context, url and username combination, not on every
    // recomposition; the stored true is never read.
    remember(context, url, username) { AccountSettingsStore.ensure(context, url, username); true }
    // The state is collected on every call, not only when ensure ran.
    return AccountSettingsStore.state.collectAsState().value
}
