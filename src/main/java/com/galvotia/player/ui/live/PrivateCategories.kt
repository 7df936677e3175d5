/*
 * Builds the Compose dialogs for adding keys to user-defined private categories, and the
 * short-lived undo bar shown afterwards. PrivateCategoryHost reads PrivateCategoryUi: while it
 * holds keys to pick for, it shows PrivateCategoryPickerDialog, which narrows UserCategories.state
 * to the categories owned by those keys' playlists and passes the chosen one to
 * PrivateCategoryUi.addTo. The picker can replace itself with NewPrivateCategoryDialog, and the
 * category it creates goes back through the same add path. Separately, the host shows any undo
 * record PrivateCategoryUi holds in a popup that clears itself after five seconds and can remove
 * the added keys again. Every dialog uses TopDialog for its frame and ChoiceRow for focusable rows
 * that work with a D-pad.
 */
package com.galvotia.player.ui.live

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.galvotia.player.R
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.data.settings.UserCategories
import com.galvotia.player.data.settings.UserCategory
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.HideSystemBarsInDialog
import com.galvotia.player.ui.common.isTvDevice
import com.galvotia.player.ui.theme.LivaColors
import kotlinx.coroutines.delay
import java.util.Locale

/**
 * All UI for private categories. Pure Compose — no Android Views.
 *
 * Pieces:
 *  - [PrivateCategoryPickerDialog] — picks the private category the given keys
 *    are added to, or opens [NewPrivateCategoryDialog] to create one.
 *  - [NewPrivateCategoryDialog] — name field plus the playlist the new category
 *    belongs to.
 *  - [PrivateCategoryHost] — renders the picker and the undo bar.
 */

/* ────────────────────────────────────────────────────────── Dialog frame */

/**
 * Dialog pinned near the top (or centred when [top] is false). Tapping outside
 * the card dismisses it; the card itself scrolls vertically.
 */
@Composable
fun TopDialog(
    onDismiss: () -> Unit,
    maxWidth: Dp = 440.dp,
    top: Boolean = true,
    content: @Composable () -> Unit,
) {
    // usePlatformDefaultWidth is off so the card's width comes only from widthIn(max = maxWidth),
    // and decorFitsSystemWindows is off so the full-screen Box below can cover the whole window.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
    ) {
        // Runs inside the dialog's own window, because the dialog window has its own system bars
        // apart from the activity's.
        HideSystemBarsInDialog()
        // This Box fills the dialog window and acts as the scrim: any tap that the card does not
        // consume calls onDismiss. Top padding is added only in top mode, so a centred card is not
        // pushed down.
        Box(
            Modifier
                .fillMaxSize()
                .pointerInput(Unit) { detectTapGestures { onDismiss() } }
                .padding(start = 16.dp, top = if (top) 20.dp else 0.dp, end = 16.dp),
            contentAlignment = if (top) Alignment.TopCenter else Alignment.Center,
        ) {
            // The card is capped at maxWidth but fills narrower screens. verticalScroll comes
            // after clip and border, so the content scrolls inside the rounded frame while the
            // frame stays fixed.
            Column(
                Modifier
                    .widthIn(max = maxWidth)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(LivaColors.surfaceDeep)
                    .border(1.dp, LivaColors.border, RoundedCornerShape(16.dp))
                    // Swallow taps on the card so they don't reach the dismiss handler behind it.
                    .pointerInput(Unit) { detectTapGestures { } }
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
            ) {
                // Callers emit their children straight into this Column, so they stack vertically
                // with no spacing; each caller adds its own Spacers.
                content()
            }
        }
    }
}

/**
 * Thin wrapper whose default is a centred card (top = false), while TopDialog's default is pinned
 * to the top. Callers pass true when the keyboard may cover a centred card.
 */
@Composable
private fun DialogFrame(
    onDismiss: () -> Unit,
    top: Boolean = false,
    content: @Composable () -> Unit,
) {
    TopDialog(onDismiss, top = top, content = content)
}

