/*
 * Writes already-built backup bytes to the chosen URI on the IO dispatcher, with the preparing
 * text set as busy meanwhile, then clears busy and stores a success or failure message.
 */
package com.galvotia.player.ui.settings

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.galvotia.player.data.settings.BackupFormats
import com.galvotia.player.data.settings.LivaBackup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun exportBackupFile(
    texts: BackupTexts,
    uri: Uri,
    busyState: MutableState<String?>,
    context: Context,
    bytes: ByteArray,
    exportFormatState: MutableState<BackupFormat>,
    messageState: MutableState<String?>,
) {
    setBackupBusy(busyState, texts.preparing)
    val ok = withContext(Dispatchers.IO) { LivaBackup.writeTo(context, uri, bytes) }
    setBackupBusy(busyState, null)
    val message = if (ok) {
        // The name shown is the URI's last path segment after its final '/', so a segment
        // "primary:Download/liva.json" gives "liva.json"; without a segment, the selected format's
        // default file name is used.
        String.format(
            texts.exported,
            uri.lastPathSegment?.substringAfterLast('/')
                ?: BackupFormats.fileName(exportFormatState.value),
        )
    } else {
        texts.exportFailed
    }
    setBackupMessage(messageState, message)
}
