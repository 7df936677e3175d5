/*
 * Renders a screen for reordering the channels of one category and for moving single channels to
 * other categories. The channel list is read from the live TV cache on the IO dispatcher; for
 * merged-source categories, channels from the other accounts are added from their cache. Rows are
 * derived from that list and the account's ChannelSettings, and every edit is written back through
 * AccountSettingsStore, so rows change only when a new channels value arrives. Three nullable id
 * states (focused, moving, menu) and the move-to flag share selection between rows, dialogs and
 * the back handler.
 */
package com.galvotia.player.ui.settings

import android.view.KeyEvent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.R
import com.galvotia.player.data.settings.AccountSettingsStore
import com.galvotia.player.data.settings.ChannelSettings
import com.galvotia.player.data.settings.rememberAccountSettings
import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.HideSystemBarsInDialog
import com.galvotia.player.ui.common.isTvDevice
import com.galvotia.player.ui.common.livaButtonIconSize
import com.galvotia.player.ui.common.livaButtonSize
import com.galvotia.player.ui.common.stableInsets
import com.galvotia.player.ui.live.LiveTvCache
import com.galvotia.player.ui.live.MergedLive
import com.galvotia.player.ui.live.SourcePalette
import com.galvotia.player.ui.live.arrangeChannelOrder
import com.galvotia.player.ui.theme.LivaColors
import com.galvotia.player.ui.vod.MergedVod
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Rows are rebuilt whenever the loaded list, the account's channel settings or the category
 * changes. The row callbacks get the MutableState holders themselves rather than their current
 * values.
 */
