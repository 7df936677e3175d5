package com.galvotia.player.ui.common

import android.content.Context
import android.os.Build
import android.view.KeyEvent
import android.view.WindowManager
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.PlaylistPlay
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material.icons.rounded.KeyboardArrowUp
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material.icons.rounded.RadioButtonUnchecked
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.galvotia.player.R
import com.galvotia.player.data.settings.CategoryChoice
import com.galvotia.player.data.settings.MergedSources
import com.galvotia.player.data.settings.PlaylistAccount
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.data.settings.PlaylistHealth
import com.galvotia.player.data.xtream.M3uSource
import com.galvotia.player.data.xtream.StalkerSource
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.AppLanguageSwitch
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.live.MergedLive
import com.galvotia.player.ui.live.SourcePalette
import com.galvotia.player.ui.login.GalvoTiaLoginScreen
import com.galvotia.player.ui.settings.PlaylistDeleteDialog
import com.galvotia.player.ui.settings.PlaylistEditDialog
import com.galvotia.player.ui.theme.LivaColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Danger colour shared by danger buttons, red health labels and pills, select-mode check icons and
 * the keep-one notice.
 */
private val DangerRed = Color(0xFFFF5C5C)

/** Confirmation dialog for deleting several playlists: reports true on Delete, false otherwise. */
@Composable
private fun ManyDeleteDialog(
    language: AppLanguage,
    names: List<String>,
    onResult: (Boolean) -> Unit,
) {
    // Handed to the Cancel button below, so the dialog opens with focus on Cancel rather than on
    // Delete.
    val cancelFocus = remember { FocusRequester() }

    // Автофокус на Cancel — безопасное действие.
    LaunchedEffect(Unit) {
        // Focus is requested 120 ms after the dialog enters composition, which gives the button
        // time to attach.
        delay(120)
        try {
            cancelFocus.requestFocus()
        } catch (e: Throwable) {
            // The button may not be attached yet; focus simply stays where it is.
        }
    }
    // Back or an outside tap reports false, the same as Cancel, so only the Delete button can lead
    // to removal.
    Dialog(
        onDismissRequest = { onResult(false) },
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false,
        ),
    ) {
        HideSystemBarsInDialog()
        val shape = RoundedCornerShape(16.dp)
        // Sets the card's height limit to 90% of the screen height in dp; for example, a 720 dp
        // screen caps the card at 648 dp. The width is 90% of the window but never more than 440
        // dp.
        val screenHeight = LocalConfiguration.current.screenHeightDp
        Column(
            modifier = Modifier
                .widthIn(max = 440.dp)
                .fillMaxWidth(0.9f)
                .heightIn(max = (screenHeight * 0.9f).dp)
                .clip(shape)
                .background(LivaColors.surfaceDeep)
                .border(1.dp, LivaColors.border, shape)
                .padding(16.dp),
        ) {
            // The title string gets the number of names as its format argument, for example 3 for
            // three marked playlists.
            Text(
                text = tr(language, R.string.playlist_delete_many_title, names.size),
                color = LivaColors.textPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(8.dp))
            // Puts all names on one comma-separated text, cut with an ellipsis after three lines,
            // so a long selection cannot push the buttons off the card.
            Text(
                text = names.joinToString(", "),
                color = LivaColors.accentLight,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(6.dp))
            Text(
                text = tr(language, R.string.playlist_delete_many_text),
                color = LivaColors.textSecondary,
                fontSize = 13.sp,
            )
            Spacer(Modifier.height(14.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                PickerButton(
                    text = tr(language, R.string.cancel),
                    onClick = { onResult(false) },
                    focusRequester = cancelFocus,
                )
                Spacer(modifier = Modifier.width(8.dp))
                PickerButton(
                    text = tr(language, R.string.delete),
                    onClick = { onResult(true) },
                    danger = true,
                )
            }
        }
    }
}

/**
 * Text button used across the picker. compact wins over medium when both are set: compact gives
 * 10/6 dp padding and 12 sp, medium gives 12/8 dp and 13 sp, and the default is 18/10 dp and 14
 * sp. The focused look (accent fill, onAccent text) takes precedence over the danger red text.
 */
