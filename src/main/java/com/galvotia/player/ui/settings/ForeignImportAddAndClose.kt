package com.galvotia.player.ui.settings

import android.content.Context
import android.widget.Toast

import com.galvotia.player.R
import com.galvotia.player.data.settings.ForeignImport
import com.galvotia.player.data.settings.LivaBackup
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import androidx.compose.runtime.MutableState

/**
 * Add [chosen] on the IO dispatcher, dismiss the dialog and show how many
 * entries were added. When entries were added and no playlist account
 * existed beforehand, the app is restarted.
 */
internal suspend fun foreignImportAddAndClose(context: Context,
                                             language: AppLanguage,
                                             onClose: () -> Unit,
                                             chosen: List<ForeignImport.Entry>,
                                             adding: MutableState<Boolean>) {
    // Accounts are checked before the add runs, because the restart decision depends on whether
    // any existed beforehand.
    val insync =
        PlaylistAccounts.list(context).isNotEmpty()
    val added = withContext(Dispatchers.IO) { ForeignImport.add(context, chosen) }
    // The adding flag is cleared even when nothing was added.
    foreignImportDialogSetAdding(adding, false)
    Toast.makeText(
        context.applicationContext,
        tr(language, R.string.foreign_import_done, added),
        Toast.LENGTH_LONG
    ).show()
    onClose()
    // A restart happens only on a first import that added entries; zero added never restarts.
    if (!insync && added > 0) LivaBackup.restartApp(context)
}