/**
 * Single-line title; long names are cut with an ellipsis, not wrapped, so the compact header row
 * keeps its height.
 */
@Composable
private fun DialogTitle(text: String) {
    Text(
        text,
        color = LivaColors.textPrimary,
        fontSize = 16.sp,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

/**
 * Locale.ROOT gives the same upper-casing on every device locale, so the casing does not change
 * with the system language.
 */
@Composable
private fun SectionTitle(text: String) {
    Text(
        text.uppercase(Locale.ROOT),
        color = LivaColors.textSecondary,
        fontSize = 10.sp,
        fontWeight = FontWeight.SemiBold,
        letterSpacing = 0.6.sp,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        modifier = Modifier.padding(start = 4.dp, end = 0.dp, top = 6.dp, bottom = 2.dp),
    )
}

/**
 * size is in dp; with the default of 10 it draws a 10 dp filled circle in the playlist or category
 * colour.
 */
@Composable
private fun Dot(color: Color, size: Int = 10) {
    Box(Modifier.size(size.dp).clip(CircleShape).background(color))
}

/** One selectable line: optional icon or colour dot, label and optional trailing text. */
@Composable
private fun ChoiceRow(
    label: String,
    dot: Color?,
    trailing: String? = null,
    icon: ImageVector? = null,
    selected: Boolean = false,
    focusRequester: FocusRequester? = null,
    onClick: () -> Unit,
) {
    // Set by onFocusChanged below and drives the fill, the border width (2 dp when focused, 1 dp
    // otherwise) and the text colours. Each row keeps its own flag.
    var focused by remember { mutableStateOf(false) }
    // One shape is shared by clip and border so the focus outline follows the clipped corners
    // exactly.
    val shape = RoundedCornerShape(10.dp)
    // Modifier order matters here: focusRequester and onFocusChanged sit before clickable, so they
    // refer to the focus target that clickable creates. The key handler built from onClick lets a
    // D-pad confirm run the same action as a tap.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(if (focused) LivaColors.softFocus(LivaColors.focusedFill) else LivaColors.surface)
            .border(
                if (focused) 2.dp else 1.dp,
                if (focused) LivaColors.accentLight else LivaColors.border,
                shape,
            )
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .onFocusChanged { focused = it.isFocused }
            .onKeyEvent(rememberConfirm(onClick))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // If both icon and dot are given, only the icon is drawn. With neither, the label starts
        // at the row's left padding.
        if (icon != null) {
            Icon(
                icon,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = LivaColors.onFocusIf(focused, LivaColors.accent),
            )
            Spacer(Modifier.width(10.dp))
        } else if (dot != null) {
            Dot(dot)
            Spacer(Modifier.width(10.dp))
        }
        // weight(1f) lets the label take all leftover width, which keeps the trailing count
        // aligned at the right edge. Long labels are ellipsised before the trailing text is
        // squeezed.
        Text(
            label,
            Modifier.weight(1f),
            color = LivaColors.onFocusIf(focused, if (selected) LivaColors.accentLight else LivaColors.textPrimary),
            fontSize = 13.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The picker passes the category's item count here; the new-category dialog passes null,
        // so its rows have no trailing text.
        if (trailing != null) {
            Spacer(Modifier.width(8.dp))
            Text(
                trailing,
                color = LivaColors.onFocusIf(focused, LivaColors.textSecondary),
                fontSize = 11.sp,
                maxLines = 1,
            )
        }
    }
}

/**
 * Shared by the name field and the search field, so both show the accent border and cursor when
 * focused and the neutral border otherwise.
 */
@Composable
private fun nameFieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedTextColor = LivaColors.textPrimary,
    unfocusedTextColor = LivaColors.textPrimary,
    cursorColor = LivaColors.accent,
    focusedBorderColor = LivaColors.accent,
    unfocusedBorderColor = LivaColors.border,
)

/* ────────────────────────────────────────────────────────── New category */

/**
 * Playlist choices for a new category: the active playlist plus those shown in
 * the merged live view ([MergedLive.shownAccountIds]). The active account is
 * pinned first.
 */
private fun playlistChoices(context: Context): List<PlaylistChoice> {
    // The active playlist always passes the filter below, even when it is not among the shown
    // accounts, so the result is never empty while an active account is listed.
    val active = PlaylistAccounts.activeId(context)
    val shown = MergedLive.shownAccountIds()
    // sortedBy is stable, so only the active account moves to the front and the rest keep their
    // order from PlaylistAccounts.list. Example: accounts A, B, C with C active and only A shown
    // gives C, A.
    return PlaylistAccounts.list(context)
        .filter { it.id == active || it.id in shown }
        .sortedBy { if (it.id == active) 0 else 1 }
        .map {
            // A blank label falls back to the username. An account without a merged-view colour
            // falls back to the accent colour, so every choice gets a dot.
            PlaylistChoice(
                id = it.id,
                label = it.label.takeIf { l -> l.isNotBlank() } ?: it.username,
                color = MergedLive.accountColor(context, it.id) ?: LivaColors.accent,
            )
        }
}

/**
 * New private category creation dialog.
 *
 * Asks for a name and which playlist it belongs to (defaults to [name] when it
 * is one of the offered playlists); [onDone] receives the created category.
 */
@Composable
fun NewPrivateCategoryDialog(
    language: AppLanguage,
    name: String?,
    onDone: (UserCategory) -> Unit,
    onCancel: () -> Unit,
) {
    // Choices are read once per dialog instance through remember. Accounts added or hidden while
    // the dialog is open are not picked up until it is shown again.
    val ctx = LocalContext.current
    val choices = remember { playlistChoices(ctx) }

    // The draft name; it is trimmed only when confirmed, so the user sees exactly what they typed.
    var newName by remember { mutableStateOf("") }
    // Order of preference: the given name if it is an offered playlist, then the first choice (the
    // active account when it is offered), then the raw name, then the active id. Example: name =
    // "B" with choices [A, B] selects B; name = "Z" selects A.
    var selectedId by remember {
        mutableStateOf(
            choices.firstOrNull { it.id == name }?.id
                ?: choices.firstOrNull()?.id
                ?: name
                ?: PlaylistAccounts.activeId(ctx)
        )
    }
    // The playlist list is only expanded when the user chooses to change it.
    var choosing by remember { mutableStateOf(false) }
    // Holds the message for the last failed confirm. Editing the name or picking another playlist
    // clears it.
    var error by remember { mutableStateOf<String?>(null) }
    // Gets focus on open. It retries because requestFocus throws while the field's focus node is
    // not yet attached.
    val nameFocus = remember { FocusRequester() }
    // Lets the TV IME action jump to the OK button. Only one OK button is composed at a time
    // (compact row or bottom row), so this requester is attached once.
    val createFocus = remember { FocusRequester() }
    // ensure runs before the focus retries start, so the name checks in confirm run against
    // initialised categories.
    LaunchedEffect(Unit) {
        UserCategories.ensure(ctx)
        // The field may not be attached yet: retry the focus request a few frames.
        repeat(6) {
            // Stops at the first successful request. After six failures (about 360 ms of waiting)
            // the field is simply left unfocused.
            if (runCatching { nameFocus.requestFocus() }.isSuccess) return@LaunchedEffect
            delay(60)
        }
    }

    // Compact framing on short phone screens: title and buttons share one row.
    val isTv = isTvDevice(ctx)
    // Example: a phone in landscape with screenHeightDp 411 is compact; the same phone in portrait
    // is not. TVs are never compact whatever their height.
    val compact = !isTv && LocalConfiguration.current.screenHeightDp < 500

    // Checks run in order: empty name, name already taken within the selected playlist, then
    // creation. A null from create returns silently, and the dialog stays open with no message.
    fun confirm() {
        val trimmed = newName.trim()
        if (trimmed.isEmpty()) {
            error = tr(language, R.string.uc_name_empty)
            return
        }
        // Uniqueness is checked against selectedId, so the same name can exist under another
        // playlist.
        if (UserCategories.nameTaken(ctx, trimmed, selectedId)) {
            error = tr(language, R.string.uc_name_taken)
            return
        }
        val category = UserCategories.create(ctx, trimmed, selectedId) ?: return
        onDone(category)
    }

    // The frame is pinned to the top so the name field and buttons stay above the on-screen
    // keyboard.
    DialogFrame(onCancel, true) {
        // In compact mode Cancel and OK move into the title row, and the bottom button row further
        // down is skipped.
        if (compact) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.weight(1f)) {
                    DialogTitle(tr(language, R.string.uc_new_title))
                }
                Spacer(Modifier.width(8.dp))
                DialogTextButton(tr(language, R.string.uc_cancel), onClick = onCancel)
                Spacer(Modifier.width(8.dp))
                DialogTextButton(tr(language, R.string.uc_ok), focusRequester = createFocus) { confirm() }
            }
        } else {
            DialogTitle(tr(language, R.string.uc_new_title))
        }
        Spacer(Modifier.size(12.dp))
        // Input is cut to 30 characters on every change, so pasted text is truncated as well.
        // Clearing error here hides a stale message as soon as the user edits.
        OutlinedTextField(
            value = newName,
            onValueChange = {
                newName = it.take(30)
                error = null
            },
            modifier = Modifier.fillMaxWidth().focusRequester(nameFocus),
            label = {
                Text(tr(language, R.string.category_name), color = LivaColors.textSecondary, fontSize = 12.sp)
            },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = {
                // On TV the IME action moves on to the Create button instead of submitting.
                if (isTvDevice(ctx)) {
                    runCatching { createFocus.requestFocus() }
                } else {
                    confirm()
                }
            }),
            singleLine = true,
            colors = nameFieldColors(),
        )
        // With zero or one choice there is nothing to select, so the selector is hidden and
        // selectedId keeps its initial value.
        if (choices.size > 1) {
            Spacer(Modifier.size(12.dp))
            Text(tr(language, R.string.uc_which_playlist), color = LivaColors.textSecondary, fontSize = 12.sp)
            Spacer(Modifier.size(6.dp))
            // Falls back to the first choice when selectedId is a playlist that is not offered;
            // choices has at least two entries here, so first() cannot fail.
            val current = choices.firstOrNull { it.id == selectedId } ?: choices.first()
            // The row shows the current playlist and toggles the expanded list; a second press
            // collapses it again.
            ChoiceRow(current.label, current.color, null, onClick = { choosing = !choosing })
            if (choosing) {
                // The list is capped at 180 dp and scrolls on its own, so many playlists do not
                // push the note and buttons out of the dialog.
                Column(
                    Modifier
                        .padding(start = 12.dp, top = 6.dp)
                        .heightIn(max = 180.dp)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // Picking a playlist collapses the list and clears error, because a name taken
                    // in one playlist may be free in another.
                    choices.forEach { choice ->
                        ChoiceRow(
                            choice.label,
                            choice.color,
                            selected = choice.id == current.id,
                            onClick = {
                                selectedId = choice.id
                                choosing = false
                                error = null
                            },
                        )
                    }
                }
            }
        }
        Spacer(Modifier.size(12.dp))
        Text(
            tr(language, R.string.uc_local_note),
            Modifier.fillMaxWidth(),
            color = LivaColors.textSecondary,
            fontSize = 11.sp,
            textAlign = TextAlign.Justify,
            lineHeight = 15.sp,
        )
        // Shown between the note and the buttons, only after a failed confirm.
        error?.let { message ->
            Spacer(Modifier.size(8.dp))
            Text(message, color = Color(0xFFFF6B6B), fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        }
        // The full-height layout puts Cancel and OK at the bottom right, with a weighted spacer
        // pushing them to the end.
        if (!compact) {
            Spacer(Modifier.size(14.dp))
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Spacer(Modifier.weight(1f))
                DialogTextButton(tr(language, R.string.uc_cancel), onClick = onCancel)
                Spacer(Modifier.width(8.dp))
                DialogTextButton(tr(language, R.string.uc_ok), focusRequester = createFocus) { confirm() }
            }
        }
    }
}

