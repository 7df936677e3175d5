/*
 * Shows the saved playlist accounts in settings, along with the dialogs that add, edit, delete and
 * send them. AccountsList reads the account list and the active id from PlaylistAccounts. Those
 * reads are remembered against a refresh counter, which every write bumps so the reads run again,
 * and onChanged then tells the caller. Row actions only store a target account in state; a dialog
 * composed after the list reads that target, writes to storage and clears it. AccountFormDialog
 * turns form input into the stored server, user and password values for Stalker portal-plus-MAC,
 * M3U URL, M3U file or plain server-credential accounts, and PlaylistEditDialog and
 * PlaylistDeleteDialog repeat the list's edit and delete steps for other callers. Each hand-made
 * button tracks its own focus for styling; DialogPillButton and PasswordEyeButton also react to
 * D-pad center and Enter.
 */
package com.galvotia.player.ui.settings

import android.content.Context
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.Toast

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider

import com.galvotia.player.R
import com.galvotia.player.data.settings.CategoryChoice
import com.galvotia.player.data.settings.PlaylistAccount
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.data.xtream.M3uSource
import com.galvotia.player.data.xtream.StalkerSource
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.AppLanguageSwitch
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.HideSystemBarsInDialog
import com.galvotia.player.ui.common.LivaMacInfo
import com.galvotia.player.ui.common.MacInput
import com.galvotia.player.ui.common.SendToDeviceDialog
import com.galvotia.player.ui.common.isPhoneLayout
import com.galvotia.player.ui.login.GalvoTiaLoginScreen
import com.galvotia.player.ui.theme.LivaColors

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Each alias is a getter, not a stored value, so every read returns what LivaColors gives at that
 * moment rather than a color captured once.
 */
internal val BorderDark: Color get() = LivaColors.Border
internal val DangerRed: Color get() = LivaColors.Danger
internal val NeonOrange: Color get() = LivaColors.Accent
internal val NeonOrangeLight: Color get() = LivaColors.AccentLight
internal val SelectedFill: Color get() = LivaColors.SelectedFill
internal val SurfaceDark: Color get() = LivaColors.SurfaceDeep
internal val SurfaceLight: Color get() = LivaColors.Surface
internal val TextMuted: Color get() = LivaColors.TextMuted
internal val TextPrimary: Color get() = LivaColors.TextPrimary
internal val TextSecondary: Color get() = LivaColors.TextSecondary

/**
 * Builds AccountStrings positionally from translated resources, so the argument order must match
 * the constructor's parameter order exactly. It runs on every call, which from the composables
 * here means every recomposition.
 */
private fun strings(language: AppLanguage) = AccountStrings(
    language.tr(R.string.saved_accounts),
    language.tr(R.string.accounts),
    language.tr(R.string.active),
    language.tr(R.string.use),
    language.tr(R.string.edit),
    language.tr(R.string.delete),
    language.tr(R.string.add_a_new_account),
    language.tr(R.string.add_a_new_account),
    language.tr(R.string.edit_account),
    language.tr(R.string.delete_account),
    language.tr(R.string.this_account_will_be_removed_from_this),
    language.tr(R.string.playlist_name),
    language.tr(R.string.server_url),
    language.tr(R.string.username),
    language.tr(R.string.password),
    language.tr(R.string.save),
    language.tr(R.string.cancel_2),
    language.tr(R.string.no_saved_account),
    language.tr(R.string.open),
    language.tr(R.string.close)
)

/**
 * compact shrinks fonts, spacing and the Add button height for small panels. onChanged fires after
 * every add, activate, edit and delete, and onActivated fires only after activation, following
 * onChanged.
 */
