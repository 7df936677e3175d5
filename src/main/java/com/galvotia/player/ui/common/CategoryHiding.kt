package com.galvotia.player.ui.common

import android.content.Context
import android.view.KeyEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.SelectAll
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.R
import com.galvotia.player.data.settings.CategoryLocks
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.settings.MenuOption
import com.galvotia.player.ui.settings.OptionsMenuDialog
import com.galvotia.player.ui.theme.LivaColors

// Kotlin form of the composables that CategoryHidingKt.java holds in decompiled form.

/** Check box of a category row in selection mode: 12 (compact) or 15 dp, the check 3 dp smaller. */
@Composable
fun CategoryCheckBox(checked: Boolean, compact: Boolean) {
    val size = if (compact) 12.dp else 15.dp
    val shape = RoundedCornerShape(4.dp)
    Box(
        Modifier
            .size(size)
            .clip(shape)
            .background(if (checked) LivaColors.accent else Color.Transparent)
            .border(1.5.dp, if (checked) LivaColors.accent else LivaColors.textSecondary, shape),
        contentAlignment = Alignment.Center,
    ) {
        if (checked) {
            Icon(Icons.Filled.Check, null, Modifier.size(size - 3.dp), tint = LivaColors.background)
        }
    }
}

/**
 * Options menu of the category under [CategoryHideState.menuFor]: hide it, hide every category of
 * its code group, select, select all, and (with a [source]) lock or unlock it.
 */
@Composable
fun CategoryHideMenu(
    state: CategoryHideState,
    language: AppLanguage,
    categories: List<Pair<String, String>>,
    onHide: (List<String>) -> Unit,
    source: String? = null,
) {
    val context = LocalContext.current
    val menuFor = state.menuFor ?: return
    val categoryId = menuFor.first
    val categoryTitle = menuFor.second
    val codeEntry = CategoryGroups.codeOf(categoryTitle)
    val sameGroup = remember(menuFor, categories) { CategoryGroups.sameGroup(categoryId, categoryTitle, categories) }
    val options = buildList {
        add(MenuOption(tr(language, R.string.hide_this_category), false, Icons.Filled.VisibilityOff) { onHide(listOf(categoryId)) })
        // "Hide all" needs a code in the title and at least two categories in its group.
        if (codeEntry != null && sameGroup.size >= 2) {
            add(
                MenuOption(
                    tr(language, R.string.hide_all_code_categories, codeEntry.second) + " (" + sameGroup.size + ")",
                    false, Icons.Filled.VisibilityOff,
                ) { onHide(sameGroup) }
            )
        }
        add(MenuOption(tr(language, R.string.select_categories), false, Icons.Filled.Checklist) { state.startSelecting() })
        add(MenuOption(tr(language, R.string.select_all), false, Icons.Filled.SelectAll) {
            // Only hideable ids of the same playlist group as the menu's category are selected.
            val groupKey = PlaylistGroups.keyOf(categoryId)
            state.selectAll(
                categories.map { it.first }
                    .filter { CategoryGroups.isHideable(it) && PlaylistGroups.keyOf(it) == groupKey }
            )
        })
        if (source != null) add(categoryLockOption(context, language, source, categoryId, categoryTitle))
    }
    OptionsMenuDialog(categoryTitle, tr(language, R.string.category_options), options, null) { state.menuFor = null }
}

/**
 * Title row of a category list. In selection mode it shows the Hide pill (with the count, once
 * something is checked) and Cancel; a New pill appears when [onNewClick] is given.
 */
@Composable
fun CategoryListHeader(
    title: String,
    hideState: CategoryHideState,
    language: AppLanguage,
    compact: Boolean,
    selectButtonFocusRequester: FocusRequester,
    cancelButtonFocusRequester: FocusRequester,
    onHide: (List<String>) -> Unit,
    modifier: Modifier = Modifier,
    titleColor: Color? = null,
    titleSize: TextUnit? = null,
    onNewClick: (() -> Unit)? = null,
    newButtonFocusRequester: FocusRequester? = null,
) {
    val defaultNewFocus = remember { FocusRequester() }
    val height = if (compact) 20.dp else 26.dp
    Row(modifier.fillMaxWidth().heightIn(min = height), verticalAlignment = Alignment.CenterVertically) {
        Text(
            title,
            Modifier.weight(1f).padding(horizontal = if (compact) 4.dp else 8.dp, vertical = if (compact) 2.dp else 4.dp),
            color = titleColor ?: LivaColors.textSecondary,
            fontSize = titleSize ?: if (compact) 8.sp else 10.sp,
            fontWeight = FontWeight.Bold,
            softWrap = false,
            maxLines = 1,
        )
        if (hideState.selecting) {
            if (hideState.checked.isNotEmpty()) {
                HeaderPill(
                    tr(language, R.string.hide) + " (" + hideState.checked.size + ")",
                    Icons.Filled.VisibilityOff, null, if (compact) 10.dp else 13.dp, true, compact, height,
                    selectButtonFocusRequester,
                ) {
                    // The checked ids are read before cancel() clears them.
                    val checked = hideState.checked.toList()
                    hideState.cancel()
                    onHide(checked)
                }
            }
            HeaderPill(
                null, Icons.Filled.Close, tr(language, R.string.cancel), if (compact) 11.dp else 14.dp, false, compact,
                height, cancelButtonFocusRequester,
            ) { hideState.cancel() }
        }
        if (onNewClick != null) {
            HeaderPill(
                null, Icons.Filled.Add, tr(language, R.string.uc_new_title), if (compact) 12.dp else 16.dp, true, compact,
                height, newButtonFocusRequester ?: defaultNewFocus, onNewClick,
            )
        }
    }
}