@Composable
private fun PickerButton(
    text: String,
    onClick: () -> Unit,
    compact: Boolean = false,
    medium: Boolean = false,
    danger: Boolean = false,
    focusRequester: FocusRequester? = null,
) {
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(10.dp)
    val hPad = if (compact) 10.dp else if (medium) 12.dp else 18.dp
    val vPad = if (compact) 6.dp else if (medium) 8.dp else 10.dp
    Text(
        text = text,
        color = if (focused) LivaColors.onAccent else if (danger) DangerRed else LivaColors.textPrimary,
        fontSize = if (compact) 12.sp else if (medium) 13.sp else 14.sp,
        fontWeight = FontWeight.Bold,
        maxLines = 1,
        modifier = (if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .clip(shape)
            .background(if (focused) LivaColors.accent else LivaColors.surface)
            .border(
                1.dp,
                if (focused) LivaColors.accent else LivaColors.border,
                shape,
            )
            .onFocusChanged { focused = it.isFocused }
            .onKeyEvent { event ->
                confirmKey(event, onClick)
            }
            .clickable(onClick = onClick)
            .padding(
                horizontal = hPad,
                vertical = vPad,
            ),
    )
}

/**
 * Reloads the saved accounts and drops selected or applied ids whose
 * account no longer exists, then refreshes the merged sources.
 */
private fun accountsChanged(context: Context, selectedIds: SnapshotStateList<String>, appliedIds: HashSet<String>, accountsState: MutableState<List<PlaylistAccount>>) {
    // Reloads the list before pruning, so the surviving ids come from storage and not from the
    // stale state. For example, after removing b from a, b, c, selected [a, b] becomes [a] and
    // applied {b, c} becomes {c}. The optional PlaylistEvents callback is skipped when it is null.
    writeAccounts(accountsState, PlaylistAccounts.list(context))
    val ids = readAccounts(accountsState).map { it.id }.toSet()
    selectedIds.retainAll(ids)
    appliedIds.retainAll(ids)
    MergedSources.refresh(context)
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
    accountsState: MutableState<List<PlaylistAccount>>,
    selectedIds: SnapshotStateList<String>,
    requireActive: Boolean,
) {
    // The ids follow the stored account order, so picked holds only selected ids that still name a
    // saved account.
    val ids = readAccounts(accountsState).map { it.id }
    val picked = ids.filter { selectedIds.contains(it) }.toSet()
    // Worked example: applied {a, b} and selected [b, c] give added [c] and removed [a]. Each of
    // these is toggled once, and copying picked leaves applied {b, c}. A second call with the same
    // selection finds picked equal to applied and does nothing.
    if (picked.isNotEmpty() && picked != appliedIds) {
        if (requireActive) {
            val activeId = PlaylistAccounts.activeId(context)
            // When no active id is stored, this check passes. Otherwise the whole apply is
            // skipped, not just the active account.
            if (activeId != null && !picked.contains(activeId)) {
                return
            }
        }
        // The same MergedSources.toggle call serves both directions. Only ids whose membership
        // differs between the two sets are toggled, so ids present in both are left alone.
        val added = picked.filter { !appliedIds.contains(it) }
        for (id in added) {
            MergedSources.toggle(context, id)
        }
        val removed = appliedIds.filter { !picked.contains(it) }
        for (id in removed) {
            MergedSources.toggle(context, id)
        }
        // appliedIds is rewritten only after every toggle, so it keeps recording what has been
        // pushed to MergedSources.
        appliedIds.clear()
        appliedIds.addAll(picked)
    }
}

/**
 * A null type means no filter, so every kind is shown. The state changes the visible list at once,
 * and PlaylistTypeFilter.save stores the choice that PlaylistPickerDialog reads back through
 * PlaylistTypeFilter.saved when it opens.
 */
private fun chooseType(context: Context, typeState: MutableState<PlaylistType?>, type: PlaylistType?) {
    writeType(typeState, type)
    PlaylistTypeFilter.save(context, type)
}

/**
 * The pending merge is pushed before onDone, so it lands even though the dialog leaves composition
 * next. requireActive is false here, so closing applies any selection that is non-empty and has
 * changed.
 */
private fun close(onDone: () -> Unit, appliedIds: HashSet<String>, context: Context, accountsState: MutableState<List<PlaylistAccount>>, selectedIds: SnapshotStateList<String>) {
    applyNow(appliedIds, context, accountsState, selectedIds, false)
    onDone()
}

/** Leaves select mode if it is on, otherwise closes the picker. */
private fun handleBack(
    selectingState: MutableState<Boolean>,
    markedIds: SnapshotStateList<String>,
    onDone: () -> Unit,
    appliedIds: HashSet<String>,
    context: Context,
    accountsState: MutableState<List<PlaylistAccount>>,
    selectedIds: SnapshotStateList<String>,
) {
    // Used as the main dialog's dismiss handler. Back or an outside tap first leaves select mode
    // and clears its marks; only a second one closes the picker and applies the merge.
    if (readSelecting(selectingState)) {
        stopSelecting(markedIds, selectingState)
    } else {
        close(onDone, appliedIds, context, accountsState, selectedIds)
    }
}

/** Dialog content: a scrim filling the window with the picker card centered on it. */
@Composable
private fun pickerDialogContent(
    markedIds: SnapshotStateList<String>,
    language: AppLanguage,
    strings: PickerStrings,
    appliedIds: HashSet<String>,
    context: Context,
    onDone: () -> Unit,
    accountsState: MutableState<List<PlaylistAccount>>,
    typeState: MutableState<PlaylistType?>,
    selectingState: MutableState<Boolean>,
    selectedIds: SnapshotStateList<String>,
    confirmState: MutableState<Boolean>,
    addOpen: MutableState<Boolean>,
    updateAccount: MutableState<PlaylistAccount?>,
    editAccount: MutableState<PlaylistAccount?>,
    deleteAccount: MutableState<PlaylistAccount?>,
    loginAccount: MutableState<PlaylistAccount?>,
    checking: MutableState<Boolean>,
    checkedCount: MutableState<Int>,
    totalCount: MutableState<Int>,
    healthTick: MutableState<Int>,
) {
    HideSystemBarsInDialog()
    BlurBehindDialog()
    // Phone layouts get a near-full card, 94% wide and 92% tall; other layouts use 75% on both
    // axes. compactDevice separately shrinks the padding and fonts inside the card.
    val compactDevice = isCompactDevice()
    val phoneLayout = isPhoneLayout()
    val widthFraction = if (phoneLayout) 0.94f else 0.75f
    val heightFraction = if (phoneLayout) 0.92f else 0.75f
    // Covers the whole dialog window with a scrim at 55% alpha. BlurBehindDialog sets the window's
    // own dim to DIALOG_DIM, so this box provides the darkening seen behind the card.
    Box(
        Modifier.fillMaxSize().background(LivaColors.scrim.copy(alpha = 0.55f), RectangleShape),
        contentAlignment = Alignment.Center,
    ) {
        pickerCardContent(
            widthFraction, compactDevice, heightFraction, markedIds, language, strings, appliedIds, context,
            onDone, accountsState, typeState, selectingState, selectedIds, confirmState, addOpen, updateAccount,
            editAccount, deleteAccount, loginAccount, checking, checkedCount, totalCount, healthTick,
        )
    }
}

/** Kind of a saved playlist, read from its server URL. */
private fun typeOf(account: PlaylistAccount): PlaylistType = when {
    // The order of tests matters: a URL that the Stalker test accepts counts as Stalker even if
    // the M3U test would also accept it. Anything neither test recognises counts as XTREAM. The
    // summary property tests in the same order.
    StalkerSource.isStalker(account.serverUrl) -> PlaylistType.STALKER
    M3uSource.isM3u(account.serverUrl) -> PlaylistType.M3U
    else -> PlaylistType.XTREAM
}

/**
 * The picker card: title and actions, the type filter, the health summary, the select-mode bar
 * and the playlist rows.
 */
@Composable
private fun pickerCardContent(
    widthFraction: Float,
    compact: Boolean,
    heightFraction: Float,
    markedIds: SnapshotStateList<String>,
    language: AppLanguage,
    strings: PickerStrings,
    appliedIds: HashSet<String>,
    context: Context,
    onDone: () -> Unit,
    accountsState: MutableState<List<PlaylistAccount>>,
    typeState: MutableState<PlaylistType?>,
    selectingState: MutableState<Boolean>,
    selectedIds: SnapshotStateList<String>,
    confirmState: MutableState<Boolean>,
    addOpen: MutableState<Boolean>,
    updateAccount: MutableState<PlaylistAccount?>,
    editAccount: MutableState<PlaylistAccount?>,
    deleteAccount: MutableState<PlaylistAccount?>,
    loginAccount: MutableState<PlaylistAccount?>,
    checking: MutableState<Boolean>,
    checkedCount: MutableState<Int>,
    totalCount: MutableState<Int>,
    healthTick: MutableState<Int>,
) {
    // The scope is tied to this card's composition, so a health check launched in it is cancelled
    // when the picker leaves composition.
    val scope = rememberCoroutineScope()
    val accounts = readAccounts(accountsState)
    val type = readType(typeState)
    val selecting = readSelecting(selectingState)
    // The active id is re-read only when the accounts list object changes, such as after a reload
    // from an add, edit or delete, not on every recomposition.
    val activeId = remember(accounts) { PlaylistAccounts.activeId(context) }
    // Re-read on every tick of a running check.
    val health = remember(accounts, readRevision(healthTick)) { accounts.associate { it.id to PlaylistHealth.resultOf(it.id) } }
    // results keeps only accounts that have a stored result. broken keeps those whose result sets
    // surelyBroken, so an account without a result is never in broken.
    val results = health.values.filterNotNull()
    val broken = accounts.filter { health[it.id]?.surelyBroken == true }
    // shown feeds only the list. The chip counts, the health summary and the keep-one rule all use
    // the full accounts list.
    val shown = if (type == null) accounts else accounts.filter { typeOf(it) == type }
    Column(
        Modifier
            .fillMaxWidth(widthFraction)
            .fillMaxHeight(heightFraction)
            .clip(RoundedCornerShape(20.dp))
            .background(LivaColors.surfaceDeep)
            .border(1.dp, LivaColors.border, RoundedCornerShape(20.dp))
            .padding(if (compact) 12.dp else 20.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(strings.title, color = LivaColors.textPrimary, fontSize = if (compact) 17.sp else 21.sp, fontWeight = FontWeight.Bold)
                Text(
                    if (selecting) tr(language, R.string.playlist_select_hint) else strings.hint,
                    color = LivaColors.textSecondary,
                    fontSize = if (compact) 11.sp else 13.sp,
                    maxLines = 2,
                )
            }
            // Checks every saved account, not only the filtered ones. A tap while a check is
            // running does nothing (see startCheck).
            PickerIconButton(
                Icons.Filled.Refresh,
                tr(language, R.string.playlist_check_all),
                startCheckAction(accounts, scope, checking, checkedCount, totalCount, healthTick),
            )
            // Enters select mode with nothing marked. The highlighted flag turns this icon red
            // while select mode is on.
            PickerIconButton(Icons.Filled.Checklist, tr(language, R.string.playlist_select), startSelectingNone(markedIds, selectingState), selecting)
            PickerIconButton(Icons.Filled.Add, strings.add, showAddDialog(addOpen))
            PickerIconButton(Icons.Filled.Close, strings.close, closeAction(onDone, appliedIds, context, accountsState, selectedIds))
        }
        Spacer(Modifier.height(10.dp))
        Row(Modifier.horizontalScroll(rememberScrollState()), verticalAlignment = Alignment.CenterVertically) {
            TypeChip(tr(language, R.string.all_3), accounts.size, type == null, compact, chooseTypeNone(context, typeState))
            for (option in PlaylistType.entries) {
                Spacer(Modifier.width(6.dp))
                TypeChip(option.label, accounts.count { typeOf(it) == option }, type == option, compact, chooseTypeAction(option, context, typeState))
            }
        }
        // The summary appears once any result exists, or while a check is running.
        if (readChecked(checking) || results.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            // The running-check flag fills HealthSummary's small parameter and compact fills
            // smallPhone. The select action pre-marks every broken account and enters select mode.
            HealthSummary(
                language, results, accounts.size, readChecked(checking), readCount(checkedCount), readTotal(totalCount),
                broken.size, compact, startSelectingList(broken.map { it.id }, markedIds, selectingState),
            )
        }
        if (selecting) {
            Spacer(Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "${markedIds.size} ${tr(language, R.string.playlist_selected_count)}",
                    color = LivaColors.textPrimary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f),
                )
                PickerButton(tr(language, R.string.cancel), stopSelectingAction(markedIds, selectingState), medium = true)
                Spacer(Modifier.width(8.dp))
                // Bulk delete must leave at least one playlist. With 4 accounts, marking all 4
                // shows the keep-one notice instead of the button; marking 2 shows Delete
                // selected; marking none shows neither. The count compares against all accounts,
                // including ones hidden by the type filter.
                if (markedIds.size >= accounts.size) {
                    Text(tr(language, R.string.playlist_keep_one), color = DangerRed, fontSize = 12.sp)
                } else if (markedIds.isNotEmpty()) {
                    PickerButton(tr(language, R.string.playlist_delete_selected), confirmOn(confirmState), medium = true, danger = true)
                }
            }
        }
        Spacer(Modifier.height(10.dp))
        LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Rows are keyed by account id, so each row's remembered focus and okHold state
            // follows its account when filtering or deletion shifts positions.
            items(shown, key = { it.id }) { account ->
                val merged = account.id in selectedIds
                val marked = account.id in markedIds
                // One callback serves both the row click and the checkbox toggle, and what it does
                // depends on select mode at the moment it runs (see toggleAccount).
                val toggle = toggleAccount(marked, markedIds, account, merged, selectedIds, selectingState)
                // Per-row delete is offered only while more than one account exists, so the row's
                // delete icon can never remove the last playlist. okHold adds OK-key handling: a
                // short press runs the same toggle as a click, and a 600 ms hold runs
                // selectOnlyAccount.
                PlaylistRow(
                    account = account,
                    selected = merged,
                    showCheckbox = selecting,
                    checked = marked,
                    active = account.id == activeId,
                    health = health[account.id],
                    healthChecking = readChecked(checking),
                    compact = compact,
                    dimmed = selecting && !marked,
                    language = language,
                    onClick = toggle,
                    onUpdate = selectAccount(account, updateAccount),
                    onShare = setLoginAccount(account, loginAccount),
                    onEdit = setEditAccount(account, editAccount),
                    onDelete = if (accounts.size > 1) setDeleteAccount(account, deleteAccount) else null,
                    onToggleSelect = toggle,
                    onCategories = openCategories(account),
                    modifier = Modifier.okHold(
                        toggle,
                        selectOnlyAccount(context, account, selectedIds, appliedIds, onDone, selectingState),
                    ),
                )
            }
        }
    }
}