@Composable
fun AccountsList(
    language: AppLanguage,
    onChanged: () -> Unit,
    compact: Boolean = false,
    onActivated: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val strings = strings(language)
    // Bumping this counter is the only way the list, active id and expanded row are refreshed,
    // because all three are remembered with it as their key.
    var refreshKey by remember { mutableStateOf(0) }
    val list = remember(refreshKey) { PlaylistAccounts.list(context) }
    val activeId = remember(refreshKey) { PlaylistAccounts.activeId(context) }
    // If the stored active id matches no account, the last account is treated as active. For
    // example, with [A, B, C] and an active id of "X", C gets the active styling. It is null only
    // when the list is empty.
    val active = list.firstOrNull { it.id == activeId } ?: list.lastOrNull()
    var addOpen by remember { mutableStateOf(false) }
    var editTarget by remember { mutableStateOf<PlaylistAccount?>(null) }
    var deleteTarget by remember { mutableStateOf<PlaylistAccount?>(null) }
    var sendTarget by remember { mutableStateOf<PlaylistAccount?>(null) }
    val remoteSendLabel = language.tr(R.string.remote_send)
    // The account count is shown only when there are two or more accounts.
    val showCount = list.size > 1
    // At most one row is expanded at a time, and null means all rows are collapsed. Because it is
    // keyed on refreshKey, any write also collapses the open row.
    var expandedId by remember(refreshKey) { mutableStateOf<String?>(null) }

    // Reloads the stored accounts and tells the caller that they changed.
    fun refresh() {
        // The increment discards the three remembered reads so the next composition loads them
        // from storage again. onChanged lets the parent reload its own copy.
        refreshKey++
        onChanged()
    }

    // The header, scrolling rows and Add button stack vertically. The weighted middle column takes
    // the leftover height, so the Add button stays pinned at the bottom.
    Column(modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                strings.saved, Modifier.weight(1f), color = NeonOrange,
                fontSize = if (compact) 10.5.sp else 13.sp, fontWeight = FontWeight.Bold
            )
            // The count uses the already loaded list, so it updates together with the rows after
            // each refresh.
            if (showCount) {
                Text(
                    "${list.size} ${strings.accountsCount}",
                    color = TextSecondary, fontSize = if (compact) 10.5.sp else 13.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
        // Every size in this panel picks between two values on compact, and the same pattern
        // repeats below.
        Spacer(Modifier.height(if (compact) 6.dp else 12.dp))
        // The weight is applied before verticalScroll, so the column gets a bounded height and
        // scrolls inside it instead of pushing the Add button off screen.
        Column(
            Modifier.fillMaxWidth().weight(1f).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(if (compact) 4.dp else 9.dp)
        ) {
            // An empty store shows the empty-state text; LivaMacInfo below is still shown.
            if (list.isEmpty()) {
                Text(strings.empty, color = TextMuted, fontSize = if (compact) 10.5.sp else 13.sp)
            } else {
                // onToggle collapses the row if it is already expanded and otherwise expands it,
                // which collapses the previous one. onActivate stores the new active id before
                // refresh so the reload sees it. The edit, delete and send actions only set their
                // target state.
                list.forEach { account ->
                    AccountRowCompact(
                        account = account,
                        selected = account.id == active?.id,
                        expanded = expandedId == account.id,
                        compact = compact,
                        strings = strings,
                        onToggle = { expandedId = if (expandedId == account.id) null else account.id },
                        onActivate = {
                            PlaylistAccounts.setActive(context, account.id)
                            refresh()
                            onActivated()
                        },
                        onEdit = { editTarget = account },
                        onDelete = { deleteTarget = account },
                        remoteSendLabel = remoteSendLabel,
                        onRemoteSend = { sendTarget = account },
                        categoryLabel = language.tr(R.string.category_choice_button),
                        onCategory = {
                            CategoryChoice.open(
                                CategoryChoice.Target(account.serverUrl, account.username, account.password, account.label)
                            )
                        }
                    )
                }
            }
            // LivaMacInfo sits inside the scrolling column after the rows, so it scrolls with
            // them.
            LivaMacInfo(
                language, true,
                Modifier.fillMaxWidth().padding(top = if (compact) 2.dp else 4.dp),
                false, true
            )
        }
        // The gap before the Add button mirrors the one under the header.
        Spacer(Modifier.height(if (compact) 6.dp else 12.dp))
        // The button only opens the add dialog; the account is created in that dialog's save
        // callback.
        Button(
            onClick = { addOpen = true },
            modifier = Modifier.fillMaxWidth().then(if (compact) Modifier.height(32.dp) else Modifier),
            shape = RoundedCornerShape(11.dp),
            colors = ButtonDefaults.buttonColors(containerColor = SurfaceLight, contentColor = TextPrimary),
            border = BorderStroke(1.dp, BorderDark),
            contentPadding = PaddingValues(horizontal = if (compact) 6.dp else 16.dp)
        ) {
            // The icon and label share the button's horizontal padding, and a long label is
            // ellipsized to one line.
            Icon(
                Icons.Filled.Add, null,
                modifier = Modifier.size(if (compact) 13.dp else 18.dp), tint = NeonOrangeLight
            )
            Spacer(Modifier.width(if (compact) 5.dp else 7.dp))
            Text(
                strings.add, fontSize = if (compact) 10.5.sp else 13.sp, fontWeight = FontWeight.Bold,
                maxLines = 1, overflow = TextOverflow.Ellipsis
            )
        }
    }

    // loginLanguage is remembered only while the dialog is open, starting from the panel's
    // language, so a language picked inside the login screen changes that screen at once. The same
    // pick is also sent to AppLanguageSwitch.change.
    if (addOpen) {
        var loginLanguage by remember { mutableStateOf(language) }
        Dialog(
            onDismissRequest = { addOpen = false },
            properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)
        ) {
            // HideSystemBarsInDialog is called at the top of each dialog's content in this file.
            HideSystemBarsInDialog()
            // The arguments are positional. The four-value callback adds the account, closes the
            // dialog and refreshes, while the other two lambdas only close it without saving.
            GalvoTiaLoginScreen(
                loginLanguage,
                { selected ->
                    loginLanguage = selected
                    AppLanguageSwitch.change(selected)
                },
                { addOpen = false },
                Modifier,
                true,
                { name, server, user, pass ->
                    PlaylistAccounts.add(context, name, server, user, pass)
                    addOpen = false
                    refresh()
                },
                { addOpen = false }
            )
        }
    }

    // The edit dialog is shown while editTarget is non-null. On a duplicate only a toast appears,
    // and the dialog stays open with its input, because editTarget is cleared only on a successful
    // update.
    editTarget?.let { account ->
        AccountFormDialog(language, strings.editTitle, strings, account, onDismiss = { editTarget = null }) { name, server, user, pass ->
            // Reject editing this account into a duplicate of another one,
            // excluding itself from the check.
            val duplicate = PlaylistAccounts.duplicateOf(context, server, user, account.id)
            if (duplicate != null) {
                showDuplicateToast(context, language, duplicate.label)
            } else {
                // copy keeps the account's id and any other fields, so update replaces the same
                // stored entry.
                PlaylistAccounts.update(context, account.copy(name = name, serverUrl = server, username = user, password = pass))
                editTarget = null
                refresh()
            }
        }
    }

    // SendToDeviceDialog stays up while sendTarget is set, and its close callback clears it.
    sendTarget?.let { account ->
        SendToDeviceDialog(language, account) { sendTarget = null }
    }

    // The delete confirmation is tied to deleteTarget. The effect is keyed on Unit, but it
    // restarts each time a new target opens the dialog, because clearing the target removes it
    // from composition.
    deleteTarget?.let { account ->
        val dialogFocus = remember { FocusRequester() }
        LaunchedEffect(Unit) {
            // The 120 ms wait gives the dialog's buttons time to compose and attach the requester.
            // If requestFocus still throws, the exception is swallowed and the dialog opens
            // without initial focus.
            delay(120)
            try {
                dialogFocus.requestFocus()
            } catch (ignored: Throwable) {
            }
        }
        // Confirming removes the account by id, clears the target and refreshes, in that order, so
        // the reload no longer sees the removed account.
        AlertDialog(
            onDismissRequest = { deleteTarget = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        PlaylistAccounts.remove(context, account.id)
                        deleteTarget = null
                        refresh()
                    },
                    modifier = Modifier.focusRequester(dialogFocus)
                ) {
                    // The danger color marks the destructive choice. The cancel button below uses
                    // the secondary color.
                    Text(strings.delete, color = DangerRed, fontSize = 13.sp)
                }
            },
            dismissButton = {
                TextButton(onClick = { deleteTarget = null }) {
                    Text(strings.cancel, color = TextSecondary, fontSize = 13.sp)
                }
            },
            title = {
                HideSystemBarsInDialog()
                Text(strings.deleteTitle, color = TextPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            },
            text = {
                Column {
                    // The account label is shown above the generic message so the user can see
                    // which entry will go.
                    Text(account.label, color = NeonOrangeLight, fontSize = 13.sp)
                    Spacer(Modifier.height(6.dp))
                    Text(strings.deleteMessage, color = TextSecondary, fontSize = 13.sp)
                }
            },
            containerColor = SurfaceLight
        )
    }
}

