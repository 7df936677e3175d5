/*
 * Stores per-account overrides that map a live stream id to an EPG channel id in private
 * SharedPreferences and applies them to channel lists. set writes or removes one entry, then bumps
 * the Compose-observable version on the main thread so readers recompose. apply reads the whole
 * map through all on every call. Storage errors give an empty map on read and skip the write on
 * set, though version still increases.
 */
package com.galvotia.player.data.xtream

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import com.galvotia.player.ui.common.AccountScope

object EpgOverrides {
    private const val BASE = "galvotia_epg_map"
    private fun prefs(ctx: Context) = AccountScope.store(ctx, BASE).let {
        ctx.getSharedPreferences(it, Context.MODE_PRIVATE)
    }

    var version by mutableIntStateOf(0)
        private set

    fun all(ctx: Context): Map<Int, String> = runCatching {
        prefs(ctx).all
            .mapNotNull { (k, v) ->
                val id = k.toIntOrNull() ?: return@mapNotNull null
                // Non-string values and whitespace-only strings are skipped, as are keys that do
                // not parse as Int.
                val s = (v as? String)?.trim().orEmpty()
                if (s.isEmpty()) null else id to s
            }.toMap()
    }.getOrDefault(emptyMap())

    /** Kanal listesine overrides uygular */
    fun apply(ctx: Context, list: List<XtreamLiveChannel>): List<XtreamLiveChannel> {
        val ov = all(ctx)
        if (ov.isEmpty()) return list
        // Channels without an override, or whose override equals their current id, are returned as
        // the same instance.
        return list.map { ch -> ov[ch.streamId]?.let { id -> if (id == ch.epgChannelId) ch else ch.copy(epgChannelId = id) } ?: ch }
    }

    /** Tek bir override yazar/siler */
    fun set(ctx: Context, streamId: Int, epgChannelId: String?) {
        runCatching {
            prefs(ctx).edit().apply {
                // A null or blank id deletes the override instead of storing an empty value.
                if (epgChannelId.isNullOrBlank()) remove(streamId.toString())
                else putString(streamId.toString(), epgChannelId.trim())
            }.apply()
        }
        // Compose snapshot state is only changed on the main looper, so calls from other threads
        // post the increment there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            version++
        } else {
            Handler(Looper.getMainLooper()).post { version++ }
        }
    }
}
