/*
 * Drives backup export and import in settings as a chain of dialogs. BackupUi moves a private
 * BackupStep through FORMAT, PLAYLISTS, WHERE, IMPORT, FOUND and TRANSFER, one dialog per step,
 * and any dismiss returns it to NONE. The chosen format, playlist ids, pending bytes and the busy
 * and message texts live in remembered state that the helper functions here read and write. An
 * export builds its files through buildBackupSectionFiles and then writes them to Downloads,
 * shares them, hands them to a document launcher or serves them over a QR transfer. An import puts
 * bytes, files or uris into BackupInbox, and BackupInboxHost shows the matching preview: a full
 * backup with part toggles, a legacy settings backup, other apps' playlists or an error.
 * BackupDialog frames all of these dialogs.
 */
package com.galvotia.player.ui.settings

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import com.galvotia.player.R
import com.galvotia.player.data.settings.BackupFormats
import com.galvotia.player.data.settings.ForeignImport
import com.galvotia.player.data.settings.LivaBackup
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.data.settings.SettingsBackup
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.BackupTransfer
import com.galvotia.player.ui.common.HideSystemBarsInDialog
import com.galvotia.player.ui.common.TvLink
import com.galvotia.player.ui.theme.LivaColors
import java.io.File
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** An export format of the backup section. */
typealias BackupFormat = BackupFormats.Format

/**
 * Backup and transfer: export the app's data (format, playlists, then where to: a file, Downloads,
 * a share or another device) and import a backup (a file, one found on this device, or one sent
 * from another device). Imports land in [BackupInbox], whose preview [BackupInboxHost] shows.
 */
