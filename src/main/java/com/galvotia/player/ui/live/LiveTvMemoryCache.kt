/*
 * Holds the live catalog of a single account in memory, keyed by the normalized base URL, trimmed
 * username and password. Every access is synchronized on the object.
 */
package com.galvotia.player.ui.live

import com.galvotia.player.data.xtream.XtreamLiveCategory
import com.galvotia.player.data.xtream.XtreamLiveChannel

object LiveTvMemoryCache {
    data class Entry(
        val categories: List<XtreamLiveCategory>,
        val channels: List<XtreamLiveChannel>,
        val savedAt: Long
    )

    /**
     * Only one account is held at a time, so put for another account replaces the previous entry.
     */
    private var key: String? = null
    private var entry: Entry? = null

    @Synchronized
    fun get(baseUrl: String, username: String, password: String): Entry? {
        val requested = makeKey(baseUrl, username, password)
        return if (key == requested) entry else null
    }

    @Synchronized
    fun put(
        baseUrl: String,
        username: String,
        password: String,
        categories: List<XtreamLiveCategory>,
        channels: List<XtreamLiveChannel>,
        savedAt: Long
    ) {
        key = makeKey(baseUrl, username, password)
        entry = Entry(categories.toList(), channels.toList(), savedAt)
    }

    @Synchronized
    fun forget(baseUrl: String, username: String, password: String) {
        // Calling forget for an account other than the current one leaves the stored entry alone.
        if (key == makeKey(baseUrl, username, password)) {
            key = null
            entry = null
        }
    }

    /**
     * Applies the same trimming as LiveTvCache's JSON file name, but the key is stored unhashed.
     */
    private fun makeKey(baseUrl: String, username: String, password: String): String =
        "${baseUrl.trim().trimEnd('/')}|${username.trim()}|$password"
}