/**
 * The playlist picker: merge several playlists or switch to one (hold OK), check their health,
 * filter them by kind, and update, edit, delete or add playlists. Closing applies the merge.
 */
@Composable
fun PlaylistPickerDialog(language: AppLanguage, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // The strings are rebuilt only when the language argument changes.
    val strings = remember(language) { pickerStrings(language) }
    // All picker state is remembered here for the dialog's lifetime and handed down. Storage is
    // re-read only through explicit reloads such as accountsChanged or a submitted new playlist.
    val accountsState = remember { mutableStateOf(PlaylistAccounts.list(context)) }
    // The merge selection starts from the accounts that MergedSources reports as selected, turned
    // into ids.
    val selectedIds = remember { mutableStateListOf<String>().also { setAccountIds(it, MergedSources.selected(context)) } }
    // Starts as a copy of that selection, meaning nothing is pending. It is a plain HashSet, not
    // snapshot state, so changing it never triggers recomposition; it is only read inside
    // callbacks.
    val appliedIds = remember { HashSet(selectedIds) }
    val markedIds = remember { mutableStateListOf<String>() }
    val typeState = remember { mutableStateOf(PlaylistTypeFilter.saved(context)) }
    val selectingState = remember { mutableStateOf(false) }
    val confirmState = remember { mutableStateOf(false) }
    val addOpen = remember { mutableStateOf(false) }
    val updateAccount = remember { mutableStateOf<PlaylistAccount?>(null) }
    val editAccount = remember { mutableStateOf<PlaylistAccount?>(null) }
    val deleteAccount = remember { mutableStateOf<PlaylistAccount?>(null) }
    val loginAccount = remember { mutableStateOf<PlaylistAccount?>(null) }
    val checking = remember { mutableStateOf(false) }
    val checkedCount = remember { mutableStateOf(0) }
    val totalCount = remember { mutableStateOf(0) }
    val healthTick = remember { mutableStateOf(0) }
    // A separate copy of the language for the add-playlist screen, so a language change made there
    // shows in that screen at once. It is seeded once and does not follow later language
    // arguments.
    val languageState = remember { mutableStateOf(language) }
    val properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)

    // Back and outside taps go through handleBack, so leaving select mode comes before closing.
    Dialog(
        onDismissRequest = { handleBack(selectingState, markedIds, onDismiss, appliedIds, context, accountsState, selectedIds) },
        properties = properties,
    ) {
        pickerDialogContent(
            markedIds, language, strings, appliedIds, context, onDismiss, accountsState, typeState, selectingState,
            selectedIds, confirmState, addOpen, updateAccount, editAccount, deleteAccount, loginAccount, checking,
            checkedCount, totalCount, healthTick,
        )
    }
    // Each sub-dialog has its own state: a true flag or a non-null account opens it, and clearing
    // that state closes it. A submitted new playlist sets updateAccount to the stored account, so
    // closing the add dialog is followed by the content update dialog for it.
    if (readAddOpen(addOpen)) {
        Dialog(onDismissRequest = hideAddDialog(addOpen), properties = properties) {
            loginDialog(context, languageState, addOpen, selectedIds, accountsState, updateAccount)
        }
    }
    readSelectedAccount(updateAccount)?.let { account ->
        Dialog(onDismissRequest = { writeSelectedAccount(updateAccount, null) }, properties = properties) {
            contentUpdateDialog(language, account, updateAccount)
        }
    }
    readEditAccount(editAccount)?.let {
        PlaylistEditDialog(language, it, dismissEditDialog(editAccount, context, selectedIds, appliedIds, accountsState))
    }
    readDeleteAccount(deleteAccount)?.let {
        PlaylistDeleteDialog(language, it, dismissDeleteDialog(deleteAccount, context, selectedIds, appliedIds, accountsState))
    }
    readLoginAccount(loginAccount)?.let {
        SendToDeviceDialog(language, it, dismissLoginDialog(loginAccount))
    }
    // The names are listed in stored account order, filtered by the marked ids. The dialog's
    // answer goes to confirmRemoval.
    if (readConfirm(confirmState)) {
        ManyDeleteDialog(
            language,
            readAccounts(accountsState).filter { it.id in markedIds }.map { it.label },
            confirmRemoval(markedIds, confirmState, context, selectingState, selectedIds, appliedIds, accountsState, healthTick),
        )
    }
}

