/*
 * Checks HomeCategoryKeyHandler on a focused home tile. OK must trigger the tile's click on the
 * key's release, not on its press. D-pad down must move focus to the first recent-channel box only
 * on its release. The test stacks two focusable boxes, sends each event through the activity and
 * drains the main looper after every event.
 */
package com.galvotia.player.ui.home

import android.os.Looper
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeCategoryKeysTest {
    @Test
    fun okOpensOnReleaseAndDownGoesToTheFirstRecentChannel() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val tile = FocusRequester()
        val firstRecent = FocusRequester()
        var recentFocused = false
        var clicks = 0
        activity.setContent {
            Column {
                Box(
                    Modifier.size(50.dp).focusRequester(tile)
                        .onKeyEvent(HomeCategoryKeyHandler(firstRecent, { clicks++ }, mutableStateOf(false))).focusable(),
                )
                // The box records its own focus changes, so the test can see when the handler
                // moves focus to it.
                Box(Modifier.size(50.dp).focusRequester(firstRecent).onFocusChanged { recentFocused = it.isFocused }.focusable())
            }
        }
        fun idle() = shadowOf(Looper.getMainLooper()).idle()
        // Each single event is followed by idling, so any focus change or click has happened
        // before the next assertion.
        fun send(action: Int, code: Int) { activity.dispatchKeyEvent(KeyEvent(action, code)); idle() }
        idle()
        // Focus is requested only after the first idle, once the requester has been attached by
        // composition.
        tile.requestFocus()
        idle()
        send(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
        // A press alone must not count as a click.
        assertEquals(0, clicks)
        send(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER)
        // The release that follows the press makes exactly one click.
        assertEquals(1, clicks)
        // Down moves only on the release that follows its press.
        send(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)
        assertFalse(recentFocused)
        send(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN)
        assertTrue(recentFocused)
    }
}