/**
 * Each row has a focusable header that toggles expansion. When expanded, it shows the account's
 * source and a grid of action buttons whose callbacks come from AccountsList.
 */
@Composable
private fun AccountRowCompact(
    account: PlaylistAccount,
    selected: Boolean,
    expanded: Boolean,
    compact: Boolean,
    strings: AccountStrings,
    onToggle: () -> Unit,
    onActivate: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    remoteSendLabel: String,
    onRemoteSend: () -> Unit,
    categoryLabel: String,
    onCategory: () -> Unit
) {
    val shape = RoundedCornerShape(10.dp)
    // This tracks only the header's focus, but the action-button tints below read it too. While
    // the header is focused, those tints switch to their on-focus variants.
    var focused by remember { mutableStateOf(false) }
    // The selected account gets a thicker, half-transparent accent border. focusGroup keeps the
    // header and its action buttons together as one unit for directional focus moves.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(SurfaceLight)
            .border(
                if (selected) 1.5.dp else 1.dp,
                if (selected) NeonOrange.copy(alpha = 0.6f) else BorderDark,
                shape
            )
            .focusGroup()
            .padding(horizontal = if (compact) 8.dp else 12.dp, vertical = if (compact) 6.dp else 10.dp)
    ) {
        // onFocusChanged comes before clickable in the chain, so it observes the clickable's focus
        // node. The focus fill and the 2 dp accent border appear only while the header is focused.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(7.dp))
                .background(if (focused) LivaColors.softFocus(LivaColors.FocusedFill) else Color.Transparent)
                .border(
                    if (focused) 2.dp else 0.dp,
                    if (focused) NeonOrange else Color.Transparent,
                    RoundedCornerShape(7.dp)
                )
                .onFocusChanged { focused = it.isFocused }
                .clickable(onClick = onToggle)
                .padding(horizontal = 6.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The check icon marks the active account, and other accounts show a person icon.
            Icon(
                if (selected) Icons.Filled.CheckCircle else Icons.Filled.Person, null,
                modifier = Modifier.size(if (compact) 14.dp else 19.dp),
                tint = if (selected) LivaColors.onFocusIf(focused, NeonOrange) else TextSecondary
            )
            Spacer(Modifier.width(if (compact) 6.dp else 10.dp))
            // The weighted label takes the free space and is ellipsized first when the row is
            // narrow.
            Text(
                account.label, Modifier.weight(1f),
                color = LivaColors.onFocusIf(focused, TextPrimary),
                fontSize = if (compact) 10.5.sp else 14.sp, fontWeight = FontWeight.Bold,
                maxLines = 1, overflow = TextOverflow.Ellipsis
            )
            // A blank username is shown as "-".
            Text(
                account.username.ifBlank { "-" },
                color = LivaColors.onFocusIf(focused, TextSecondary),
                fontSize = if (compact) 10.5.sp else 13.sp,
                maxLines = 1, overflow = TextOverflow.Ellipsis
            )
            // The active tag appears only on the selected row.
            if (selected) {
                Spacer(Modifier.width(if (compact) 5.dp else 9.dp))
                Text(
                    strings.active, color = LivaColors.onFocusIf(focused, NeonOrange),
                    fontSize = if (compact) 10.5.sp else 13.sp, fontWeight = FontWeight.Bold
                )
            }
            Spacer(Modifier.width(if (compact) 4.dp else 8.dp))
            // The arrow points up while the row is expanded.
            Icon(
                if (expanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown, null,
                modifier = Modifier.size(if (compact) 13.dp else 18.dp),
                tint = LivaColors.onFocusIf(focused, TextSecondary)
            )
        }
        // Details are composed only while expanded, so collapsed rows have no focusable action
        // buttons.
        if (expanded) {
            Spacer(Modifier.height(if (compact) 4.dp else 7.dp))
            // The source is derived from the stored server URL, and blank output is shown as "-".
            val source = M3uSource.displaySource(account.serverUrl)
            Text(
                source.ifBlank { "-" },
                color = LivaColors.onFocusIf(focused, TextSecondary),
                fontSize = if (compact) 11.sp else 13.sp,
                maxLines = 1, overflow = TextOverflow.Ellipsis
            )
            Spacer(Modifier.height(if (compact) 6.dp else 10.dp))
            // Each action is a lambda that takes a Modifier, so the grid below can give each
            // button its weight. Activate is added only for accounts that are not active, which
            // makes five actions for an inactive account and four for the active one.
            val actions = buildList<@Composable (Modifier) -> Unit> {
                if (!selected) {
                    add { modifier ->
                        SmallAccountButton(
                            Icons.Filled.Check, strings.activate,
                            LivaColors.onFocusIf(focused, NeonOrange), NeonOrange, onActivate, modifier
                        )
                    }
                }
                // Send and Category use the plain border color, so SmallAccountButton gives them
                // normal styling.
                add { modifier ->
                    SmallAccountButton(
                        Icons.Filled.Send, remoteSendLabel,
                        LivaColors.onFocusIf(focused, NeonOrange), BorderDark, onRemoteSend, modifier
                    )
                }
                add { modifier ->
                    SmallAccountButton(
                        Icons.Filled.List, categoryLabel,
                        LivaColors.onFocusIf(focused, TextPrimary), BorderDark, onCategory, modifier
                    )
                }
                // Edit only sets editTarget in AccountsList, and the form dialog does the rest.
                add { modifier ->
                    SmallAccountButton(
                        Icons.Filled.Edit, strings.edit,
                        LivaColors.onFocusIf(focused, TextPrimary), BorderDark, onEdit, modifier
                    )
                }
                // Passing DangerRed as the border is what makes SmallAccountButton use its red
                // danger styling.
                add { modifier ->
                    SmallAccountButton(Icons.Filled.Delete, strings.delete, DangerRed, DangerRed, onDelete, modifier)
                }
            }
            // The same gap is used between rows and between buttons, so the grid spacing is even.
            val gap = if (compact) 4.dp else 7.dp
            // Two action buttons per row.
            Column(verticalArrangement = Arrangement.spacedBy(gap)) {
                // chunked(2) pairs the actions in order. Five actions give [Activate, Send],
                // [Category, Edit] and [Delete], and the lone Delete takes the full row width
                // through weight 1. Four actions give two full rows.
                actions.chunked(2).forEach { pair ->
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(gap)) {
                        // Each button gets weight 1, so a pair splits its row evenly.
                        pair.forEach { button -> button(Modifier.weight(1f)) }
                    }
                }
            }
        }
    }
}

