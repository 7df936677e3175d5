/*
 * Turns one drag-handle gesture into whole-row steps: it claims the first press, calls start,
 * reports each row crossed as +1 or -1 until release, then calls end.
 */
package com.galvotia.player.ui.settings

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.positionChange

internal suspend fun AwaitPointerEventScope.dragHandleLoop(
    rowPx: Float,
    start: State<() -> Unit>,
    step: State<(Int) -> Unit>,
    end: State<() -> Unit>,
) {
    val firstDown = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Main)
    firstDown.consume()

    start.value()

    var dragId = firstDown.id
    var accPx = 0f
    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Main)
        // If the tracked pointer vanishes, another one is followed; with none left the loop ends.
        val change = event.changes.firstOrNull { it.id == dragId }
            ?: event.changes.firstOrNull()
            ?: break
        dragId = change.id

        if (!change.pressed) {
            change.consume()
            break
        }

        // Converte o deslocamento vertical acumulado em passos de uma linha.
        accPx += change.positionChange().y
        change.consume()
        // Each step spends one rowPx: accPx 250 with rowPx 100 gives two +1 steps and keeps 50 for
        // later moves.
        while (accPx > rowPx) {
            step.value(1)
            accPx -= rowPx
        }
        while (accPx < -rowPx) {
            step.value(-1)
            accPx += rowPx
        }
    }
    end.value()
}
