package com.galvotia.player.ui.common

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.galvotia.player.data.settings.CategoryChoice
import com.galvotia.player.data.settings.MergedSources
import com.galvotia.player.data.settings.PlaylistAccount
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.data.settings.PlaylistHealth
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.AppLanguageSwitch
import com.galvotia.player.ui.login.GalvoTiaLoginScreen
import kotlinx.coroutines.CoroutineScope

/**
 * Replaces the contents in place instead of assigning a new list, so observers of this
 * SnapshotStateList keep the same instance. An empty list leaves it empty.
 */
private fun setAccountIds(ids: SnapshotStateList<String>, list: List<PlaylistAccount>) {

    ids.clear()

    ids.addAll(list.map { it.id })

}



/**
 * Same in-place replacement as setAccountIds, but from ids that are already extracted.
 */
private fun replaceAccountIds(ids: SnapshotStateList<String>, list: List<String>) {

    ids.clear()

    ids.addAll(list)

}



/**
 * These factories capture their state holders in a lambda, so callers can pass a ready-made click
 * handler.
 */
private fun stopSelectingAction(selectedIds: SnapshotStateList<String>, selecting: MutableState<Boolean>): () -> Unit = {

    stopSelecting(selectedIds, selecting)

}



private fun startCheckAction(

    list: List<PlaylistAccount>,

    scope: CoroutineScope,

    checking: MutableState<Boolean>,

    checkedCount: MutableState<Int>,

    totalCount: MutableState<Int>,

    revision: MutableState<Int>,

): () -> Unit = {

    startCheck(list, scope, checking, checkedCount, totalCount, revision)

}



private fun startSelectingNone(selectedIds: SnapshotStateList<String>, selecting: MutableState<Boolean>): () -> Unit = {

    startSelecting(selectedIds, selecting, emptyList())

}



private fun showAddDialog(addOpen: MutableState<Boolean>): () -> Unit = {

    writeAddOpen(addOpen, true)

}



private fun closeAction(

    onClose: () -> Unit,

    savedIds: HashSet<String>,

    context: Context,

    accounts: MutableState<List<PlaylistAccount>>,

    mergedIds: SnapshotStateList<String>,

): () -> Unit = {

    close(onClose, savedIds, context, accounts, mergedIds)

}



private fun startSelectingList(

    list: List<String>,

    selectedIds: SnapshotStateList<String>,

    selecting: MutableState<Boolean>,

): () -> Unit = {

    startSelecting(selectedIds, selecting, list)

}



private fun chooseTypeNone(context: Context, typeState: MutableState<PlaylistType?>): () -> Unit = {

    chooseType(context, typeState, null)

}



private fun chooseTypeAction(

    type: PlaylistType,

    context: Context,

    typeState: MutableState<PlaylistType?>,

): () -> Unit = {

    chooseType(context, typeState, type)

}



/**
 * Setting the account opens the delete dialog. Writing null, as dismissDeleteDialog does, closes
 * it.
 */
private fun setDeleteAccount(account: PlaylistAccount, deleteAccount: MutableState<PlaylistAccount?>): () -> Unit = {

    writeDeleteAccount(deleteAccount, account)

}



// In selection mode the checkbox is toggled; otherwise the merged source is toggled, keeping at least one.
private fun toggleAccount(

    isSelected: Boolean,

    selectedIds: SnapshotStateList<String>,

    account: PlaylistAccount,

    isMerged: Boolean,

    mergedIds: SnapshotStateList<String>,

    selecting: MutableState<Boolean>,

): () -> Unit = {

    if (readSelecting(selecting)) {

        // In selection mode a tap flips the account's checkbox and leaves the merged sources
        // unchanged.
        if (isSelected) {

            selectedIds.remove(account.id)

        } else {

            selectedIds.add(account.id)

        }

    } else if (isMerged) {

        // Keeps at least one merged source. Tapping the last merged account does nothing instead
        // of leaving the merge empty.
        if (mergedIds.size > 1) {

            mergedIds.remove(account.id)

        }

    } else {

        // Outside selection mode, tapping an account that is not merged adds it to the merged
        // sources.
        mergedIds.add(account.id)

    }

}



/**
 * Does nothing in selection mode, so a long press there cannot replace the merged sources.
 */