/**
 * Shows a single account as a card: a selected fill and accent border, label, username, source,
 * and one row of Activate, Edit and Delete buttons.
 */
@Composable
private fun AccountCard(
    account: PlaylistAccount,
    selected: Boolean,
    strings: AccountStrings,
    onActivate: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit
) {
    val shape = RoundedCornerShape(14.dp)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(if (selected) SelectedFill else SurfaceLight)
            .border(
                width = if (selected) 2.dp else 1.dp,
                color = if (selected) NeonOrange else BorderDark,
                shape = shape
            )
            .padding(11.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon sits in a small dark square that is independent of the selection styling.
            Box(
                modifier = Modifier.size(30.dp).clip(RoundedCornerShape(10.dp)).background(SurfaceDark),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    if (selected) Icons.Filled.CheckCircle else Icons.Filled.Person, null,
                    modifier = Modifier.size(20.dp),
                    tint = if (selected) NeonOrange else TextSecondary
                )
            }
            Spacer(Modifier.width(10.dp))
            // The weighted column holds the label and username and gives up space before the
            // active tag.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    account.label, color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold,
                    maxLines = 1, overflow = TextOverflow.Ellipsis
                )
                Text(
                    account.username.ifBlank { "-" },
                    color = TextSecondary, fontSize = 13.sp,
                    maxLines = 1, overflow = TextOverflow.Ellipsis
                )
            }
            // The active tag is shown only for the selected account.
            if (selected) {
                Text(strings.active, color = NeonOrange, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
        }
        Spacer(Modifier.height(7.dp))
        // The source is computed inline here, with the same "-" fallback as the compact row.
        Text(
            M3uSource.displaySource(account.serverUrl).ifBlank { "-" },
            color = TextMuted, fontSize = 13.sp,
            maxLines = 1, overflow = TextOverflow.Ellipsis
        )
        // The gap separates the source line from the action row.
        Spacer(Modifier.height(10.dp))
        // The buttons share the row equally through weight 1.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(5.dp)) {
            // Without Activate, Edit and Delete each take half the row, and with it each button
            // takes a third.
            if (!selected) {
                SmallAccountButton(
                    icon = Icons.Filled.Check,
                    label = strings.activate,
                    tint = NeonOrange, border = NeonOrange,
                    onClick = onActivate, modifier = Modifier.weight(1f)
                )
            }
            // Edit keeps neutral colors, and only Delete gets the danger border.
            SmallAccountButton(
                icon = Icons.Filled.Edit,
                label = strings.edit,
                tint = TextPrimary, border = BorderDark,
                onClick = onEdit, modifier = Modifier.weight(1f)
            )
            // DangerRed for the border turns on SmallAccountButton's danger styling, so the tint
            // given here is not what it draws.
            SmallAccountButton(
                icon = Icons.Filled.Delete,
                label = strings.delete,
                tint = DangerRed, border = DangerRed,
                onClick = onDelete, modifier = Modifier.weight(1f)
            )
        }
    }
}

/**
 * Add/edit form for an account. Stalker accounts are entered as portal and MAC and are
 * checked before they are submitted; M3U file sources keep their stored location.
 */
