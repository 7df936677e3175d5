@file:JvmName("LiveBrowserKt")
@file:JvmMultifileClass

package com.galvotia.player.ui.live

import android.content.Context
import android.os.SystemClock
import android.view.KeyEvent
import androidx.compose.animation.AnimatedContent
import androidx.compose.ui.unit.TextUnit
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.filled.ViewList
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.RemoveCircle
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.galvotia.player.R
import com.galvotia.player.data.settings.AccountSettingsStore
import com.galvotia.player.data.settings.CatalogSection
import com.galvotia.player.data.settings.CategoryLocks
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.settings.UserCategories
import com.galvotia.player.data.settings.UserCategory
import com.galvotia.player.data.xtream.XtreamLiveCategory
import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.CategoryCheckBox
import com.galvotia.player.ui.common.CategoryHideMenu
import com.galvotia.player.ui.common.CategoryHideState
import com.galvotia.player.ui.common.CategoryListHeader
import com.galvotia.player.ui.common.FavoritesStore
import com.galvotia.player.ui.common.GroupHeaderRow
import com.galvotia.player.ui.common.GroupItemRow
import com.galvotia.player.ui.common.GroupLabelRow
import com.galvotia.player.ui.common.GroupedRow
import com.galvotia.player.ui.common.LockedCategoryNotice
import com.galvotia.player.ui.common.PlaylistGroup
import com.galvotia.player.ui.common.PlaylistGroups
import com.galvotia.player.ui.common.SelectionActionButtons
import com.galvotia.player.ui.common.SelectionExtraAction
import com.galvotia.player.ui.common.TvLink
import com.galvotia.player.ui.common.isCompactDevice
import com.galvotia.player.ui.common.isPhoneLayout
import com.galvotia.player.ui.common.playlistGroupKeys
import com.galvotia.player.ui.common.rememberCategoryHideState
import com.galvotia.player.ui.common.rememberExpandedPlaylist
import com.galvotia.player.ui.theme.LivaColors
import com.galvotia.player.ui.theme.UiZoom
import java.util.HashMap
import java.util.HashSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private fun readFlag(flag: MutableState<Boolean>): Boolean = flag.value

private fun writeFlag(flag: MutableState<Boolean>, value: Boolean) {
    flag.value = value
}

/**
 * Publishes allowCreate on the shared LiveCategoryAdd object while the effect is active. Compose
 * keeps the returned AttachedCleanup as the effect result and disposes it when allowCreate changes
 * or the panel leaves composition.
 */
private fun setCategoryAttached(attached: Boolean, query: DisposableEffectScope): DisposableEffectResult {
    LiveCategoryAdd.attached = attached
    return AttachedCleanup()
}

private fun readString(state: MutableState<String>): String = state.value

private fun writeString(state: MutableState<String>, text: String) {
    state.value = text
}

/**
 * Closes the panel flag first, then stores the id that UserLive derives for the chosen category.
 */
private fun onUserCategoryChanged(panelOpen: MutableState<Boolean>, categoryId: MutableState<String>, category: UserCategory) {
    writeFlag(panelOpen, false)
    writeString(categoryId, UserLive.categoryId(category))
}

private fun closePanel(panelOpen: MutableState<Boolean>) {
    writeFlag(panelOpen, false)
}

private fun cancelHide(state: CategoryHideState) {
    state.cancel()
}

/**
 * Runs before the hidden ids are written. The hide state gets the ids being hidden together with
 * the id order of all entries, and the optional callback then receives the same ids.
 * CategoriesPanel passes null for the callback.
 */
private fun prepareFocusAndNotify(state: CategoryHideState, entries: List<CategoryEntry>, onFocus: ((List<String>) -> Unit)?, selectedKeys: List<String>) {
    state.prepareFocus(selectedKeys, entries.map { entry -> entry.id })
    onFocus?.invoke(selectedKeys)
}

private fun openPanel(panelOpen: MutableState<Boolean>) {
    writeFlag(panelOpen, true)
}

/**
 * Id getter used as the key function when rows are grouped.
 */
private fun entryId(entry: CategoryEntry): String = entry.id

/** Builds the playlist group for a category key, or null when the key belongs to no group. */
private fun groupFor(fallbackLabel: String, categoryKey: String): PlaylistGroup? =
    PlaylistGroups.keyOf(categoryKey)?.let { key ->
        PlaylistGroup(key, MergedLive.categorySourceLabel(categoryKey) ?: fallbackLabel, MergedLive.categoryColor(categoryKey))
    }

fun groupRows(rows: State<List<GroupedRow<CategoryEntry>>>): List<GroupedRow<CategoryEntry>> = rows.value

private fun registerFocusSelected(
    holder: CoroutineScope,
    state: CategorySelectionState,
    expandedPlaylist: MutableState<String?>,
    listState: LazyListState,
    focusedCategoryId: MutableState<String?>,
    groupsState: State<List<GroupedRow<CategoryEntry>>>,
    primary: FocusRequester,
    secondary: FocusRequester,
    query: DisposableEffectScope,
): DisposableEffectResult {
    // The stored lambda is how any holder of LiveCategoryReturn brings focus back to the selected
    // category. It captures this panel's scope, list state and requesters, so it is registered
    // again whenever the effect keys change. Rows are read through the State, so they stay current
    // between registrations.
    LiveCategoryReturn.focusSelected = {
        launchFocusSelection(holder, state, expandedPlaylist, listState, focusedCategoryId, groupsState, primary, secondary)
    }
    return FocusSelectedCleanup()
}

private fun launchFocusSelection(
    holder: CoroutineScope,
    state: CategorySelectionState,
    expandedPlaylist: MutableState<String?>,
    listState: LazyListState,
    focusedCategoryId: MutableState<String?>,
    groupsState: State<List<GroupedRow<CategoryEntry>>>,
    primary: FocusRequester,
    secondary: FocusRequester,
) {
    // Launched in the panel's remembered scope, so a sync that is still running is cancelled with
    // that scope when the panel leaves composition.
    holder.launch { syncCategorySelection(state, expandedPlaylist, listState, focusedCategoryId, groupsState, primary, secondary) }
}

/**
 * The key is nullable; the LazyColumn below falls back to the row index when a row has none.
 */
private fun keyOfRow(row: GroupedRow<*>): Any? = row.key

/**
 * The category column of the live browser: a header (hide selection, new user category), then the
 * categories grouped by playlist. Focusing a category previews its channels; OK, click or Right
 * moves into them; a long press opens the hide menu (or the menu of a user category).
 */
@Composable
fun CategoriesPanel(
    categories: List<XtreamLiveCategory>,
    categoryEntries: List<CategoryEntry>,
    selection: CategorySelectionState,
    playingCategoryId: String?,
    onCategoryFocused: (String) -> Unit,
    onCategoryMoveRight: (String) -> Boolean,
    strings: LiveStrings,
    categoriesFocusRequester: FocusRequester,
    selectedCategoryFocusRequester: FocusRequester,
    categoryExitFocusRequester: FocusRequester,
    initialCategory: String,
    categoryBackRequester: FocusRequester,
    playingChannelRequester: FocusRequester,
    language: AppLanguage,
    onCategoryLongClick: ((String) -> Unit)?,
    compact: Boolean,
    allowCreate: Boolean = true,
    modifier: Modifier = Modifier,
) {
    val panelContext = LocalContext.current
    val scope = rememberCoroutineScope()
    val hideState = rememberCategoryHideState()
    // These requesters are created once per panel and handed to the header, the row content and
    // the focus-return lambda.
    val hideFocus = remember { FocusRequester() }
    val hideCancelFocus = remember { FocusRequester() }
    val afterHideFocus = remember { FocusRequester() }
    val favoritesFocus = remember { FocusRequester() }
    val allFocus = remember { FocusRequester() }
    // True while the new-category dialog at the end of the panel is shown.
    val newCategoryOpen = remember { mutableStateOf(false) }
    // Id of the category row that last had focus. The same state goes to the row content and to
    // the focus-return lambda.
    val focusedCategoryId = remember { mutableStateOf<String?>(null) }
    val listState = rememberLazyListState()
    // The active account's label names the playlist group. A blank label or no active account
    // falls back to the localized categories title. The value is remembered per Context only.
    val playlistName = remember(panelContext) {
        PlaylistAccounts.active(panelContext)?.label?.takeIf { it.isNotBlank() } ?: strings.categories
    }
    // Group keys come from the entry ids and are recomputed only when the entry list changes.
    val groupKeys = remember(categoryEntries) { playlistGroupKeys(categoryEntries.map { it.id }) }
    // Which playlist group is open, seeded from the selected category and the known group keys. It
    // feeds the row build below.
    val expandedPlaylist = rememberExpandedPlaylist(selection.selectedCategory, groupKeys)
    // MergedLive.version and UserLive.version are read as remember keys. A change to merged
    // sources or user categories therefore rebuilds the rows even when the entry list is the same
    // object.
    val rows = remember(categoryEntries, expandedPlaylist.value, MergedLive.version, UserLive.version, playlistName) {
        PlaylistGroups.build(categoryEntries, ::entryId, { id -> groupFor(playlistName, id) }, expandedPlaylist.value, strings.sectionLabels)
    }
    // rememberUpdatedState keeps one State object whose value follows rows. The focus-return
    // lambda registered in the DisposableEffect below sees new rows without being registered
    // again.
    val latestRows = rememberUpdatedState(rows)
    // Hiding from this panel writes the live section of the active account.
    val onHideCategories: (List<CategoryEntry>) -> Unit = { entries ->
        val active = PlaylistAccounts.active(panelContext)
        if (active != null) {
            // Ids go into a set and are unioned with the stored hidden set, so hiding a category
            // that is already hidden changes nothing. With no active account nothing is stored.
            val ids = entries.map { it.id }.toSet()
            // The account section is addressed by the active account's server URL and username.
            // Only the hidden set of its LIVE section is changed.
            AccountSettingsStore.updateSection(panelContext, active.serverUrl, active.username, CatalogSection.LIVE) {
                it.copy(hidden = it.hidden + ids)
            }
        }
    }
    DisposableEffect(allowCreate) { setCategoryAttached(allowCreate, this) }
    // Keyed on selection and listState, so the focus-return lambda is replaced when either object
    // changes.
    DisposableEffect(selection, listState) {
        registerFocusSelected(
            scope, selection, expandedPlaylist, listState, focusedCategoryId, latestRows, selectedCategoryFocusRequester,
            favoritesFocus, this,
        )
    }
    // hideTick changes after a hide. When the hide state names a row to focus next, focus moves
    // there through afterHideFocus.
    LaunchedEffect(hideState.hideTick) {
        if (hideState.focusAfter != null) focusDrawerRow(hideState, rows, listState, afterHideFocus)
    }
    // Runs again each time exits changes and passes the category list's requester to the fallback
    // helper.
    LaunchedEffect(hideState.exits) { hideDrawerFocusFallback(hideState, categoriesFocusRequester) }
    // The menu gets (id, name) pairs. Its confirm action prepares the post-hide focus first and
    // then stores the hide, the same order the header's hide action uses.
    CategoryHideMenu(hideState, language, categoryEntries.map { it.id to it.name }, { ids ->
        prepareFocusAndNotify(hideState, categoryEntries, null, ids)
        onHideCategories(categoryEntries.filter { it.id in ids })
    }, "live")
    Column(modifier) {
        // The header's hide action repeats the menu's order. When creation isn't allowed, a null
        // handler is passed for the new-category button.
        CategoryListHeader(
            strings.categories, hideState, language, compact, hideFocus, hideCancelFocus,
            { ids ->
                prepareFocusAndNotify(hideState, categoryEntries, null, ids)
                onHideCategories(categoryEntries.filter { it.id in ids })
            },
            onNewClick = if (allowCreate) ({ openPanel(newCategoryOpen) }) else null,
            newButtonFocusRequester = LiveCategoryAdd.focus,
        )
        LazyColumn(
            state = listState,
            modifier = Modifier.weight(1f).fillMaxWidth().focusRequester(categoriesFocusRequester),
            verticalArrangement = Arrangement.spacedBy(if (compact) 3.dp else 5.dp),
        ) {
            // Builds one item-content function for all rows. The two entry lambdas turn a row's
            // focus and move-right events into the caller's category-id callbacks.
            val content = CategoriesPanelItems4(
                rows, strings, compact, expandedPlaylist, categoryBackRequester, rows, allowCreate, hideState,
                LiveCategoryAdd.focus, hideFocus, hideCancelFocus, onHideCategories, selection, playingCategoryId,
                favoritesFocus, allFocus, initialCategory, categoryExitFocusRequester, afterHideFocus,
                selectedCategoryFocusRequester, playingChannelRequester,
                { entry -> onCategoryFocused(entry.id) }, panelContext,
                { entry ->
                    // A long press is reported to the caller as well.
                    onCategoryMoveRight(entry.id)
                },
                focusedCategoryId,
            )
            // Row keys keep item state tied to a row across rebuilds; a row without a key uses its
            // index.
            items(rows.size, key = { keyOfRow(rows[it]) ?: it }) { index -> content(this, index) }
        }
    }
    // Both the dismiss and the confirm callback only close the dialog here.
    if (newCategoryOpen.value) {
        NewPrivateCategoryDialog(language, null, { closePanel(newCategoryOpen) }, { closePanel(newCategoryOpen) })
    }
}

