package com.galvotia.player.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.galvotia.player.data.settings.AccountSettingsStore
import com.galvotia.player.data.settings.CatalogSection
import com.galvotia.player.data.settings.SectionSettings
import com.galvotia.player.data.settings.CategoryRef

/** Folds the current category refs into a settings snapshot. */
private fun withRememberedCategories(categoryRefs: MutableState<List<CategoryRef>>, settings: SectionSettings): SectionSettings =
    settings.remembering(categoryRefs.value)

/** Persist the category refs for the Live section, if there are any. */
internal fun syncCategoryRefs(context: Context, serverUrl: String, username: String, categoryRefs: MutableState<List<CategoryRef>>) {
    // With no refs, nothing is written, so an empty map never reaches the stored settings.
    if (categoryRefs.value.isEmpty()) return
    // Only the LIVE section is updated; other catalog sections are left as they are.
    AccountSettingsStore.updateSection(context, serverUrl, username, CatalogSection.LIVE) { settings ->
        withRememberedCategories(categoryRefs, settings)
    }
}