@Composable
private fun AccountFormDialog(
    language: AppLanguage,
    title: String,
    strings: AccountStrings,
    account: PlaylistAccount?,
    onDismiss: () -> Unit,
    onSubmit: (name: String, server: String, user: String, password: String) -> Unit
) {
    // The source kind comes from the account's stored URL and is fixed while the dialog is open.
    // M3U is tested only when the account is not Stalker, and file source only when it is M3U, so
    // at most one kind flag is true.
    val isStalker = StalkerSource.isStalker(account?.serverUrl)
    // A Stalker account is never also treated as M3U, even if both checks would match its URL.
    val isM3u = !isStalker && M3uSource.isM3u(account?.serverUrl)
    // File-source M3U accounts show only the name field, because submit reuses their stored
    // values.
    val isM3uFile = isM3u && M3uSource.isFileSource(account?.serverUrl.orEmpty())
    // All field values are remembered without keys, so they survive recomposition but keep their
    // first values if the account argument changes.
    var name by remember { mutableStateOf(account?.name.orEmpty()) }
    // The server field starts with the portal part for Stalker, the display source for M3U, and
    // the raw stored URL for other accounts. An add with no account starts empty.
    var server by remember {
        mutableStateOf(
            when {
                // Only the portal half of a Stalker URL is shown for editing; submit rebuilds the
                // full URL from portal and MAC.
                isStalker -> StalkerSource.portalOf(account?.serverUrl.orEmpty())
                // An M3U account shows the display source, which submit wraps again with forUrl.
                isM3u -> M3uSource.displaySource(account?.serverUrl.orEmpty())
                else -> account?.serverUrl.orEmpty()
            }
        )
    }
    // For Stalker this field holds the MAC address, not a username.
    var user by remember {
        mutableStateOf(if (isStalker) StalkerSource.macOf(account?.serverUrl.orEmpty()) else account?.username.orEmpty())
    }
    // The password starts from the stored one, or empty when adding.
    var pass by remember { mutableStateOf(account?.password.orEmpty()) }
    // The context is passed to the Stalker handshake.
    val context = LocalContext.current
    // The scope belongs to this composable, so a running handshake is cancelled if the dialog
    // leaves composition.
    val scope = rememberCoroutineScope()

    // While the Stalker check runs, double submits are blocked.
    var checking by remember { mutableStateOf(false) }
    // This holds the single error line shown under the fields. Editing the server or MAC field
    // clears it.
    var fileError by remember { mutableStateOf<String?>(null) }

    // Submission needs no running check and a non-blank server. Stalker accounts also need a valid
    // normalized MAC, M3U accounts need nothing more, and others need a non-blank user; a blank
    // password is accepted. A file-source M3U account hides the server field, so submitting
    // depends on its display source being non-blank.
    val canSubmit = !checking && server.isNotBlank() &&
        (if (isStalker) StalkerSource.isValidMac(StalkerSource.normalizeMac(user)) else isM3u || user.isNotBlank())

    // submit picks one of four paths by source kind, and only the Stalker path can finish later,
    // asynchronously.
    val submit: () -> Unit = {
        if (isStalker) {
            // The MAC is normalized and the portal trimmed and normalized first, so the rebuilt
            // URL can be compared with the stored one.
            val mac = StalkerSource.normalizeMac(user)
            // Trimming happens before normalization, so stray spaces do not affect the rebuilt
            // URL.
            val portal = StalkerSource.normalizePortal(server.trim())
            // The full Stalker URL is built from both parts before the MAC is validated.
            val serverUrl = StalkerSource.forPortal(portal, mac)
            // An invalid MAC sets the error and submits nothing.
            if (!StalkerSource.isValidMac(mac)) {
                // The invalid-MAC message is the translated text shown under the fields.
                fileError = language.tr(R.string.invalid_mac_address_e_g_00_1a_79_12_34)
            } else if (serverUrl == account?.serverUrl?.trim().orEmpty()) {
                // An unchanged portal/MAC pair is submitted without a new check.
                onSubmit(name, serverUrl, mac, "stalker")
            } else if (!checking) {
                // Setting checking blocks canSubmit and the Confirm button. Clearing fileError
                // removes an earlier message before the new attempt.
                checking = true
                fileError = null
                // The handshake runs in the dialog's scope and leaves the form open until it
                // returns.
                scope.launch {
                    // The handshake result alone decides whether the form submits.
                    val reachable = StalkerSource.handshake(context, portal, mac)
                    // checking is reset once the handshake returns, whatever the result, so the
                    // form becomes usable again.
                    checking = false
                    // A reachable portal saves the account, and an unreachable one only shows the
                    // error.
                    if (reachable) {
                        // Stalker accounts are stored with the MAC as user and "stalker" as
                        // password.
                        onSubmit(name, serverUrl, mac, "stalker")
                    } else {
                        // A failed handshake shows the same invalid-MAC message as a malformed
                        // MAC.
                        fileError = language.tr(R.string.invalid_mac_address_e_g_00_1a_79_12_34)
                    }
                }
            }
        } else if (isM3uFile) {
            // A file source keeps its stored location and credentials.
            onSubmit(name, account?.serverUrl.orEmpty(), account?.username.orEmpty(), account?.password.orEmpty())
        } else if (isM3u) {
            // M3U URL accounts store the wrapped URL, with "m3u" as both user and password.
            onSubmit(name, M3uSource.forUrl(server), "m3u", "m3u")
        } else {
            // Plain accounts pass the field values untrimmed.
            onSubmit(name, server, user, pass)
        }
    }

    // For Stalker the server and user fields are relabelled as portal URL and MAC address.
    val serverLabel = if (isStalker) language.tr(R.string.portal_url_http) else strings.server
    // The user label switches to MAC address for Stalker accounts.
    val userLabel = if (isStalker) language.tr(R.string.mac_address) else strings.user
    // The requester is attached to the Confirm button below.
    val dialogFocus = remember { FocusRequester() }
    // After 120 ms Confirm gets initial focus, and a failure to focus is ignored.
    LaunchedEffect(Unit) {
        delay(120)
        try {
            dialogFocus.requestFocus()
        } catch (ignored: Throwable) {
        }
    }
    // Phone layout places fields in pairs and uses smaller text.
    val phoneLayout = isPhoneLayout()

    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)
    ) {
        // The system bars are hidden again inside the dialog window.
        HideSystemBarsInDialog()
        val view = LocalView.current
        // The view's parent is the dialog window provider, whose window is set to resize for the
        // keyboard. If the cast fails, nothing changes. Together with imePadding this keeps the
        // form above the keyboard.
        LaunchedEffect(view) {
            (view.parent as? DialogWindowProvider)?.window
                ?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
        val focusManager = LocalFocusManager.current
        // Next moves focus to the following field. Done clears focus and submits only when
        // canSubmit holds, which matches Confirm's enabled state.
        val nextActions = KeyboardActions(onNext = { focusManager.moveFocus(FocusDirection.Next) })
        // Clearing focus before submit closes the keyboard.
        val doneActions = KeyboardActions(onDone = {
            focusManager.clearFocus()
            if (canSubmit) submit()
        })
        // imePadding shrinks the centered area by the keyboard height.
        Box(Modifier.fillMaxSize().imePadding(), contentAlignment = Alignment.Center) {
            // The form is 72% of the width on phones and a fixed 460 dp otherwise, and it scrolls
            // when taller than the space left.
            Column(
                modifier = (if (phoneLayout) Modifier.fillMaxWidth(0.72f) else Modifier.width(460.dp))
                    .verticalScroll(rememberScrollState())
                    .clip(RoundedCornerShape(16.dp))
                    .background(LivaColors.SurfaceDeep)
                    .border(1.dp, LivaColors.Border, RoundedCornerShape(16.dp))
                    .padding(
                        horizontal = if (phoneLayout) 12.dp else 18.dp,
                        vertical = if (phoneLayout) 10.dp else 16.dp
                    )
            ) {
                // The title text is supplied by the caller, so add and edit can differ.
                Text(
                    title, color = TextPrimary, fontSize = if (phoneLayout) 14.sp else 16.sp,
                    fontWeight = FontWeight.Bold
                )
                // The gap under the title depends on the layout.
                Spacer(Modifier.height(if (phoneLayout) 8.dp else 12.dp))
                // On phones the name and server fields share a row, the MAC field for Stalker sits
                // full width below, and plain accounts get a user and password row.
                if (phoneLayout) {
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Each field in a pair takes half the row through weight 1.
                        Box(Modifier.weight(1f)) {
                            // For an M3U file the name is the only field, so it gets the Done key
                            // and Done action.
                            AccountFormField(
                                strings.name, name, KeyboardType.Text, true,
                                if (isM3uFile) doneActions else nextActions, !isM3uFile
                            ) { name = it }
                        }
                        // The server field is hidden only for file-source M3U accounts.
                        if (!isM3uFile) {
                            // The server field takes the second half of the row.
                            Box(Modifier.weight(1f)) {
                                // For M3U the server is the last field, so it gets Done.
                                AccountFormField(
                                    serverLabel, server, KeyboardType.Uri, true,
                                    if (isM3u) doneActions else nextActions, !isM3u
                                ) {
                                    // Editing the server clears the error.
                                    server = it
                                    // The error is cleared so a stale message does not stay after
                                    // an edit.
                                    fileError = null
                                }
                            }
                        }
                    }
                    // Stalker accounts show a MAC field, M3U accounts show nothing more, and other
                    // accounts show user and password.
                    if (isStalker) {
                        // The spacing is smaller than in the wide layout.
                        Spacer(Modifier.height(6.dp))
                        // The phone MAC field shows the cleaned value and turns on the MAC visual
                        // transformation. The stored value is cleaned on every change.
                        AccountFormField(
                            userLabel, MacInput.clean(user), KeyboardType.Text, true, doneActions, false, true
                        ) {
                            // Only the cleaned form is kept in state.
                            user = MacInput.clean(it)
                            // Changing the MAC clears the error.
                            fileError = null
                        }
                    } else if (!isM3u) {
                        // Plain accounts add user and password here.
                        Spacer(Modifier.height(6.dp))
                        // User and password share a row.
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            // The user field takes the left half.
                            Box(Modifier.weight(1f)) {
                                // The user field moves on with Next.
                                AccountFormField(
                                    strings.user, user, KeyboardType.Text, true, nextActions, true
                                ) { user = it }
                            }
                            // The password field takes the right half.
                            Box(Modifier.weight(1f)) {
                                // The password field is last, so Done submits from it.
                                AccountFormField(
                                    strings.password, pass, KeyboardType.Password, true, doneActions, false
                                ) { pass = it }
                            }
                        }
                    }
                } else {
                    // The wide layout stacks every field in one column, in the same order as the
                    // phone layout.
                    AccountFormField(
                        strings.name, name, KeyboardType.Text, false,
                        if (isM3uFile) doneActions else nextActions, !isM3uFile
                    ) { name = it }
                    // File-source M3U accounts hide the server field here as well.
                    if (!isM3uFile) {
                        Spacer(Modifier.height(8.dp))
                        // The server field in the wide layout.
                        AccountFormField(
                            serverLabel, server, KeyboardType.Uri, false,
                            if (isM3u) doneActions else nextActions, !isM3u
                        ) {
                            // Editing the server clears the error.
                            server = it
                            // This keeps the error from outliving the input that caused it.
                            fileError = null
                        }
                    }
                    // In the wide layout the MAC field keeps raw text with no transformation;
                    // submit normalizes it.
                    if (isStalker) {
                        // The spacing matches the other wide fields.
                        Spacer(Modifier.height(8.dp))
                        // The MAC field is last, so it gets Done.
                        AccountFormField(
                            userLabel, user, KeyboardType.Text, false, doneActions, false, false
                        ) {
                            // Raw input is stored as typed.
                            user = it
                            // Changing the MAC clears the error.
                            fileError = null
                        }
                    } else if (!isM3u) {
                        // Plain accounts get user and password fields.
                        Spacer(Modifier.height(8.dp))
                        // The user field moves on with Next.
                        AccountFormField(
                            strings.user, user, KeyboardType.Text, false, nextActions, true
                        ) { user = it }
                        // A gap before the password field.
                        Spacer(Modifier.height(8.dp))
                        // The password field ends the form, so it gets Done.
                        AccountFormField(
                            strings.password, pass, KeyboardType.Password, false, doneActions, false
                        ) { pass = it }
                    }
                }
                // The error shows up to three lines and is ellipsized beyond that.
                fileError?.let {
                    // The error text has spacing above it.
                    Spacer(Modifier.height(6.dp))
                    // The text size follows the layout.
                    Text(
                        it, color = DangerRed, fontSize = if (phoneLayout) 11.sp else 13.sp,
                        maxLines = 3, overflow = TextOverflow.Ellipsis
                    )
                }
                // A small spinner and checking text are shown while the handshake runs.
                if (checking) {
                    // The spinner row has spacing above it.
                    Spacer(Modifier.height(6.dp))
                    // The spinner and text are vertically centered.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The spinner is sized to sit beside the text.
                        CircularProgressIndicator(
                            modifier = Modifier.size(14.dp),
                            color = NeonOrange, strokeWidth = 2.dp
                        )
                        // A gap between the spinner and text.
                        Spacer(Modifier.width(8.dp))
                        // The checking label text is translated.
                        Text(
                            language.tr(R.string.category_choice_checking),
                            color = TextSecondary, fontSize = if (phoneLayout) 11.sp else 13.sp,
                            maxLines = 1, overflow = TextOverflow.Ellipsis
                        )
                    }
                }
                // A gap before the button row.
                Spacer(Modifier.height(if (phoneLayout) 4.dp else 8.dp))
                // The buttons are right-aligned.
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Cancel only dismisses, without saving.
                    DialogPillButton(strings.cancel, onClick = onDismiss)
                    // A gap between the buttons.
                    Spacer(Modifier.width(8.dp))
                    // Confirm is disabled while canSubmit is false, and it is the field focused
                    // when the dialog opens.
                    DialogPillButton(
                        strings.confirm, onClick = { submit() },
                        enabled = canSubmit, focusRequester = dialogFocus
                    )
                }
            }
        }
    }
}

