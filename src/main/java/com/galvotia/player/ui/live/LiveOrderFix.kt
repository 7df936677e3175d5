package com.galvotia.player.ui.live

import android.content.Context
import com.galvotia.player.data.settings.AccountSettingsStore
import com.galvotia.player.data.settings.CatalogSection
import com.galvotia.player.ui.common.AccountScope

/**
 * Migración de una sola vez del orden de secciones de En vivo:
 * deja FAVORITES y ALL al frente del orden guardado.
 */
object LiveOrderFix {
    private const val PREFS = "galvotia_preferences"
    private const val K_DONE = "live_order_fixed_"

    /** Idempotente por cuenta; marca hecho para no repetir. */
    fun ensure(context: Context, accountType: String, accountName: String) {
        // Skipped without marking done when both parts are blank.
        if (accountType.isBlank() && accountName.isBlank()) return
        val doneKey = K_DONE + AccountScope.keyOf(accountType, accountName)
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        if (prefs.getBoolean(doneKey, false)) return
        AccountSettingsStore.updateSection(context, accountType, accountName,
            CatalogSection.LIVE) { settings ->
            // FAVORITES y ALL al frente; el resto conserva su orden.
            if (settings.order.isEmpty()) settings
            else settings.copy(order = listOf("FAVORITES", "ALL") + settings.order.filter {
                it != "FAVORITES" && it != "ALL"
            })
        }
        // Marked only after the update returns; an empty order is also marked done.
        prefs.edit().putBoolean(doneKey, true).apply()
    }

    /**
     * Drops ids from the stored live order that [liveIds] no longer holds. Favorites, All and the
     * private categories stay; an empty list (nothing loaded) prunes nothing.
     */
    fun prune(context: Context, serverUrl: String, username: String, liveIds: List<String>) {
        if (liveIds.isEmpty()) return
        val live = liveIds.toHashSet()
        AccountSettingsStore.updateSection(context, serverUrl, username, CatalogSection.LIVE) { settings ->
            settings.copy(order = settings.order.filter {
                it in live || it == "FAVORITES" || it == "ALL" || UserLive.isUserCategory(it)
            })
        }
    }
}
