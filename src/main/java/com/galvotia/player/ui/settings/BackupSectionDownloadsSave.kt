package com.galvotia.player.ui.settings

import android.content.Context

import com.galvotia.player.i18n.AppLanguage

import unnamed.ChannelItem
import unnamed.MutableState2

/**
 * Saves the built backup files to Downloads.
 */
private suspend fun backupSectionDownloadsSave(texts: BackupTexts,
                                               exportIds: ChannelItem,
                                               language: AppLanguage,
                                               busy: MutableState2<Boolean>,
                                               exportFormat: MutableState2<*>,
                                               context: Context,
                                               message: MutableState2<String?>) {
    // A null result from the build step ends the save here, so nothing is written to Downloads.
    val files =
        backupSectionBuildFiles(texts, exportIds, language, busy, exportFormat, context, message)
            ?: return
    backupSectionSaveToDownloads(texts, busy, exportFormat, context, message, files)
}
