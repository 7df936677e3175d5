package com.galvotia.player.ui.vod

import android.content.Context
import com.galvotia.player.data.settings.AccountSettingsStore
import com.galvotia.player.data.settings.CatalogSection
import com.galvotia.player.data.settings.CategoryRef

/**
 * Reconciles the stored series section with the given category refs; any
 * failure is captured in the returned result.
 */
internal class ReconcileSeriesSection(
    private val context: Context,
    private val serverUrl: String,
    private val username: String,
    private val refs: List<CategoryRef>,
) {
    /**
     * Exceptions from reconcileSection, including cancellation, end up in the Result and never
     * propagate, so callers must inspect it.
     */
    suspend operator fun invoke(): Result<Any?> =
        runCatching {
            // The section is always SERIES; refs are passed unchanged.
            AccountSettingsStore.reconcileSection(
                context,
                serverUrl,
                username,
                CatalogSection.SERIES,
                refs,
            )
        }
}