/** The four texts of the picker. */
internal fun pickerStrings(language: AppLanguage) = PickerStrings(
    title = tr(language, R.string.playlists),
    hint = tr(language, R.string.tick_several_playlists_to_merge_their),
    close = tr(language, R.string.close),
    add = tr(language, R.string.add_a_playlist),
)

/** Label and colour of a health result; null while it is still to be checked. */
private fun healthLabel(language: AppLanguage, result: PlaylistHealth.Result?): Pair<String, Color> = when (result?.state) {
    null -> tr(language, R.string.playlist_state_waiting) to LivaColors.textSecondary
    PlaylistHealth.State.OK -> tr(language, R.string.playlist_state_ok) to ActiveGreen
    PlaylistHealth.State.EXPIRED -> tr(language, R.string.playlist_state_expired) to WarnAmber
    // REFUSED and UNREACHABLE share the red colour but keep separate labels. The waiting case uses
    // the secondary text colour.
    PlaylistHealth.State.REFUSED -> tr(language, R.string.playlist_state_refused) to DangerRed
    PlaylistHealth.State.UNREACHABLE -> tr(language, R.string.playlist_state_unreachable) to DangerRed
}

/** Host part of a server URL (or the text itself when it has none). */
private fun hostOf(url: String): String =
    url.trim().substringAfter("://").substringBefore('/').substringBefore('?')

/** OK/Enter runs [onClick] on release; both the press and the release are consumed. */
private fun confirmKey(event: androidx.compose.ui.input.key.KeyEvent, onClick: () -> Unit): Boolean {
    // Reads the platform KeyEvent so the check can use Android key codes and actions directly.
    val native = event.nativeKeyEvent
    return when (native.keyCode) {
        // D-pad centre, Enter and numpad Enter are consumed on both ACTION_DOWN and ACTION_UP, and
        // onClick runs once, on the up. The repeated down events of a held key are consumed but
        // never click. Returning false for other keys lets D-pad navigation and Back pass through.
        KeyEvent.KEYCODE_DPAD_CENTER,
        KeyEvent.KEYCODE_ENTER,
        KeyEvent.KEYCODE_NUMPAD_ENTER,
        -> {
            if (native.action == KeyEvent.ACTION_UP) onClick()
            true
        }
        else -> false
    }
}

/**
 * Verilen listelerin sağlığını arka planda denetler. Zaten bir denetim sürüyorsa
 * ya da liste boşsa hiçbir şey yapmaz; biten her liste sayacı ve tiki artırır.
 */
private fun startCheck(
    targets: List<PlaylistAccount>,
    scope: CoroutineScope,
    checking: MutableState<Boolean>,
    checkedCount: MutableState<Int>,
    total: MutableState<Int>,
    healthTick: MutableState<Int>,
) {
    // Testing and setting checking before the launch means a second tap during a run returns here
    // without starting another check.
    if (!checking.value && targets.isNotEmpty()) {
        checking.value = true
        checkedCount.value = 0
        // Example: 5 targets set total to 5, and checkedCount then counts 1 through 5 as
        // PlaylistHealth.checkAll reports each one. The summary's progress bar reads these two
        // values.
        total.value = targets.size
        scope.launch {
            // finally runs on completion, on failure and when the card's scope is cancelled, so
            // checking never stays true. The extra tick makes the card re-read the results once
            // more after the last report.
            try {
                PlaylistHealth.checkAll(targets) { _, _ ->
                    checkedCount.value = checkedCount.value + 1
                    healthTick.value = healthTick.value + 1
                }
            } finally {
                checking.value = false
                healthTick.value = healthTick.value + 1
            }
        }
    }
}

/** Seçim kipini verilen kimliklerle başlatır. */
private fun startSelecting(selection: MutableList<String>, selecting: MutableState<Boolean>, ids: List<String>) {
    // Replaces the marks rather than adding to them; for example, selecting the broken accounts
    // discards any earlier marks.
    selection.clear()
    selection.addAll(ids)
    selecting.value = true
}

private fun stopSelecting(selection: MutableList<String>, selecting: MutableState<Boolean>) {
    selecting.value = false
    selection.clear()
}

/**
 * Aktif listenin adını gösteren pil. Tıklanınca liste seçim diyaloğunu açar.
 */