@Composable
fun BackupUi(language: AppLanguage) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val texts = remember(language) { BackupTextsKt.backupTexts(language) }
    // Holds the progress text of a running export, or null when nothing is running.
    val busy = remember { mutableStateOf<String?>(null) }
    // Holds the last outcome text, such as a failure or the saved path.
    val message = remember { mutableStateOf<String?>(null) }
    val exportFormat = remember { mutableStateOf(BackupFormats.Format.GALVOTIA) }
    // Holds the built bytes between starting the create-document pick and its result.
    val exportBytes = remember { mutableStateOf<ByteArray?>(null) }
    // The playlist ids to export; a snapshot list, so the playlist toggles recompose as ids are
    // added or removed.
    val exportIds = remember { mutableStateListOf<String>() }
    val transferPayload = remember { mutableStateOf<ByteArray?>(null) }
    // Receive is the default mode; the send choice builds a payload before the transfer dialog
    // opens.
    val transferMode = remember { mutableStateOf(BackupTransfer.Mode.RECEIVE) }
    var step by remember { mutableStateOf(BackupStep.NONE) }
    var found by remember { mutableStateOf<List<FoundBackup>?>(null) }
    // The create-document contract is built with the current export format's mime type.
    val createLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument(exportFormat.value.mime)) { uri ->
        val bytes = exportBytes.value
        // The bytes are cleared before anything else, so a cancelled pick, which gives a null uri,
        // simply drops them.
        setBackupExportBytes(exportBytes, null)
        if (uri != null && bytes != null) scope.launch { exportBackupFile(texts, uri, busy, context, bytes, exportFormat, message) }
    }
    // An opened file goes straight to the inbox, and BackupInboxHost takes over from there.
    val openLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) BackupInbox.receive(context, uri)
    }

    SettingGroup(texts.section)
    SettingPicker(texts.exportTitle, texts.exportDesc, texts.choose) { step = BackupStep.FORMAT }
    SettingPicker(texts.importTitle, texts.importDesc, texts.choose) { step = BackupStep.IMPORT }
    (busy.value ?: message.value)?.let {
        // The busy text wins over the message, so progress hides an older outcome until the work
        // finishes.
        Text(it, Modifier.padding(start = 2.dp, bottom = 8.dp), color = LivaColors.accentLight, fontSize = 13.sp)
    }

    // Only the dialog for the current step is shown, and each dialog's dismiss returns to NONE.
    when (step) {
        BackupStep.FORMAT -> ChoiceDialog(
            tr(language, R.string.backup_format_label), texts.cancel,
            BackupFormats.Format.entries.map { format ->
                BackupChoice(format.extension.uppercase(), formatDescription(language, format)) {
                    exportFormat.value = format
                    // The ids are cleared on each format choice, so a selection from an earlier
                    // pass never carries over.
                    exportIds.clear()
                    // The full formats carry every playlist; the others export the chosen ones.
                    if (format.full) {
                        // The full formats take every playlist and skip the playlist step.
                        exportIds.addAll(PlaylistAccounts.list(context).map { it.id })
                        step = BackupStep.WHERE
                    } else {
                        // A partial format asks which playlists to export; the dialog offers only
                        // those the format can hold.
                        step = BackupStep.PLAYLISTS
                    }
                }
            },
        ) { step = BackupStep.NONE }
        // The playlist dialog moves on to the destination step only when at least one id is
        // chosen.
        BackupStep.PLAYLISTS -> PlaylistChoiceDialog(language, texts, exportFormat.value, exportIds, { step = BackupStep.WHERE }) {
            step = BackupStep.NONE
        }
        BackupStep.WHERE -> ChoiceDialog(
            texts.exportHow, texts.cancel,
            buildList {
                // Each destination first closes the dialog and then works in a coroutine; the ids
                // are copied to a set at the click, so later changes do not affect the export.
                add(BackupChoice(texts.saveFile, texts.saveFileDesc) {
                    step = BackupStep.NONE
                    scope.launch {
                        exportBackupOptions(texts, exportIds.toSet(), language, busy, exportFormat, context, message, exportBytes, createLauncher)
                    }
                })
                add(BackupChoice(texts.saveDownloads, texts.saveDownloadsDesc) {
                    step = BackupStep.NONE
                    scope.launch { backupSectionDownloadsSave(texts, exportIds.toSet(), language, busy, exportFormat, context, message) }
                })
                add(BackupChoice(texts.share, texts.shareDesc) {
                    step = BackupStep.NONE
                    scope.launch { backupSectionShareExport(texts, exportIds.toSet(), language, busy, exportFormat, context, message) }
                })
                // Another device imports the full backup only.
                if (exportFormat.value == BackupFormats.Format.GALVOTIA) {
                    add(BackupChoice(texts.toDevice, texts.toDeviceDesc) {
                        step = BackupStep.NONE
                        scope.launch {
                            backupSectionBuildTransfer(texts, exportIds.toSet(), language, busy, exportFormat, context, message, transferPayload, transferMode)
                            // The transfer page opens only when a payload was built; otherwise the
                            // dialogs stay closed and the message state shows the outcome.
                            if (transferPayload.value != null) step = BackupStep.TRANSFER
                        }
                    })
                }
            },
        ) { step = BackupStep.NONE }
        BackupStep.IMPORT -> ChoiceDialog(
            texts.importHow, texts.cancel,
            listOf(
                BackupChoice(texts.openFile, texts.openFileDesc) {
                    step = BackupStep.NONE
                    // Any file type is accepted, and the inbox decides what the bytes are. If no
                    // app can handle the picker, the launch throws and the message state explains
                    // it.
                    runCatching { openLauncher.launch(arrayOf("*/*")) }
                        .onFailure { setBackupMessage(message, tr(language, R.string.no_file_manager_on_this_device)) }
                },
                BackupChoice(texts.searchDevice, texts.searchDeviceDesc) {
                    // The list is reset to null so the searching note shows until the new scan
                    // ends.
                    found = null
                    step = BackupStep.FOUND
                    // The device scan runs on the IO dispatcher.
                    scope.launch { found = withContext(Dispatchers.IO) { loadBackupsOrEmpty(context) } }
                },
                BackupChoice(texts.fromDevice, texts.fromDeviceDesc) {
                    // Receiving starts with no payload.
                    transferMode.value = BackupTransfer.Mode.RECEIVE
                    transferPayload.value = null
                    step = BackupStep.TRANSFER
                },
            ),
        ) { step = BackupStep.NONE }
        BackupStep.FOUND -> {
            val list = found
            val close = { step = BackupStep.NONE }
            ChoiceDialog(
                texts.browserTitle, texts.close,
                list.orEmpty().map { backup ->
                    BackupChoice(backup.name, "${dateText(backup.date)} · ${android.text.format.Formatter.formatShortFileSize(context, backup.size)}") {
                        foundBackupAction(close, backup, context)
                    }
                },
                note = when {
                    // The note is the searching text while the list is null and the empty text
                    // when the scan found nothing; it is hidden once entries exist.
                    list == null -> texts.searching
                    list.isEmpty() -> texts.browserEmpty
                    else -> null
                },
            ) { step = BackupStep.NONE }
        }
        // The transfer dialog is composed with whatever mode and payload are current when this
        // step is reached.
        BackupStep.TRANSFER -> TransferDialog(texts, transferMode.value, transferPayload.value) { step = BackupStep.NONE }
        BackupStep.NONE -> {}
    }
}