private fun selectOnlyAccount(

    context: Context,

    account: PlaylistAccount,

    mergedIds: SnapshotStateList<String>,

    savedIds: HashSet<String>,

    onClose: () -> Unit,

    selecting: MutableState<Boolean>,

): () -> Unit = {

    if (readSelecting(selecting).not()) {

        // Stores the single-source choice first, then makes mergedIds and savedIds match it, so
        // each holds exactly this one id before the picker closes.
        MergedSources.selectOnly(context, account.id)

        mergedIds.clear()

        mergedIds.add(account.id)

        savedIds.clear()

        savedIds.add(account.id)

        onClose()

    }

}



private fun selectAccount(account: PlaylistAccount, selectedAccount: MutableState<PlaylistAccount?>): () -> Unit = {

    writeSelectedAccount(selectedAccount, account)

}



private fun setLoginAccount(account: PlaylistAccount, loginAccount: MutableState<PlaylistAccount?>): () -> Unit = {

    writeLoginAccount(loginAccount, account)

}



private fun setEditAccount(account: PlaylistAccount, editAccount: MutableState<PlaylistAccount?>): () -> Unit = {

    writeEditAccount(editAccount, account)

}



private fun openCategories(account: PlaylistAccount): () -> Unit = {

    CategoryChoice.open(

        CategoryChoice.Target(

            serverUrl = account.serverUrl,

            username = account.username,

            password = account.password,

            label = account.label,

        ),

    )

}



/**
 * Only opens the confirmation. Nothing is removed until confirmRemoval receives true.
 */
private fun confirmOn(confirm: MutableState<Boolean>): () -> Unit = {

    writeConfirm(confirm, true)

}



private fun confirmRemoval(

    selectedIds: SnapshotStateList<String>,

    confirm: MutableState<Boolean>,

    context: Context,

    selecting: MutableState<Boolean>,

    mergedIds: SnapshotStateList<String>,

    savedIds: HashSet<String>,

    accounts: MutableState<List<PlaylistAccount>>,

    revision: MutableState<Int>,

): (Boolean) -> Unit = { confirmed ->

    writeConfirm(confirm, false)

    if (confirmed) {

        // Iterates over a copy, so changes made to selectedIds while accounts are being removed do
        // not disturb the loop.
        selectedIds.toList().forEach {

            // Each selected id is removed from storage and then dropped from PlaylistHealth, so no
            // health entry is kept for an account that no longer exists.
            PlaylistAccounts.remove(context, it)

            PlaylistHealth.forget(it)

        }

        stopSelecting(selectedIds, selecting)

        // Reloaded only after every removal has run, so the lists are rebuilt once from the final
        // stored state.
        accountsChanged(context, mergedIds, savedIds, accounts)

        // Raising the revision by one gives observers a new value even when the account list
        // itself looks the same, so anything keyed on it is refreshed after a removal.
        writeRevision(revision, readRevision(revision) + 1)

    }

}



private fun dismissEditDialog(

    editAccount: MutableState<PlaylistAccount?>,

    context: Context,

    mergedIds: SnapshotStateList<String>,

    savedIds: HashSet<String>,

    accounts: MutableState<List<PlaylistAccount>>,

): (Boolean) -> Unit = { changed ->

    writeEditAccount(editAccount, null)

    if (changed) {

        // The stored accounts are reloaded only when the dialog reports a change. A plain dismiss
        // only clears the dialog state.
        accountsChanged(context, mergedIds, savedIds, accounts)

    }

}



private fun dismissDeleteDialog(

    deleteAccount: MutableState<PlaylistAccount?>,

    context: Context,

    mergedIds: SnapshotStateList<String>,

    savedIds: HashSet<String>,

    accounts: MutableState<List<PlaylistAccount>>,

): (Boolean) -> Unit = { changed ->

    writeDeleteAccount(deleteAccount, null)

    if (changed) {

        // Same rule as the edit dialog: the dialog is always closed, but the accounts are reloaded
        // only when something changed.
        accountsChanged(context, mergedIds, savedIds, accounts)

    }

}



private fun dismissLoginDialog(loginAccount: MutableState<PlaylistAccount?>): () -> Unit = {

    writeLoginAccount(loginAccount, null)

}



/**
 * A shared empty action for places that need a callback but have nothing to do.
 */
private val noOpAction: () -> Unit = {}



@Composable

private fun contentUpdateDialog(

    language: AppLanguage,

    account: PlaylistAccount,

    selectedAccount: MutableState<PlaylistAccount?>,

) {

    // Called before the screen is composed, so the dialog opens with the system bars already
    // hidden.
    HideSystemBarsInDialog()

    ContentUpdateScreen(

        language = language,

        serverUrl = account.serverUrl,

        username = account.username,

        password = account.password,

        onClose = {

            writeSelectedAccount(selectedAccount, null)

            BackgroundContentUpdate.notifyFinished()

        },

    )

}



