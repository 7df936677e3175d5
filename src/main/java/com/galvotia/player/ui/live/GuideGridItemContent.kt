/*
 * Adapts one lazy-list item index into a GuideRow call for the matching channel lane. Layout
 * values and callbacks come in fixed through the constructor, while window start, lane width,
 * clock, selected row, focus, touch selection, cursor and sheet flags arrive as shared mutable
 * state holders whose values are read during invoke.
 */
package com.galvotia.player.ui.live

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import com.galvotia.player.data.xtream.XtreamApi
import com.galvotia.player.data.xtream.XtreamLiveChannel

// Item content for each channel lane of the guide grid.
internal class GuideGridItemContent(
    private val items: List<XtreamLiveChannel>,
    private val api: XtreamApi,
    private val channels: List<XtreamLiveChannel>,
    private val version: Int,
    private val visibleMs: Long,
    private val pxPerMinute: Float,
    private val channelColumn: Float,
    private val rowHeight: Float,
    private val compact: Boolean,
    private val reminderIds: HashSet<String>,
    private val strings: GuideStrings,
    private val onWatch: (XtreamLiveChannel) -> Unit,
    private val rows: List<RowItem>,
    private val tv: Boolean,
    private val onReplay: (XtreamLiveChannel, com.galvotia.player.data.xtream.XtreamEpgProgram) -> Unit,
    private val context: Context,
    private val windowStart: MutableLongState,
    private val laneWidth: MutableState<Dp>,
    private val now: MutableLongState,
    private val selectedRow: MutableIntState,
    private val gridFocused: MutableState<Boolean>,
    private val touchSelected: MutableState<Boolean>,
    private val cursor: MutableLongState,
    private val sheetOpen: MutableState<Boolean>,
) {
    /**
     * Called with the lazy list's item index, which must be a valid position in items or the
     * lookup below throws.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val channel = items[index]
        // focused needs the row to be selected plus either grid focus or a touch selection: with
        // selectedRow 2, index 2, gridFocused false and touchSelected true, selected and focused
        // are both true; at index 3 both are false.
        GuideRow(
            channel = channel,
            api = api,
            channels = channels,
            version = version,
            windowStart = windowStart.longValue,
            visibleMs = visibleMs,
            pxPerMinute = pxPerMinute,
            channelColumn = channelColumn,
            rowHeight = rowHeight,
            laneWidth = laneWidth.value,
            compact = compact,
            now = now.longValue,
            selected = index == selectedRow.intValue,
            focused = (gridFocused.value || touchSelected.value) && index == selectedRow.intValue,
            cursor = cursor.longValue,
            reminderIds = reminderIds,
            strings = strings,
            onSelect = remember(index, onWatch, channel) { GuideGridSelectAction(index, onWatch, channel, selectedRow, touchSelected) },
            onOpen = remember(index, rows, compact, tv, onWatch, onReplay, context, strings, channel) {
                // Both actions are cached by remember and rebuilt only when a listed key changes;
                // state holders are passed as objects rather than values, so cached actions still
                // reach current selection, cursor and window.
                guideGridOpenAction(index, compact, tv, channel, selectedRow, rows, cursor, windowStart, touchSelected, sheetOpen, onWatch, onReplay, context, strings)
            },
        )
    }
}