/**
 * One-line category switcher for arrow mode. Left/Right keys, a swipe or the side arrows step
 * through the categories, and a confirm key or a tap on the name opens CategoryPickerPopup below
 * the bar. The name slides in the direction of the last step.
 */
@Composable
fun CategoryArrowSelector(
    categories: List<CategoryEntry>,
    selectedCategoryId: String,
    channelCountFor: (String) -> Int,
    language: AppLanguage,
    strings: LiveStrings,
    isCompact: Boolean,
    isTelevision: Boolean,
    focusRequester: FocusRequester,
    upFocusRequester: FocusRequester,
    downFocusRequester: FocusRequester,
    onStepCategory: (Int) -> Unit,
    onSelectCategory: (String) -> Unit,
    onBack: () -> Unit,
) {
    // Drives the focus styling of the bar, the arrows and the texts.
    var focused by remember { mutableStateOf(false) }
    // Sign of the last step; decides which way the label slides.
    var direction by remember { mutableIntStateOf(1) }
    var menuVisible by remember { mutableStateOf(false) }

    // Direction is set before the callback, so the transition reads the new sign when the selected
    // id changes. Example: step(-1) makes the next name enter from the left.
    fun step(delta: Int) {
        direction = delta
        onStepCategory(delta)
    }

    // Falls back to the first entry when the selected id isn't in the list. It is null only for an
    // empty list.
    val current =
        categories.firstOrNull { it.id == selectedCategoryId }
            ?: categories.firstOrNull()

    // Recounted only when the selected id or the number of categories changes.
    val channelCount =
        remember(selectedCategoryId, categories.size) {
            channelCountFor(selectedCategoryId)
        }

    // Bar height in dp. It is also handed to the popup, which opens just under the bar.
    val defaultHeight =
        if (isCompact)
            40f
        else
            48f

    val shape = RoundedCornerShape(14.dp)

    // Vertical position of the selector, handed to the picker popup.
    var popupAnchor by remember { mutableIntStateOf(0) }

    // Records the bar's y position in root coordinates; the value is passed to the popup each time
    // it opens.
    Box(
        modifier =
            Modifier.onGloballyPositioned {
                popupAnchor = it.positionInRoot().y.toInt()
            }
    ) {
        Row(
            modifier =
                Modifier.fillMaxWidth()
                    .height(defaultHeight.dp)
                    .clip(shape)
                    .background(
                        if (focused)
                            LivaColors.softFocus(focusedFill)
                        else surfaceDark
                    )
                    .border(
                        if (focused) 2.dp else 1.dp,
                        if (focused) neonOrange else borderDark,
                        shape
                    )
                    .onFocusChanged { focused = it.isFocused }
                    .focusRequester(focusRequester)
                    .focusProperties {
                        // Up and down leave the bar to fixed targets rather than the default
                        // geometric search.
                        up = upFocusRequester
                        down = downFocusRequester
                    }
                    .focusable()
                    .onKeyEvent { keyEvent ->
                        val event = keyEvent.nativeKeyEvent
                        // Left and Right are consumed on both down and up, so focus can't leave
                        // the bar sideways. A step happens on each down event, so key repeat keeps
                        // stepping.
                        val isDown = event.action == KeyEvent.ACTION_DOWN
                        when (event.keyCode) {
                            KeyEvent.KEYCODE_DPAD_LEFT -> {
                                if (isDown) step(-1)
                                true
                            }
                            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                                if (isDown) step(1)
                                true
                            }
                            // Confirm keys are consumed on both actions, so one press opens the
                            // picker once.
                            KeyEvent.KEYCODE_DPAD_CENTER,
                            KeyEvent.KEYCODE_ENTER,
                            KeyEvent.KEYCODE_NUMPAD_ENTER -> {
                                // Open the picker when the confirm key is released.
                                if (event.action == KeyEvent.ACTION_UP) menuVisible = true
                                true
                            }
                            else -> false
                        }
                    }
                    .pointerInput(categories.size) {
                        // Horizontal swipe steps through the categories.
                        var dragAmount = 0f
                        // The drag total resets at each start and is judged at the end. A leftward
                        // swipe (negative total, e.g. -80 px) steps forward, a rightward one steps
                        // back, and a total of exactly zero does nothing. The detector restarts
                        // when the category count changes, and each change is consumed.
                        detectHorizontalDragGestures(
                            onDragStart = { dragAmount = 0f },
                            onDragEnd = {
                                if (dragAmount < 0f) step(1)
                                else if (dragAmount > 0f) step(-1)
                            },
                        ) { change, amount ->
                            change.consume()
                            dragAmount += amount
                        }
                    },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Left arrow zone: a tap steps back one category. It reacts to touch only; keys go
            // through the bar.
            Box(
                modifier =
                    Modifier.fillMaxHeight()
                        .width(if (isCompact) 28.dp else 34.dp)
                        .pointerInput(Unit) {
                            detectTapGestures { step(-1) }
                        },
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.AutoMirrored.Filled.KeyboardArrowLeft,
                    contentDescription = null,
                    modifier = Modifier.size(if (isCompact) 22.dp else 26.dp),
                    tint =
                        if (focused)
                            LivaColors.onFocus(neonOrangeLight)
                        else neonOrange,
                )
            }

            // A tap on the centre area opens the picker.
            Box(
                modifier =
                    Modifier.weight(1f)
                        .fillMaxHeight()
                        .pointerInput(Unit) {
                            detectTapGestures { menuVisible = true }
                        },
                contentAlignment = Alignment.Center,
            ) {
                // Transitions are keyed on the category id. With direction 1 and a 300 px slot,
                // the new name enters from +100 px over 180 ms while the old one leaves toward
                // -100 px over 140 ms; direction -1 mirrors both offsets.
                AnimatedContent(
                    targetState = current?.id,
                    transitionSpec = {
                        val slideSign = if (direction >= 0) 1 else -1
                        (slideInHorizontally(tween(180)) { it / 3 * slideSign } +
                            fadeIn(tween(180))) togetherWith
                            (slideOutHorizontally(tween(140)) { -it / 3 * slideSign } +
                                fadeOut(tween(140)))
                    },
                    label = "categoryArrow",
                ) { categoryId ->
                    val entry = categories.firstOrNull { it.id == categoryId }
                    Row(
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The name shrinks in 0.5 sp steps from 13 sp down to 7 sp (11 to 6 on
                        // compact) before the ellipsis applies.
                        AutoShrinkText(
                            entry?.name ?: "",
                            if (isCompact) 11.sp else 13.sp,
                            if (isCompact) 6.sp else 7.sp,
                            LivaColors.onFocusIf(focused, textPrimary),
                            FontWeight.Bold,
                            Modifier.weight(1f, fill = false),
                            TextAlign.Center,
                        )
                        // An empty id is passed when the list has no category.
                        CategorySourceBadge(
                            categoryId ?: "",
                            isCompact,
                            Modifier.padding(start = 6.dp),
                        )
                        Spacer(Modifier.width(6.dp))
                        // Shows the count computed above, which follows the selected id rather
                        // than the id being animated.
                        Text(
                            text = "($channelCount)",
                            color = LivaColors.onFocusIf(focused, textSecondary),
                            fontSize = if (isCompact) 9.sp else 11.sp,
                            fontWeight = FontWeight.Medium,
                            maxLines = 1,
                        )
                    }
                }
            }

            // Right arrow zone, the touch counterpart of the Right key.
            Box(
                modifier =
                    Modifier.fillMaxHeight()
                        .width(if (isCompact) 28.dp else 34.dp)
                        .pointerInput(Unit) {
                            detectTapGestures { step(1) }
                        },
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = null,
                    modifier = Modifier.size(if (isCompact) 22.dp else 26.dp),
                    tint =
                        if (focused)
                            LivaColors.onFocus(neonOrangeLight)
                        else neonOrange,
                )
            }
        }

        if (menuVisible) {

            // The popup gets the bar height for its offset and the bar's y position. The two
            // lambdas are its pick and dismiss callbacks.
            CategoryPickerPopup(
                categories,
                selectedCategoryId,
                strings,
                isCompact,
                defaultHeight.dp,
                popupAnchor,
                { id ->
                    val from = categories.indexOfFirst { it.id == selectedCategoryId }
                    val to = categories.indexOfFirst { it.id == id }
                    direction = if (to >= from) 1 else -1
                    // The popup is closed before the callback, and focus returns to the bar
                    // afterwards, because the popup held focus.
                    menuVisible = false
                    onSelectCategory(id)
                    focusRequester.requestFocus()
                },
                {
                    menuVisible = false
                    focusRequester.requestFocus()
                },
            )
        }
    }
}

// Picks a category from the popup: remembers the slide direction, closes the popup and refocuses the list.
private fun selectCategoryAndClose(
    cats: List<CategoryEntry>, onCategoryChange: (String) -> Unit,
    previewCategoryId: String,
    direction: MutableState<Int>, catOpen: MutableState<Boolean>,
    listFocus: FocusRequester, newChannelCategoryId: String,
) {
    // Same direction rule as the selector's pick callback: a later or equal index slides forward.
    val newIdx = cats.indexOfFirst { it.id == newChannelCategoryId }
    val oldIdx = cats.indexOfFirst { it.id == previewCategoryId }
    setCategoryArrowSelectorDirection(direction, if (newIdx >= oldIdx) 1 else -1)
    setCategoryArrowSelectorOpen(catOpen, false)
    onCategoryChange(newChannelCategoryId)
    // requestFocus throws when the requester isn't attached to a node; runCatching drops that
    // case.
    runCatching { listFocus.requestFocus() }
}