/* ─────────────────────────────────────────────────────────── Picker */

/**
 * Lets the user pick the private category the given keys are added to. Only
 * categories belonging to the playlists of those keys are offered; recently
 * used ones are listed first while no search is active.
 */
@Composable
fun PrivateCategoryPickerDialog(
    language: AppLanguage,
    list: List<String>,
    onDone: () -> Unit,
    onCancel: () -> Unit,
) {
    // The list holds the keys to add; their playlists decide which categories are offered.
    val ctx = LocalContext.current
    // Make sure the user categories are initialised.
    LaunchedEffect(Unit) { UserCategories.ensure(ctx) }
    // Collected as state, so a category created or edited elsewhere updates the list while the
    // picker is open.
    val cats by UserCategories.state.collectAsState()
    // Read once per dialog; used as the owner of categories that have no ownerAccountId.
    val active = remember { PlaylistAccounts.activeId(ctx) }
    // Keys for which accountOf returns null add no account. If no key has an account, the set is
    // empty and only the New row is shown.
    val accounts = remember(list) { list.mapNotNull { PrivateCategoryUi.accountOf(it) }.toSet() }
    // Categories without an owner belong to the active playlist.
    val eligible = remember(cats, accounts) { cats.filter { (it.ownerAccountId() ?: active) in accounts } }
    // Keyed on eligible, so the recent ids are read again whenever the offered categories change.
    val recentIds = remember(eligible) { UserCategories.recent(ctx) }
    var query by remember { mutableStateOf("") }
    var creating by remember { mutableStateOf(false) }
    var searchFocused by remember { mutableStateOf(false) }
    // Attached to the New row, the first row in the list, so a D-pad user lands on a focusable
    // item when the picker opens.
    val firstFocus = remember { FocusRequester() }
    // Same retry as in the new-category dialog: up to six attempts 60 ms apart while the row's
    // focus node attaches.
    LaunchedEffect(Unit) {
        repeat(6) {
            if (runCatching { firstFocus.requestFocus() }.isSuccess) return@LaunchedEffect
            delay(60)
        }
    }

    // Adding and closing happen together: every path that picks a category, including a newly
    // created one, adds the keys and then calls onDone.
    fun choose(category: UserCategory) {
        PrivateCategoryUi.addTo(ctx, language, category, list)
        onDone()
    }

    // While creating, the picker swaps its own content for the new-category dialog. Cancel returns
    // to the picker; a created category is chosen at once.
    if (creating) {
        // The new category defaults to the playlist of the first key that has one.
        val owner = list.firstNotNullOfOrNull { PrivateCategoryUi.accountOf(it) }
        NewPrivateCategoryDialog(
            language,
            owner,
            onDone = { choose(it) },
            onCancel = { creating = false },
        )
        // Returning early keeps the picker frame from being composed at the same time as the
        // new-category dialog.
        return
    }

    // Categories without an owner, or whose owner has no merged-view colour, use the accent
    // colour.
    val colorOf: (UserCategory) -> Color = { category ->
        category.ownerAccountId()?.let { MergedLive.accountColor(ctx, it) } ?: LivaColors.accent
    }
    // Matching is a case-insensitive substring test on the trimmed query; a blank query keeps
    // every eligible category.
    val filtered = eligible.filter { query.isBlank() || it.name.contains(query.trim(), ignoreCase = true) }
    // Recent entries follow the order of recentIds, and ids that are not in filtered are dropped.
    // Example: eligible [a, b, c] with recentIds [c, x] gives recent [c] and others [a, b].
    val recent = if (query.isBlank()) {
        recentIds.mapNotNull { id -> filtered.firstOrNull { it.id == id } }
    } else {
        emptyList()
    }
    // Each category appears once, either under the recent heading or under the other heading.
    // While searching, recent is empty, so all matches land here.
    val others = filtered.filter { it !in recent }

    // While the search field has focus the dialog moves to the top, above the keyboard.
    DialogFrame(onCancel, searchFocused) {
        // The title is followed by the optional search field, the scrollable list and a lone
        // Cancel button.
        DialogTitle(tr(language, R.string.uc_picker_title))
        Spacer(Modifier.size(10.dp))
        // The search field only appears once there are more than five eligible categories; shorter
        // lists are scanned by eye.
        if (eligible.size > 5) {
            // The query is capped at 40 characters. Its focus state drives searchFocused, which
            // moves the frame to the top.
            OutlinedTextField(
                value = query,
                onValueChange = { query = it.take(40) },
                modifier = Modifier.fillMaxWidth().onFocusChanged { searchFocused = it.isFocused },
                label = {
                    Text(tr(language, R.string.search), color = LivaColors.textSecondary, fontSize = 12.sp)
                },
                singleLine = true,
                colors = nameFieldColors(),
            )
            Spacer(Modifier.size(8.dp))
        }
        // The list is capped at 300 dp and scrolls on its own, so the Cancel row stays visible
        // with many categories.
        Column(
            Modifier
                .heightIn(max = 300.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(5.dp),
        ) {
            // selected = true here only gives the New row the emphasized label style; nothing
            // tracks it as a selection.
            ChoiceRow(
                tr(language, R.string.uc_new_title),
                null,
                icon = Icons.Default.Add,
                selected = true,
                focusRequester = firstFocus,
                onClick = { creating = true },
            )
            // Each heading is drawn only when its section has entries, so an empty search shows
            // just the New row.
            if (recent.isNotEmpty()) {
                SectionTitle(tr(language, R.string.uc_recent))
                recent.forEach { category ->
                    ChoiceRow(
                        category.name,
                        colorOf(category),
                        category.items.size.toString(),
                        onClick = { choose(category) },
                    )
                }
            }
            // Both sections share one row layout; the trailing text is the number of items the
            // category already holds.
            if (others.isNotEmpty()) {
                SectionTitle(tr(language, R.string.uc_section_special))
                others.forEach { category ->
                    ChoiceRow(
                        category.name,
                        colorOf(category),
                        category.items.size.toString(),
                        onClick = { choose(category) },
                    )
                }
            }
        }
        // Cancel is the only button, because choosing a row already confirms.
        Spacer(Modifier.size(12.dp))
        Row(Modifier.fillMaxWidth()) {
            Spacer(Modifier.weight(1f))
            DialogTextButton(tr(language, R.string.uc_cancel), onClick = onCancel)
        }
    }
}

/* ───────────────────────────────────────────────────────────── Host */

/**
 * Renders the category picker and the undo bar. It reads [PrivateCategoryUi],
 * so anything on the screen can trigger it. The undo bar dismisses itself
 * after 5 s; it offers Undo only when there are keys to take back.
 *
 * On TV the Undo pill takes focus shortly after the bar appears so the D-pad
 * can reach it. On touch, Undo is a normal tap target.
 */
@Composable
fun PrivateCategoryHost(language: AppLanguage) {
    // The picker and the undo bar are independent: either, both or neither may be showing in a
    // given composition.
    val ctx = LocalContext.current
    // While pickKeys is non-null the picker stays up. closePicker gets true after a category was
    // applied and false on cancel.
    PrivateCategoryUi.pickKeys?.let { keys ->
        PrivateCategoryPickerDialog(
            language,
            keys,
            onDone = { PrivateCategoryUi.closePicker(true) },
            onCancel = { PrivateCategoryUi.closePicker(false) },
        )
    }
    // Everything below needs an undo record; without one the host stops after the picker.
    val undo = PrivateCategoryUi.undo ?: return
    // Remembered so the device check is not repeated on every recomposition.
    val isTv = remember { isTvDevice(ctx) }
    // Keyed on stamp, so a new undo record restarts the five-second timer instead of inheriting
    // the old one's remaining time.
    LaunchedEffect(undo.stamp) {
        delay(5000)
        // Only clear it if no newer undo replaced this one meanwhile.
        if (PrivateCategoryUi.undo?.stamp == undo.stamp) {
            PrivateCategoryUi.undo = null
        }
    }
    // Attached to the Undo pill, which is only composed when canUndo is true; the focus effect
    // below returns before using it otherwise.
    val undoFocus = remember { FocusRequester() }
    // A record with no keys still shows its text but offers no Undo action and never takes focus.
    val canUndo = undo.keys.isNotEmpty()
    // Runs again for each new record, so focus moves to the newest Undo pill on TV.
    LaunchedEffect(undo.stamp, isTv) {
        if (!isTv || !canUndo) return@LaunchedEffect
        // Give the pill a moment to attach before requesting focus.
        delay(80)
        // runCatching absorbs the exception thrown if the pill is still not attached after the
        // delay; focus is then simply not moved.
        runCatching { undoFocus.requestFocus() }
    }
    // The offset is in pixels and lifts the bar 48 px above the bottom edge. The popup is
    // focusable only on TV with something to undo; otherwise key input stays with the screen
    // underneath.
    Popup(
        alignment = Alignment.BottomCenter,
        offset = IntOffset(0, -48),
        onDismissRequest = { PrivateCategoryUi.undo = null },
        properties = PopupProperties(focusable = isTv && canUndo),
    ) {
        // widthIn caps the bar at 520 dp but lets it shrink to fit a short message.
        Row(
            Modifier
                .widthIn(max = 520.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(LivaColors.surfaceDeep)
                .border(1.dp, LivaColors.border, RoundedCornerShape(12.dp))
                .padding(horizontal = 14.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f, fill = false) lets the message take up to the leftover width without
            // filling it, so a long message is ellipsised and the Undo pill stays visible.
            Text(
                undo.text,
                Modifier.weight(1f, fill = false),
                color = LivaColors.textPrimary,
                fontSize = 13.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The pill exists only when there are keys to take back.
            if (canUndo) {
                Spacer(Modifier.width(12.dp))
                // Remembered inside the if, so the flag starts fresh whenever the pill reappears.
                var undoFocused by remember { mutableStateOf(false) }
                // Removes exactly the keys in this record from its category, then clears the
                // record so the popup disappears.
                val onUndo: () -> Unit = {
                    UserCategories.removeAll(ctx, undo.categoryId, undo.keys)
                    PrivateCategoryUi.undo = null
                }
                // Clickable serves touch; the key handler serves the D-pad.
                Text(
                    tr(language, R.string.uc_undo),
                    Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(if (undoFocused) LivaColors.accent else Color.Transparent)
                        .focusRequester(undoFocus)
                        .onFocusChanged { undoFocused = it.isFocused }
                        .onKeyEvent { event ->
                            if (event.type == KeyEventType.KeyUp &&
                                (event.key == Key.DirectionCenter || event.key == Key.Enter)
                            ) {
                                // The action fires on KeyUp of centre or Enter; other keys and
                                // events fall through unhandled.
                                onUndo()
                                true
                            } else {
                                false
                            }
                        }
                        .clickable { onUndo() }
                        .padding(horizontal = 10.dp, vertical = 5.dp),
                    color = if (undoFocused) LivaColors.onAccent else LivaColors.accentLight,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                )
            }
        }
    }
}