/**
 * Draws a single-line outlined field that, when focused, asks its scroll container to bring it
 * into view. Password fields get a reveal toggle beside them.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun AccountFormField(
    label: String,
    value: String,
    keyboardType: KeyboardType,
    compact: Boolean = false,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    imeNext: Boolean = false,
    macInput: Boolean = false,
    onValueChange: (String) -> Unit
) {
    // The password type both masks the text and adds the eye button.
    val isPassword = keyboardType == KeyboardType.Password
    // The revealed state is local to each field, so it resets when the dialog closes.
    var revealed by remember { mutableStateOf(false) }
    // Masking wins over the MAC transformation when both would apply.
    val hidden = isPassword && !revealed
    // The requester is attached to the field so it can bring itself into view.
    val bringIntoViewRequester = remember { BringIntoViewRequester() }
    // The scope launches the bring-into-view request.
    val scope = rememberCoroutineScope()
    // The field takes the free width, with the eye button after it.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // imeNext picks the Next or Done key on the soft keyboard, and the matching
        // KeyboardActions come from the caller.
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .weight(1f)
                .bringIntoViewRequester(bringIntoViewRequester)
                .onFocusChanged {
                    // The field asks for bring-into-view only when it gains focus.
                    if (it.isFocused) {
                        // Bringing the field into view inside the form's vertical scroll keeps it
                        // visible above the keyboard.
                        scope.launch { bringIntoViewRequester.bringIntoView() }
                    }
                },
            textStyle = TextStyle(fontSize = if (compact) 12.sp else 14.sp),
            label = { Text(label, fontSize = if (compact) 10.5.sp else 13.sp) },
            visualTransformation = when {
                // A hidden password is drawn masked.
                hidden -> PasswordVisualTransformation()
                // The MAC transformation formats the text on screen only; the value stays as
                // given.
                macInput -> MacInput.transformation
                else -> VisualTransformation.None
            },
            keyboardOptions = KeyboardOptions(
                keyboardType = keyboardType,
                imeAction = if (imeNext) ImeAction.Next else ImeAction.Done
            ),
            keyboardActions = keyboardActions,
            singleLine = true,
            colors = OutlinedTextFieldDefaults.colors(
                focusedContainerColor = SurfaceDark,
                unfocusedContainerColor = SurfaceDark,
                focusedBorderColor = NeonOrange,
                unfocusedBorderColor = BorderDark,
                focusedTextColor = TextPrimary,
                unfocusedTextColor = TextPrimary,
                focusedLabelColor = NeonOrangeLight,
                unfocusedLabelColor = TextMuted,
                cursorColor = NeonOrange
            )
        )
        // The eye button appears only for password fields and flips revealed.
        if (isPassword) {
            // A gap between the field and the button.
            Spacer(Modifier.width(if (compact) 5.dp else 7.dp))
            // The button shows the current state and toggles it.
            PasswordEyeButton(revealed, compact) { revealed = !revealed }
        }
    }
}

/**
 * Opens the edit form for callers outside the list. onResult(true) comes only after a successful
 * update, and dismissing reports false. A duplicate shows a toast and leaves the dialog open
 * without reporting a result.
 */
