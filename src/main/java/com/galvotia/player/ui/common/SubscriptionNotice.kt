/*
 * Shows a dismissible banner warning that an account's subscription is about to expire or has
 * expired, and loads the expiry data the banner needs. rememberSubscriptionState fetches the
 * account info off the main thread, converts the expiry timestamp to milliseconds and builds a
 * SubscriptionState holding the whole days left. SubscriptionNotice reads that state and draws
 * nothing unless the state asks for a warning. A dismissal is saved in private shared preferences
 * as a day number counted from the epoch, so the banner stays hidden until that number changes.
 */
package com.galvotia.player.ui.common

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.R
import com.galvotia.player.data.xtream.XtreamApi
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.theme.LivaColors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val WARN_DAYS = 7L

// Stores the day on which the banner was last dismissed, so it stays hidden for
// the rest of that day.
private const val PREFS = "galvotia_subscription"
private const val KEY_DISMISSED_DAY = "dismissed_day"

@Composable
fun SubscriptionNotice(state: SubscriptionState, language: AppLanguage, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Whole UTC days since the epoch, so 20000 days plus 5 ms gives 20000. It is remembered once,
    // so it keeps the value from the first composition.
    val todayKey = remember { System.currentTimeMillis() / 86_400_000L }
    // Keyed on expiresAt, so the saved day is read again when the expiry changes. A missing entry
    // defaults to 0, which does not equal today's number.
    var dismissedToday by remember(state.expiresAt) {
        mutableStateOf(
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getLong(KEY_DISMISSED_DAY, 0L) == todayKey,
        )
    }
    // Returning early emits no layout at all, so the caller gives the banner no space.
    if (!state.shouldWarn || dismissedToday) return

    // The expired check comes first because an expiry three hours in the past still yields
    // daysLeft 0, which would otherwise read as ending today.
    val message = when {
        state.expired -> tr(language, R.string.your_subscription_has_expired)
        // Reached only before expiry, when less than 24 hours remain, for example 5 hours.
        state.daysLeft <= 0L -> tr(language, R.string.your_subscription_ends_today)
        else -> tr(language, R.string.your_subscription_ends_in_days, state.daysLeft)
    }
    // An expiry 30 hours away gives daysLeft 1, so it already uses the danger colour.
    val expiredLevel = state.expired || state.daysLeft <= 1L
    val accent = if (expiredLevel) LivaColors.danger else LivaColors.accent
    val shape = RoundedCornerShape(11.dp)

    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(LivaColors.selectedFill, shape)
            .border(1.dp, accent, shape)
            .padding(horizontal = 13.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Default.Warning, contentDescription = null, tint = accent, modifier = Modifier.size(17.dp))
        Spacer(Modifier.width(10.dp))
        Text(
            message,
            color = LivaColors.textPrimary,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.weight(1f),
        )
        Spacer(Modifier.width(10.dp))
        // Drives the close button's highlighted background while it holds key-navigation focus.
        var dismissFocused by remember { mutableStateOf(false) }
        Box(
            modifier = Modifier
                .size(40.dp)
                .background(
                    if (dismissFocused) LivaColors.softFocus(LivaColors.focusedFill) else Color.Transparent,
                    RoundedCornerShape(7.dp),
                )
                .onFocusChanged { dismissFocused = it.isFocused }
                .focusable(true, null)
                .clickable {
                    // Marks today as dismissed so the banner stays hidden until tomorrow.
                    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                        .edit().putLong(KEY_DISMISSED_DAY, todayKey).apply()
                    // Setting local state hides the banner at once. The saved preference only
                    // matters when the state is read again.
                    dismissedToday = true
                },
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Default.Close, contentDescription = null, tint = LivaColors.textSecondary, modifier = Modifier.size(14.dp))
        }
    }
}

// Fetches the account's expiry date in the background. Returns an empty state
// until the date resolves.
@Composable
fun rememberSubscriptionState(serverUrl: String, username: String, password: String): SubscriptionState {
    // Keyed on server and username but not on the password, so a password change keeps the last
    // state while the effect reloads.
    val state = remember(serverUrl, username) { mutableStateOf(SubscriptionState()) }
    // With a blank server or username the empty state stays, and it never warns because expiresAt
    // is 0.
    LaunchedEffect(serverUrl, username, password) {
        if (serverUrl.isBlank() || username.isBlank()) return@LaunchedEffect
        // Any thrown exception or failed result becomes null, which leaves the previous state
        // unchanged.
        val info = withContext(Dispatchers.IO) { runCatching { XtreamApi(serverUrl, username, password).loadAccountInfo().getOrNull() }.getOrNull() } ?: return@LaunchedEffect
        val raw = info.expirationTimestamp ?: return@LaunchedEffect
        // A timestamp of zero or less is treated as no expiry.
        if (raw <= 0) return@LaunchedEffect
        // Timestamps below this bound are in seconds rather than milliseconds.
        val expiresAt = if (raw < 100_000_000_000L) raw * 1000L else raw
        // Integer division truncates toward zero, so 2.5 days left gives 2.
        val daysLeft = (expiresAt - System.currentTimeMillis()) / 86_400_000L
        state.value = SubscriptionState(expiresAt, daysLeft)
    }
    // Reading state.value here makes the caller recompose when the fetch finishes.
    return state.value
}