@Composable
fun PlaylistPickerPill(
    language: AppLanguage,
    title: String,
    compact: Boolean,
    shape: FocusRequester? = null,
    onClick: FocusRequester? = null,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Observed as state, so the label recomputes whenever the merged selection changes anywhere.
    val mergedSelected by MergedSources.selectedIds.collectAsState()
    // Runs one refresh when the pill first enters composition, so the observed selection is
    // current.
    LaunchedEffect(Unit) { MergedSources.refresh(context) }
    /**
     * Aktif listenin adı; yoksa birleşik seçimdeki ilk listenin adı, o da yoksa başlık.
     * Birden çok kaynak seçiliyse yanına seçili kaynak sayısı eklenir.
     */
    val liveLabel = remember(mergedSelected, title) {
        // Example: with the active account labelled Home and three merged sources, the label reads
        // "Home  +3"; with a single merged source, the name stands alone. When nothing matches and
        // title is blank, the picker title is used.
        val accounts = PlaylistAccounts.list(context)
        val active = PlaylistAccounts.active(context)?.label
            ?: accounts.firstOrNull { it.id in mergedSelected }?.label
            ?: title.ifBlank { pickerStrings(language).title }
        val extra = mergedSelected.size
        if (extra > 1) "$active  +$extra" else active
    }
    val showPicker = remember { mutableStateOf(false) }
    val focused = remember { mutableStateOf(false) }
    /** Onay tuşunun basılışı bu pil odaktayken görüldü mü. */
    val modeCache = remember { booleanArrayOf(false) }

    val diameter = if (compact) 34.dp else livaButtonSize()
    // Fill and ring depend on focus only, not on whether the picker is open.
    val fill = LivaColors.let { if (focused.value) it.softFocus(it.focusedFill) else it.surface }
    val ring = LivaColors.let { if (focused.value) it.accentLight else it.border }

    val pillMod = modifier
        .heightIn(min = diameter)
        .widthIn(max = if (compact) 190.dp else 300.dp)
        .clip(CircleShape)
        .background(fill)
        .border(if (focused.value) 2.dp else 1.dp, ring, CircleShape)
        .then(if (shape != null) Modifier.focusRequester(shape) else Modifier)
        .onFocusChanged {
            focused.value = it.isFocused
            // Losing focus forgets a pending press, so a release that comes after focus returns
            // cannot open the picker.
            if (!it.isFocused) modeCache[0] = false
        }
        .focusProperties { if (onClick != null) down = onClick }
        .onPreviewKeyEvent { event ->
            val confirm = event.key == Key.DirectionCenter || event.key == Key.Enter
            when {
                // The press is consumed and only remembered; the picker opens on the matching
                // release. A release whose press was not seen here, such as one that began on
                // another control before focus moved, falls through unhandled.
                confirm && event.type == KeyEventType.KeyDown -> {
                    modeCache[0] = true
                    true
                }
                confirm && event.type == KeyEventType.KeyUp && modeCache[0] -> {
                    modeCache[0] = false
                    showPicker.value = true
                    true
                }
                // Down moves focus explicitly to that requester and is consumed. Without a
                // requester, Down falls through to normal focus search.
                event.key == Key.DirectionDown && event.type == KeyEventType.KeyDown && onClick != null -> {
                    onClick.requestFocus()
                    true
                }
                else -> false
            }
        }
        .clickable { showPicker.value = true }
        .padding(start = if (compact) 10.dp else 14.dp, end = if (compact) 8.dp else 10.dp)

    Row(
        modifier = pillMod,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            Icons.AutoMirrored.Filled.PlaylistPlay,
            contentDescription = null,
            modifier = Modifier.size(if (compact) 18.dp else 22.dp),
            tint = if (focused.value) LivaColors.onFocus(LivaColors.accentLight) else LivaColors.accent,
        )
        Spacer(Modifier.width(if (compact) 6.dp else 8.dp))
        Text(
            text = liveLabel,
            modifier = Modifier.weight(1f, fill = false),
            color = LivaColors.onFocusIf(focused.value, LivaColors.textPrimary),
            fontSize = if (compact) 12.sp else 14.sp,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
        )
        Spacer(Modifier.width(4.dp))
        Icon(
            Icons.Filled.ArrowDropDown,
            contentDescription = null,
            modifier = Modifier.size(if (compact) 18.dp else 22.dp),
            tint = LivaColors.onFocusIf(focused.value, LivaColors.textSecondary),
        )
    }

    // The dialog's onDismiss clears this flag, which takes the dialog out of composition.
    val multi = showPicker.value
    if (multi) {
        PlaylistPickerDialog(
            language = language,
            onDismiss = { showPicker.value = false },
        )
    }
}

/**
 * Hold time for okHold: an OK repeat that arrives at least this long after the press runs the solo
 * action.
 */
private const val LONG_PRESS_MS = 600L

// A null result means the check is still running.
@Composable
private fun HealthChip(
    language: AppLanguage,
    result: PlaylistHealth.Result?,
    compact: Boolean,
) {
    // Label and colour come from healthLabel. The chip fill is the same colour at 13% alpha, with
    // 10 sp text when compact and 12 sp otherwise.
    val (label, color) = healthLabel(language, result)
    Text(
        label,
        fontSize = (if (compact) 10 else 12).sp,
        color = color,
        fontWeight = FontWeight.Bold,
        softWrap = false,
        maxLines = 1,
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .background(color.copy(alpha = 0.13f))
            .padding(horizontal = 6.dp, vertical = 3.dp),
    )
}

// Compact tinted pill used by the health summary.
@Composable
private fun HealthPill(text: String, color: Color, small: Boolean) {
    // Same look as HealthChip, with wider horizontal padding and 11 or 13 sp text.
    Text(
        text,
        fontSize = (if (small) 11 else 13).sp,
        color = color,
        fontWeight = FontWeight.Bold,
        softWrap = false,
        maxLines = 1,
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .background(color.copy(alpha = 0.13f))
            .padding(horizontal = 7.dp, vertical = 3.dp),
    )
}

// Status colours of the health summary pills, kept as packed colour values.
private val WarnAmber = Color(0xFFF2C14E)