private enum class BackupStep { NONE, FORMAT, PLAYLISTS, WHERE, IMPORT, FOUND, TRANSFER }

/**
 * The when covers every format, so a new format does not compile until a description is added
 * here.
 */
private fun formatDescription(language: AppLanguage, format: BackupFormat): String = tr(
    language,
    when (format) {
        BackupFormats.Format.GALVOTIA -> R.string.backup_fmt_galvotia_desc
        BackupFormats.Format.JSON -> R.string.backup_fmt_json_desc
        BackupFormats.Format.BAK -> R.string.backup_fmt_bak_desc
        BackupFormats.Format.M3U -> R.string.backup_fmt_m3u_desc
    },
)

/**
 * Takes epoch milliseconds and formats them as a medium date with a short time.
 */
private fun dateText(millis: Long): String = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(millis))

/** Reads a backup found on the device into the inbox and closes the list. */
internal fun foundBackupAction(onClose: () -> Unit, backup: FoundBackup, context: Context) {
    // A local file is preferred over a uri; when neither is set the list just closes.
    val file = backup.file
    val uri = backup.uri
    if (file != null) BackupInbox.receive(file) else if (uri != null) BackupInbox.receive(context, uri)
    onClose()
}

internal fun setBackupBusy(state: MutableState<String?>, text: String?) {
    state.value = text
}

internal fun setBackupMessage(state: MutableState<String?>, text: String?) {
    state.value = text
}

internal fun setBackupExportBytes(state: MutableState<ByteArray?>, bytes: ByteArray?) {
    state.value = bytes
}

/** The files of the chosen format and playlists; null (with a message) when none can be made. */
internal suspend fun buildBackupSectionFiles(
    texts: BackupTexts,
    exportIds: Set<String>,
    language: AppLanguage,
    busyState: MutableState<String?>,
    exportFormatState: MutableState<BackupFormat>,
    context: Context,
    messageState: MutableState<String?>,
): List<Pair<String, ByteArray>>? {
    // Any old outcome is cleared and the preparing text is shown while the files are built.
    setBackupMessage(messageState, null)
    setBackupBusy(busyState, texts.preparing)
    // The files are built on the IO dispatcher; any exception there becomes null.
    val files = withContext(Dispatchers.IO) {
        runCatching {
            @Suppress("UNCHECKED_CAST")
            BackupFormats.files(context, exportFormatState.value, exportIds) as List<Pair<String, ByteArray>>
        }.getOrNull()
    }
    setBackupBusy(busyState, null)
    // Both null and an empty list show the failure text and return null, so callers stop before
    // writing anything.
    if (files.isNullOrEmpty()) {
        setBackupMessage(messageState, texts.exportFailed)
        return null
    }
    return files
}