private fun closeAndRefocus(
    listFocus: FocusRequester,
    catOpen: MutableState<Boolean>,
) {
    setCategoryArrowSelectorOpen(catOpen, false)
    runCatching { listFocus.requestFocus() }
}

private fun updateFocusedFromEvent(
    focused: MutableState<Boolean>,
    ev: FocusState,
) {
    // Mirrors isFocused, which covers the node itself and not its children.
    setCategoryArrowSelectorFocused(focused, ev.isFocused)
}

/**
 * Repeated calls with one key return the same requester, and the first call for a key stores a new
 * one in requesters.
 */
private fun categoryPickerRequesterFor(requesters: HashMap<String, FocusRequester>, key: String): FocusRequester =
    requesters.getOrPut(key) { FocusRequester() }

private fun categoryArrowSelectorFocused(prop: MutableState<Boolean>) = prop.value

private fun setCategoryArrowSelectorFocused(prop: MutableState<Boolean>, value: Boolean) {
    prop.value = value
}

private fun categoryArrowSelectorDirection(prop: MutableState<Int>) = prop.value

private fun setCategoryArrowSelectorDirection(prop: MutableState<Int>, value: Int) {
    prop.value = value
}

private fun categoryArrowSelectorIsOpen(prop: MutableState<Boolean>) = prop.value

private fun setCategoryArrowSelectorOpen(prop: MutableState<Boolean>, value: Boolean) {
    prop.value = value
}

private fun categoryArrowSelectorWidth(prop: MutableState<Int>) = prop.value

private fun setCategoryArrowSelectorWidth(prop: MutableState<Int>, value: Int) {
    prop.value = value
}

/**
 * Keeps only the width of the measured size.
 */
private fun categoryArrowSelectorOnSize(prop: MutableState<Int>, it: IntSize) {
    setCategoryArrowSelectorWidth(prop, it.width)
}

/**
 * Same order as the selector's own step: direction first, then the callback.
 */
internal fun categoryArrowSelectorStep(
    onStep: (Int) -> Unit,
    direction: MutableState<Int>,
    step: Int,
) {
    setCategoryArrowSelectorDirection(direction, step)
    onStep(step)
}

/**
 * Focusable popup that lists the categories grouped by playlist, opened under the arrow selector.
 * On open it scrolls to and focuses the current category. It keeps one FocusRequester per category
 * key, reports a row click through onPreviewChange, and lets a group header switch the open group.
 */
