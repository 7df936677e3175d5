package com.galvotia.player.ui.common

import android.content.Context
import com.galvotia.player.data.settings.MergedSources
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.ui.theme.LivaColors
import unnamed.bc4
import unnamed.fy0
import unnamed.g40
import unnamed.ha4
import unnamed.hu2
import unnamed.i90
import unnamed.m40
import unnamed.mv2
import unnamed.ow1
import unnamed.pm3
import unnamed.r00
import unnamed.xr
import unnamed.xr3
import unnamed.zr0

/**
 * Reloads the saved accounts and drops selected or applied ids whose
 * account no longer exists, then refreshes the merged sources.
 */
private fun accountsChanged(context: Context, selectedIds: mv2, appliedIds: HashSet<String>, accountsState: ow1) {
    writeAccounts(accountsState, PlaylistAccounts.list(context))
    val ids = readAccounts(accountsState).map { it.id }.toSet()
    // Ids of deleted accounts are pruned from both sets, so a later apply never toggles an id
    // whose account is gone.
    selectedIds.retainAll(ids)
    appliedIds.retainAll(ids)
    MergedSources.refresh(context)
    // This runs after the refresh, so listeners see the updated merged sources.
    PlaylistEvents.onAccountsChanged?.invoke()
}

/**
 * Toggles merged sources so that the applied set matches the current
 * selection. Nothing happens for an empty or unchanged selection; with
 * [requireActive] set, also nothing when the active account isn't selected.
 */
private fun applyNow(
    appliedIds: HashSet<String>,
    context: Context,
    accountsState: ow1,
    selectedIds: mv2,
    requireActive: Boolean,
) {
    // Only ids of accounts that still exist count, so with selection {a, c} and accounts [a, b]
    // the picked set is {a}.
    val ids = readAccounts(accountsState).map { it.id }
    val picked = ids.filter { selectedIds.contains(it) }.toSet()
    // An empty selection never applies, so the last applied set stays in place rather than being
    // cleared.
    if (picked.isNotEmpty() && picked != appliedIds) {
        if (requireActive) {
            val activeId = PlaylistAccounts.activeId(context)
            // With no active account, this check never blocks applying.
            if (activeId != null && !picked.contains(activeId)) {
                return
            }
        }
        // toggle flips one id, so new ids are toggled before stale ones. Applied {a, b} and picked
        // {b, c} toggles c, then a.
        val added = picked.filter { !appliedIds.contains(it) }
        for (id in added) {
            MergedSources.toggle(context, id)
        }
        val removed = appliedIds.filter { !picked.contains(it) }
        for (id in removed) {
            MergedSources.toggle(context, id)
        }
        // appliedIds must mirror what has been toggled, because the next call diffs against it.
        appliedIds.clear()
        appliedIds.addAll(picked)
    }
}

private fun chooseType(context: Context, typeState: ow1, type: PlaylistType) {
    writePlaylistType(typeState, type)
    PlaylistTypeFilter.save(context, type)
}

private fun close(onDone: () -> Unit, appliedIds: HashSet<String>, context: Context, accountsState: ow1, selectedIds: mv2) {
    // Closing applies without the active-account check, unlike callers that pass true.
    applyNow(appliedIds, context, accountsState, selectedIds, false)
    onDone()
}

/** Leaves select mode if it is on, otherwise closes the picker. */
private fun handleBack(
    selectingState: ow1,
    markedIds: mv2,
    onDone: () -> Unit,
    appliedIds: HashSet<String>,
    context: Context,
    accountsState: ow1,
    selectedIds: mv2,
) {
    if (isSelecting(selectingState)) {
        // Back in select mode only leaves select mode; nothing is applied and the picker stays
        // open.
        stopSelecting(markedIds, selectingState)
    } else {
        close(onDone, appliedIds, context, accountsState, selectedIds)
    }
}

/** Dialog content: a scrim filling the window with the picker card centered on it. */
private fun pickerDialogContent(
    markedIds: mv2,
    language: AppLanguage,
    accountList: List<*>,
    showMerged: Boolean,
    typeOptions: List<*>,
    focusHandle: i90,
    strings: PickerStrings,
    appliedIds: HashSet<String>,
    context: Context,
    onDone: () -> Unit,
    accountsState: ow1,
    typeState: ow1,
    selectingState: ow1,
    editorState: ow1,
    nameState: ow1,
    urlState: ow1,
    errorState: ow1,
    selectedIds: mv2,
    tvLayout: Boolean,
    groupsByAccount: Map<*, *>,
    type: PlaylistType,
    groupList: List<*>,
    busyState: ow1,
    countsByAccount: Map<*, *>,
    scrollHandle: zr0,
    confirmState: ow1,
    menuState: ow1,
    renameState: ow1,
    deleteState: ow1,
    expandedState: ow1,
    composer: g40,
    changed: Int,
) {
    val shouldRun = (changed and 3) != 2
    val composerImpl = composer as m40
    if (composerImpl.S(changed and 1, shouldRun)) {
        HideSystemBarsInDialog(composerImpl, 0)
        BlurBehindDialog(composerImpl, 0)
        val compactDevice = isCompactDevice(composerImpl, 0)
        val phoneLayout = isPhoneLayout(composerImpl, 0)
        // Phones get 94% width and 92% height; other layouts get 75% of each.
        val widthFraction = if (phoneLayout) 0.94f else 0.75f
        val heightFraction = if (phoneLayout) 0.92f else 0.75f
        ha4.a(
            pm3.b(hu2.c, r00.c(LivaColors.scrim, 0.55f), xr3.a),
            fy0.j,
            bc4.c(
                -1590673107,
                { scope: xr, innerComposer: g40, innerChanged: Int ->
                    pickerCardContent(
                        widthFraction, compactDevice, heightFraction, phoneLayout, markedIds, language,
                        accountList, showMerged, typeOptions, focusHandle, strings, appliedIds, context, onDone,
                        accountsState, typeState, selectingState, editorState, nameState, urlState, errorState,
                        selectedIds, tvLayout, groupsByAccount, type, groupList, busyState, countsByAccount,
                        scrollHandle, confirmState, menuState, renameState, deleteState, expandedState,
                        scope, innerComposer, innerChanged,
                    )
                },
                composerImpl,
            ),
            composerImpl,
            3120,
            4,
        )
    } else {
        composerImpl.V()
    }
}