/** Writes the files into Downloads/GalvoTia. */
internal suspend fun saveBackupSectionToDownloads(
    texts: BackupTexts,
    busyState: MutableState<String?>,
    exportFormatState: MutableState<BackupFormat>,
    context: Context,
    messageState: MutableState<String?>,
    files: List<Pair<String, ByteArray>>,
) {
    setBackupBusy(busyState, texts.preparing)
    // all stops at the first file that fails, so the files after it are not written and the whole
    // save counts as failed.
    val ok = withContext(Dispatchers.IO) { files.all { (name, bytes) -> writeToDownloads(context, name, bytes, exportFormatState.value.mime) } }
    setBackupBusy(busyState, null)
    // On success the message names only the last file, under Downloads/GalvoTia.
    setBackupMessage(
        messageState,
        if (ok) String.format(texts.exported, "${Environment.DIRECTORY_DOWNLOADS}/GalvoTia/${files.last().first}") else texts.exportFailed,
    )
}

private fun writeToDownloads(context: Context, name: String, bytes: ByteArray, mime: String): Boolean = runCatching {
    // From Android 10 on, the file is inserted through MediaStore with a relative path; older
    // versions write straight into the public Downloads folder.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, mime)
            put(MediaStore.MediaColumns.RELATIVE_PATH, "${Environment.DIRECTORY_DOWNLOADS}/GalvoTia")
        }
        // A null insert means no entry could be created, and the save returns false.
        val uri = context.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values) ?: return false
        // The Boolean from the write becomes the function's result; any exception becomes false.
        LivaBackup.writeTo(context, uri, bytes)
    } else {
        @Suppress("DEPRECATION")
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "GalvoTia")
        // The result of mkdirs is not checked; a folder that could not be made shows up as a
        // failed write.
        dir.mkdirs()
        LivaBackup.writeFile(File(dir, name), bytes)
    }
}.getOrDefault(false)

/** Shares the files through the app's backup provider; false when nothing could be offered. */
internal fun shareBackupFiles(context: Context, files: List<Pair<String, ByteArray>>, mime: String): Boolean = runCatching {
    // The share folder is emptied and made again each time, so it holds only the files of this
    // share.
    val dir = File(context.cacheDir, "backup_share").apply { deleteRecursively(); mkdirs() }
    val uris = ArrayList(files.map { (name, bytes) ->
        val file = File(dir, name).apply { writeBytes(bytes) }
        // The authority is the package name plus ".backups", which must match a FileProvider
        // declared by the app, or getUriForFile throws and the share returns false.
        FileProvider.getUriForFile(context, context.packageName + ".backups", file)
    })
    // A single file is sent with ACTION_SEND; any other count uses ACTION_SEND_MULTIPLE with the
    // whole list.
    val send = if (uris.size == 1) {
        Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris.first())
    } else {
        Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
    }
    // The read grant lets the receiving app open the content uris.
    send.setType(mime).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    // NEW_TASK is added so the chooser can be started from a context that is not an activity.
    context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    true
}.getOrDefault(false)