@Composable
private fun CategoryPickerPopup(
    cats: List<CategoryEntry>,
    previewCategoryId: String,
    strings: LiveStrings,
    isPhone: Boolean,
    anchorHeight: Dp,
    navEdgePx: Int,
    onPreviewChange: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current

    // Same naming rule as the category panel: the account label, or the localized title when the
    // label is blank or missing.
    val playlistName = remember(context) { PlaylistAccounts.active(context)?.label?.takeIf { it.isNotBlank() } ?: strings.categories }

    val playlistGroups = remember(cats) { playlistGroupKeys(cats.map { it.id }) }

    // Group key of the current category, or null when it belongs to none.
    val initialTab = PlaylistGroups.keyOf(previewCategoryId)

    // The open tab is the current category's group when that group is known, otherwise the only
    // group when exactly one exists, otherwise null. It is remembered without keys, so a tab
    // picked by a header click survives rebuilds.
    val selectedTab = remember { mutableStateOf(initialTab?.takeIf { it in playlistGroups } ?: playlistGroups.singleOrNull()) }

    // Rebuilt on a tab change and on MergedLive or UserLive version changes. Only the chosen tab
    // is passed as the open group.
    val groups = remember(cats, selectedTab.value, MergedLive.version, UserLive.version, playlistName) {
        PlaylistGroups.build(
            cats,
            { it.id },
            { id ->
                PlaylistGroups.keyOf(id)?.let { groupKey ->
                    PlaylistGroup(groupKey, MergedLive.categorySourceLabel(id) ?: playlistName, MergedLive.categoryColor(id))
                }
            },
            selectedTab.value,
            strings.sectionLabels,
        )
    }

    // One requester per category key, created on first use and kept for the popup's lifetime. The
    // effects below and the rows therefore refer to the same requester.
    val hashMap = remember { HashMap<String, FocusRequester>() }

    val listState = rememberLazyListState()

    // Key of the row that last gained focus. The effect below clears it once it has handled it.
    val lastFocused = remember { mutableStateOf<String?>(null) }

    // Scroll to the selected category (or "ALL") and keep retrying focus until its row is attached.
    LaunchedEffect(Unit) {
        // The target row is the current category. If that isn't among the rows, the "ALL" row is
        // used, and if neither exists, index 0. Example: current id missing and ALL at index 3
        // gives 3.
        val targetIdx = groups.indexOfFirst { it.key == previewCategoryId }.takeIf { it >= 0 } ?: groups.indexOfFirst { it.key == "ALL" }.coerceAtLeast(0)
        // First scrolls to two rows above the target so some context shows above it; maxOf keeps
        // targets 0 and 1 at the top.
        groups.getOrNull(targetIdx)?.key?.let { categoryId ->
            runCatching { listState.scrollToItem(maxOf(0, targetIdx - 2)) }
            // The row may not be composed right after the scroll. Focus is therefore retried up to
            // ten times, 60 ms apart (about 600 ms), and stops at the first call that doesn't
            // throw.
            repeat(10) {
                delay(60)
                if (runCatching { categoryPickerRequesterFor(hashMap, categoryId).requestFocus() }.isSuccess) return@LaunchedEffect
            }
        }
    }

    // Runs whenever a row gains focus or the rows change, and makes up to six tries 40 ms apart on
    // the last focused key. lastFocused is cleared on success or after the last try; the rerun
    // caused by that change finds null and ends at once.
    LaunchedEffect(lastFocused.value, groups) {
        lastFocused.value?.let { key ->
            repeat(6) {
                delay(40)

                if (runCatching { categoryPickerRequesterFor(hashMap, key).requestFocus() }.isSuccess) {
                    lastFocused.value = null
                    return@LaunchedEffect
                }
            }

            lastFocused.value = null
        }
    }

    val density = LocalDensity.current
    // The list height is capped at the screen height, so a long list scrolls inside the popup.
    val screenHeightDp = LocalConfiguration.current.screenHeightDp.toFloat()

    // Offset below the anchor is the bar height plus 6 dp, converted to pixels. Example: a 48 dp
    // bar at density 2 gives a y offset of 108 px.
    Popup(
        alignment = Alignment.TopStart,
        offset = IntOffset(0, with(density) { (6.dp + anchorHeight).roundToPx() }),
        onDismissRequest = onDismiss,
        properties = PopupProperties(focusable = true),
    ) {
        // Rows that aren't category items are text only. A header click switches the open tab,
        // which rebuilds the rows through the remember above.
        LazyColumn(
            modifier = Modifier.width(220.dp).heightIn(max = screenHeightDp.dp),
            state = listState,
            contentPadding = PaddingValues(start = 6.dp, end = 6.dp, top = 6.dp, bottom = 2.dp),
        ) {
            // LazyColumn keys must be unique: header and label rows carry prefixed keys ("grp:",
            // "lbl:"), so they never clash with a category key.
            items(groups, key = { it.key }) { groupedRow ->
                if (groupedRow !is GroupItemRow<*>) {
                    // Playlist headers open their group; labels only name a section.
                    Text(
                        if (groupedRow is GroupHeaderRow) groupedRow.group.label else (groupedRow as GroupLabelRow).text,
                        fontSize = 9.sp,
                        color = Color.White.copy(0.6f),
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(start = 6.dp, end = 6.dp, top = 8.dp, bottom = 3.dp)
                            .then(if (groupedRow is GroupHeaderRow) Modifier.clickable { selectedTab.value = groupedRow.group.key } else Modifier),
                    )
                } else {
                    // The row's requester comes from the shared map, so the open and restore
                    // effects focus this exact row.
                    val key = groupedRow.key
                    // The current category is drawn bold and fully white; the other rows are
                    // dimmed.
                    val selected = key == previewCategoryId
                    androidx.compose.foundation.layout.Row(
                        modifier = Modifier.fillMaxWidth().padding(1.dp).focusRequester(categoryPickerRequesterFor(hashMap, key)).onFocusChanged { if (it.isFocused) lastFocused.value = key }.clickable { onPreviewChange(key) }.padding(horizontal = 6.dp).height(32.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            (groupedRow.value as CategoryEntry).name,
                            fontSize = 12.sp,
                            color = if (selected) Color.White else Color.White.copy(0.8f),
                            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                            maxLines = 1,
                            overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Plain accessors for the two index states. A write changes the state directly, so its readers
 * recompose.
 */
internal fun readFirstIndex(state: MutableState<Int?>): Int? = state.value

internal fun writeFirstIndex(state: MutableState<Int?>, index: Int?) {
    state.value = index
}

internal fun readSecondIndex(state: MutableState<Int?>): Int? = state.value

internal fun writeSecondIndex(state: MutableState<Int?>, index: Int?) {
    state.value = index
}

private fun updateVisibleOrder(order: List<Int>) {
    LiveChannelSelect.visibleOrder = order
}

private fun readVisibleChannels(state: State<List<XtreamLiveChannel>>): List<XtreamLiveChannel> = state.value

private fun cancelChannelSelect1(): Unit = LiveChannelSelect.cancel()

/**
 * Each checked stream id becomes a UserLive key under the active account id; with no active
 * account, the empty string is used.
 */
private fun channelKeysForSelection(cid: String?): List<String> {
    val key = cid ?: ""
    return LiveChannelSelect.checked.map { streamId -> UserLive.keyOf(key, streamId) }
}

/**
 * The hide receives a copy of the checked ids, taken before the call.
 */
private fun hideCheckedChannels() {
    val select = LiveChannelSelect
    val checked = select.checked
    select.hide(checked.toList())
}

private fun cancelChannelSelect2(): Unit = LiveChannelSelect.cancel()

/**
 * User category ids carry a "u_" prefix, which is stripped here to get the stored category id. The
 * removed stream ids are copied before the removal and reported afterwards.
 */
private fun removeCheckedCategories(context: Context, cid: String, keys: () -> List<String>) {
    val select = LiveChannelSelect
    val checked = select.checked
    val ids = checked.toList()
    UserCategories.removeAll(context, cid.removePrefix("u_"), keys.invoke())
    select.removed(ids)
}

private fun pickCheckedCategories(keys: () -> List<String>): Unit {
    // The picker closes the selection once a category was chosen.
    PrivateCategoryUi.pick(keys.invoke(), { LiveChannelSelect.cancel() })
}

private fun cancelChannelSelect3(): Unit = LiveChannelSelect.cancel()

private fun readChannelFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeChannelFlag(state: MutableState<Boolean>, flag: Boolean) {
    state.value = flag
}

/**
 * hasFocus is true when the node or any of its children holds focus, unlike isFocused.
 */
private fun syncChannelFlag(ow: MutableState<Boolean>, ds: FocusState): Unit {
    writeChannelFlag(ow, ds.hasFocus)
}

/**
 * Without a requester, the default upward focus search stays in place.
 */
private fun applyItemIfPresent(zr: FocusRequester?, tr: FocusProperties) {
    if (zr != null) tr.up = zr
}

private fun streamIdOf(channel: XtreamLiveChannel): Any = channel.streamId

// Key for the item at the given index, with a fallback when the index is outside the key list.
private fun gridChannelAt(keys: List<Any>, index: Int, channel: XtreamLiveChannel): Any {
    if (index >= 0 && index < keys.size) {
        return keys[index]
    }
    // The fallback is a String while the real keys are Int stream ids, so it can't equal any of
    // them.
    return "i#$index"
}

// Channels whose stream id is in the set take the full span, the rest a single cell.
private fun channelRowState(fullSpanIds: Set<Int>, scope: LazyGridItemSpanScope, index: Int, channel: XtreamLiveChannel): GridItemSpan =
    if (fullSpanIds.contains(channel.streamId)) GridItemSpan(scope.maxLineSpan) else GridItemSpan(1)

// Key for the item at the given index, with a fallback when the index is outside the key list.
private fun channelAt(keys: List<Any>, index: Int, channel: XtreamLiveChannel): Any {
    if (index >= 0 && index < keys.size) {
        return keys[index]
    }
    return "i#$index"
}

/**
 * Channel list (or grid) of the live browser: a header with the count and the list/grid pill, the
 * multi-select actions, then the rows. Section headers of the provider span the whole grid width.
 */
@Composable
fun ChannelsPanel(
    channels: List<XtreamLiveChannel>,
    hiddenIds: Set<Int>,
    scope: LazyListState,
    channel: XtreamLiveChannel?,
    orderedIds: List<Int>,
    onSelect: (Int) -> Unit,
    onToggleFavorite: (Boolean) -> Unit,
    onToggleHidden: (XtreamLiveChannel) -> Unit,
    strings: LiveStrings,
    enabled: Boolean,
    onBack: () -> Unit,
    sorter: LazyGridState,
    onFirst: FocusRequester,
    onSecond: FocusRequester,
    onThird: FocusRequester? = null,
    onFourth: FocusRequester,
    onClose: (() -> Unit)? = null,
    language: AppLanguage,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Checked once per Context.
    val panelIsTv = remember(context) { isAndroidTv(context) }
    val compact = isCompactDevice()
    // Read from the shared selection object. While it is true, the header shows selection actions
    // instead of the list/grid pill.
    val selecting = LiveChannelSelect.selecting
    // Lookup set of the ordered favourite ids, passed to the rows.
    val favoriteIds = remember(orderedIds) { orderedIds.toHashSet() }
    // True when the channels come from more than one merged source; the flag goes to the row
    // content. Recomputed when MergedLive.version changes.
    val mixed = remember(channels, MergedLive.version) { MergedLive.isMixed(channels) }
    // Per-stream numbers stored for the active account's channels. With no active account, an
    // empty server and user are passed.
    val numbers = AccountSettingsStore.peek(context, PlaylistAccounts.active(context)?.serverUrl ?: "", PlaylistAccounts.active(context)?.username ?: "").channels.numbers
    // A stored number comes first, otherwise the next running number. Ids in hiddenIds get 0 and
    // don't advance the counter. Example: [A, H, B] with H in hiddenIds and no stored numbers
    // gives 1, 0, 2; with A stored as 10 it gives 10, 0, 1.
    val channelNumbers = remember(channels, numbers) {
        var position = 0
        channels.map { ch -> if (ch.streamId in hiddenIds) 0 else numbers[ch.streamId] ?: ++position }
    }
    // Index of the first row not in hiddenIds, or -1 when every row is in it.
    val firstPlayableIndex = remember(channels, hiddenIds) { channels.indexOfFirst { it.streamId !in hiddenIds } }
    // These two states are shared between the row content and the key handlers below.
    val focusedListChannelId = remember { mutableStateOf<Int?>(null) }
    val focusedGridIndex = remember { mutableStateOf<Int?>(null) }
    val afterHideFocus = remember { FocusRequester() }
    val selectExit = remember { FocusRequester() }
    val actionFocus = remember { FocusRequester() }
    val modeFocus = remember { FocusRequester() }
    val addFocus = remember { FocusRequester() }
    val removeFocus = remember { FocusRequester() }
    // Counter bumped by each list/grid toggle; the effect below reacts to each change.
    val modeToggled = remember { mutableStateOf(0) }
    val latestChannels = rememberUpdatedState(channels)
    // Category id mirrored here by LiveBrowserPanel's SideEffect; the user-category actions read
    // it.
    val categoryId = LiveChannelActions.contextCategory
    // The visible order tells LiveChannelSelect where focus goes after channels are hidden.
    LaunchedEffect(channels) { updateVisibleOrder(readVisibleChannels(latestChannels).map { it.streamId }) }
    // The tick > 0 check skips the first run. When the tick moves during selection, the checked
    // set is replaced by every row id not in hiddenIds.
    LaunchedEffect(LiveChannelSelect.selectAllTick) {
        if (LiveChannelSelect.selectAllTick > 0 && selecting) {
            LiveChannelSelect.checked.clear()
            LiveChannelSelect.checked.addAll(channels.filter { it.streamId !in hiddenIds }.map { it.streamId })
        }
    }
    // After a hide, the grid or the list (chosen by enabled) scrolls to the channel named as the
    // next focus. After 80 ms for its row to compose, the row is focused through afterHideFocus,
    // which is passed to the row content. focusAfter is cleared even when that channel isn't in
    // the list.
    LaunchedEffect(LiveChannelSelect.hideTick) {
        val target = LiveChannelSelect.focusAfter ?: return@LaunchedEffect
        val index = channels.indexOfFirst { it.streamId == target }
        if (index >= 0) {
            runCatching { if (enabled) sorter.scrollToItem(index) else scope.scrollToItem(index) }
            delay(80L)
            runCatching { afterHideFocus.requestFocus() }
        }
        LiveChannelSelect.focusAfter = null
    }
    // The > 0 check skips the first run; each later change of exits sends focus to onFirst.
    LaunchedEffect(LiveChannelSelect.exits) { if (LiveChannelSelect.exits > 0) runCatching { onFirst.requestFocus() } }
    // Runs after each toggle and hands the counter and the pill's requester to the helper.
    LaunchedEffect(modeToggled.value) { focusHeaderModeWhenToggled(modeToggled, modeFocus) }
    // Grid-only key handler, reading the grid state and the focused grid index.
    val leftKey = ChannelsPanelFocusLeftKey(panelIsTv, sorter, focusedGridIndex)
    // Passes the opposite of the current mode flag to the caller and bumps the counter, so the
    // effect above can handle focus once the layout swaps.
    val toggleGrid: () -> Unit = {
        onToggleFavorite(!enabled)
        modeToggled.value++
    }
    val toggleKey = ChannelsPanelGridToggleKey(toggleGrid)
    Column(modifier) {
        // Key handler shared by the list and the grid, built in the Column scope.
        val keyHandler = ChannelsPanelKeyHandler(selecting, this, onClose, channel, panelIsTv, focusedListChannelId, selectExit)
        Row(
            Modifier.fillMaxWidth().padding(bottom = if (compact) 4.dp else 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The count leaves out rows whose ids are in hiddenIds.
            Text(
                strings.channelsHeader.uppercase(language.locale) + " (" + channels.count { it.streamId !in hiddenIds } + ")",
                Modifier.weight(1f).padding(horizontal = if (compact) 4.dp else 8.dp),
                color = textSecondary,
                fontSize = if (compact) 8.sp else 10.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
            if (selecting) {
                // A lambda, so the keys are built from the checked ids at the moment an action
                // runs.
                val keys = { channelKeysForSelection(PlaylistAccounts.activeId(context)) }
                val extras = buildList {
                    add(SelectionExtraAction(tr(language, R.string.uc_move_to), Icons.Filled.Folder, addFocus) { pickCheckedCategories(keys) })
                    // The remove action appears only when the context category is a user category.
                    if (categoryId != null && UserLive.isUserCategory(categoryId)) {
                        add(
                            SelectionExtraAction(tr(language, R.string.uc_remove_from), Icons.Filled.RemoveCircle, removeFocus) {
                                removeCheckedCategories(context, categoryId, keys)
                            }
                        )
                    }
                }
                // The hide button shows the checked count and is enabled only while something is
                // checked.
                SelectionActionButtons(
                    tr(language, R.string.hide) + " (" + LiveChannelSelect.checked.size + ")",
                    LiveChannelSelect.checked.isNotEmpty(), language, compact, actionFocus, selectExit,
                    ::hideCheckedChannels, ::cancelChannelSelect1, extraActions = extras,
                )
            } else {
                // The mode pill takes focus and toggles on a click or through its key handler. The
                // list icon shows while the grid is on, the grid icon otherwise.
                Box(
                    Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(surfaceDark)
                        .border(1.dp, borderDark, RoundedCornerShape(8.dp))
                        .focusRequester(modeFocus)
                        .onKeyEvent { toggleKey(it.nativeKeyEvent) }
                        .focusable()
                        .clickable(onClick = toggleGrid)
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                ) {
                    Icon(
                        if (enabled) Icons.AutoMirrored.Filled.ViewList else Icons.Filled.GridView,
                        null, Modifier.size(if (compact) 14.dp else 18.dp), tint = neonOrange,
                    )
                }
            }
        }
        // With no channels, only the header and a message render; return@Column skips the list
        // entirely.
        if (channels.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(strings.noChannels, color = textSecondary, fontSize = 13.sp)
            }
            return@Column
        }
        // Keys are the stream ids, rebuilt only when the list changes.
        val keys = remember(channels) { channels.map { it.streamId as Any } }
        if (enabled) {
            val content = ChannelGridItemContent(
                channels, hiddenIds, compact, channel, favoriteIds, selecting, afterHideFocus, firstPlayableIndex, onFirst,
                onSecond, onFourth, mixed, { onSelectFocus(it) }, onToggleHidden, focusedGridIndex,
            )
            // Adaptive columns of at least 120 or 170 dp. The preview handler tries the left-key
            // handler first and calls the shared one only when that returns false.
            LazyVerticalGrid(
                GridCells.Adaptive(if (compact) 120.dp else 170.dp),
                Modifier.fillMaxSize().onPreviewKeyEvent { leftKey(it.nativeKeyEvent) || keyHandler(it.nativeKeyEvent) },
                sorter,
                horizontalArrangement = Arrangement.spacedBy(if (compact) 5.dp else 8.dp),
                verticalArrangement = Arrangement.spacedBy(if (compact) 5.dp else 8.dp),
            ) {
                // Rows whose id is in hiddenIds take the full line; all others take one cell.
                items(
                    channels.size,
                    key = { index -> gridChannelAt(keys, index, channels[index]) },
                    span = { index -> channelRowState(hiddenIds, this, index, channels[index]) },
                ) { index -> content(this, index) }
            }
        } else {
            val content = ChannelListItemContent(
                channels, hiddenIds, compact, channel, favoriteIds, channelNumbers, selecting, afterHideFocus,
                firstPlayableIndex, onFirst, onSecond, onFourth, { ch -> onSelect(ch.streamId) }, mixed,
                { onSelectFocus(it) }, onToggleHidden, focusedListChannelId,
            )
            // The list uses only the shared key handler.
            LazyColumn(
                Modifier.fillMaxSize().onPreviewKeyEvent { keyHandler(it.nativeKeyEvent) },
                scope,
                verticalArrangement = Arrangement.spacedBy(if (compact) 3.dp else 5.dp),
            ) {
                items(channels.size, key = { index -> channelAt(keys, index, channels[index]) }) { index -> content(this, index) }
            }
        }
    }
}

// Focusing a channel only records it; playback follows clicks.
private fun onSelectFocus(channel: XtreamLiveChannel) = Unit

/** Title row of a provider section inside the channel list or grid. */
@Composable
fun ChannelSectionHeader(name: String, compact: Boolean, first: Boolean = false) {
    // Trims whitespace, then decorative characters from both ends. Example: "=== SPORTS ==="
    // becomes "SPORTS". The first header gets no top padding.
    Text(
        name.trim().trim('-', '=', '#', '*', '~', '_', '|', ' '),
        Modifier.fillMaxWidth().padding(
            start = if (compact) 4.dp else 8.dp, top = if (first) 0.dp else if (compact) 6.dp else 10.dp,
            bottom = if (compact) 2.dp else 4.dp,
        ),
        color = neonOrange,
        fontSize = if (compact) 9.sp else 11.sp,
        fontWeight = FontWeight.Bold,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

/** A channel tile of the grid: logo above the name, star when favourite, check box while selecting. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ChannelGridCell(
    channel: XtreamLiveChannel,
    isSelected: Boolean,
    isFavorite: Boolean,
    mixedSources: Boolean,
    onLongClick: (() -> Unit)?,
    focusRequester: FocusRequester?,
    upFocusRequester: FocusRequester?,
    onFocus: () -> Unit,
    checked: Boolean?,
    focusAfterRequester: FocusRequester?,
    onClick: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    val compact = isCompactDevice()
    val shape = RoundedCornerShape(12.dp)
    // Focus styling wins over selection, and both use a 2 dp border. A cell may carry two
    // requesters, the caller's and the after-hide one, and upward focus goes to the given
    // requester when there is one.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(if (focused) LivaColors.softFocus(focusedFill) else if (isSelected) LivaColors.selectedFill else surfaceDark)
            .border(if (focused || isSelected) 2.dp else 1.dp, if (focused) neonOrange else if (isSelected) neonOrangeLight else borderDark, shape)
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .then(if (focusAfterRequester != null) Modifier.focusRequester(focusAfterRequester) else Modifier)
            .focusProperties { applyItemIfPresent(upFocusRequester, this) }
            .onFocusChanged {
                focused = it.isFocused
                // onFocus fires only when the cell gains focus, not when it loses it.
                if (it.isFocused) onFocus()
            }
            .combinedClickable(onLongClick = onLongClick, onClick = onClick)
            .padding(if (compact) 6.dp else 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(contentAlignment = Alignment.TopEnd) {
            ChannelLogo(channel, Modifier.size(if (compact) 40.dp else 56.dp))
            // A null checked value means no selection is running; otherwise the box is drawn over
            // the logo's top-end corner.
            if (checked != null) CategoryCheckBox(checked, compact)
        }
        Spacer(Modifier.height(if (compact) 4.dp else 6.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The source dot shows only when the list mixes sources.
            if (mixedSources) ChannelSourceDot(channel.streamId, compact, Modifier.padding(end = 4.dp))
            Text(
                channel.name,
                Modifier.weight(1f, fill = false),
                color = LivaColors.onFocusIf(focused, if (isSelected) neonOrangeLight else textPrimary),
                fontSize = if (compact) 9.sp else 11.sp,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            if (isFavorite) Icon(Icons.Filled.Star, null, Modifier.padding(start = 3.dp).size(12.dp), tint = neonOrange)
        }
    }
}

/**
 * Live-TV channels of the selected category, or the search results across all
 * channels while a query is typed. A closed category shows the lock notice
 * instead of its channels, and an empty user category shows a hint text.
 */
@Composable
fun FilteredChannelsPanel(
    state: CategorySelectionState,
    query: String,
    scope: LazyListState,
    channelsByCategory: Map<String, List<XtreamLiveChannel>>,
    hiddenIds: Set<Int>,
    channel: XtreamLiveChannel?,
    orderedIds: List<Int>,
    onSelect: (Int) -> Unit,
    onToggleFavorite: (Boolean) -> Unit,
    onToggleHidden: (XtreamLiveChannel) -> Unit,
    strings: LiveStrings,
    enabled: Boolean,
    onBack: () -> Unit,
    onFirst: FocusRequester,
    onSecond: FocusRequester,
    onThird: FocusRequester? = null,
    sorter: LazyGridState,
    onFourth: FocusRequester,
    onClose: (() -> Unit)? = null,
    language: AppLanguage = AppLanguage.TURKISH,
    modifier: Modifier = Modifier
) {
    val selectedCategory = state.selectedCategory
    val lockContext = LocalContext.current
    // Tells the lock store about each category change for the live section, keyed on the selected
    // id.
    LaunchedEffect(selectedCategory) {
        CategoryLocks.onCategoryChanged(lockContext, "live", selectedCategory)
    }
    // A closed category stays hidden unless a search is running.
    val isCategoryLocked = query.isBlank() && LiveLocks.closed.contains(selectedCategory)

    // orderedList is copied on each composition; its equality, not its identity, drives the
    // remember keys below.
    val orderedList = orderedIds.toList()
    val orderedSet = remember(orderedList) { orderedList.toHashSet() }
    // The map enters the key as its identity hash. A new map instance recomputes the list even
    // with equal content, and an unchanged instance skips a deep comparison.
    val mapIdentity = System.identityHashCode(channelsByCategory)
    val version = UserLive.version
    val channels = remember(selectedCategory, mapIdentity, orderedList, query, hiddenIds, version) {
        // User categories are resolved by UserLive; it returns null for any other category.
        val filtered = UserLive.filter(selectedCategory, channelsByCategory["__EVERY__"] ?: emptyList())
            ?: when {
                // Favourites come from __ALL__, minus hiddenIds, in the stored favourite order.
                selectedCategory == "FAVORITES" ->
                    // Favorites follow the stored favourite order.
                    FavoritesStore.inOrder(
                            channelsByCategory["__ALL__"].orEmpty()
                                .filter { !hiddenIds.contains(it.streamId) },
                            orderedList,
                            XtreamLiveChannel::streamId)
                // ALL uses the combined list; any other id looks up its own list, which is empty
                // when unknown.
                selectedCategory == "ALL" -> channelsByCategory["__ALL__"] ?: emptyList()
                else -> channelsByCategory[selectedCategory] ?: emptyList()
            }
        // A non-blank query replaces the category result with a case-insensitive name search over
        // __ALL__, minus hiddenIds. Example: query " news " matches "World News HD".
        if (query.isBlank()) filtered
        else (channelsByCategory["__ALL__"] ?: emptyList())
                .filter {
                    !hiddenIds.contains(it.streamId) &&
                            it.name.contains(query.trim(), ignoreCase = true)
                }
    }

    // A user live-TV category with no channels shows a notice instead of an empty panel.
    val emptyUserCategory = !isCategoryLocked &&
            query.isBlank() && UserLive.isUserCategory(selectedCategory) && channels.isEmpty()
    Box(modifier) {
        // A closed category hands an empty list to ChannelsPanel, so its header stays and the lock
        // notice is drawn on top at the centre.
        val panelChannels = if (isCategoryLocked) emptyList() else channels
        ChannelsPanel(
            channels = panelChannels,
            hiddenIds = hiddenIds,
            scope = scope,
            channel = channel,
            orderedIds = orderedIds,
            onSelect = onSelect,
            onToggleFavorite = onToggleFavorite,
            onToggleHidden = onToggleHidden,
            strings = strings,
            enabled = enabled,
            onBack = onBack,
            sorter = sorter,
            onFirst = onFirst,
            onSecond = onSecond,
            onThird = onThird,
            onFourth = onFourth,
            onClose = onClose,
            language = language,
            modifier = Modifier.fillMaxSize()
        )
        if (isCategoryLocked) {
            // Opening goes through LiveLocks with the selected category.
            LockedCategoryNotice(
                language,
                { LiveLocks.openWithCode(lockContext, selectedCategory) },
                Modifier.align(Alignment.Center)
            )
        }
        if (emptyUserCategory) {
            // Shown over the empty panel only for an unlocked, unsearched user category that has
            // no channels.
            Text(
                text = tr(language, R.string.uc_empty),
                modifier = Modifier.align(Alignment.Center).padding(horizontal = 24.dp),
                color = TextSecondary,
                fontSize = 13.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * The whole live browser: two columns (categories and channels) normally, or the arrow selector
 * above the channel panel when arrowMode is set. It owns the selection state, the per-category
 * channel map, the focus requesters and the jobs for debounced selection, logo prefetch,
 * persistence and focus moves.
 */
@Composable
fun LiveBrowserPanel(
    categories: List<XtreamLiveCategory>,
    categoryEntries: List<CategoryEntry>,
    selectedCategory: String?,
    onCategoryChanged: (String) -> Unit,
    channels: List<XtreamLiveChannel>,
    initialCategoryId: String,
    playingChannelRequester: FocusRequester,
    firstChannelRequester: FocusRequester,
    selectedChannel: XtreamLiveChannel?,
    favorites: List<Int>,
    onToggleFavorite: (Int) -> Unit,
    onToggleSort: (Boolean) -> Unit,
    onChannelClick: (XtreamLiveChannel) -> Unit = {},
    strings: LiveStrings,
    language: AppLanguage,
    arrowMode: Boolean = false,
    gridMode: Boolean,
    onChannelBack: () -> Unit,
    backFromFullscreen: Int = 0,
    onChannelSelected: (() -> Unit)? = null,
    onCategoryLongClick: ((String) -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    val panelContext = LocalContext.current
    val isTvPanel = remember(panelContext) { panelContext.isAndroidTv() }
    val compactDevice = isCompactDevice()
    val phoneLayout = isPhoneLayout()

    // The initial selection is remembered once; later values of selectedCategory don't reset it.
    val initialCategory = remember { selectedCategory ?: "ALL" }
    val categoryState = remember { CategorySelectionState(initialCategory) }
    // Runs after each successful composition and copies the selected category to
    // LiveChannelActions.contextCategory, which ChannelsPanel reads.
    SideEffect { updateContextCategory(categoryState) }

    // A category requested from outside the panel is applied once it exists in the list.
    val remoteCategory = TvLink.categoryRequest
    // Also keyed on the entry count, so a request for a category that isn't loaded yet stays
    // pending and is retried when the count changes. It is cleared only once applied.
    LaunchedEffect(remoteCategory, categoryEntries.size) {
        if (remoteCategory == null) return@LaunchedEffect
        if (categoryEntries.any { it.id == remoteCategory }) {
            TvLink.categoryRequest = null
            categoryState.selectedCategory = remoteCategory
            onCategoryChanged(remoteCategory)
        }
    }

    // Falls back to "ALL" (or the last entry) when the selected category disappeared.
    LaunchedEffect(categoryEntries) {
        // With two entries or fewer the check is skipped, so a short entry list never replaces the
        // selection.
        if (categoryEntries.size <= 2) return@LaunchedEffect
        val currentCategory = categoryState.selectedCategory
        if (categoryEntries.any { it.id == currentCategory }) return@LaunchedEffect
        // ALL when present, otherwise the last entry.
        val newCat = categoryEntries.firstOrNull { it.id == "ALL" }?.id
            ?: categoryEntries.last().id
        categoryState.selectedCategory = newCat
        onCategoryChanged(newCat)
    }

    val categoriesFocusRequester = remember { FocusRequester() }
    val selectedCategoryFocusRequester = remember { FocusRequester() }
    val categoryExitFocusRequester = remember { FocusRequester() }
    val firstChannelFocusRequester = remember { FocusRequester() }
    val categoryBackRequester = remember { FocusRequester() }

    val categoryScope = rememberCoroutineScope()
    val categorySelectionJob = remember { mutableStateOf<Job?>(null) }

    // Name and id sets give fast membership checks while the map is built.
    val categoryNames = remember(categories) {
        categories.asSequence().map { it.categoryName }.toHashSet()
    }
    val categoryIds = remember(categories) {
        categories.mapTo(HashSet()) { it.categoryId }
    }

    // The list enters the map's keys as its identity hash plus its size, not by deep comparison.
    val channelsIdentity = System.identityHashCode(channels)
    val channelCount = channels.size
    // Reading LiveLocks.locked here makes it a key, so locking or unlocking a category rebuilds
    // the map.
    val locked = LiveLocks.locked
    // Channels grouped by category id, plus the virtual "__ALL__", "__EVERY__" and "__HEADERS__" lists.
    val channelsByCategory = remember(channelsIdentity, channelCount, categoryNames, categoryIds, locked) {
        // Read again inside the block, so the lock set in force at build time applies.
        val lockedNow = LiveLocks.locked
        val groupedMutable = HashMap<String, MutableList<XtreamLiveChannel>>()
        val allChannelsFiltered = ArrayList<XtreamLiveChannel>(channels.size)
        val realChannelIds = HashSet<Int>(channels.size)
        val headerIds = HashSet<Int>()
        val allChannelsSeen = HashSet<Int>(channels.size)
        val seenInGroup = HashMap<String, HashSet<Int>>()
        val allChannelsUnfiltered = ArrayList<XtreamLiveChannel>(channels.size)
        val allUnfilteredIds = HashSet<Int>(channels.size)
        // Header flag for each source index, computed in the first pass and reused in the second.
        val sourceIsHeader = BooleanArray(channels.size)

        // First pass: mark headers, collect the ids of real channels, and keep the first channel
        // of each stream id for __EVERY__, which ignores categories and locks.
        channels.forEachIndexed { index, channel ->
            sourceIsHeader[index] = isCategoryHeaderChannelFast(channel, categoryNames)
            if (!sourceIsHeader[index]) {
                realChannelIds.add(channel.streamId)
            }
            if (allUnfilteredIds.add(channel.streamId)) {
                allChannelsUnfiltered.add(channel)
            }
        }

        // The second pass keeps channels with a blank category or a category in the list; all
        // others drop out of the per-category lists and __ALL__.
        channels.forEachIndexed { index, channel ->
            if (channel.categoryId.isBlank() || channel.categoryId in categoryIds) {
                // realChannelIds.add also reserves a header's id. Of two headers sharing id 900,
                // only the first survives, and a header that reuses a real channel's id is
                // dropped.
                if (sourceIsHeader[index]) {
                    // Header rows are kept only when their id does not clash with a real channel.
                    if (!isSectionHeaderChannel(channel) || !realChannelIds.add(channel.streamId)) {
                        return@forEachIndexed
                    }
                    headerIds.add(channel.streamId)
                }
                // __ALL__ leaves out locked categories and keeps the first channel of each stream
                // id.
                if (channel.categoryId !in lockedNow && allChannelsSeen.add(channel.streamId)) {
                    allChannelsFiltered.add(channel)
                }
                // Per-category lists are de-duplicated by stream id within their own category
                // only, so one stream can appear in several categories.
                if (seenInGroup.getOrPut(channel.categoryId) { HashSet() }.add(channel.streamId)) {
                    groupedMutable.getOrPut(channel.categoryId) { ArrayList() }.add(channel)
                }
            }
        }

        // Capacity includes one extra slot, and the three virtual keys are added after the real
        // ones. __HEADERS__ draws its headers from __ALL__, so headers of locked categories are
        // left out.
        HashMap<String, List<XtreamLiveChannel>>(groupedMutable.size + 1).apply {
            putAll(groupedMutable)
            put("__ALL__", allChannelsFiltered)
            put("__EVERY__", allChannelsUnfiltered)
            put("__HEADERS__", allChannelsFiltered.filter { it.streamId in headerIds })
        }
    }

    // Ids of the header rows. They are passed into the channel panels as hiddenIds, where they
    // span the grid and get no number.
    val dynamicHeaderIds = remember(channelsByCategory) {
        val headers = channelsByCategory["__HEADERS__"] ?: emptyList()
        HashSet<Int>().apply {
            for (header in headers) {
                add(header.streamId)
            }
        }
    }

    val channelsListState = rememberLazyListState()
    val channelsGridState = rememberLazyGridState()
    // Job of the latest focus move into the channels, cancelled when a new one starts.
    val channelFocusJob = remember { mutableStateOf<Job?>(null) }
    val playingChannelFocusRequester = remember { FocusRequester() }
    // Running focus loops compare against this stamp, and a change ends a focusChannels loop at
    // its next check. A channel click here resets it to 0.
    val channelFocusStamp = remember { mutableStateOf(0L) }

    // Back from fullscreen on TV: focus the playing channel again.
    LaunchedEffect(backFromFullscreen) {
        // backFromFullscreen counts returns from fullscreen; the initial 0 is ignored. Only TV
        // refocuses, targeting the playing channel's row in the selected category.
        if (backFromFullscreen != 0 && isTvPanel) {
            focusChannels(gridMode, channelsGridState, channelsListState, channelFocusStamp, playingChannelFocusRequester, firstChannelFocusRequester, indexOfPlaying(selectedChannel, channels, channelsByCategory, favorites, categoryState.selectedCategory))
        }
    }

    val initialScrollDone = remember { mutableStateOf(false) }
    // Scrolls once to one row above the playing channel, the first time it shows up in the
    // selected category. The keys rerun the check as the map fills or the playing channel changes,
    // until an index is found; only the list state scrolls.
    LaunchedEffect(channelsByCategory.size, selectedChannel?.streamId) {
        if (!initialScrollDone.value) {
            val index = indexOfPlaying(selectedChannel, channels, channelsByCategory, favorites, categoryState.selectedCategory)
            if (index >= 0) {
                initialScrollDone.value = true
                runCatching {
                    channelsListState.scrollToItem(if (index > 0) index - 1 else 0)
                }
            }
        }
    }

    // The focused category and a timestamp are recorded on each category focus, and
    // selectCategoryFromFocus writes the stamp too.
    val categoryFocusStamp = remember { mutableStateOf(0L) }
    val focusedCategoryId = remember { mutableStateOf<String?>(null) }
    val arrowFocusRequester = remember { FocusRequester() }
    val categoryPersistJob = remember { mutableStateOf<Job?>(null) }
    val logosJob = remember { mutableStateOf<Job?>(null) }
    val arrowInitialFocusDone = remember { mutableStateOf(false) }

    // Arrow mode on TV focuses the channels once, as soon as any are loaded.
    LaunchedEffect(arrowMode, channelsByCategory.size) {
        // arrowInitialFocusDone makes this a one-time move, which waits until __ALL__ has
        // channels.
        if (arrowMode && isTvPanel && !arrowInitialFocusDone.value) {
            if (!channelsByCategory["__ALL__"].isNullOrEmpty()) {
                arrowInitialFocusDone.value = true
                focusChannels(gridMode, channelsGridState, channelsListState, channelFocusStamp, playingChannelFocusRequester, firstChannelFocusRequester, indexOfPlaying(selectedChannel, channels, channelsByCategory, favorites, categoryState.selectedCategory))
            }
        }
    }

    // Arrow mode puts the selector above the channel panel; the return below skips the two-column
    // layout.
    if (arrowMode) {
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.spacedBy(if (compactDevice) 5.dp else 8.dp)
        ) {
            // The count, step and pick callbacks close over this call's lists, states and jobs.
            CategoryArrowSelector(
                categoryEntries,
                categoryState.selectedCategory,
                { categoryId: String ->
                    countChannelsInCategory(dynamicHeaderIds, channels, channelsByCategory, favorites, categoryId)
                },
                language,
                strings,
                compactDevice,
                isTvPanel,
                arrowFocusRequester,
                firstChannelRequester,
                categoryBackRequester,
                { step: Int ->
                    stepCategory(
                        categoryEntries, categoryState, categorySelectionJob, onCategoryChanged, categoryScope, channelsListState,
                        categoryPersistJob, panelContext, step
                    )
                },
                { categoryId: String ->
                    pickCategory(
                        categorySelectionJob, categoryState, onCategoryChanged, categoryScope, channelsListState,
                        categoryPersistJob, panelContext, categoryId
                    )
                },
                {
                    // Cancels the previous focus job, so only one focus loop runs at a time, then
                    // moves focus to the playing channel's row.
                    channelFocusJob.value?.cancel()
                    channelFocusJob.value = categoryScope.launch {
                        focusChannels(gridMode, channelsGridState, channelsListState, channelFocusStamp, playingChannelFocusRequester, firstChannelFocusRequester, indexOfPlaying(selectedChannel, channels, channelsByCategory, favorites, categoryState.selectedCategory))
                    }
                }
            )
            // Arguments are positional. The header ids fill hiddenIds, the favourites fill
            // orderedIds, and the click lambda sits in the onToggleHidden slot. In arrow mode the
            // selector's requester is the fourth focus target.
            FilteredChannelsPanel(
                categoryState,
                initialCategoryId,
                channelsListState,
                channelsByCategory,
                dynamicHeaderIds,
                selectedChannel,
                favorites,
                onToggleFavorite,
                onToggleSort,
                { channel: XtreamLiveChannel ->
                    channelFocusStamp.value = 0L
                    // Clearing the stamp ends a running focus loop at its next check, unless the
                    // stamp was already 0.
                    onChannelClick(channel)
                },
                strings,
                gridMode,
                onChannelBack,
                firstChannelFocusRequester,
                playingChannelFocusRequester,
                categoryBackRequester,
                channelsGridState,
                arrowFocusRequester,
                onChannelSelected,
                language,
                Modifier.fillMaxWidth().weight(1f)
            )
        }
        return
    }

    val textMeasurer = rememberTextMeasurer()
    val textStyle = LocalTextStyle.current
    val density = LocalDensity.current
    // A zoom below 1 is treated as 1, so the widths below are only ever divided down.
    var zoom = UiZoom.value
    if (zoom < 1f) {
        zoom = 1f
    }
    // Example: TV at zoom 1.25 caps the panel at 224 / 1.25 = 179.2 dp.
    val maxCategoryWidth = (if (isTvPanel) 224.dp else if (phoneLayout) 168.dp else 242.dp) / zoom
    // Category panel width follows the widest of the longest category names.
    val categoryPanelWidth = remember(
        categoryEntries, compactDevice, phoneLayout, maxCategoryWidth, density.density, density.fontScale, zoom
    ) {
        // The width is recomputed when the entries, layout flags, density, font scale or zoom
        // change.
        val labelStyle = textStyle.copy(
            fontSize = if (compactDevice) 9.sp else 11.sp,
            fontWeight = FontWeight.Bold
        )
        // Only the 12 longest names by character count are measured, and the widest in pixels
        // wins. A failed measurement counts as 0.
        val widestLabel = categoryEntries
            .sortedByDescending { it.name.length }
            .take(12)
            .maxOfOrNull { entry ->
                runCatching { textMeasurer.measure(entry.name, labelStyle).size.width }.getOrDefault(0)
            }
        val textWidth = widestLabel ?: 0
        // Padding of 64 or 92 dp is added to the text. Example: 300 px at density 2 is 150 dp,
        // plus 92 dp gives 242 dp, which is clamped to 224 dp on TV.
        val measuredWidth = with(density) { textWidth.toDp() } + (if (compactDevice) 64.dp else 92.dp)
        val minWidth = (if (phoneLayout) 112.dp else if (compactDevice) 132.dp else 160.dp) / zoom
        // If the minimum exceeds the maximum, it is lowered to the maximum, so coerceIn never gets
        // an empty range.
        measuredWidth.coerceIn(if (minWidth > maxCategoryWidth) maxCategoryWidth else minWidth, maxCategoryWidth)
    }

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(if (compactDevice) 6.dp else 12.dp)
    ) {
        // The first callback records focus and starts the debounced selection. The second (Right
        // or OK) selects at once and moves into the channels through moveFocusToChannels. The
        // width is a fixed 176 dp divided by zoom on phones, and the measured width otherwise.
        CategoriesPanel(
            categories,
            categoryEntries,
            categoryState,
            selectedChannel?.categoryId,
            { categoryId: String ->
                focusedCategoryId.value = categoryId
                // The uptime stamp is set before the debounced selection starts.
                categoryFocusStamp.value = SystemClock.uptimeMillis()
                onCategoryPicked(
                    categoryState, categoryFocusStamp, categorySelectionJob, categoryScope, logosJob, categoryEntries, channels,
                    channelsByCategory, favorites, panelContext, isTvPanel, channelsListState, categoryId
                )
            },
            { categoryId: String ->
                moveFocusToChannels(
                    categoryState, categorySelectionJob, onCategoryChanged, panelContext, isTvPanel, channelFocusJob, categoryScope,
                    selectedChannel, channels, channelsByCategory, favorites, gridMode, channelsGridState, channelsListState,
                    channelFocusStamp, playingChannelFocusRequester, firstChannelFocusRequester, categoryId
                )
            },
            strings,
            categoriesFocusRequester,
            selectedCategoryFocusRequester,
            categoryExitFocusRequester,
            initialCategory,
            categoryBackRequester,
            playingChannelRequester,
            language,
            onCategoryLongClick,
            compactDevice,
            modifier = Modifier
                .width(if (phoneLayout) 176.dp / zoom else categoryPanelWidth)
                .fillMaxHeight()
        )

        // Same positional mapping as in arrow mode, but here the fourth focus target is the
        // caller's first-channel requester.
        FilteredChannelsPanel(
            categoryState,
            initialCategoryId,
            channelsListState,
            channelsByCategory,
            dynamicHeaderIds,
            selectedChannel,
            favorites,
            onToggleFavorite,
            onToggleSort,
            { channel: XtreamLiveChannel ->
                channelFocusStamp.value = 0L
                onChannelClick(channel)
            },
            strings,
            gridMode,
            onChannelBack,
            firstChannelFocusRequester,
            playingChannelFocusRequester,
            categoryBackRequester,
            channelsGridState,
            firstChannelRequester,
            onChannelSelected,
            language,
            Modifier.weight(1f).fillMaxHeight()
        )
    }
}

/**
 * Immediate selection on Right or OK. It cancels the debounced selection and stores the category
 * for the caller and in settings. It then scrolls (touch) or scrolls and focuses (TV) to the
 * playing channel's row, or to the first row when that channel isn't listed. Both paths return
 * true.
 */
private fun moveFocusToChannels(
    state: CategorySelectionState,
    pendingJob: MutableState<Job?>,
    onCategoryChanged: (String) -> Unit,
    context: Context,
    focusChannelsNow: Boolean,
    pendingScroll: MutableState<Job?>,
    scope: CoroutineScope,
    selectedChannel: XtreamLiveChannel?,
    channels: List<XtreamLiveChannel>,
    channelsByCategory: HashMap<String, List<XtreamLiveChannel>>,
    favorites: List<Int>,
    gridMode: Boolean,
    channelsGridState: LazyGridState,
    channelsListState: LazyListState,
    channelFocusStamp: MutableState<Long>,
    playingChannelFocusRequester: FocusRequester,
    firstChannelFocusRequester: FocusRequester,
    categoryId: String
): Boolean {
    // Compared before the assignment below overwrites it.
    val categoryChanged = state.selectedCategory != categoryId
    // A pending debounced selection could otherwise land later and replace this one.
    pendingJob.value?.cancel()
    state.selectedCategory = categoryId
    onCategoryChanged.invoke(categoryId)
    // Settings are written only when the stored last category differs.
    if (SettingsStore.current.lastLiveCategory != categoryId) {
        SettingsStore.update(context) { it.copy(lastLiveCategory = categoryId) }
    }
    val playingIdx = indexOfPlaying(selectedChannel, channels, channelsByCategory, favorites, categoryId)
    // Without TV focus handling, only the list or grid scrolls.
    if (!focusChannelsNow) {
        pendingScroll.value?.cancel()
        pendingScroll.value = scope.launch { scrollChannelsTo(gridMode, channelsGridState, channelsListState, playingIdx) }
        return true
    }
    pendingScroll.value?.cancel()
    pendingScroll.value = scope.launch {
        // When the category is unchanged, the index is computed again inside the coroutine.
        val focusIdx = if (categoryChanged) playingIdx else indexOfPlaying(selectedChannel, channels, channelsByCategory, favorites, categoryId)
        focusChannels(gridMode, channelsGridState, channelsListState, channelFocusStamp, playingChannelFocusRequester, firstChannelFocusRequester, focusIdx)
    }
    return true
}

/**
 * Keeps only the latest persist: the previous job is cancelled before the suspend overload is
 * launched.
 */
private fun persistCategoryLater(pendingJob: MutableState<Job?>, scope: CoroutineScope, context: Context, categoryId: String) {
    pendingJob.value?.cancel()
    pendingJob.value = scope.launch { persistCategoryLater(categoryId, context) }
}

/**
 * Selection from the arrow selector or its popup. It cancels the debounced job; only when the id
 * differs does it update the state, notify the caller, scroll the list to the top and schedule
 * persistence.
 */
private fun pickCategory(
    pendingJob: MutableState<Job?>,
    state: CategorySelectionState,
    onCategoryChanged: (String) -> Unit,
    scope: CoroutineScope,
    channelsListState: LazyListState,
    pendingScroll: MutableState<Job?>,
    context: Context,
    categoryId: String,
) {
    pendingJob.value?.cancel()
    if (state.selectedCategory == categoryId) return
    state.selectedCategory = categoryId
    onCategoryChanged.invoke(categoryId)
    resetChannelsScroll(scope, channelsListState)
    // The second job holder receives the persist job.
    persistCategoryLater(pendingScroll, scope, context, categoryId)
}

private fun prefetchLogosAround(
    pendingJob: MutableState<Job?>,
    scope: CoroutineScope,
    categories: List<CategoryEntry>,
    channels: List<XtreamLiveChannel>,
    channelsByCategory: HashMap<String, List<XtreamLiveChannel>>,
    favorites: List<Int>,
    context: Context,
    categoryId: String
) {
    // Nothing is prefetched while channel logos are off; otherwise only the newest prefetch keeps
    // running.
    if (!SettingsStore.current.showChannelLogos) return
    pendingJob.value?.cancel()
    pendingJob.value = scope.launch {
        prefetchLogosAround(categories, categoryId, channels, channelsByCategory, favorites, context)
    }
}

/**
 * Only the list state is reset; the grid keeps its position.
 */
private fun resetChannelsScroll(scope: CoroutineScope, channelsListState: LazyListState) {
    scope.launch {
        runCatching { channelsListState.scrollToItem(0) }
    }
}

// Scrolls so that the item above the target stays visible.
private suspend fun scrollChannelsTo(
    gridMode: Boolean,
    gridState: LazyGridState,
    listState: LazyListState,
    index: Int,
) {
    // Example: index 5 scrolls to 4; index 0 and -1 both scroll to 0.
    val target = if (index > 0) index - 1 else 0
    runCatching {
        if (gridMode) gridState.scrollToItem(target)
        else listState.scrollToItem(target)
    }
}

/**
 * Focus-driven selection. The logo prefetch starts at once, but the selection waits for focus to
 * settle. Only the shared state and the list scroll change here; onCategoryChanged is called by
 * the Right/OK path instead.
 */
private fun selectCategoryFromFocus(
    state: CategorySelectionState,
    pendingFocusTime: MutableState<Long>,
    pendingJob: MutableState<Job?>,
    scope: CoroutineScope,
    logosJob: MutableState<Job?>,
    categories: List<CategoryEntry>,
    channels: List<XtreamLiveChannel>,
    channelsByCategory: HashMap<String, List<XtreamLiveChannel>>,
    favorites: List<Int>,
    context: Context,
    isTvPanel: Boolean,
    channelsListState: LazyListState,
    categoryId: String,
) {
    prefetchLogosAround(logosJob, scope, categories, channels, channelsByCategory, favorites, context, categoryId)
    // For the same category nothing more happens after the prefetch.
    if (state.selectedCategory == categoryId) return
    pendingFocusTime.value = SystemClock.uptimeMillis()
    pendingJob.value?.cancel()
    // Debounce selection while focus moves through the category list.
    pendingJob.value = scope.launch {
        // Example on TV: focus passing three categories 100 ms apart cancels the first two jobs,
        // and only the last is selected, 150 ms after focus stops.
        delay(if (isTvPanel) 150L else 220L)
        // Checked again after the wait, since another path may have selected the category
        // meanwhile.
        if (state.selectedCategory != categoryId) {
            state.selectedCategory = categoryId
            resetChannelsScroll(scope, channelsListState)
        }
    }
}

/**
 * Arrow step: moves step places from the current entry, or from index 0 when the current id is
 * missing.
 */
private fun stepCategory(
    list: List<CategoryEntry>,
    state: CategorySelectionState,
    pendingJob: MutableState<Job?>,
    onCategoryChanged: (String) -> Unit,
    scope: CoroutineScope,
    channelsListState: LazyListState,
    pendingScroll: MutableState<Job?>,
    context: Context,
    step: Int,
) {
    if (list.isEmpty()) return
    val idx = list.indexOfFirst { it.id == state.selectedCategory }.let { if (it >= 0) it else 0 }
    val n = list.size
    // Wraps around in both directions.
    val next = ((idx + step) % n + n) % n
    // Example: with 5 entries, index 0 and step -1 give ((-1 % 5) + 5) % 5 = 4; index 4 and step 1
    // give 0.
    pickCategory(pendingJob, state, onCategoryChanged, scope, channelsListState, pendingScroll, context, list[next].id)
}

/**
 * Category card for a picker. The fill and border follow focus first, then selection. A confirm
 * key or a click calls onClick, and the selected card shows a check at the end.
 */
@Composable
internal fun PickerCategoryCard(
    entry: CategoryEntry,
    selected: Boolean,
    usePills: Boolean,
    compact: Boolean,
    focusRequester: FocusRequester,
    onClick: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(if (compact) 10.dp else 12.dp)
    val fill = if (focused) {
        LivaColors.softFocus(LivaColors.focusedFill)
    } else if (selected) {
        LivaColors.selectedFill
    } else {
        LivaColors.surface
    }
    // Pills drop the start inset. The border is 1 dp only when the card is neither focused nor
    // selected.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = if (usePills) 0.dp else if (compact) 8.dp else 10.dp)
            .clip(shape)
            .background(fill)
            .border(
                width = if (!focused && !selected) 1.dp else 2.dp,
                color = if (focused) {
                    // Focus uses the full accent and selection a 60% accent.
                    LivaColors.accent
                } else if (selected) {
                    LivaColors.accent.copy(alpha = 0.6f)
                } else {
                    LivaColors.border
                },
                shape = shape,
            )
            .focusRequester(focusRequester)
            .onFocusChanged { focused = it.isFocused }
            // Confirm keys are consumed; the click fires when the key is released.
            .onKeyEvent { event ->
                if (event.nativeKeyEvent.keyCode != KeyEvent.KEYCODE_DPAD_CENTER &&
                    event.nativeKeyEvent.keyCode != KeyEvent.KEYCODE_ENTER &&
                    event.nativeKeyEvent.keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER
                ) {
                    false
                } else {
                    if (event.nativeKeyEvent.action == KeyEvent.ACTION_UP) onClick()
                    true
                }
            }
            .clickable(onClick = onClick)
            .padding(
                horizontal = if (compact) 10.dp else 12.dp,
                vertical = if (compact) 8.dp else 10.dp,
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = entry.name,
            modifier = Modifier.weight(1f, fill = false),
            color = LivaColors.onFocusIf(
                focused,
                if (selected && !focused) LivaColors.accentLight else LivaColors.textPrimary,
            ),
            fontSize = if (compact) 12.sp else 14.sp,
            fontWeight = if (!selected && !usePills) FontWeight.Medium else FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // The source badge appears only in card mode, not with pills.
        if (!usePills) {
            CategorySourceBadge(entry.id, compact, Modifier.padding(start = 6.dp))
        }
        if (selected) {
            // The spacer pushes the check to the end of the row.
            Spacer(modifier = Modifier.weight(1f))
            Icon(
                imageVector = Icons.Filled.Check,
                contentDescription = null,
                modifier = Modifier.size(if (compact) 14.dp else 16.dp),
                tint = LivaColors.onFocusIf(focused, LivaColors.accent),
            )
        }
    }
}

/**
 * Resolves the list shown for a category, without search. A user category goes through UserLive;
 * otherwise favourites come from __ALL__ in stored order, ALL gives __ALL__, and any other id
 * gives its own list or an empty one.
 */
fun channelsShownFor(
    userChannels: List<XtreamLiveChannel>,
    byCategory: HashMap<String, List<XtreamLiveChannel>>,
    epgIndex: List<Int>,
    selected: String
): List<XtreamLiveChannel> = UserLive.filter(selected, userChannels) ?: when {
    selected == "FAVORITES" ->
        FavoritesStore.inOrder(byCategory["__ALL__"].orEmpty(), epgIndex) { it.streamId }
    selected == "ALL" -> byCategory["__ALL__"].orEmpty()
    else -> byCategory[selected].orEmpty()
}

/**
 * Scrolls to the channel row, then requests focus several times: [focus1] while [viewIndex] > 0
 * during the first ten attempts, [focus2] otherwise. Stops early once [loadRequestTicks] changes
 * during an attempt.
 */
suspend fun focusChannels(
    landscape: Boolean,
    channelList: LazyGridState,
    scope: LazyListState,
    loadRequestTicks: MutableState<Long>,
    focus1: FocusRequester,
    focus2: FocusRequester,
    viewIndex: Int
) {
    // Scrolls first so the row can compose, then waits 64 ms.
    scrollChannelsTo(landscape, channelList, scope, viewIndex)
    delay(64)
    // Each attempt takes about 130 ms, so 14 attempts plus the first wait add up to about 1.9 s. A
    // successful request doesn't end the loop.
    repeat(14) { attempt ->
        val tick = loadRequestTicks.value
        val target = if (viewIndex > 0 && attempt < 10) focus1 else focus2
        runCatching { target.requestFocus() }
        delay(70)
        // The stamp changed during this attempt, so the loop stops.
        if (loadRequestTicks.value != tick) return
        // Scroll to the row once more partway through the attempts.
        if (viewIndex > 0 && attempt == 4) {
            scrollChannelsTo(landscape, channelList, scope, viewIndex)
        }
        delay(60)
    }
}

/**
 * Row index of the playing channel in the list channelsShownFor gives for the category. It is -1
 * when nothing plays or the channel isn't in that list.
 */
fun indexOfPlaying(
    live: XtreamLiveChannel?,
    userChannels: List<XtreamLiveChannel>,
    byCategory: HashMap<String, List<XtreamLiveChannel>>,
    epgIndex: List<Int>,
    selective: String
): Int {
    live ?: return -1
    return channelsShownFor(userChannels, byCategory, epgIndex, selective)
        .indexOfFirst { it.streamId == live.streamId }
}

private fun ignoreChannel(channel: XtreamLiveChannel) = Unit

private fun XtreamLiveCategory.normalizedCategoryName(): String =
    categoryName.normalizeCategoryName()

/**
 * Counts the shown channels of a category, leaving out ids in the ignored set. Example: 12
 * channels with 2 ignored header ids give 10.
 */
private fun countMatchingChannels(
    ignored: HashSet<Int>,
    userChannels: List<XtreamLiveChannel>,
    byCategory: HashMap<String, List<XtreamLiveChannel>>,
    epgIndex: List<Int>,
    categoryId: String
): Int {
    val matches = channelsShownFor(userChannels, byCategory, epgIndex, categoryId)
    if (matches.isEmpty()) return 0
    return matches.count { it.streamId !in ignored }
}

/**
 * Cancels the pending job, if any, and launches a new one in [scope] that focuses the row of
 * [user] in the channel list.
 */
private fun launchChannelLoad(
    loadJob: MutableState<Job?>,
    scope: CoroutineScope,
    focus: CategorySelectionState,
    user: XtreamLiveChannel,
    userChannels: List<XtreamLiveChannel>,
    byCategory: HashMap<String, List<XtreamLiveChannel>>,
    epgIndex: List<Int>,
    landscape: Boolean,
    channelList: LazyGridState,
    scope2: LazyListState,
    loadRequestTicks: MutableState<Long>,
    focus1: FocusRequester,
    focus2: FocusRequester
) {
    // Only the newest load job keeps running.
    loadJob.value?.cancel(null)
    loadJob.value = scope.launch {
        // The index is resolved inside the coroutine, from the selection at run time.
        val index = indexOfPlaying(user, userChannels, byCategory, epgIndex, focus.selectedCategory)
        focusChannels(landscape, channelList, scope2, loadRequestTicks, focus1, focus2, index)
    }
}

/**
 * Records the tap time and passes the channel to [onSelect] when a search is active or the
 * channel belongs to the selected category.
 */
private fun onChannelTap(
    loadRequestTicks: MutableState<Long>,
    focus: CategorySelectionState,
    searchQuery: String,
    epgIndex: List<Int>,
    onSelect: (XtreamLiveChannel) -> Unit,
    channel: XtreamLiveChannel
) {
    // The stamp is written before the gate check, so a running focus loop stops even when the tap
    // is refused.
    loadRequestTicks.value = SystemClock.uptimeMillis()
    val selected = focus.selectedCategory
    // Gate example: with FAVORITES selected and stream 42 in the favourite list, a tap on channel
    // 42 passes. A channel of another category with no search running is refused, unless UserLive
    // lists it under the selected id.
    val gateOpen = searchQuery.isNotBlank() ||
        selected == "ALL" ||
        (selected == "FAVORITES" && channel.streamId in epgIndex) ||
        UserLive.contains(selected, channel.streamId) ||
        channel.categoryId == selected
    if (gateOpen) onSelect(channel)
}

@Suppress("NOTHING_TO_INLINE")
private inline fun updateContextCategory(focus: CategorySelectionState) {
    // Only writes the shared field; it is inlined at the SideEffect.
    LiveChannelActions.contextCategory = focus.selectedCategory
}

/**
 * Forwards a category picked in the category list to [selectCategoryFromFocus].
 */
private fun onCategoryPicked(
    focus: CategorySelectionState,
    pendingFocusTime: MutableState<Long>,
    pendingJob: MutableState<Job?>,
    scope: CoroutineScope,
    logosJob: MutableState<Job?>,
    categories: List<CategoryEntry>,
    userChannels: List<XtreamLiveChannel>,
    byCategory: HashMap<String, List<XtreamLiveChannel>>,
    epgIndex: List<Int>,
    context: Context,
    landscape: Boolean,
    items: LazyListState,
    categoryId: String
) {
    selectCategoryFromFocus(
        focus, pendingFocusTime, pendingJob, scope, logosJob,
        categories, userChannels, byCategory, epgIndex, context, landscape, items, categoryId
    )
}

/**
 * Records the tap time and passes the channel to [onSelect] when a search is active or the
 * channel belongs to the selected category.
 */
private fun onChannelTapFromPicker(
    loadRequestTicks: MutableState<Long>,
    focus: CategorySelectionState,
    searchQuery: String,
    epgIndex: List<Int>,
    onSelect: (XtreamLiveChannel) -> Unit,
    channel: XtreamLiveChannel
) {
    loadRequestTicks.value = SystemClock.uptimeMillis()
    val selected = focus.selectedCategory
    val gateOpen = searchQuery.isNotBlank() ||
        selected == "ALL" ||
        (selected == "FAVORITES" && channel.streamId in epgIndex) ||
        UserLive.contains(selected, channel.streamId) ||
        channel.categoryId == selected
    if (gateOpen) onSelect(channel)
}

/** One line of text that steps its size down (to [minSize] at least) until it fits the width. */
@Composable
fun AutoShrinkText(
    text: String,
    size: TextUnit,
    minSize: TextUnit,
    color: Color,
    weight: FontWeight,
    modifier: Modifier = Modifier,
    align: TextAlign? = null,
) {
    // The size restarts at the full value whenever the text or the start size changes.
    var fontSize by remember(text, size) { mutableStateOf(size) }
    Text(
        text,
        modifier,
        color = color,
        fontSize = fontSize,
        fontWeight = weight,
        textAlign = align,
        maxLines = 1,
        softWrap = false,
        overflow = TextOverflow.Ellipsis,
        onTextLayout = { layout ->
            // One step of 0.5 sp per layout pass while the line still overflows.
            if (layout.hasVisualOverflow && fontSize.value > minSize.value) {
                // Each overflowing layout lowers the size and causes another layout. Example: 13
                // sp with a 7 sp floor takes at most 12 steps, and a text that fits at 10.5 sp
                // stops there.
                fontSize = (fontSize.value - 0.5f).coerceAtLeast(minSize.value).sp
            }
        },
    )
}
