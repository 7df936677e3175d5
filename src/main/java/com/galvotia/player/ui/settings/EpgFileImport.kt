/*
 * Imports a picked guide file: saveEpgFile copies it, stale guide caches are dropped, and settings
 * point at the copy, with epgStatus reporting the outcome.
 */
package com.galvotia.player.ui.settings

import android.content.Context
import android.net.Uri
import com.galvotia.player.R
import com.galvotia.player.data.settings.AppSettings
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.xtream.EpgRepository
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.live.GuideData
import com.galvotia.player.ui.live.clearEpgMemoryCache
import java.io.File

// Copies the picked guide to private storage, drops the cached and in-memory guide data and
// points the saved settings at the copied file.
internal suspend fun importEpgFile(
    context: Context,
    uri: Uri,
    epgStatus: androidx.compose.runtime.MutableState<String>,
    language: AppLanguage,
) {
    val file = saveEpgFile(context, uri)
    // Null means the source was unreadable or empty, so caches and settings stay untouched.
    if (file == null) {
        epgStatus.value = tr(language, R.string.unreadable_file)
        return
    }
    // Disk, memory and guide caches are dropped only after a successful copy.
    EpgRepository.clearCache(context)
    clearEpgMemoryCache()
    GuideData.clear()
    SettingsStore.update(context) { it.withEpgFileUri(file) }
    epgStatus.value = tr(language, R.string.file_imported_start_the_update)
}

internal fun AppSettings.withEpgFileUri(file: File): AppSettings =
    copy(epgUrl = "file://${file.absolutePath}")