/** GalvoTia backups in Downloads and on the device's storage volumes, newest first. */
internal fun findBackups(context: Context): List<FoundBackup> {
    // A LinkedHashSet drops roots that repeat and keeps the order they were added in.
    val roots = LinkedHashSet<File>()
    // The public Downloads folder is searched first; a failure to resolve it is skipped.
    @Suppress("DEPRECATION")
    runCatching { Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) }.getOrNull()?.let { roots += it }
    // Each volume's root (USB drives, memory cards) lies above its Android/data folder.
    context.getExternalFilesDirs(null).filterNotNull().forEach { dir ->
        val root = dir.absolutePath.substringBefore("/Android/")
        // For /storage/emulated/0/Android/data/pkg/files the root is /storage/emulated/0, and both
        // it and its Download folder are added. A path without "/Android/" is kept whole.
        roots += File(root)
        roots += File(root, Environment.DIRECTORY_DOWNLOADS)
    }
    // Files are matched by canonical path, so a backup reached from two roots is listed once.
    val seen = HashSet<String>()
    val out = ArrayList<FoundBackup>()
    // Depth limits recursion. With scan(root, 2), root/a/b/file.ext is found, but files one level
    // deeper are not. Hidden folders are skipped, and an unreadable folder returns nothing.
    fun scan(dir: File, depth: Int) {
        val children = runCatching { dir.listFiles() }.getOrNull() ?: return
        for (file in children) {
            if (file.isDirectory && depth > 0 && !file.name.startsWith(".")) scan(file, depth - 1)
            else if (file.isFile && file.name.endsWith("." + LivaBackup.EXTENSION, true) && seen.add(file.canonicalPath)) {
                out += FoundBackup(file.name, file.lastModified(), file.length(), file, null)
            }
        }
    }
    roots.forEach { scan(it, 2) }
    // Newest first, by last modified time.
    return out.sortedByDescending { it.date }
}

internal fun inboxOptPlaylists(state: MutableState<Boolean>): Boolean = state.value

internal fun inboxOptSettings(state: MutableState<Boolean>): Boolean = state.value

internal fun inboxOptApp(state: MutableState<Boolean>): Boolean = state.value

internal fun setInboxImporting(state: MutableState<Boolean>, active: Boolean) {
    state.value = active
}

internal fun setInboxResult(state: MutableState<LivaBackup.Result?>, result: LivaBackup.Result) {
    state.value = result
}

internal fun setInboxFailed(state: MutableState<Boolean>, failed: Boolean) {
    state.value = failed
}

internal fun foreignImportDialogSetAdding(state: MutableState<Boolean>, adding: Boolean) {
    state.value = adding
}

/** Closes the inbox preview, unless an import is running. */
internal fun backupInboxHostClose(importingState: MutableState<Boolean>, failedState: MutableState<Boolean>) {
    // Closing is refused while an import runs, so the preview cannot vanish in the middle of it.
    if (importingState.value) return
    // The failure flag is reset and the inbox cleared; an empty inbox hides the preview.
    failedState.value = false
    BackupInbox.clear()
}

/**
 * The preview of a backup in [BackupInbox] (opened with or shared to the app, chosen in settings,
 * or sent from another device): the parts to import, an old settings backup, or other apps' lists.
 */
