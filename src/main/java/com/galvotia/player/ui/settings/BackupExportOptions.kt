/*
 * Builds the backup files for the chosen sections and routes them to an output. Two or more files
 * go straight to Downloads. A single file's bytes are held in state and its name is passed to
 * createLauncher. If launching fails, that file goes to Downloads instead.
 */
package com.galvotia.player.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.galvotia.player.i18n.AppLanguage
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal suspend fun exportBackupOptions(
    texts: BackupTexts,
    exportIds: Set<String>,
    language: AppLanguage,
    busyState: MutableState<String?>,
    exportFormatState: MutableState<BackupFormat>,
    context: Context,
    messageState: MutableState<String?>,
    exportBytesState: MutableState<ByteArray?>,
    createLauncher: ManagedActivityResultLauncher<String, Uri?>,
) {
    // A null result stops the export here, with nothing saved or launched.
    val files = buildBackupSectionFiles(
        texts = texts,
        exportIds = exportIds,
        language = language,
        busyState = busyState,
        exportFormatState = exportFormatState,
        context = context,
        messageState = messageState,
    ) ?: return
    if (files.size > 1) {
        saveBackupSectionToDownloads(
            texts = texts,
            busyState = busyState,
            exportFormatState = exportFormatState,
            context = context,
            messageState = messageState,
            files = files,
        )
    } else {
        val file = files.first()
        // The bytes are stored before the launch because launch returns before the user picks a
        // destination.
        setBackupExportBytes(exportBytesState, file.second)
        runCatching { createLauncher.launch(file.first) }
            .onFailure {
                // The pending bytes are cleared so a failed launch leaves none held, then the same
                // one-file list is saved to Downloads.
                setBackupExportBytes(exportBytesState, null)
                saveBackupSectionToDownloads(
                    texts = texts,
                    busyState = busyState,
                    exportFormatState = exportFormatState,
                    context = context,
                    messageState = messageState,
                    files = files,
                )
            }
    }
}