private fun readLanguage(state: MutableState<AppLanguage>): AppLanguage {

    return state.value

}

private fun writeLanguage(state: MutableState<AppLanguage>, language: AppLanguage) {

    state.value = language

}

private fun hideAddDialog(addOpen: MutableState<Boolean>): () -> Unit = {

    writeAddOpen(addOpen, open = false)

}

@Composable

private fun loginDialog(
    context: Context,

    languageState: MutableState<AppLanguage>,

    addOpen: MutableState<Boolean>,

    mergedIds: SnapshotStateList<String>,

    accounts: MutableState<List<PlaylistAccount>>,

    selectedAccount: MutableState<PlaylistAccount?>,

) {

    // Hides the system bars inside this dialog as well, in the same way as the content update
    // dialog.
    HideSystemBarsInDialog()

    GalvoTiaLoginScreen(

        language = readLanguage(languageState),

        onLanguageChange = {

            writeLanguage(languageState, language = it)

            AppLanguageSwitch.change(it)

        },

        onBack = {

            writeAddOpen(addOpen, open = false)

        },

        validate = true,

        onSubmit = { label, host, user, pass ->

            val stored = PlaylistAccounts.add(

                context = context,

                label = label,

                host = host,

                user = user,

                pass = pass,

            )

            writeAccounts(accounts, PlaylistAccounts.list(context))

            if (stored.id !in mergedIds) {

                // The check keeps mergedIds free of duplicates when the id returned by add is
                // already merged.
                mergedIds.add(stored.id)

            }

            writeAddOpen(addOpen, open = false)

            writeSelectedAccount(selectedAccount, stored)

        },

        onKill = {

            writeAddOpen(

                state = addOpen,

                open = false,

            )

        },

    )

}



private fun readAccounts(state: MutableState<List<PlaylistAccount>>): List<PlaylistAccount> {
    return state.value
}

private fun writeAccounts(state: MutableState<List<PlaylistAccount>>, accounts: List<PlaylistAccount>) {

    state.value = accounts

}

private fun readAddOpen(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun writeAddOpen(state: MutableState<Boolean>, open: Boolean) {

    state.value = open

}

private fun readSelectedAccount(state: MutableState<PlaylistAccount?>): PlaylistAccount? {

    return state.value

}

private fun writeSelectedAccount(state: MutableState<PlaylistAccount?>, account: PlaylistAccount?) {

    state.value = account

}

private fun readEditAccount(state: MutableState<PlaylistAccount?>): PlaylistAccount? {

    return state.value

}

private fun writeEditAccount(state: MutableState<PlaylistAccount?>, account: PlaylistAccount?) {

    state.value = account

}

private fun readDeleteAccount(state: MutableState<PlaylistAccount?>): PlaylistAccount? {

    return state.value

}

private fun writeDeleteAccount(state: MutableState<PlaylistAccount?>, account: PlaylistAccount?) {

    state.value = account

}

private fun readLoginAccount(state: MutableState<PlaylistAccount?>): PlaylistAccount? {

    return state.value

}

private fun writeLoginAccount(state: MutableState<PlaylistAccount?>, account: PlaylistAccount?) {

    state.value = account

}

private fun readType(state: MutableState<PlaylistType?>): PlaylistType? {

    return state.value

}

private fun writeType(state: MutableState<PlaylistType?>, type: PlaylistType?) {

    state.value = type

}

private fun readSelecting(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun writeSelecting(state: MutableState<Boolean>, selecting: Boolean) {

    state.value = selecting

}

private fun readConfirm(state: MutableState<Boolean>): Boolean {

    return state.value

}

private fun writeConfirm(state: MutableState<Boolean>, confirm: Boolean) {

    state.value = confirm

}

private fun readChecked(state: MutableState<Boolean>): Boolean {

    return state.value

}

private fun writeChecked(state: MutableState<Boolean>, checked: Boolean) {

    state.value = checked

}

private fun readCount(state: MutableState<Int>): Int {

    return state.value

}

private fun writeCount(state: MutableState<Int>, count: Int) {

    state.value = count

}

private fun readTotal(state: MutableState<Int>): Int {

    return state.value

}

private fun writeTotal(state: MutableState<Int>, total: Int) {

    state.value = total

}

private fun readRevision(state: MutableState<Int>): Int {

    return state.value

}

private fun writeRevision(state: MutableState<Int>, revision: Int) {

    state.value = revision

}