@Composable
fun BackupInboxHost(language: AppLanguage) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val texts = remember(language) { BackupTextsKt.backupTexts(language) }
    val importing = remember { mutableStateOf(false) }
    val failed = remember { mutableStateOf(false) }
    val result = remember { mutableStateOf<LivaBackup.Result?>(null) }
    val close = inboxCloseAction9(importing, failed)
    // A finished import takes priority over everything else and reports the added and updated
    // counts. Closing it clears the result, and the second button restarts the app.
    result.value?.let { done ->
        BackupDialog(
            texts.importDone.let { String.format(it, done.added, done.updated) }, texts.close, { result.value = null },
            texts.restartNow to { LivaBackup.restartApp(context) },
        ) {}
        return
    }
    // While the inbox is reading, a dialog with no buttons and a no-op dismiss is shown.
    if (BackupInbox.getReading()) {
        BackupDialog(texts.reading, null, {}) {}
        return
    }
    // The pending parse picks the dialog; any other value shows nothing.
    when (val pending = BackupInbox.getPending()) {
        is LivaBackup.Parsed.Ok -> {
            val backup = pending.backup
            // The options are remembered per backup, so a new backup resets them. Playlists
            // default to on, and each settings part defaults to on only when the backup contains
            // it.
            val optPlaylists = remember(backup) { mutableStateOf(true) }
            val optSettings = remember(backup) { mutableStateOf(backup.hasPlaylistSettings) }
            val optApp = remember(backup) { mutableStateOf(backup.hasAppSettings) }
            // With every part switched off, the import button does nothing.
            val any = optPlaylists.value || optSettings.value || optApp.value
            BackupDialog(
                texts.previewTitle, texts.cancel, close,
                (if (importing.value) texts.importing else texts.importButton) to {
                    // The importing flag blocks a second tap until the running import ends.
                    if (any && !importing.value) {
                        setInboxImporting(importing, active = true)
                        scope.launch { runInboxImport(context, backup, optPlaylists, optSettings, optApp, importing, result, failed) }
                    }
                },
            ) {
                Text(String.format(texts.previewFrom, dateText(backup.createdAt)), color = LivaColors.textSecondary, fontSize = 13.sp)
                Text(String.format(texts.playlists, backup.accounts.size), color = LivaColors.textPrimary, fontSize = 13.sp)
                Text(String.format(texts.favorites, backup.favorites), color = LivaColors.textPrimary, fontSize = 13.sp)
                Spacer(Modifier.height(8.dp))
                SettingToggle(texts.optPlaylists, "", optPlaylists.value) { optPlaylists.value = it }
                // Toggles appear only for the parts the backup contains.
                if (backup.hasPlaylistSettings) SettingToggle(texts.optPlaylistSettings, "", optSettings.value) { optSettings.value = it }
                if (backup.hasAppSettings) SettingToggle(texts.optApp, "", optApp.value) { optApp.value = it }
                if (failed.value) Text(texts.importFailed, color = LivaColors.danger, fontSize = 13.sp)
            }
        }
        is LivaBackup.Parsed.Legacy -> {
            val legacy = remember(pending) { PendingImport(pending.payload, pending.content) }
            // The account check runs once per pending backup. With no playlist accounts there is
            // no import action, only a note.
            val hasAccount = remember(pending) { PlaylistAccounts.list(context).isNotEmpty() }
            BackupDialog(
                texts.previewTitle, texts.cancel, close,
                if (hasAccount) {
                    tr(language, R.string.import_these_settings) to {
                        // The settings are applied and the inbox is cleared, which closes the
                        // preview.
                        SettingsBackup.apply(context, legacy.content)
                        android.widget.Toast.makeText(context, tr(language, R.string.settings_imported), android.widget.Toast.LENGTH_SHORT).show()
                        BackupInbox.clear()
                    }
                } else {
                    null
                },
            ) {
                Text(if (hasAccount) texts.legacyNote else texts.legacyNoAccount, color = LivaColors.textSecondary, fontSize = 13.sp)
            }
        }
        is LivaBackup.Parsed.Foreign -> ForeignImportDialog(language, pending.entries) { BackupInbox.clear() }
        is LivaBackup.Parsed.Error -> BackupDialog(texts.importTitle, texts.close, close) {
            Text(BackupTextsKt.reasonText(texts, pending.reason), color = LivaColors.danger, fontSize = 13.sp)
        }
        else -> {}
    }
}

