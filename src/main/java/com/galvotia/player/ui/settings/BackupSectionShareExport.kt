/*
 * Builds the chosen backup sections and offers them through the share flow, using the MIME type of
 * the selected export format.
 */
package com.galvotia.player.ui.settings

import android.content.Context

import com.galvotia.player.i18n.AppLanguage

import androidx.compose.runtime.MutableState

internal suspend fun backupSectionShareExport(texts: BackupTexts,
                                             exportIds: Set<String>,
                                             language: AppLanguage,
                                             busy: MutableState<String?>,
                                             exportFormat: MutableState<BackupFormat>,
                                             context: Context,
                                             message: MutableState<String?>) {
    val files = buildBackupSectionFiles(texts, exportIds, language, busy, exportFormat, context, message)
        ?: return
    val shared = shareBackupFiles(context, files, exportFormat.value.mime)
    // shareBackupFiles reports success as a Boolean; on false the export-failed text goes into the
    // message state. A null build result has already returned before any share attempt.
    if (!shared) setBackupMessage(message, texts.exportFailed)
}
