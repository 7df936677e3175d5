/*
 * Supplies the live-TV screens with palette colours and shapes, a TV-device check, and two
 * in-memory layers. The colour properties are getters over LivaColors, so each read returns the
 * palette's current value, not one captured at start-up. EPG programme lists are kept per stream
 * id in a process-wide concurrent map that only grows until it is cleared. The catalogue reaches
 * LiveTvMemoryCache either directly through publishLiveCatalogToMemory or through
 * preloadLiveTvCache, which reads the stored catalogue on an IO coroutine and publishes it only
 * when the read succeeds.
 */
package com.galvotia.player.ui.live

import android.content.Context
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.dp
import com.galvotia.player.data.xtream.XtreamEpgProgram
import com.galvotia.player.data.xtream.XtreamLiveCategory
import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.ui.common.isTvDevice
import com.galvotia.player.ui.theme.LivaColors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// --- Colours and shapes of the live screens (read from the palette on every call) ---

val neonOrange: Color get() = LivaColors.accent
val neonOrangeLight: Color get() = LivaColors.accentLight
val textPrimary: Color get() = LivaColors.textPrimary
val textSecondary: Color get() = LivaColors.textSecondary
val borderDark: Color get() = LivaColors.border
val surfaceDark: Color get() = LivaColors.surfaceDeep
val focusedFill: Color get() = LivaColors.focusedFill
/**
 * Without this JVM name, the getter of TextSecondary would compile to getTextSecondary and clash
 * with the getter of textSecondary above. The capitalized Overlay* properties carry the same
 * annotation because they have lowercase twins below.
 */
@get:JvmName("getTextSecondaryCap")
val TextSecondary: Color get() = LivaColors.textSecondary

// Colours drawn over the video.
@get:JvmName("getOverlayAccentCap")
val OverlayAccent: Color get() = LivaColors.accent
@get:JvmName("getOverlayAccentLightCap")
val OverlayAccentLight: Color get() = LivaColors.accentLight
@get:JvmName("getOverlayTextPrimaryCap")
val OverlayTextPrimary: Color get() = LivaColors.textPrimary
@get:JvmName("getOverlayTextSecondaryCap")
val OverlayTextSecondary: Color get() = LivaColors.textSecondary
val OverlayBorder: Color get() = LivaColors.border
@get:JvmName("getOverlayRowFillCap")
val OverlayRowFill: Color get() = LivaColors.surface
val OverlaySurface: Color get() = LivaColors.surface
val OverlayPanelVeil: Color get() = LivaColors.panelVeil
/**
 * These lowercase aliases read the capitalized overlay getters, so both spellings always return
 * the same colour.
 */
val overlayAccent: Color get() = OverlayAccent
val overlayAccentLight: Color get() = OverlayAccentLight
val overlayTextPrimary: Color get() = OverlayTextPrimary
val overlayTextSecondary: Color get() = OverlayTextSecondary
val overlayRowFill: Color get() = OverlayRowFill
val overlayFocusedFill: Color get() = LivaColors.focusedFill
val overlaySelectedFill: Color get() = LivaColors.selectedFill
/**
 * This is a fixed colour, not read from the palette, so it stays the same under every theme.
 */
val FavoriteRed = Color(0xFFE5484D)

val itemShape = RoundedCornerShape(10.dp)
val logoShape = RoundedCornerShape(8.dp)
/**
 * A new SolidColor is built on each read, so the brush follows the current logoPlate colour.
 */
val logoPlaceholderBrush: Brush get() = SolidColor(LivaColors.logoPlate)

fun isAndroidTv(context: Context): Boolean = isTvDevice(context)

/**
 * This extension and isAndroidTv(Context) would compile to the same static signature, and the JVM
 * name keeps them apart.
 */
@JvmName("isAndroidTvOf")
fun Context.isAndroidTv(): Boolean = isAndroidTv(this)

// --- EPG kept in memory per stream id ---

private val epgMemory = java.util.concurrent.ConcurrentHashMap<Int, List<XtreamEpgProgram>>()

/**
 * Null means nothing was ever stored for the id, while a stored empty list comes back as an empty
 * list.
 */
fun cachedEpgFor(streamId: Int): List<XtreamEpgProgram>? = epgMemory[streamId]

/**
 * This overwrites any earlier list for the id, and entries stay until clearEpgMemoryCache empties
 * the whole map.
 */
fun putEpgInCache(streamId: Int, programs: List<XtreamEpgProgram>) {
    epgMemory[streamId] = programs
}

fun cacheEpgPrograms(streamId: Int, programs: List<XtreamEpgProgram>) = putEpgInCache(streamId, programs)

fun clearEpgMemoryCache() = epgMemory.clear()

/** Hands a freshly loaded catalogue to the in-memory layer the live screen opens from. */
fun publishLiveCatalogToMemory(
    serverUrl: String,
    username: String,
    password: String,
    categories: List<XtreamLiveCategory>,
    channels: List<XtreamLiveChannel>,
    savedAt: Long,
) = LiveTvMemoryCache.put(serverUrl, username, password, categories, channels, savedAt)

/** Reads the cached catalogue in the background, so the live screen opens at once. */
fun preloadLiveTvCache(context: Context, serverUrl: String, username: String, password: String) {
    // The scope is not tied to any screen, so the read runs to its end even if the caller goes
    // away.
    kotlinx.coroutines.CoroutineScope(Dispatchers.IO).launch {
        // Any exception from the loader, like a null result, ends the coroutine without
        // publishing, which leaves the memory layer as it was.
        val snapshot = runCatching { PreloadCachedLoader(context, serverUrl, username, password)() }.getOrNull()
            ?: return@launch
        publishLiveCatalogToMemory(serverUrl, username, password, snapshot.categories, snapshot.channels, snapshot.savedAt)
    }
}