// Rounded pill: focus wins over primary for colours; OK clicks on key up.
@Composable
private fun HeaderPill(
    text: String?,
    icon: ImageVector,
    iconDescription: String?,
    iconSize: Dp,
    primary: Boolean,
    compact: Boolean,
    height: Dp,
    focusRequester: FocusRequester,
    onClick: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(8.dp)
    val contentColor = when {
        focused -> LivaColors.onFocusIf(true, LivaColors.textPrimary)
        primary -> LivaColors.accentLight
        else -> LivaColors.textSecondary
    }
    Row(
        Modifier
            .padding(horizontal = 2.dp)
            .height(height)
            .clip(shape)
            .background(
                if (focused) LivaColors.softFocus(LivaColors.focusedFill)
                else if (primary) LivaColors.accent.copy(alpha = 0.18f) else LivaColors.surface
            )
            .border(
                if (focused) 2.dp else 1.dp,
                if (focused) LivaColors.accent else if (primary) LivaColors.accent.copy(alpha = 0.6f) else LivaColors.border,
                shape,
            )
            .focusRequester(focusRequester)
            .onFocusChanged { focused = it.isFocused }
            .onKeyEvent {
                val event = it.nativeKeyEvent
                val keyCode = event.keyCode
                if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER &&
                    keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER
                ) return@onKeyEvent false
                // Fires on key up, but the down event is consumed as well.
                if (event.action == KeyEvent.ACTION_UP) onClick()
                true
            }
            .focusable()
            .clickable(onClick = onClick)
            .padding(horizontal = if (text == null) (if (compact) 5.dp else 7.dp) else (if (compact) 6.dp else 9.dp)),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Icon(icon, iconDescription, Modifier.size(iconSize), tint = contentColor)
        if (text != null) {
            Text(text, color = contentColor, fontSize = if (compact) 8.sp else 10.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        }
    }
}

/**
 * Action pills of a selection panel: the extras and the main action (only with a selection), then
 * Cancel.
 */
@Composable
fun SelectionActionButtons(
    text: String,
    hasSelection: Boolean,
    language: AppLanguage,
    compact: Boolean,
    actionFocus: FocusRequester,
    cancelFocus: FocusRequester,
    onAction: () -> Unit,
    onCancel: () -> Unit,
    actionIcon: ImageVector = Icons.Filled.VisibilityOff,
    extraActions: List<SelectionExtraAction> = emptyList(),
) {
    val height = if (compact) 20.dp else 26.dp
    Row(verticalAlignment = Alignment.CenterVertically) {
        if (hasSelection) {
            for (extra in extraActions) {
                HeaderPill(extra.text, extra.icon, null, if (compact) 10.dp else 13.dp, true, compact, height, extra.focus, extra.onClick)
            }
            HeaderPill(text, actionIcon, null, if (compact) 10.dp else 13.dp, true, compact, height, actionFocus, onAction)
        }
        HeaderPill(null, Icons.Filled.Close, tr(language, R.string.cancel), if (compact) 11.dp else 14.dp, false, compact, height, cancelFocus, onCancel)
    }
}

/** Hide pill with the checked count (hidden at 0) and Cancel. */
@Composable
fun SelectionHeaderButtons(
    language: AppLanguage,
    count: Int,
    compact: Boolean,
    actionFocus: FocusRequester,
    cancelFocus: FocusRequester,
    onHide: () -> Unit,
    onCancel: () -> Unit,
) {
    SelectionActionButtons(
        tr(language, R.string.hide) + " (" + count + ")", count > 0, language, compact, actionFocus, cancelFocus,
        onHide, onCancel,
    )
}

/**
 * Unlock is offered when a code is set and the lock on this category is manual; otherwise Lock,
 * which first makes sure a code exists.
 */
fun categoryLockOption(
    context: Context,
    language: AppLanguage,
    source: String,
    categoryId: String,
    categoryGroup: String,
): MenuOption {
    val locks = CategoryLocks.INSTANCE
    if (locks.codeSet && locks.isManual(context, source, categoryId)) {
        return MenuOption(tr(language, R.string.pc_unlock_category), false, Icons.Filled.LockOpen) {
            ParentalUi.ask { locks.unlock(context, source, categoryId) }
        }
    }
    return MenuOption(tr(language, R.string.pc_lock_category), false, Icons.Filled.Lock) {
        ParentalUi.ensureCode { locks.lock(context, source, categoryId, categoryGroup) }
    }
}

/** One state per call site, kept across recompositions. */
@Composable
fun rememberCategoryHideState(): CategoryHideState = remember { CategoryHideState() }