@Composable
fun PlaylistEditDialog(
    language: AppLanguage,
    account: PlaylistAccount,
    onResult: (Boolean) -> Unit
) {
    // The context is needed for the storage calls and the toast.
    val context = LocalContext.current
    // The strings follow the given language.
    val strings = strings(language)
    // The edit runs the same duplicate check as the list's edit dialog.
    AccountFormDialog(language = language, title = strings.editTitle, strings = strings, account = account, onDismiss = { onResult(false) }) { name, server, user, pass ->
        // Reject editing this account into a duplicate of another one,
        // excluding itself from the check.
        val duplicate = PlaylistAccounts.duplicateOf(context, server, user, account.id)
        // A duplicate result means another stored account already matches, so nothing is saved.
        if (duplicate != null) {
            // The toast names the account already holding those values.
            showDuplicateToast(context, language, duplicate.label)
        } else {
            // The update keeps the id, so the same entry is replaced.
            PlaylistAccounts.update(context, account.copy(name = name, serverUrl = server, username = user, password = pass))
            // The caller is told of success only after the write.
            onResult(true)
        }
    }
}

/**
 * Asks to confirm deleting one account. The account is removed only on confirm, which reports
 * true; cancelling or dismissing reports false.
 */
@Composable
fun PlaylistDeleteDialog(
    language: AppLanguage,
    account: PlaylistAccount,
    onResult: (Boolean) -> Unit
) {
    // The context is needed for removal.
    val context = LocalContext.current
    // The strings follow the given language.
    val strings = strings(language)
    // This requester gives the Delete button initial focus.
    val confirmFocus = remember { FocusRequester() }
    // After 120 ms focus goes to Delete, and a failure to focus is ignored.
    LaunchedEffect(Unit) {
        delay(120)
        try {
            confirmFocus.requestFocus()
        } catch (ignored: Throwable) {
        }
    }
    // Dismissing outside the dialog reports false.
    Dialog(
        onDismissRequest = { onResult(false) },
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)
    ) {
        // The system bars are hidden inside this dialog.
        HideSystemBarsInDialog()
        // The dialog is 90% of the window width, capped at 440 dp.
        Column(
            modifier = Modifier
                .widthIn(max = 440.dp)
                .fillMaxWidth(0.9f)
                .clip(RoundedCornerShape(16.dp))
                .background(LivaColors.SurfaceDeep)
                .border(1.dp, LivaColors.Border, RoundedCornerShape(16.dp))
                .padding(16.dp)
        ) {
            // The title comes first.
            Text(strings.deleteTitle, color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            // A gap under the title.
            Spacer(Modifier.height(8.dp))
            // The label names the account being removed.
            Text(account.label, color = NeonOrangeLight, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            // A small gap before the message.
            Spacer(Modifier.height(6.dp))
            // A generic explanation follows the label.
            Text(strings.deleteMessage, color = TextSecondary, fontSize = 13.sp)
            // A larger gap before the buttons.
            Spacer(Modifier.height(14.dp))
            // The buttons are right-aligned.
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Cancel reports false.
                DialogPillButton(strings.cancel, onClick = { onResult(false) })
                // A gap between the buttons.
                Spacer(Modifier.width(8.dp))
                // Delete removes the account by id, then reports true, and is drawn in the danger
                // color.
                DialogPillButton(
                    strings.delete,
                    onClick = {
                        PlaylistAccounts.remove(context, account.id)
                        onResult(true)
                    },
                    danger = true,
                    focusRequester = confirmFocus
                )
            }
        }
    }
}