@Composable
fun ChannelOrderScreen(
    language: AppLanguage,
    serverUrl: String,
    username: String,
    password: String,
    categoryId: String,
    categoryName: String,
    targets: List<ChannelOrderTarget>,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    // Remembered per context so the device check runs once. The result picks the hint text, hides
    // the touch arrows and enables initial focus on TV.
    val isTv = remember(context) { isTvDevice(context) }

    // Settings are keyed by server and user only. The password does not select them.
    val channels = rememberAccountSettings(serverUrl, username).channels

    // Starts empty with loading set to true, so the loading text is shown until the effect below
    // assigns the list.
    var catalogue by remember { mutableStateOf<List<XtreamLiveChannel>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }

    // Every edit goes through the store. Nothing here changes channels locally, so the list
    // reflects an edit only once the store's new value reaches this composition.
    fun mutate(transform: (ChannelSettings) -> ChannelSettings) {
        AccountSettingsStore.updateChannels(context, serverUrl, username, transform)
    }

    // Keyed on the credentials only. A new categoryId with the same credentials reuses the loaded
    // list, and only the rows filter is recomputed.
    LaunchedEffect(serverUrl, username, password) {
        val snapshot = withContext(Dispatchers.IO) {
            LiveTvCache.load(context, serverUrl, username, password)
        }
        // A missing cache snapshot becomes an empty list, which leads to the "no channels" text
        // rather than an error.
        val base = snapshot?.channels ?: emptyList()
        // Only virtual (merged-source) categories pull channels from the other accounts.
        if (SourcePalette.slotOfCategory(categoryId) == null) {
            catalogue = base
            loading = false
            return@LaunchedEffect
        }
        // If there is no current account or no other accounts, only the base list is used. Loading
        // is still cleared, so the screen never stays on the loading text.
        val (account, others) = MergedVod.others(context)
        if (account == null || others.isEmpty()) {
            catalogue = base
            loading = false
            return@LaunchedEffect
        }
        // Any failure while loading merged channels falls back to no extra channels, so the screen
        // still shows this account's list.
        val extra = runCatching {
            MergedLive.load(context, account, others, cacheOnly = true).second
        }.getOrDefault(emptyList())
        catalogue = base + extra
        loading = false
    }

    // A channel is included when channels.categoryOf returns this screen's categoryId. Each
    // included channel is copied with that id so arrangeChannelOrder treats all of them as one
    // category. serverCategories comes from the uncopied list. For example, an entry with server
    // category "7" shown on screen "12" keeps serverCategory "7", which is what Restore writes
    // back.
    val rows = remember(catalogue, channels, categoryId) {
        val inCategory = catalogue
            .filter { channels.categoryOf(it.streamId, it.categoryId) == categoryId }
            .map { it.copy(categoryId = categoryId) }
        val arranged = arrangeChannelOrder(inCategory, channels)
        val serverCategories = catalogue.associate { it.streamId to it.categoryId }
        arranged.map { ch ->
            OrderRow(
                ch.streamId,
                channels.nameOf(ch.streamId, ch.name),
                serverCategories[ch.streamId] ?: categoryId,
                channels.moves.containsKey(ch.streamId)
            )
        }
    }
    // A plain snapshot of the current order, recomputed on each composition and handed to every
    // row's move callback.
    val streamIds = rows.map { it.streamId }

    // The State objects are kept alongside the delegated vars because the row action objects below
    // receive the holders and write to them directly.
    val focusedIdState = remember { mutableStateOf<Int?>(null) }
    var focusedId by focusedIdState
    val movingIdState = remember { mutableStateOf<Int?>(null) }
    var movingId by movingIdState
    var showMoveTo by remember { mutableStateOf(false) }
    val menuIdState = remember { mutableStateOf<Int?>(null) }
    var menuId by menuIdState

    // A moving row takes precedence over the focused row. This row is the subject of the move-to
    // dialog.
    val trackedRow = rows.firstOrNull { it.streamId == (movingId ?: focusedId) }

    // Back closes the innermost layer first: the options menu, then the move-to dialog, then pick
    // mode. Only when none is open does it leave the screen.
    BackHandler {
        when {
            menuId != null -> menuId = null
            showMoveTo -> showMoveTo = false
            movingId != null -> movingId = null
            else -> onBack()
        }
    }

    // listFocus is attached to the first row only, and movingFocus only to the row being moved.
    val listFocus = remember { FocusRequester() }
    val headerFocus = remember { FocusRequester() }
    val movingFocus = remember { FocusRequester() }

    // After loading on TV, the screen waits briefly, then focuses the first row. runCatching
    // absorbs the failure when no row carries listFocus, for example when the list is empty.
    LaunchedEffect(loading, isTv) {
        if (loading || !isTv) return@LaunchedEffect
        delay(160)
        runCatching { listFocus.requestFocus() }
    }

    val listState = rememberLazyListState()
    val trackedId = movingId ?: focusedId

    // Keeps the focused or moving row away from the list edges.
    LaunchedEffect(trackedId, rows) {
        // The index is -1 when nothing is tracked or the tracked row is gone, and then no
        // scrolling happens.
        val index = rows.indexOfFirst { trackedId != null && it.streamId == trackedId }
        if (index < 0) return@LaunchedEffect
        val visible = listState.layoutInfo.visibleItemsInfo
        if (visible.isEmpty()) return@LaunchedEffect
        val first = visible.first().index
        val last = visible.last().index
        // The span is kept at least 1 so a single visible item still gives a usable window size.
        val span = (last - first).coerceAtLeast(1)
        // Example with items 10..19 visible: a tracked index of 10 scrolls to 9, so one row stays
        // above it. Index 19 scrolls to 19-9+1=11, which leaves it second from the bottom. Indices
        // in between cause no scroll.
        if (index <= first + 1) {
            listState.scrollToItem((index - 1).coerceAtLeast(0))
        } else if (index >= last - 1) {
            // The target is clamped to the valid item range. coerceAtLeast(0) keeps the upper
            // bound non-negative for an empty list.
            listState.scrollToItem((index - span + 1).coerceIn(0, rows.lastIndex.coerceAtLeast(0)))
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(LivaColors.background)
            .then(stableInsets())
            .padding(horizontal = 20.dp, vertical = 14.dp)
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // Local focus flag for the back button. It drives the highlight only.
                var backFocused by remember { mutableStateOf(false) }
                Box(
                    modifier = Modifier
                        .size(livaButtonSize())
                        .background(
                            if (backFocused) LivaColors.softFocus(LivaColors.focusedFill) else LivaColors.surface,
                            RoundedCornerShape(12.dp)
                        )
                        .border(
                            if (backFocused) 2.dp else 1.dp,
                            if (backFocused) LivaColors.accent else LivaColors.border,
                            RoundedCornerShape(12.dp)
                        )
                        .onFocusChanged { backFocused = it.isFocused }
                        .clickable(onClick = onBack),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = null,
                        modifier = Modifier.size(livaButtonIconSize()),
                        tint = LivaColors.accent
                    )
                }
                Spacer(modifier = Modifier.width(16.dp))
                Box(
                    modifier = Modifier
                        .width(4.dp)
                        .height(30.dp)
                        .background(LivaColors.accent, RoundedCornerShape(4.dp))
                )
                Spacer(modifier = Modifier.width(12.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        tr(language, R.string.channel_order),
                        color = LivaColors.textPrimary,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    Text(
                        categoryName,
                        color = LivaColors.accentLight,
                        fontSize = 12.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                Spacer(modifier = Modifier.width(12.dp))
                // On touch devices the touch hint always wins. On TV the hint switches to the
                // moving text, in bold accent, while a row is picked.
                Text(
                    text = tr(
                        language,
                        when {
                            !isTv -> R.string.channel_order_hint_touch
                            movingId != null -> R.string.channel_order_hint_moving
                            else -> R.string.channel_order_hint_tv
                        }
                    ),
                    modifier = Modifier.width(260.dp),
                    color = if (movingId != null) LivaColors.accentLight else LivaColors.textMuted,
                    fontSize = 11.sp,
                    fontWeight = if (movingId != null) FontWeight.Bold else FontWeight.Normal,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            Spacer(modifier = Modifier.height(12.dp))

            // The body takes the remaining height and shows the loading text, then the empty text,
            // then the list, in that priority.
            Box(modifier = Modifier.weight(1f)) {
                when {
                    loading -> Text(
                        tr(language, R.string.loading_2),
                        modifier = Modifier.align(Alignment.Center),
                        color = LivaColors.textMuted,
                        fontSize = 13.sp
                    )
                    rows.isEmpty() -> Text(
                        tr(language, R.string.no_channels),
                        modifier = Modifier.align(Alignment.Center),
                        color = LivaColors.textMuted,
                        fontSize = 13.sp
                    )
                    else -> LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        state = listState,
                        verticalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        // Items are keyed by streamId so each row keeps its state and focus while
                        // its position changes. Position is shown 1-based, and only the first row
                        // gets listFocus and exitUp. Arrows are hidden on TV, where the D-pad
                        // moves rows.
                        itemsIndexed(rows, key = { _, row -> row.streamId }) { index, row ->
                            OrderRowView(
                                position = index + 1,
                                row = row,
                                movedLabel = tr(language, R.string.order_moved),
                                focused = focusedId == row.streamId,
                                picked = movingId == row.streamId,
                                hideArrows = isTv,
                                exitUp = index == 0,
                                focusRequester = if (index == 0) listFocus else null,
                                pickedFocus = if (movingId == row.streamId) movingFocus else null,
                                onSelect = FocusRowAction(row, focusedIdState),
                                onOk = TogglePickedRowAction(row, movingIdState),
                                onLong = SelectRowAction(row, movingIdState, focusedIdState, menuIdState),
                                onMove = ChannelMoveCallback(row, focusedIdState, categoryId, streamIds, context, serverUrl, username)
                            )
                        }
                    }
                }
            }
        }
    }

    // The menu appears only while menuId matches a current row. If that row leaves the category,
    // the menu disappears even though menuId stays set.
    val menuRow = rows.firstOrNull { it.streamId == menuId }
    if (menuRow != null) {
        // Move-to is offered only when there are targets, and Restore only for rows with a stored
        // move. Reset is always offered and clears the order of the whole category, not just this
        // row.
        val options = buildList {
            if (targets.isNotEmpty()) {
                add(
                    MenuOption(tr(language, R.string.move_to), onClick = {
                        movingId = null
                        focusedId = menuRow.streamId
                        showMoveTo = true
                    })
                )
            }
            if (menuRow.moved) {
                add(
                    MenuOption(tr(language, R.string.restore_original_category), onClick = {
                        mutate { it.withMove(menuRow.streamId, null, menuRow.serverCategory) }
                    })
                )
            }
            add(
                MenuOption(tr(language, R.string.reset), true, onClick = {
                    mutate { it.withOrderReset(categoryId) }
                })
            )
        }
        OptionsMenuDialog(menuRow.name, categoryName, options, onDismiss = { menuId = null })
    }

    // The dialog needs a resolved row. If the tracked row is gone, nothing is shown even while
    // showMoveTo stays true.
    if (showMoveTo && trackedRow != null) {
        val firstTarget = remember { FocusRequester() }
        LaunchedEffect(Unit) {
            // Focus is requested on the first target after a short delay. A failure is ignored, as
            // with the list focus above.
            delay(120)
            runCatching { firstTarget.requestFocus() }
        }
        AlertDialog(
            onDismissRequest = { showMoveTo = false },
            confirmButton = {},
            dismissButton = {
                TextButton(onClick = { showMoveTo = false }) {
                    Text(tr(language, R.string.cancel), color = LivaColors.textSecondary, fontSize = 13.sp)
                }
            },
            title = {
                HideSystemBarsInDialog()
                Column {
                    Text(
                        tr(language, R.string.move_to_title),
                        color = LivaColors.textPrimary,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        trackedRow.name,
                        color = LivaColors.textMuted,
                        fontSize = 11.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            },
            text = {
                LazyColumn(
                    modifier = Modifier.heightIn(max = 300.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    // Only the first target of each id is kept, so the LazyColumn keys stay
                    // unique.
                    val distinctTargets = targets.distinctBy { it.id }
                    items(distinctTargets, key = { it.id }) { target ->
                        var targetFocused by remember { mutableStateOf(false) }
                        // Applies the move, closes the dialog and keeps focusedId on the moved
                        // channel.
                        TextButton(
                            onClick = {
                                mutate(MoveChannelSettings(trackedRow, target))
                                showMoveTo = false
                                focusedId = trackedRow.streamId
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .then(
                                    if (target == distinctTargets.first()) Modifier.focusRequester(firstTarget)
                                    else Modifier
                                )
                                .onFocusChanged { targetFocused = it.isFocused }
                        ) {
                            Text(
                                text = target.name,
                                color = if (targetFocused) LivaColors.accentLight else LivaColors.textPrimary,
                                modifier = Modifier.fillMaxWidth()
                            )
                        }
                    }
                }
            },
            containerColor = LivaColors.surface
        )
    }
}

/**
 * A touch-only arrow control. Its click moves the row one step through the caller's onMove.
 */
@Composable
private fun ArrowButton(icon: ImageVector, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .size(34.dp)
            .background(LivaColors.chipVeil, RoundedCornerShape(8.dp))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(20.dp), tint = LivaColors.textPrimary)
    }
}

/**
 * Draws one row and routes keys. While picked, up and down move the row and sideways keys are
 * swallowed. OK keys go through okPress to choose between the short and long actions.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun OrderRowView(
    position: Int,
    row: OrderRow,
    movedLabel: String,
    focused: Boolean,
    picked: Boolean,
    hideArrows: Boolean,
    exitUp: Boolean,
    focusRequester: FocusRequester?,
    pickedFocus: FocusRequester?,
    exitFocus: FocusRequester? = null,
    onSelect: () -> Unit,
    onOk: () -> Unit,
    onLong: () -> Unit,
    onMove: (Int) -> Unit
) {
    val shape = RoundedCornerShape(11.dp)
    // One OK press tracker is remembered per row. Its handle result tells the key system whether
    // the event was consumed.
    val okPress = remember { OkLongPress() }
    // The picked state outranks the focused state for both the fill and the border colour.
    val background = when {
        picked -> LivaColors.accent.copy(alpha = 0.3f)
        focused -> LivaColors.softFocus(LivaColors.focusedFill)
        else -> LivaColors.surface
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .background(background, shape)
            .border(
                if (!focused && !picked) 0.dp else 2.dp,
                when {
                    picked -> LivaColors.accentLight
                    focused -> LivaColors.accent
                    else -> Color.Transparent
                },
                shape
            )
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .then(if (pickedFocus != null) Modifier.focusRequester(pickedFocus) else Modifier)
            .focusProperties {
                // The left and up overrides apply only while the row is not picked. Up is
                // redirected only for the first row.
                if (!picked && exitFocus != null) {
                    left = exitFocus
                    if (exitUp) {
                        up = exitFocus
                    }
                }
            }
            .onFocusChanged { if (it.isFocused) onSelect() }
            .onKeyEvent { keyEvent ->
                val event = keyEvent.nativeKeyEvent
                val keyCode = event.keyCode
                val isOk = keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                    keyCode == KeyEvent.KEYCODE_ENTER ||
                    keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER
                when {
                    // Moves happen only on ACTION_DOWN, and repeated down events move one step
                    // each. Both down and up events return true, so the key never reaches focus
                    // navigation while picked.
                    picked && keyCode == KeyEvent.KEYCODE_DPAD_UP -> {
                        if (event.action == KeyEvent.ACTION_DOWN) onMove(-1)
                        true
                    }
                    picked && keyCode == KeyEvent.KEYCODE_DPAD_DOWN -> {
                        if (event.action == KeyEvent.ACTION_DOWN) onMove(1)
                        true
                    }
                    // A picked row swallows sideways navigation so it cannot lose focus while moving.
                    picked && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) -> true
                    // Only OK keys are passed on. Every other unpicked key returns false and
                    // navigates normally.
                    isOk -> okPress.handle(event, onOk, onLong)
                    else -> false
                }
            }
            .combinedClickable(
                onLongClick = {
                    onSelect()
                    onLong()
                },
                onClick = { onSelect() }
            )
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = position.toString(),
            modifier = Modifier.width(34.dp),
            color = if (!focused && !picked) LivaColors.textMuted else LivaColors.accentLight,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = row.name,
            modifier = Modifier.weight(1f),
            color = LivaColors.onFocusIf(focused, LivaColors.textPrimary),
            fontSize = 14.sp,
            fontWeight = if (!focused && !picked) FontWeight.Normal else FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // The moved badge is shown for any channel with a stored move, whatever screen category it
        // is on.
        if (row.moved) {
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = movedLabel,
                modifier = Modifier
                    .background(LivaColors.accent.copy(alpha = 0.16f), RoundedCornerShape(5.dp))
                    .padding(horizontal = 6.dp, vertical = 3.dp),
                color = LivaColors.onFocusIf(focused, LivaColors.accent),
                fontSize = 9.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1
            )
        }
        if (!hideArrows) {
            Spacer(modifier = Modifier.width(8.dp))
            ArrowButton(Icons.Filled.KeyboardArrowUp) { onMove(-1) }
            Spacer(modifier = Modifier.width(6.dp))
            ArrowButton(Icons.Filled.KeyboardArrowDown) { onMove(1) }
        }
    }
}

/**
 * Draws a chip with a focus border, plus a danger border colour when not focused. The text greys
 * out when disabled, and downFocus, when given, overrides down navigation.
 */
@Composable
private fun OrderChip(
    text: String,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    danger: Boolean = false,
    focusRequester: FocusRequester? = null,
    downFocus: FocusRequester? = null,
    onClick: () -> Unit
) {
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(10.dp)
    Box(
        modifier = modifier
            .height(42.dp)
            .background(
                if (focused) LivaColors.softFocus(LivaColors.focusedFill) else LivaColors.surface,
                shape
            )
            .border(
                if (focused) 2.dp else 1.dp,
                when {
                    focused -> LivaColors.accent
                    danger -> LivaColors.danger
                    else -> LivaColors.border
                },
                shape
            )
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .focusProperties {
                if (downFocus != null) {
                    down = downFocus
                }
            }
            .onFocusChanged { focused = it.isFocused }
            .focusable()
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = when {
                !enabled -> LivaColors.textMuted
                focused -> LivaColors.onFocus(LivaColors.accentLight)
                danger -> LivaColors.danger
                else -> LivaColors.textSecondary
            },
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/**
 * These thin accessors read or write the given MutableState. Each write recomposes whatever reads
 * that state.
 */
internal fun focusedIdOf(state: MutableState<Int?>): Int? = state.value

internal fun setFocusedId(state: MutableState<Int?>, id: Int?) {
    state.value = id
}

internal fun pickedIdOf(state: MutableState<Int?>): Int? = state.value

internal fun setPickedId(state: MutableState<Int?>, id: Int?) {
    state.value = id
}

internal fun setMenuFor(state: MutableState<Int?>, id: Int?) {
    state.value = id
}