// Health summary row: ok/expired/unreachable pills, a progress bar while
// checking, otherwise the broken count with a select action.
@Composable
private fun HealthSummary(
    language: AppLanguage,
    results: List<PlaylistHealth.Result>,
    total: Int,
    small: Boolean,
    done: Int,
    possible: Int,
    broken: Int,
    smallPhone: Boolean,
    onSelectBroken: () -> Unit,
) {
    // checked counts results, not accounts, so accounts still waiting are left out.
    val checked = results.size
    val ok = results.count { it.state == PlaylistHealth.State.OK }
    val expired = results.count { it.state == PlaylistHealth.State.EXPIRED }
    // Counts every result that is neither OK nor EXPIRED, so REFUSED and UNREACHABLE results share
    // the cross pill. Example: 6 results with 3 OK and 1 expired give 2.
    val unreachable = checked - ok - expired
    // Counts accounts without a result, clamped at zero: total 6 with 4 results gives 2, and more
    // results than accounts gives 0.
    val unchecked = maxOf(0, total - checked)
    Row(
        modifier = Modifier
            .fillMaxWidth(1f)
            .heightIn(min = if (smallPhone) 26.dp else 34.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        HealthPill("✓ $ok", ActiveGreen, smallPhone)
        Spacer(Modifier.width(5.dp))
        HealthPill("⏱ $expired", WarnAmber, smallPhone)
        Spacer(Modifier.width(5.dp))
        HealthPill("✕ $unreachable", DangerRed, smallPhone)
        // The pending pill appears only while small is true, which the card passes as its
        // running-check flag.
        if (small && unchecked > 0) {
            Spacer(Modifier.width(5.dp))
            HealthPill(
                "… $unchecked",
                LivaColors.textSecondary,
                smallPhone,
            )
        }
        Spacer(Modifier.width(10.dp))
        // While small is true, the trailing area shows a progress bar and the done-of-possible
        // text. Otherwise it shows the broken count with a select button when any account is
        // broken, or just an empty weighted spacer.
        if (small) {
            // Determinate progress bar followed by the N-of-M count.
            Box(
                modifier =
                    Modifier
                        .weight(1f)
                        .height(4.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(LivaColors.border),
            ) {
                // The filled width is done divided by possible; for example, 3 of 8 fills 37.5%.
                // With possible at 0 the bar stays empty instead of dividing by zero.
                Box(
                    modifier = Modifier
                        .fillMaxWidth(if (possible > 0) done.toFloat() / possible else 0f)
                        .fillMaxHeight(1f)
                        .background(LivaColors.accent),
                )
            }
            Spacer(Modifier.width(8.dp))
            Text(
                tr(language, R.string.playlist_checking, done, possible),
                fontSize = (if (smallPhone) 11 else 13).sp,
                color = LivaColors.textSecondary,
                maxLines = 1,
            )
        } else if (broken > 0) {
            Spacer(Modifier.weight(1f))
            Text(
                tr(language, R.string.playlist_broken_found, broken),
                fontSize = (if (smallPhone) 12 else 14).sp,
                color = DangerRed,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                modifier = Modifier.weight(1f, fill = false),
            )
            Spacer(Modifier.width(8.dp))
            // The third argument, true, fills PickerButton's compact parameter, giving the
            // smallest button style.
            PickerButton(
                tr(language, R.string.playlist_select),
                onSelectBroken,
                true,
            )
        } else {
            // Keeps the pills left-aligned when there is nothing to show on the right.
            Spacer(Modifier.weight(1f))
        }
    }
}

/** Blur radius behind a dialog on API 31+. */
private const val BLUR_BEHIND_RADIUS = 40
/** Dim amount of a dialog window that blurs what lies behind it. */
private const val DIALOG_DIM = 0f

// The dialog's Window is reached through the DialogWindowProvider that is the
// parent of the current view.
@Composable
private fun BlurBehindDialog() {
    val view = LocalView.current
    // Keyed on the view, so this runs once per dialog view after it composes.
    LaunchedEffect(view) {
        (view.parent as? DialogWindowProvider)?.window?.apply {
            // The window dim is set first, on every API level, so it holds even when the blur
            // branch is skipped or throws.
            setDimAmount(DIALOG_DIM)
            if (Build.VERSION.SDK_INT >= 31 && !LivaColors.soft) {
                try {
                    // Blur needs both the flag and a radius in the window attributes. The modified
                    // attributes are assigned back so the window applies them.
                    addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND)
                    attributes =
                        attributes.apply { setBlurBehindRadius(BLUR_BEHIND_RADIUS) }
                } catch (ignored: Throwable) {
                    // Blur unavailable: dim only.
                }
            }
        }
    }
}

@Composable
private fun PickerIconButton(
    icon: ImageVector,
    description: String,
    onClick: () -> Unit,
    highlighted: Boolean = false
) {
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(10.dp)
    val compact = isCompactDevice()
    // A fixed square: 34 dp on compact devices and 42 dp otherwise. The border stays transparent
    // until focus colours it.
    val size = if (compact) 34.dp else 42.dp
    Box(
        modifier = Modifier
            .size(size)
            .clip(shape)
            .background(if (focused) LivaColors.accent else Color.Transparent)
            .border(1.dp, if (focused) LivaColors.accentLight else Color.Transparent, shape)
            .onFocusChanged { focused = it.isFocused }
            .onKeyEvent { confirmKey(it, onClick) }
            .clickable { onClick() },
        contentAlignment = Alignment.Center
    ) {
        // Focus outranks highlighted. The highlighted tint is the same colour value as DangerRed.
        val tint = when {
            focused -> LivaColors.onAccent
            highlighted -> Color(0xFFFF5C5C)
            else -> LivaColors.textSecondary
        }
        Icon(
            imageVector = icon,
            contentDescription = description,
            modifier = Modifier.size(if (compact) 18.dp else 21.dp),
            tint = tint
        )
    }
}

@Composable
fun PlaylistPickerButton(
    language: AppLanguage,
    firstRef: FocusRequester? = null,
    secondRef: FocusRequester? = null,
    thirdRef: FocusRequester? = null,
    fourthRef: FocusRequester? = null,
    fifthRef: FocusRequester? = null,
    leadingSpace: Dp = 0.dp,
    trailingSpace: Dp = 0.dp
) {
    val context = LocalContext.current
    val selectedIds by MergedSources.selectedIds.collectAsState()
    // Ne montre le bouton que s'il y a au moins 2 comptes.
    val accounts = remember(selectedIds) { PlaylistAccounts.list(context) }

    // Fewer than two saved accounts hides the button entirely. The account list is re-read
    // whenever the observed merged selection changes.
    if (accounts.size < 2) return
    // Placed after the early return, so the refresh runs only when the button is shown.
    LaunchedEffect(Unit) { MergedSources.refresh(context) }
    var open by remember { mutableStateOf(false) }
    val count = selectedIds.size
    if (leadingSpace > 0.dp) Spacer(Modifier.size(leadingSpace))
    Box {
        // The five requesters and 1.3f go to HeaderIconButton as given; a tap opens the picker.
        HeaderIconButton(
            Icons.AutoMirrored.Filled.PlaylistPlay,
            pickerStrings(language).title,
            firstRef,
            secondRef,
            thirdRef,
            fourthRef,
            fifthRef,
            1.3f
        ) { open = true }
        // The badge appears only when two or more sources are merged, and shows their count.
        if (count > 1) {
            val compact = isCompactDevice()
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(
                        start = 0.dp,
                        top = if (compact) 1.dp else 3.dp,
                        end = if (compact) 1.dp else 3.dp
                    )
                    .size(if (compact) 13.dp else 17.dp)
                    .clip(CircleShape)
                    .background(LivaColors.accent),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = count.toString(),
                    color = LivaColors.background,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    style = TextStyle(
                        fontSize = with(LocalDensity.current) { (if (compact) 8.dp else 10.dp).toSp() },
                        lineHeight = with(LocalDensity.current) { (if (compact) 8.dp else 10.dp).toSp() },
                        platformStyle = PlatformTextStyle(includeFontPadding = false),
                        lineHeightStyle = LineHeightStyle(
                            LineHeightStyle.Alignment.Center,
                            LineHeightStyle.Trim.Both
                        )
                    )
                )
            }
        }
    }
    if (trailingSpace > 0.dp) Spacer(Modifier.size(trailingSpace))

    if (open) {
        PlaylistPickerDialog(language, { open = false })
    }
}

/**
 * Replaces the list contents with the accounts' ids, in the same order.
 */
private fun setAccountIds(ids: SnapshotStateList<String>, list: List<PlaylistAccount>) {

    ids.clear()

    ids.addAll(list.map { it.id })

}



private fun replaceAccountIds(ids: SnapshotStateList<String>, list: List<String>) {

    ids.clear()

    ids.addAll(list)

}