/** Popup de aviso de playlist duplicada. */
fun showDuplicateToast(context: Context, language: AppLanguage, name: String) {
    // Every "{name}" in the translated text is replaced with the label, and the long toast
    // duration is used.
    Toast.makeText(
        context,
        language.tr(R.string.playlist_already_exists).replace("{name}", name),
        Toast.LENGTH_LONG
    ).show()
}

/**
 * Draws a 36 dp row button whose look depends on focus and danger. Danger is set only by passing
 * DangerRed as the border, and then the tint argument is ignored.
 */
@Composable
private fun SmallAccountButton(
    icon: ImageVector,
    label: String,
    tint: Color,
    border: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Focus is tracked per button for styling.
    var focused by remember { mutableStateOf(false) }
    // All buttons share the same corner radius.
    val shape = RoundedCornerShape(9.dp)
    // Danger is inferred from the border color, not passed as its own flag.
    val danger = border == DangerRed
    // Focus takes priority, then danger, then the given tint. A focused Delete uses OnAccent on
    // the accent fill.
    val contentColor = if (focused) LivaColors.OnAccent else if (danger) DangerRed else tint
    // The fill and border follow the same priority, and onFocusChanged comes before clickable so
    // it sees the clickable's focus.
    Row(
        modifier = modifier
            .height(36.dp)
            .clip(shape)
            .background(
                if (focused) NeonOrange
                else if (danger) DangerRed.copy(alpha = 0.14f)
                else LivaColors.SurfaceDeep
            )
            .border(
                1.dp,
                if (focused) NeonOrange
                else if (danger) DangerRed.copy(alpha = 0.55f)
                else BorderDark,
                shape
            )
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick)
            .padding(horizontal = 6.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon and label share the content color.
        Icon(icon, null, modifier = Modifier.size(15.dp), tint = contentColor)
        // A gap between the icon and text.
        Spacer(Modifier.width(6.dp))
        // The label is kept to one ellipsized line.
        Text(
            label, color = contentColor, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
            maxLines = 1, overflow = TextOverflow.Ellipsis
        )
    }
}

/** Pill button for dialog rows; DPAD center and Enter trigger it on key up. */
@Composable
private fun DialogPillButton(
    text: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
    danger: Boolean = false,
    focusRequester: FocusRequester? = null
) {
    // Focus drives the colors.
    var focused by remember { mutableStateOf(false) }
    // Focus takes priority over disabled, so a focused disabled button still shows OnAccent text
    // on the accent fill.
    val color = when {
        focused -> LivaColors.OnAccent
        !enabled -> TextMuted
        danger -> LivaColors.Danger
        else -> TextPrimary
    }
    // All pills share the same corner radius.
    val shape = RoundedCornerShape(10.dp)
    // The requester, if given, is attached first in the chain so it can focus this button.
    Text(
        text,
        modifier = (if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .clip(shape)
            .background(if (focused) LivaColors.Accent else LivaColors.Surface)
            .border(1.dp, if (focused) LivaColors.Accent else LivaColors.Border, shape)
            .onFocusChanged { focused = it.isFocused }
            .onKeyEvent { event ->
                val keyCode = event.nativeKeyEvent.keyCode
                // These three keys are marked handled on both press and release.
                val handled = keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                    keyCode == KeyEvent.KEYCODE_ENTER ||
                    keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER
                // onClick runs here on release only, and only while enabled.
                if (handled && enabled && event.nativeKeyEvent.action == KeyEvent.ACTION_UP) {
                    // This handler calls onClick directly.
                    onClick()
                }
                // Any other key is left unhandled for normal navigation.
                handled
            }
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 18.dp, vertical = 10.dp),
        color = color,
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        maxLines = 1
    )
}

/** Eye button that toggles password visibility. */
@Composable
private fun PasswordEyeButton(visible: Boolean, compact: Boolean, onToggle: () -> Unit) {
    // Focus is tracked for the highlight.
    var focused by remember { mutableStateOf(false) }
    // All eye buttons share the same corner radius.
    val shape = RoundedCornerShape(10.dp)
    // The button is square and sized to sit beside the field.
    Box(
        modifier = Modifier
            .size(if (compact) 44.dp else 52.dp)
            .clip(shape)
            .background(if (focused) LivaColors.FocusedFill else SurfaceDark)
            .border(
                if (focused) 2.dp else 1.dp,
                if (focused) LivaColors.AccentLight else BorderDark,
                shape
            )
            .onFocusChanged { focused = it.isFocused }
            .onKeyEvent { event ->
                val keyCode = event.nativeKeyEvent.keyCode
                // The same three keys are handled here.
                val handled = keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                    keyCode == KeyEvent.KEYCODE_ENTER ||
                    keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER
                // Unlike the pill button, there is no enabled check, so release always toggles.
                if (handled && event.nativeKeyEvent.action == KeyEvent.ACTION_UP) {
                    // This handler flips visibility.
                    onToggle()
                }
                // Other keys pass through.
                handled
            }
            .clickable(onClick = onToggle),
        contentAlignment = Alignment.Center
    ) {
        // The icon shows the action the button will take, so VisibilityOff is shown while the text
        // is visible.
        Icon(
            if (visible) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
            null,
            modifier = Modifier.size(if (compact) 18.dp else 22.dp),
            tint = if (focused) LivaColors.onFocus(LivaColors.AccentLight) else NeonOrange
        )
    }
}
