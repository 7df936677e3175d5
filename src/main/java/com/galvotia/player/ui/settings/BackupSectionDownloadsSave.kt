/*
 * Builds the chosen backup sections and saves the resulting files to Downloads.
 */
package com.galvotia.player.ui.settings

import android.content.Context

import com.galvotia.player.i18n.AppLanguage

import androidx.compose.runtime.MutableState

internal suspend fun backupSectionDownloadsSave(texts: BackupTexts,
                                               exportIds: Set<String>,
                                               language: AppLanguage,
                                               busy: MutableState<String?>,
                                               exportFormat: MutableState<BackupFormat>,
                                               context: Context,
                                               message: MutableState<String?>) {
    // A null build result returns before any save. The busy, format and message states passed here
    // are handed on to the save step, which reports through them.
    val files =
        buildBackupSectionFiles(texts, exportIds, language, busy, exportFormat, context, message)
            ?: return
    saveBackupSectionToDownloads(texts, busy, exportFormat, context, message, files)
}