/**
 * Each factory below captures its arguments and returns a callback that runs the named action
 * later. They are called during composition, so every recomposition builds fresh lambdas over the
 * same state objects.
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
 * Setting the account opens PlaylistDeleteDialog for it; dismissDeleteDialog clears it again.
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

        // isSelected and isMerged are the values from the last recomposition. Both lists are
        // snapshot state, so each change recomposes the row and rebuilds this callback. In select
        // mode a tap only flips the deletion mark.
        if (isSelected) {

            selectedIds.remove(account.id)

        } else {

            selectedIds.add(account.id)

        }

    } else if (isMerged) {

        // Example: with merged [a] alone, tapping a does nothing; with [a, b], tapping a leaves
        // [b]. Nothing reaches MergedSources here; applyNow pushes the set when the picker closes.
        if (mergedIds.size > 1) {

            mergedIds.remove(account.id)

        }

    } else {

        // Appended at the end, so the list keeps the order in which ids were ticked.
        mergedIds.add(account.id)

    }

}



private fun selectOnlyAccount(

    context: Context,

    account: PlaylistAccount,

    mergedIds: SnapshotStateList<String>,

    savedIds: HashSet<String>,

    onClose: () -> Unit,

    selecting: MutableState<Boolean>,

): () -> Unit = {

    if (readSelecting(selecting).not()) {

        // Switches to this one source at once through MergedSources.selectOnly, then mirrors that
        // in both local sets so selection and applied agree. It then closes through onClose
        // directly, so applyNow does not run. In select mode the hold does nothing.
        MergedSources.selectOnly(context, account.id)

        mergedIds.clear()

        mergedIds.add(account.id)

        savedIds.clear()

        savedIds.add(account.id)

        onClose()

    }

}



/**
 * Setting updateAccount opens the content update dialog for this account.
 */
private fun selectAccount(account: PlaylistAccount, selectedAccount: MutableState<PlaylistAccount?>): () -> Unit = {

    writeSelectedAccount(selectedAccount, account)

}



/**
 * Setting loginAccount opens SendToDeviceDialog for this account.
 */
private fun setLoginAccount(account: PlaylistAccount, loginAccount: MutableState<PlaylistAccount?>): () -> Unit = {

    writeLoginAccount(loginAccount, account)

}



/**
 * Setting editAccount opens PlaylistEditDialog for this account.
 */
private fun setEditAccount(account: PlaylistAccount, editAccount: MutableState<PlaylistAccount?>): () -> Unit = {

    writeEditAccount(editAccount, account)

}



/**
 * Passes the playlist's URL, credentials and label to CategoryChoice.open only when the callback
 * runs; building the rows opens nothing.
 */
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
 * Opens ManyDeleteDialog for the currently marked accounts.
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

        // The confirm flag is already cleared for either answer, which closes ManyDeleteDialog.
        // Removal iterates a copy of the marks, and each removed id also has its health result
        // dropped through PlaylistHealth.forget.
        selectedIds.toList().forEach {

            PlaylistAccounts.remove(context, it)

            PlaylistHealth.forget(it)

        }

        // The marks are cleared and select mode left before accountsChanged reloads the list and
        // prunes the removed ids from the merge and applied sets.
        stopSelecting(selectedIds, selecting)

        accountsChanged(context, mergedIds, savedIds, accounts)

        // Bumping the revision makes the card recompute its health map for the reduced account
        // list.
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

        // The edit state is cleared whatever the outcome; storage is re-read only when the dialog
        // reports a change.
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

        // A confirmed single delete reloads the list and prunes the removed id from the merge and
        // applied sets through accountsChanged.
        accountsChanged(context, mergedIds, savedIds, accounts)

    }

}



private fun dismissLoginDialog(loginAccount: MutableState<PlaylistAccount?>): () -> Unit = {

    writeLoginAccount(loginAccount, null)

}



private val noOpAction: () -> Unit = {}



@Composable

