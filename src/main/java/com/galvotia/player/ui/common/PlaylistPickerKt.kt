package com.galvotia.player.ui.common

import android.os.Build
import android.view.WindowManager
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogWindowProvider
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.galvotia.player.R
import com.galvotia.player.data.settings.PlaylistHealth
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.theme.LivaColors

private const val LONG_PRESS_MS = 600L

@Composable
private fun HealthChip(
    language: AppLanguage,
    result: PlaylistHealth.Result,
    compact: Boolean,
) {
    val (label, color) = healthLabel(language, result)
    Text(
        label,
        fontSize = (if (compact) 10 else 12).sp,
        color = color,
        fontWeight = FontWeight.Bold,
        softWrap = false,
        maxLines = 1,
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .background(color.copy(alpha = 0.13f))
            .padding(horizontal = 6.dp, vertical = 3.dp),
    )
}

// Compact tinted pill used by the health summary.
@Composable
private fun HealthPill(text: String, color: Color, small: Boolean) {
    Text(
        text,
        fontSize = (if (small) 11 else 13).sp,
        color = color,
        fontWeight = FontWeight.Bold,
        softWrap = false,
        maxLines = 1,
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .background(color.copy(alpha = 0.13f))
            .padding(horizontal = 7.dp, vertical = 3.dp),
    )
}

// Status colours of the health summary pills, kept as packed colour values.
private val ActiveGreen = Color(0xFF4ADE80).value
private val WarnAmber = Color(0xFFF2C14E).value
private val DangerRed = Color(0xFFFF5C5C).value

// Health summary row: ok/expired/unreachable pills, a progress bar while
// checking, otherwise the broken count with a select action.
@Composable
private fun HealthSummary(
    language: AppLanguage,
    results: List<PlaylistHealth.Result>,
    total: Int,
    small: Boolean,
    done: Int,
    possible: Int,
    broken: Int,
    smallPhone: Boolean,
    onSelectBroken: () -> Unit,
) {
    val checked = results.size
    val ok = results.count { it.state == PlaylistHealth.State.OK }
    val expired = results.count { it.state == PlaylistHealth.State.EXPIRED }
    // Every checked result that is neither OK nor EXPIRED counts as unreachable; for example, 10
    // checked with 6 OK and 1 expired gives 3 unreachable.
    val unreachable = checked - ok - expired
    // Clamped so that more results than total never produce a negative pending count.
    val unchecked = maxOf(0, total - checked)
    Row(
        modifier = Modifier
            .fillMaxWidth(1f)
            .heightIn(min = if (smallPhone) 26.dp else 34.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        HealthPill("✓ $ok", Color(ActiveGreen), smallPhone)
        Spacer(Modifier.width(5.dp))
        HealthPill("⏱ $expired", Color(WarnAmber), smallPhone)
        Spacer(Modifier.width(5.dp))
        HealthPill("✕ $unreachable", Color(DangerRed), smallPhone)
        // The pending pill only appears while small is set and something is still unchecked, so a
        // finished check shows just the three state pills.
        if (small && unchecked > 0) {
            Spacer(Modifier.width(5.dp))
            HealthPill(
                "… $unchecked",
                LivaColors.textSecondary,
                smallPhone,
            )
        }
        Spacer(Modifier.width(10.dp))
        if (small) {
            // Determinate progress bar followed by the N-of-M count.
            Box(
                modifier =
                    Modifier
                        .weight(1f)
                        .height(4.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(LivaColors.border),
            ) {
                // The possible > 0 guard avoids dividing by zero before the count is known; for
                // example, done 3 of possible 12 fills a quarter of the track.
                Box(
                    modifier = Modifier
                        .fillMaxWidth(if (possible > 0) done.toFloat() / possible else 0f)
                        .fillMaxHeight(1f)
                        .background(LivaColors.accent),
                )
            }
            Spacer(Modifier.width(8.dp))
            Text(
                tr(language, R.string.playlist_checking, done, possible),
                fontSize = (if (smallPhone) 11 else 13).sp,
                color = LivaColors.textSecondary,
                maxLines = 1,
            )
        } else if (broken > 0) {
            Spacer(Modifier.weight(1f))
            // weight(1f, fill = false) lets a long broken-count text shrink and ellipsize, so the
            // select button keeps its width.
            Text(
                tr(language, R.string.playlist_broken_found, broken),
                fontSize = (if (smallPhone) 12 else 14).sp,
                color = Color(DangerRed),
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                modifier = Modifier.weight(1f, fill = false),
            )
            Spacer(Modifier.width(8.dp))
            PickerButton(
                tr(language, R.string.playlist_select),
                onSelectBroken,
                true,
            )
        } else {
            // The weighted spacer keeps the pills at the start when there is nothing broken to
            // offer.
            Spacer(Modifier.weight(1f))
        }
    }
}

/** Blur radius behind a dialog on API 31+. */
private const val BLUR_BEHIND_RADIUS = 40
/** Dim amount of a dialog window that blurs what lies behind it. */
private const val DIALOG_DIM = 0f

// The dialog's Window is reached through the DialogWindowProvider that is the
// parent of the current view.
@Composable
private fun BlurBehindDialog() {
    val view = LocalView.current
    // Keyed on the view, so the window setup runs once per host view. Outside a dialog the parent
    // cast yields null and nothing changes.
    LaunchedEffect(view) {
        (view.parent as? DialogWindowProvider)?.window?.apply {
            // Dim is zeroed on every API level, so where blur is not applied the dialog gets
            // neither dim nor blur.
            setDimAmount(DIALOG_DIM)
            // Blur is applied only on API 31+ and only while LivaColors.soft is false.
            if (Build.VERSION.SDK_INT >= 31 && !LivaColors.soft) {
                try {
                    addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND)
                    // The attributes are assigned back so the window applies the new blur radius.
                    attributes =
                        attributes.apply { setBlurBehindRadius(BLUR_BEHIND_RADIUS) }
                } catch (ignored: Throwable) {
                    // Blur unavailable: dim only.
                }
            }
        }
    }
}

// Hides the system bars of the dialog window that hosts this composable.
@Composable
fun HideSystemBarsInDialog() {
    val view = LocalView.current
    // Runs once per host view, and does nothing when the parent is not a DialogWindowProvider.
    LaunchedEffect(view) {
        val window = (view.parent as? DialogWindowProvider)?.window
        if (window != null) {
            val controller = WindowInsetsControllerCompat(window, view)
            controller.hide(WindowInsetsCompat.Type.systemBars())
            // A swipe shows the bars temporarily, after which they hide again on their own.
            controller.systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }
}
