package com.galvotia.player.ui.theme

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Process-wide TV zoom. The setter is private and its callers pass only list entries, so the value
 * is always 1.0 or one of the levels.
 */
object UiZoom {
    val levels: List<Float> = listOf(1.0f, 1.1f, 1.2f, 1.3f, 1.4f)

    var value by mutableFloatStateOf(1.0f)
        private set

    private var loaded = false

    const val DEFAULT_TV = 1.0f
    private const val PREFS = "galvotia_ui_zoom"
    /**
     * Saved values are read only from this key, and a value saved under another key is ignored.
     */
    private const val KEY = "zoom_v3"

    /**
     * For example, 1.1 gives 110.
     */
    val percent: Int
        get() = (value * 100.0f).roundToInt()

    // Index of the level closest to the given zoom.
    private fun indexOf(f: Float): Int {
        // Strict comparison means a tie keeps the lower index.
        val num = levels.indices.minByOrNull { abs(levels[it] - f) }
        if (num != null) {
            return num
        }
        // Reached only when the levels list is empty.
        return 0
    }

    val canZoomIn: Boolean
        get() = indexOf(value) < levels.lastIndex

    val canZoomOut: Boolean
        get() = indexOf(value) > 0

    fun load(context: Context) {
        if (loaded) {
            return
        }
        loaded = true
        val floatValue = runCatching { context.getSharedPreferences(PREFS, 0).getFloat(KEY, DEFAULT_TV) }.getOrDefault(DEFAULT_TV)
        // Snaps the saved value to a level. For example, a stored 1.33 becomes 1.3.
        value = levels[indexOf(floatValue)]
    }

    /**
     * Unlike TextScale.select, this snaps to a level first and saves the snapped value. A failed
     * write is swallowed.
     */
    fun select(context: Context, f: Float) {
        value = levels[indexOf(f)]
        try {
            context.getSharedPreferences(PREFS, 0).edit().putFloat(KEY, value).apply()
        } catch (unused: Throwable) {
        }
    }

    /**
     * Moves by i levels, clamped to the ends. For example, +5 from 1.3 gives 1.4, and -1 from 1.0
     * stays at 1.0 but is still saved.
     */
    fun step(context: Context, i: Int) {
        select(context, levels[(indexOf(value) + i).coerceIn(0, levels.lastIndex)])
    }
}
