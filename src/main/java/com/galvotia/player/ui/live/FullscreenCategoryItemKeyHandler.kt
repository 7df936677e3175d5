/*
 * Handles remote keys for a fullscreen category item. When a long-press action exists, it tells
 * short OK/Enter presses from long ones. The press start time and the fired flag live in the
 * shared OkKeyPressState, so the down, repeat and up events must all reach the same state.
 */
package com.galvotia.player.ui.live

private class FullscreenCategoryItemKeyHandler(
    private val onLongPress: (() -> Unit)?,
    private val okPress: OkKeyPressState,
    private val onClick: () -> Unit,
    private val onMoveRight: (() -> Boolean)?,
) : (androidx.compose.ui.input.key.KeyEvent) -> Boolean {
    override fun invoke(event: androidx.compose.ui.input.key.KeyEvent): Boolean {
        return handleKey(event.nativeKeyEvent)
    }
    fun handleKey(event: android.view.KeyEvent): Boolean {
        val onLongPress = onLongPress
        if (onLongPress != null &&
            (event.keyCode == android.view.KeyEvent.KEYCODE_DPAD_CENTER ||
                event.keyCode == android.view.KeyEvent.KEYCODE_ENTER)
        ) {
            when (event.action) {
                android.view.KeyEvent.ACTION_DOWN -> {
                    // Repeats while the key is held fire the long action once, after 500 ms,
                    // without waiting for release.
                    if (event.repeatCount == 0) {
                        okPress.startedAt = event.eventTime
                        okPress.longFired = false
                    } else if (!okPress.longFired &&
                        event.eventTime - okPress.startedAt >= 500L
                    ) {
                        okPress.longFired = true
                        onLongPress.invoke()
                    }
                }

                android.view.KeyEvent.ACTION_UP -> {
                    // A zero start means no tracked down, so a stray up does nothing. A 600 ms
                    // hold with no repeats fires the long action, while a 200 ms press clicks.
                    if (okPress.startedAt != 0L && !okPress.longFired) {
                        val held = event.eventTime - okPress.startedAt
                        if (held >= 500L) {
                            onLongPress.invoke()
                        } else {
                            onClick()
                        }
                    }
                    okPress.longFired = false
                    okPress.startedAt = 0L
                }
            }
            return true
        }
        if (event.action != android.view.KeyEvent.ACTION_DOWN) return false
        return when (event.keyCode) {
            android.view.KeyEvent.KEYCODE_DPAD_CENTER, android.view.KeyEvent.KEYCODE_ENTER -> {
                // Without a long action, only the first down clicks and auto-repeats are ignored.
                if (event.repeatCount == 0) onClick()
                true
            }
            android.view.KeyEvent.KEYCODE_DPAD_RIGHT -> {
                onMoveRight?.invoke() ?: false
            }
            else -> false
        }
    }
}
