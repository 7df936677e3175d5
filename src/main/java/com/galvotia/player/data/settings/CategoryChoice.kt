package com.galvotia.player.data.settings

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.galvotia.player.ui.common.AccountScope
import org.json.JSONArray
import org.json.JSONObject

/**
 * Which categories each source downloads. A new account waits for its choice (a Stalker update
 * opens the choice first); the categories turned off are kept by name per section, since the ids
 * are reissued on re-import.
 */
object CategoryChoice {

    private const val PREFS = "galvotia_category_choice"

    /** One category offered in the choice. */
    data class Entry(val id: String, val name: String)

    /** The source whose choice is to be shown. */
    data class Target(val serverUrl: String, val username: String, val password: String, val label: String)

    /** The stored choice of one source. */
    class Choice(val waiting: Boolean, private val off: Map<CatalogSection, Set<String>>) {
        /** Names of the categories turned off in [section]. */
        fun off(section: CatalogSection): Set<String> = off[section].orEmpty()
    }

    /** The source whose choice should be on screen now; null when none is asked for. */
    var pending: Target? by mutableStateOf(null)
        private set

    @Volatile private var app: Context? = null

    fun init(context: Context) {
        app = context.applicationContext
    }

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun keyOf(url: String, user: String) = AccountScope.keyOf(url, user)

    fun open(target: Target) {
        pending = target
    }

    /** The choice on screen is done with (saved or dismissed). */
    fun close() {
        pending = null
    }

    fun get(context: Context, url: String, user: String): Choice {
        val o = runCatching { JSONObject(prefs(context).getString(keyOf(url, user), null) ?: "{}") }
            .getOrDefault(JSONObject())
        fun names(key: String) = o.optJSONArray(key)?.let { a -> (0 until a.length()).map { a.optString(it) }.toSet() }.orEmpty()
        return Choice(
            o.optBoolean("waiting", false),
            CatalogSection.entries.associateWith { names(it.key) },
        )
    }

    /** Names of the categories turned off in [section] for a source; empty before [init]. */
    fun off(url: String, user: String, section: CatalogSection): Set<String> {
        val context = app ?: return emptySet()
        return get(context, url, user).off(section)
    }

    /** A newly added account waits for its category choice. */
    fun markNew(context: Context, url: String, user: String) {
        prefs(context).edit().putString(keyOf(url, user), JSONObject().put("waiting", true).toString()).apply()
    }

    /** Sets the choice ahead (sent with the playlist); the account no longer waits for it. */
    fun preset(context: Context, url: String, user: String, liveOff: Set<String>, moviesOff: Set<String>, seriesOff: Set<String>) {
        val o = JSONObject()
            .put("waiting", false)
            .put(CatalogSection.LIVE.key, JSONArray(liveOff))
            .put(CatalogSection.MOVIES.key, JSONArray(moviesOff))
            .put(CatalogSection.SERIES.key, JSONArray(seriesOff))
        prefs(context).edit().putString(keyOf(url, user), o.toString()).apply()
    }

    /** An edited account keeps its choice under its new server and username. */
    fun move(context: Context, oldUrl: String, oldUser: String, newUrl: String, newUser: String) {
        val from = keyOf(oldUrl, oldUser)
        val to = keyOf(newUrl, newUser)
        if (from == to) return
        val p = prefs(context)
        val raw = p.getString(from, null) ?: return
        p.edit().remove(from).putString(to, raw).apply()
    }

    fun forget(context: Context, url: String, user: String) {
        prefs(context).edit().remove(keyOf(url, user)).apply()
    }
}
