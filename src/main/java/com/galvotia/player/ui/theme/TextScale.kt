package com.galvotia.player.ui.theme

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue
import kotlin.math.abs

/**
 * Process-wide text scale. The value lives in a static holder, so every caller reads and writes
 * the same scale.
 */
object TextScale {
    /**
     * Options the saved scale is snapped to on load. The select method does not snap to these.
     */
    val options: List<Float> = listOf(0.9f, 1.0f, 1.1f, 1.2f)
    private const val PREFS = "galvotia_text_scale"
    private const val KEY = "scale"

    var value by mutableFloatStateOf(1.0f)
    private var loaded = false

    /**
     * Reads the saved scale at most once per process. If the read throws, the scale falls back to
     * 1.0 and is not read again.
     */
    fun load(context: Context) {
        if (loaded) {
            return
        }
        // Set before the read, so a failing preference lookup is never retried on later calls.
        loaded = true
        val floatValue = runCatching { context.getSharedPreferences(PREFS, 0).getFloat(KEY, 1.0f) }.getOrDefault(1.0f)
        // Snap the stored scale to the nearest available option.
        // Strict comparison means a tie keeps the earlier option. For example, a
        // stored 1.17 snaps to 1.2.
        val closestTo = options.minByOrNull { abs(it - floatValue) }
        // Only an empty options list reaches the 1.0 fallback.
        value = closestTo ?: 1.0f
    }

    /**
     * Stores the value exactly as given, without snapping. The write is asynchronous, and a failed
     * write is swallowed after the in-memory value has already changed.
     */
    fun select(context: Context, f: Float) {
        value = f
        try {
            context.getSharedPreferences(PREFS, 0).edit().putFloat(KEY, f).apply()
        } catch (unused: Throwable) {
        }
    }
}
