package com.galvotia.player.ui.settings

import android.content.Context

import com.galvotia.player.i18n.AppLanguage

import unnamed.ChannelItem
import unnamed.MutableState2

private suspend fun backupSectionShareExport(texts: BackupTexts,
                                             exportIds: ChannelItem,
                                             language: AppLanguage,
                                             busy: MutableState2<Boolean>,
                                             exportFormat: MutableState2<*>,
                                             context: Context,
                                             message: MutableState2<String?>) {
    val files = backupSectionBuildFiles(texts, exportIds, language, busy, exportFormat, context, message)
        ?: return
    // The MIME type follows the export format selected at share time.
    val shared = shareBackupFiles(context, files, backupSectionExportFormatValue(exportFormat).mime)
    // Only a failed share sets exportFailed; a null build returned earlier without touching the
    // message.
    if (!shared) backupSectionSetMessage(message, texts.exportFailed)
}
