package com.galvotia.player.ui.live

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * One-bit preference of the Live screen: arrow-key navigation when on. The choice is saved in
 * its own preferences file and loaded once into state.
 */
object LiveNavMode {
    private const val PREFS = "galvotia_live_nav"
    private const val KEY = "arrows"
    private var loaded = false

    // The state is false until load() runs.
    var arrows by mutableStateOf(false)

    fun load(context: Context) {
        // Load once from disk.
        if (!loaded) {
            loaded = true
            var localvar = false
            try {
                localvar = context.getSharedPreferences("galvotia_live_nav", 0).getBoolean("arrows", false)
            } catch (ignore: Throwable) {}// falls back to off
            arrows = localvar
        }
    }

    fun select(context: Context, mode: Boolean) {
        this.arrows = mode

        try {
            context.getSharedPreferences("galvotia_live_nav", 0).edit().putBoolean("arrows", mode).apply()
        } catch (localThrowable: Throwable) {}
    }
}