private fun contentUpdateDialog(

    language: AppLanguage,

    account: PlaylistAccount,

    selectedAccount: MutableState<PlaylistAccount?>,

) {

    HideSystemBarsInDialog()

    // Closing clears updateAccount, which removes this dialog, and then calls
    // BackgroundContentUpdate.notifyFinished.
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

    HideSystemBarsInDialog()

    // Back, kill and a successful submit all close the add dialog by clearing addOpen. A language
    // change updates the local copy and also goes through AppLanguageSwitch.change.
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

                name = label,

                serverUrl = host,

                username = user,

                password = pass,

            )

            writeAccounts(accounts, PlaylistAccounts.list(context))

            if (stored.id !in mergedIds) {

                // Merges the new account into the selection, and the membership test keeps the id
                // from appearing twice. It reaches MergedSources only when the picker closes
                // through applyNow. The add dialog then closes and the update dialog opens for the
                // stored account.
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



/**
 * The read and write helpers below only get or set MutableState values. A read inside a composable
 * subscribes that composable to the state.
 */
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

/** Accent colour of a playlist: the palette colour of its slot among the merged sources. */
private val PlaylistAccount.accentColor: Color
    /**
     * Remembered per id, so a row keeps the colour of the slot its account had when first
     * composed, even if the merge changes while the row stays on screen.
     */
    @Composable get() {
        val context = LocalContext.current
        return remember(id) { SourcePalette.of(MergedLive.slotOf(context, id)) }
    }

/** One line naming the kind, user and host of a playlist. */
private val PlaylistAccount.summary: String
    get() {
        // Example: an Xtream account with username demo gives "Xtream · demo · " plus the host
        // from hostOf, which is the text after "://" up to the first "/" or "?", port included.
        // Stalker shows the portal's host and M3U the host of its display source. Blank parts are
        // dropped, so an Xtream account without a username has two parts.
        val stalker = StalkerSource.isStalker(serverUrl)
        // The M3U test runs only when the URL is not Stalker, in the same order as typeOf.
        val m3u = !stalker && M3uSource.isM3u(serverUrl)
        return buildList {
            if (stalker) {
                add("Stalker")
                add(hostOf(StalkerSource.portalOf(serverUrl)))
            } else if (m3u) {
                add("M3U")
                add(hostOf(M3uSource.displaySource(serverUrl)))
            } else {
                add("Xtream")
                if (username.isNotBlank()) {
                    add(username)
                }
                add(hostOf(serverUrl))
            }
        }.filter { it.isNotBlank() }.joinToString(" \u00b7 ")
    }

/**
 * OK/Enter on a playlist row, consuming every OK event so the clickable below answers touch only.
 */
@Composable
private fun Modifier.okHold(onToggle: () -> Unit, onSolo: () -> Unit): Modifier {
    // [0] = OK went down on this row, [1] = the hold already fired onSolo.
    val okState = remember { booleanArrayOf(false, false) }
    // Only the row itself, not one of its buttons, answers OK here.
    var focused by remember { mutableStateOf(false) }
    return this
        .onFocusChanged {
            focused = it.isFocused
            if (!it.isFocused) {
                // Leaving focus mid-press drops both flags, so focus coming back cannot finish an
                // old press.
                okState[0] = false
                okState[1] = false
            }
        }
        // OK/Enter: a short press toggles on release, holding it for 600 ms fires onSolo once.
        .onPreviewKeyEvent { keyEvent ->
            val event = keyEvent.nativeKeyEvent
            if (focused && (event.keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                event.keyCode == KeyEvent.KEYCODE_ENTER ||
                event.keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)
            ) {
                when (event.action) {
                    KeyEvent.ACTION_DOWN -> {
                        if (event.repeatCount == 0) {
                            okState[0] = true
                            okState[1] = false
                        } else if (okState[0] && !okState[1] && event.eventTime - event.downTime >= LONG_PRESS_MS) {
                            okState[1] = true
                            OkKeySwallow.INSTANCE.active = true
                            onSolo()
                        }
                    }
                    // A press that started on this row and never reached the hold toggles once. A
                    // release with no recorded press, such as one whose press went to another
                    // control, does nothing but is still consumed.
                    KeyEvent.ACTION_UP -> {
                        val pressed = okState[0]
                        val held = okState[1]
                        okState[0] = false
                        okState[1] = false
                        if (pressed && !held) {
                            onToggle()
                        }
                    }
                }
                true
            } else {
                false
            }
        }
}

/**
 * Used for the active badge, OK health results and the selected type chip.
 */
private val ActiveGreen = Color(0xFF4ADE80)

@Composable
private fun PlaylistRow(
    account: PlaylistAccount,
    selected: Boolean,
    showCheckbox: Boolean,
    checked: Boolean,
    active: Boolean,
    health: PlaylistHealth.Result?,
    healthChecking: Boolean,
    compact: Boolean,
    dimmed: Boolean,
    language: AppLanguage,
    onClick: () -> Unit,
    onUpdate: () -> Unit,
    onShare: () -> Unit,
    onEdit: () -> Unit,
    onDelete: (() -> Unit)?,
    onToggleSelect: () -> Unit,
    onCategories: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(
                when {
                    // Merged rows get a 14% accent tint. In select mode the marks change only the
                    // leading icon, not the background.
                    selected -> LivaColors.accent.copy(alpha = 0.14f)
                    else -> LivaColors.surface
                }
            )
            .clickable(onClick = onClick)
            .padding(horizontal = if (compact) 10.dp else 14.dp, vertical = if (compact) 9.dp else 13.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // In select mode the leading icon shows the deletion mark in red; otherwise it shows merge
        // membership in the accent colour.
        if (showCheckbox) {
            Icon(
                if (checked) Icons.Filled.CheckCircle else Icons.Filled.RadioButtonUnchecked,
                contentDescription = null,
                tint = if (checked) DangerRed else LivaColors.textSecondary,
                modifier = Modifier.size(if (compact) 20.dp else 24.dp)
            )
        } else {
            Icon(
                if (selected) Icons.Rounded.CheckCircle else Icons.Rounded.RadioButtonUnchecked,
                contentDescription = null,
                tint = if (selected) LivaColors.accent else LivaColors.textSecondary,
                modifier = Modifier.size(if (compact) 20.dp else 24.dp)
            )
        }
        Spacer(Modifier.width(if (compact) 8.dp else 12.dp))
        Box(
            Modifier
                .size(if (compact) 32.dp else 42.dp)
                .clip(RoundedCornerShape(11.dp))
                .background(account.accentColor.copy(alpha = 0.18f)),
            contentAlignment = Alignment.Center
        ) {
            // The avatar letter is the first character of the trimmed label, upper-cased; an empty
            // label shows nothing.
            Text(
                account.label.trim().take(1).uppercase(),
                color = account.accentColor,
                fontWeight = FontWeight.Bold,
                fontSize = if (compact) 14.sp else 17.sp
            )
        }
        Spacer(Modifier.width(if (compact) 8.dp else 12.dp))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    account.label,
                    color = LivaColors.textPrimary,
                    fontSize = if (compact) 14.sp else 16.sp,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f, fill = false)
                )
                // The badge marks the account whose id equals the stored active id.
                if (active) {
                    Spacer(Modifier.width(8.dp))
                    Text(
                        tr(language, R.string.active),
                        color = ActiveGreen,
                        fontWeight = FontWeight.Bold,
                        fontSize = if (compact) 9.sp else 10.sp,
                        maxLines = 1,
                        modifier = Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(ActiveGreen.copy(alpha = 0.12f))
                            .border(1.dp, ActiveGreen.copy(alpha = 0.55f), RoundedCornerShape(6.dp))
                            .padding(horizontal = 6.dp, vertical = 2.dp)
                    )
                }
            }
            Spacer(Modifier.size(2.dp))
            Text(
                account.summary,
                color = LivaColors.textSecondary,
                fontSize = if (compact) 10.sp else 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
        // The chip appears when the account has a result or while any check is running; during a
        // check, a missing result reads as waiting.
        if (health != null || healthChecking) {
            Spacer(Modifier.width(8.dp))
            HealthChip(language, health, compact)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            PickerIconButton(Icons.Filled.FilterList, tr(language, R.string.category_choice_button), onCategories)
            Spacer(Modifier.width(4.dp))
            PickerIconButton(Icons.Filled.Refresh, tr(language, R.string.update), onUpdate)
            Spacer(Modifier.width(4.dp))
            PickerIconButton(Icons.Filled.Send, tr(language, R.string.remote_send), onShare)
            Spacer(Modifier.width(4.dp))
            PickerIconButton(Icons.Filled.Edit, tr(language, R.string.edit), onEdit)
            // The delete icon appears only when onDelete is set, meaning more than one account
            // exists, and it is drawn highlighted red.
            if (onDelete != null) {
                Spacer(Modifier.width(4.dp))
                PickerIconButton(Icons.Filled.Delete, tr(language, R.string.delete), onDelete, true)
            }
        }
    }
}

@Composable
private fun TypeChip(label: String, count: Int, selected: Boolean, compact: Boolean, onClick: () -> Unit) {
    var focused by remember { mutableStateOf(false) }
    // OK/Enter is handled in the preview pass through confirmKey, so the chip acts on release and
    // consumes the key before its clickable sees it.
    Row(
        modifier = Modifier
            .clip(CircleShape)
            .background(
                when {
                    // Focus outranks selection for both fill and border. The selected chip uses
                    // ActiveGreen.
                    focused -> LivaColors.accent
                    selected -> ActiveGreen.copy(alpha = 0.18f)
                    else -> LivaColors.surface
                }
            )
            .border(
                1.dp,
                when {
                    focused -> LivaColors.accent
                    selected -> ActiveGreen
                    else -> LivaColors.border
                },
                CircleShape
            )
            .onFocusChanged { focused = it.isFocused }
            .onPreviewKeyEvent { event -> confirmKey(event, onClick) }
            .clickable(onClick = onClick)
            .padding(horizontal = if (compact) 10.dp else 14.dp, vertical = if (compact) 4.dp else 7.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            label,
            color = if (focused) LivaColors.onAccent else LivaColors.textPrimary,
            fontWeight = FontWeight.Bold,
            fontSize = if (compact) 12.sp else 14.sp,
            maxLines = 1
        )
        Spacer(Modifier.width(if (compact) 4.dp else 6.dp))
        Text(
            count.toString(),
            color = if (focused) LivaColors.onAccent else if (selected) ActiveGreen else LivaColors.textSecondary,
            fontSize = if (compact) 12.sp else 14.sp,
            maxLines = 1
        )
    }
}
