package com.galvotia.player.ui.live

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.ui.common.PlaylistGroup
import com.galvotia.player.ui.common.PlaylistGroups
import com.galvotia.player.ui.common.playlistGroupKeys
import kotlinx.coroutines.delay

// Picks a category from the popup: remembers the slide direction, closes the popup and refocuses the list.
private fun selectCategoryAndClose(
    cats: List<CategoryEntry>, onCategoryChange: (String) -> Unit,
    previewCategoryId: String,
    direction: MutableState<Int>, catOpen: MutableState<Boolean>,
    listFocus: FocusRequester, newChannelCategoryId: String,
) {
    // indexOfFirst gives -1 for an id that isn't listed, so an unknown preview id always yields a
    // forward (1) direction.
    val newIdx = cats.indexOfFirst { it.id == newChannelCategoryId }
    val oldIdx = cats.indexOfFirst { it.id == previewCategoryId }
    // The direction is stored before onCategoryChange, so it is already set when the category
    // changes.
    setCategoryArrowSelectorDirection(direction, if (newIdx >= oldIdx) 1 else -1)
    setCategoryArrowSelectorOpen(catOpen, false)
    onCategoryChange(newChannelCategoryId)
    // requestFocus throws if the list's requester is not attached; the failure is ignored.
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
    setCategoryArrowSelectorFocused(focused, ev.isFocused)
}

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
 * IntSize is in pixels, so the stored width is in px, not dp.
 */
private fun categoryArrowSelectorOnSize(prop: MutableState<Int>, it: IntSize) {
    setCategoryArrowSelectorWidth(prop, it.width)
}

private fun categoryArrowSelectorStep(
    onStep: (Int) -> Unit,
    direction: MutableState<Int>,
    step: Int,
) {
    setCategoryArrowSelectorDirection(direction, step)
    onStep(step)
}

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

    val playlistName = remember(context) { PlaylistAccounts.active(context)?.label?.takeIf { it.isNotBlank() } ?: strings.categories }

    val playlistGroups = remember(cats) { cats.map { it.id }.playlistGroupKeys() }

    val initialTab = PlaylistGroups.keyOf(previewCategoryId)

    // Starts on the preview category's group if that group exists here, else on the only group,
    // else null.
    val selectedTab = remember { mutableStateOf(initialTab?.takeIf { it in playlistGroups } ?: playlistGroups.singleOrNull()) }

    // Reading both version counters as keys rebuilds the rows when either source changes.
    val groups = remember(cats, selectedTab.value, MergedLive.version, UserLive.version, playlistName) {
        PlaylistGroups.build(
            cats,
            { it.id },
            { id ->
                PlaylistGroups.keyOf(id)?.let { groupKey ->
                    PlaylistGroup(groupKey, MergedLive.categorySourceLabel(id) ?: playlistName, MergedLive.categoryColor(id), null)
                }
            },
            selectedTab.value,
            strings.sectionLabels,
        )
    }

    val hashMap = remember { HashMap<String, FocusRequester>() }

    val listState = rememberLazyListState()

    val lastFocused = remember { mutableStateOf<String?>(null) }

    // Scroll to the selected category (or "ALL") and keep retrying focus until its row is attached.
    LaunchedEffect(Unit) {
        // Target is the row matching the preview category, else the "ALL" row, else index 0. With
        // no rows at all, getOrNull finds nothing and the popup opens without scrolling or
        // focusing.
        val targetIdx = groups.indexOfFirst { it.key == previewCategoryId }.takeIf { it >= 0 } ?: groups.indexOfFirst { it.key == "ALL" }.coerceAtLeast(0)
        groups.getOrNull(targetIdx)?.key?.let { categoryId ->
            runCatching { listState.scrollToItem(maxOf(0, targetIdx - 2)) }
            // requestFocus throws until the target row is composed and attached, so this retries
            // up to 10 times, 60 ms apart (about 600 ms), and stops at the first success.
            repeat(10) {
                delay(60)
                if (runCatching { categoryPickerRequesterFor(hashMap, categoryId).requestFocus() }.isSuccess) return@LaunchedEffect
            }
        }
    }

    // Re-runs whenever the focused row or the rebuilt group list changes, so focus returns to the
    // same key after the rows are recomposed. It tries 6 times, 40 ms apart, then clears the key
    // either way; a null key makes the next run do nothing.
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
    val screenHeightDp = LocalConfiguration.current.screenHeightDp.toFloat()

    Popup(
        alignment = Alignment.TopStart,
        offset = IntOffset(0, with(density) { (6.dp + anchorHeight).roundToPx() }),
        onDismissRequest = onDismiss,
        properties = PopupProperties(focusable = true),
    ) {
        LazyColumn(
            modifier = Modifier.width(220.dp).heightIn(max = screenHeightDp.dp),
            state = listState,
            contentPadding = PaddingValues(start = 6.dp, end = 6.dp, top = 6.dp, bottom = 2.dp),
        ) {
            // Header rows have a null key, so their list key is built from the title. LazyColumn
            // keys must be unique, so section titles must differ and must not clash with a
            // category key.
            items(groups, key = { it.key ?: "__section_${it.title}" }) { groupedRow ->
                if (groupedRow.key == null && groupedRow.title != null) {
                    Text(
                        groupedRow.title,
                        fontSize = 9.sp,
                        color = Color.White.copy(0.6f),
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(start = 6.dp, end = 6.dp, top = 8.dp, bottom = 3.dp),
                    )
                } else {
                    // Any row that is not a titled header must carry a key, or this cast throws.
                    val key = groupedRow.key as String
                    val selected = key == previewCategoryId
                    androidx.compose.foundation.layout.Row(
                        modifier = Modifier.fillMaxWidth().padding(1.dp).focusRequester(categoryPickerRequesterFor(hashMap, key)).onFocusChanged { if (it.isFocused) lastFocused.value = key }.clickable { onPreviewChange(key) }.padding(horizontal = 6.dp).height(32.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            groupedRow.name,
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
