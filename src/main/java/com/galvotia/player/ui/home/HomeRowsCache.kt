/*
 * Keeps one JSON snapshot of the home screen rows in SharedPreferences, under a single key, and
 * reads it back. Calling save turns the whole HomeRowsData into one JSON object and overwrites the
 * stored string, and load parses that string back field by field. Calling clearRecentLive chains
 * load and save to rewrite the snapshot without its recent channels. Both directions swallow
 * errors: load falls back to an empty HomeRowsData, and save drops the write.
 */
package com.galvotia.player.ui.home

import android.content.Context
import android.content.SharedPreferences
import com.galvotia.player.ui.common.AccountScope
import org.json.JSONArray
import org.json.JSONObject

/**
 * Persiste o snapshot das fileiras da home no dispositivo, como um JSON único.
 *
 * Específico da conta ativa (nome do arquivo de preferências obtido via [AccountScope]).
 */
object HomeRowsCache {

    private const val BASE = "galvotia_home_rows"
    private const val KEY = "snapshot"

    /**
     * Because runCatching is inline, the early returns below leave load directly, and any JSON
     * parse error yields the empty default.
     */
    fun load(context: Context): HomeRowsData = runCatching {
        val raw = prefs(context).getString(KEY, null) ?: return HomeRowsData()
        if (raw.isBlank()) return HomeRowsData()
        val obj = JSONObject(raw)
        HomeRowsData(
            resume = obj.optJSONArray("resume")?.let { arr ->
                buildList {
                    for (i in 0 until arr.length()) {
                        // An entry that is not a JSON object is skipped, so one bad element does
                        // not discard the rest of the list.
                        val o = arr.optJSONObject(i) ?: continue
                        add(
                            ResumeItem(
                                id = o.optInt("id"),
                                kind = kindOf(o.optString("kind")),
                                title = o.optString("title"),
                                poster = o.optString("poster"),
                                progress = o.optDouble("progress", 0.0).toFloat(),
                            )
                        )
                    }
                }
            }.orEmpty(),
            recentLive = obj.optJSONArray("recent_live")?.let { arr ->
                buildList {
                    for (i in 0 until arr.length()) {
                        val o = arr.optJSONObject(i) ?: continue
                        add(
                            RecentChannel(
                                streamId = o.optInt("id"),
                                name = o.optString("name"),
                                logo = o.optString("logo"),
                            )
                        )
                    }
                }
            }.orEmpty(),
            freshMovies = obj.optJSONArray("fresh_movies").toNewItems(),
            freshSeries = obj.optJSONArray("fresh_series").toNewItems(),
            topMovies = obj.optJSONArray("top_movies").toNewItems(),
            topSeries = obj.optJSONArray("top_series").toNewItems(),
        )
    }.getOrDefault(HomeRowsData())

    /**
     * Each call replaces the entire snapshot, so callers must pass every row, not just the one
     * that changed.
     */
    fun save(context: Context, data: HomeRowsData) {
        runCatching {
            val obj = JSONObject()
            val resume = JSONArray().apply {
                // The kind is stored by enum name, and kindOf maps it back on load.
                data.resume.forEach { item ->
                    put(
                        JSONObject()
                            .put("id", item.id)
                            .put("kind", item.kind.name)
                            .put("title", item.title)
                            .put("poster", item.poster)
                            .put("progress", item.progress.toDouble())
                    )
                }
            }
            obj.put("resume", resume)
            val recent = JSONArray().apply {
                data.recentLive.forEach { chan ->
                    put(
                        JSONObject()
                            .put("id", chan.streamId)
                            .put("name", chan.name)
                            .put("logo", chan.logo)
                    )
                }
            }
            obj.put("recent_live", recent)
            obj.put("fresh_movies", data.freshMovies.toJson())
            obj.put("fresh_series", data.freshSeries.toJson())
            obj.put("top_movies", data.topMovies.toJson())
            obj.put("top_series", data.topSeries.toJson())
            // With apply(), the in-memory preferences update at once and the disk write happens
            // asynchronously.
            prefs(context).edit().putString(KEY, obj.toString()).apply()
        }
    }

    /**
     * Esvazia a lista de canais recentes do snapshot salvo, se ela não estiver vazia.
     */
    fun clearRecentLive(context: Context) {
        runCatching {
            // Here load never throws and returns an empty snapshot on failure, so a corrupt store
            // is simply skipped.
            val current = load(context)
            if (current.recentLive.isNotEmpty()) {
                save(context, current.copy(recentLive = emptyList()))
            }
        }
    }

    /**
     * The store name is computed from BASE on every call rather than cached.
     */
    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(AccountScope.store(context, BASE), Context.MODE_PRIVATE)

    /**
     * A missing array gives an empty list, and a missing "added" value becomes 0 through optLong's
     * default.
     */
    private fun JSONArray?.toNewItems(): List<NewItem> {
        if (this == null) return emptyList()
        val out = ArrayList<NewItem>(length())
        for (i in 0 until length()) {
            val o = optJSONObject(i) ?: continue
            out += NewItem(
                id = o.optInt("id"),
                kind = kindOf(o.optString("kind")),
                title = o.optString("title"),
                poster = o.optString("poster"),
                addedAt = o.optLong("added"),
            )
        }
        return out
    }

    private fun List<NewItem>.toJson(): JSONArray = JSONArray().apply {
        forEach { item ->
            put(
                JSONObject()
                    .put("id", item.id)
                    .put("kind", item.kind.name)
                    .put("title", item.title)
                    .put("poster", item.poster)
                    .put("added", item.addedAt)
            )
        }
    }

    /**
     * "SERIES" maps to SERIES, while "MOVIE", the empty string that optString returns for a
     * missing key, or any unknown name all map to MOVIE.
     */
    private fun kindOf(name: String): ResumeKind =
        if (name == ResumeKind.SERIES.name) ResumeKind.SERIES else ResumeKind.MOVIE
}
