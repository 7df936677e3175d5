package com.galvotia.player.ui.settings

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Copies the picked file to files/epg/custom_epg.xml, wiping previously imported files first.
// Returns the destination file, or null if the source could not be read or was empty.
internal suspend fun saveEpgFile(context: Context, uri: Uri): File? = withContext(Dispatchers.IO) {
    runCatching {
        val dir = File(context.filesDir, "epg")
        dir.mkdirs()
        // Old imports are deleted before the source is opened, so a failed copy leaves no guide
        // file.
        dir.listFiles()?.forEach { it.delete() }
        val dest = File(dir, "custom_epg.xml")
        context.contentResolver.openInputStream(uri)?.use { input ->
            FileOutputStream(dest).use { input.copyTo(it) }
        } ?: error("unreadable")
        // A zero-length copy yields null, but the empty file stays on disk.
        if (dest.length() == 0L) error("empty")
        dest
    }.getOrNull()
}
