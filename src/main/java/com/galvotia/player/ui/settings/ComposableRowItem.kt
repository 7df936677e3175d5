/*
 * Draws one row of the channel order list. It derives the row's selected and picked flags from the
 * shared focused and picked ids, and reuses or rebuilds four callbacks. It then passes all of this
 * to OrderRowView. Every row shares the same three state holders.
 */
package com.galvotia.player.ui.settings

import com.galvotia.player.R
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import android.content.Context
import unnamed.f40
import unnamed.g40
import unnamed.m40
import unnamed.ow1
import unnamed.te1
import unnamed.zr0

internal class ComposableRowItem(
    private val items: List<OrderRow>,
    private val language: AppLanguage,
    private val isTv: Boolean,
    private val rows: List<OrderRow>,
    private val listFocus: zr0,
    private val selectedRowFocus: zr0,
    private val context: Context,
    private val serverUrl: String,
    private val username: String,
    private val categoryId: String,
    private val ids: List<Int>,
    private val focusedIdState: ow1<Int?>,
    private val pickedIdState: ow1<Int?>,
    private val menuForState: ow1<Int?>,
) : (te1, Int, g40, Int) -> Unit {
    override fun invoke(item: te1, index: Int, composer: g40, changed: Int) {
        val m = composer as m40
        val bits = changed
        var localChanged = bits
        // When the caller left the mask-6 bits clear, the item result fills them: 4 if the check
        // on `item` is true, otherwise 2.
        if (bits and 6 == 0) {
            localChanged = bits or if (m.f(item)) 4 else 2
        }
        // Example: changed 0, with the item check true and the index check false, gives 0|4|16 =
        // 20, and 20 and 147 = 16, which is not 146.
        if (bits and 48 == 0) {
            localChanged = localChanged or if (m.d(index)) 32 else 16
        }
        // Skips the row when neither the scope nor the index changed
        if (!m.S(localChanged and 1, localChanged and 147 != 146)) {
            m.V()
            return
        }
        val row = items[index]
        m.b0(-665007145)
        val movedLabel = tr(language, R.string.moved_badge)
        // selected and focusRequester share one comparison, so selectedRowFocus goes only to rows
        // whose stream id equals the focused id.
        val selected = row.streamId == focusedIdOf(focusedIdState)
        val picked = row.streamId == pickedIdOf(pickedIdState)
        val lastRow = index == rows.lastIndex
        val listFocusRequester = if (index == 0) listFocus else null
        val focusRequester = if (row.streamId == focusedIdOf(focusedIdState)) selectedRowFocus else null
        val empty = f40.a

        // Callbacks are remembered per row and rebuilt only when their inputs change
        val focusRowChanged = m.f(row)
        var focusRow = m.P()
        if (focusRowChanged || focusRow === empty) {
            focusRow = FocusRowAction(row, focusedIdState)
            m.l0(focusRow)
        }
        val togglePickChanged = m.f(row)
        var togglePick = m.P()
        if (togglePickChanged || togglePick === empty) {
            togglePick = TogglePickedRowAction(row, pickedIdState)
            m.l0(togglePick)
        }
        val selectFromDpadChanged = m.f(row)
        var selectFromDpad = m.P()
        if (selectFromDpadChanged || selectFromDpad === empty) {
            selectFromDpad = SelectRowAction(row, pickedIdState, focusedIdState, menuForState)
            m.l0(selectFromDpad)
        }
        // All six checks run on every pass because Boolean `or` evaluates both operands.
        val moveChanged = m.f(row) or m.h(context) or m.f(serverUrl) or m.f(username) or
            m.f(categoryId) or m.h(ids)
        var move = m.P()
        if (moveChanged || move === empty) {
            move = ChannelMoveCallback(
                row = row,
                focusedIdState = focusedIdState,
                categoryId = categoryId,
                ids = ids,
                context = context,
                serverUrl = serverUrl,
                username = username,
            )
            // OrderRowView below receives index + 1, so the row at index 0 is shown as number 1.
            m.l0(move)
        }
        // The last argument marks the tenth parameter as left at its default
        OrderRowView(
            index + 1,
            row,
            movedLabel,
            selected,
            picked,
            isTv,
            lastRow,
            listFocusRequester,
            focusRequester,
            null,
            focusRow as () -> Unit,
            togglePick as () -> Unit,
            selectFromDpad as () -> Unit,
            move as (Int) -> Unit,
            m,
            0,
            0,
            512,
        )
        m.p(false)
    }
}