/** Other apps' playlists found in a file; the chosen ones are added as accounts. */
@Composable
private fun ForeignImportDialog(language: AppLanguage, entries: List<ForeignImport.Entry>, onClose: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val adding = remember { mutableStateOf(false) }
    // Entries that already exist as accounts are left out of the choosable set, computed once per
    // entries list.
    val fresh = remember(entries) { entries.filterNot { ForeignImport.exists(context, it) } }
    // Up to MAX_ENTRIES of the new entries start chosen.
    val chosen = remember(entries) { mutableStateListOf<ForeignImport.Entry>().apply { addAll(fresh.take(ForeignImport.MAX_ENTRIES)) } }
    BackupDialog(
        tr(language, R.string.foreign_import_title), tr(language, R.string.cancel), onClose,
        tr(language, if (adding.value) R.string.foreign_import_adding else R.string.foreign_import_add) to {
            if (!adding.value && chosen.isNotEmpty()) {
                foreignImportDialogSetAdding(adding, true)
                // A copy of the chosen list is passed, so toggles after the tap do not change the
                // running add.
                scope.launch { foreignImportAddAndClose(context, language, onClose, chosen.toList(), adding) }
            }
        },
    ) {
        Text(tr(language, R.string.foreign_import_desc), color = LivaColors.textSecondary, fontSize = 13.sp)
        Text(tr(language, R.string.foreign_import_note), color = LivaColors.textMuted, fontSize = 12.sp)
        Spacer(Modifier.height(8.dp))
        entries.forEach { entry ->
            val known = entry !in fresh
            SettingToggle(
                entry.name.ifBlank { entry.display },
                if (known) tr(language, R.string.foreign_import_already) else entry.display,
                entry in chosen,
            ) { on ->
                if (!known) {
                    // Switching an entry on beyond MAX_ENTRIES shows the limit toast instead.
                    if (!on) chosen.remove(entry)
                    else if (chosen.size < ForeignImport.MAX_ENTRIES) chosen.add(entry)
                    else android.widget.Toast.makeText(context, tr(language, R.string.foreign_import_limit), android.widget.Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}

/** The playlists a partial format exports; those it cannot express are left out. */
@Composable
private fun PlaylistChoiceDialog(
    language: AppLanguage, texts: BackupTexts, format: BackupFormat, exportIds: MutableList<String>,
    onNext: () -> Unit, onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    // Only the playlists the format can export are listed, recomputed when the format changes.
    val accounts = remember(format) { PlaylistAccounts.list(context).filter { BackupFormats.canExport(format, it) } }
    BackupDialog(
        tr(language, R.string.backup_export_playlists), texts.cancel, onDismiss,
        texts.exportHow to { if (exportIds.isNotEmpty()) onNext() },
    ) {
        if (accounts.isEmpty()) Text(tr(language, R.string.backup_format_empty), color = LivaColors.textMuted, fontSize = 13.sp)
        // The extra note is shown for M3U only.
        if (format == BackupFormats.Format.M3U) Text(tr(language, R.string.backup_m3u_not_stalker), color = LivaColors.textMuted, fontSize = 12.sp)
        accounts.forEach { account ->
            SettingToggle(account.label, account.serverUrl, account.id in exportIds) { on ->
                if (on) exportIds.add(account.id) else exportIds.remove(account.id)
            }
        }
    }
}

/** The QR page of a transfer: this device serves the backup, or waits for one from the phone. */
@Composable
private fun TransferDialog(texts: BackupTexts, mode: BackupTransfer.Mode, payload: ByteArray?, onClose: () -> Unit) {
    // The transfer starts when the dialog enters and again when the mode changes. The returned
    // BackupTransferDisposable's dispose runs when the dialog leaves or before a restart.
    DisposableEffect(mode) {
        BackupTransfer.start(mode, BackupTextsKt.pageTexts(texts), payload)
        BackupTransferDisposable()
    }
    val state = BackupTransfer.state
    // The effect reruns on each new transfer state; a received backup goes to the inbox and the
    // page closes.
    LaunchedEffect(state) {
        // A backup received from the phone goes to the inbox, whose preview takes over.
        if (state is BackupTransfer.State.Received) {
            BackupInbox.receive(state.bytes)
            onClose()
        }
    }
    BackupDialog(
        if (mode == BackupTransfer.Mode.SEND) texts.transferSendTitle else texts.transferReceiveTitle, texts.close, onClose,
        (state as? BackupTransfer.State.Failed)?.let { texts.retry to { BackupTransfer.start(mode, BackupTextsKt.pageTexts(texts), payload) } },
    ) {
        when (state) {
            is BackupTransfer.State.Waiting -> QrBlock(state.url, if (mode == BackupTransfer.Mode.SEND) texts.transferSendHint else texts.transferReceiveHint, texts.waiting)
            is BackupTransfer.State.Progress -> {
                QrBlock(state.url, texts.transferReceiveHint, null)
                // Progress is done times 100 divided by total, so 512 of 2048 gives 25; a total of
                // 0 gives 0.
                val percent = if (state.total > 0) (state.done * 100 / state.total).toInt() else 0
                Text(String.format(texts.receiving, percent), color = LivaColors.accentLight, fontSize = 13.sp)
            }
            is BackupTransfer.State.Sent -> Text(texts.sent, color = LivaColors.success, fontSize = 13.sp)
            is BackupTransfer.State.Failed -> Text(
                when (state.reason) {
                    BackupTransfer.Failure.NO_NETWORK -> texts.noNetwork
                    BackupTransfer.Failure.NO_PORT -> texts.noPort
                    BackupTransfer.Failure.EXPIRED -> texts.expired
                },
                color = LivaColors.danger, fontSize = 13.sp,
            )
            else -> Text(texts.preparing, color = LivaColors.textSecondary, fontSize = 13.sp)
        }
    }
}

@Composable
private fun QrBlock(url: String, hint: String, status: String?) {
    // When no QR bitmap can be made, only the URL text is shown.
    val qr = remember(url) { TvLink.qrBitmap(url) }
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(hint, color = LivaColors.textSecondary, fontSize = 13.sp)
        Spacer(Modifier.height(8.dp))
        qr?.let { Image(it.asImageBitmap(), null, Modifier.size(200.dp)) }
        Text(url, color = LivaColors.textPrimary, fontSize = 12.sp)
        status?.let { Text(it, color = LivaColors.accentLight, fontSize = 12.sp) }
    }
}

/** A list of backup choices, each a title over its description. */
@Composable
private fun ChoiceDialog(title: String, dismiss: String, choices: List<BackupChoice>, note: String? = null, onDismiss: () -> Unit) {
    // The optional note sits above the choices, for example while a search is still running.
    BackupDialog(title, dismiss, onDismiss) {
        note?.let { Text(it, color = LivaColors.textMuted, fontSize = 13.sp) }
        choices.forEach { choice -> ChoiceRow(choice) }
    }
}

@Composable
private fun ChoiceRow(choice: BackupChoice) {
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(10.dp)
    // The row shows focus like the result rows do, with a stronger fill and a thicker accent
    // border when focused.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 3.dp)
            .background(if (focused) LivaColors.softFocus(LivaColors.focusedFill) else LivaColors.surfaceDeep, shape)
            .border(if (focused) 2.dp else 1.dp, if (focused) LivaColors.accent else LivaColors.border, shape)
            .onFocusChanged { focused = it.isFocused }
            .clickable { choice.onClick.invoke() }
            .padding(horizontal = 12.dp, vertical = 9.dp),
    ) {
        Text(choice.title, color = LivaColors.onFocusIf(focused, LivaColors.textPrimary), fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        // A blank description is left out, leaving just the title.
        if (choice.description.isNotBlank()) {
            Text(choice.description, color = LivaColors.onFocusIf(focused, LivaColors.textSecondary), fontSize = 12.sp)
        }
    }
}

/** The frame of the backup dialogs: a title, scrolling content, an action and a dismiss button. */
@Composable
private fun BackupDialog(
    title: String,
    dismiss: String?,
    onDismiss: () -> Unit,
    action: Pair<String, () -> Unit>? = null,
    content: @Composable () -> Unit,
) {
    // The dismiss button is hidden when dismiss is null, but onDismissRequest still gets back
    // presses and outside taps, which is why some dialogs pass a no-op to stay open.
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = LivaColors.surface,
        title = {
            HideSystemBarsInDialog()
            Text(title, color = LivaColors.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        },
        text = {
            Column(Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // The content scrolls once it is taller than 420 dp.
                content()
            }
        },
        confirmButton = {
            action?.let { (label, run) ->
                TextButton(onClick = run) { Text(label, color = LivaColors.accent, fontSize = 13.sp) }
            }
        },
        dismissButton = {
            dismiss?.let {
                TextButton(onClick = onDismiss) { Text(it, color = LivaColors.textSecondary, fontSize = 13.sp) }
            }
        },
    )
}
