/*
 * Builds the Secure DNS settings dialog and the startup reconnect prompt in Jetpack Compose, on
 * top of the SecureDns object that holds the active provider, custom address and startup policy.
 * While the settings dialog is open, a coroutine on the IO dispatcher pings every listed provider
 * in a loop. It writes the results into two state maps, latency and scanned, and the provider rows
 * read those maps to draw a signal icon, a colour and a millisecond label. Clicks go through small
 * top-level helpers that call SecureDns and show a toast, and saving a custom address bumps a
 * counter that restarts the ping loop. The startup prompt cannot be dismissed and reports the
 * user's choice only through its onResult callback.
 */
package com.galvotia.player.ui.settings

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material.icons.filled.Security
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.galvotia.player.R
import com.galvotia.player.data.net.DnsProvider
import com.galvotia.player.data.net.DnsStartupPolicy
import com.galvotia.player.data.net.SecureDns
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.HideSystemBarsInDialog
import com.galvotia.player.ui.common.isCompactDevice
import com.galvotia.player.ui.common.isPhoneLayout
import com.galvotia.player.ui.common.isTvDevice
import com.galvotia.player.ui.theme.LivaColors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * Status colours shared by the latency icon, the ping label, the selected row and the connection
 * text; DnsNone also marks rows that are still scanning or that got no answer.
 */
private val DnsGood = Color(0xFF22C55E)
private val DnsMedium = Color(0xFFF59E0B)
private val DnsBad = Color(0xFFEF4444)
private val DnsNone = Color(0xFF7A808C)

/**
 * Pause after each full pass over the providers, so one cycle lasts the sum of all ping times plus
 * three seconds.
 */
private const val SCAN_INTERVAL_MS = 3000L

/** 0..3 signal bars from a ping latency. */
private fun latencyBars(ms: Long?): Int = when {
    // Null means no answer or not yet measured and gives zero bars. The 60 and 150 ms thresholds
    // match latencyColor, so bars and colour always agree: 45 ms gives 3 green, 100 ms gives 2
    // amber and 150 ms gives 1 red.
    ms == null -> 0
    ms < 60 -> 3
    ms < 150 -> 2
    else -> 1
}

/**
 * Uses the same thresholds as latencyBars: null is grey, under 60 ms is green, under 150 ms is
 * amber and anything slower is red.
 */
private fun latencyColor(ms: Long?): Color = when {
    ms == null -> DnsNone
    ms < 60 -> DnsGood
    ms < 150 -> DnsMedium
    else -> DnsBad
}

/** Wi-Fi style dot and three arcs; arcs above [bars] are drawn dimmed. */
@Composable
private fun WifiSignal(bars: Int, color: Color, modifier: Modifier = Modifier) {
    Canvas(modifier = modifier) {
        val width = size.width
        val height = size.height
        // The dot sits near the bottom, at 92% of the height, and the arcs grow upward from it.
        val center = Offset(width / 2f, 0.92f * height)
        // The stroke is 11% of the width, which is about 2.6 dp for a 24 dp icon; the dot's radius
        // is three quarters of the stroke.
        val stroke = width * 0.11f
        val dim = color.copy(alpha = 0.22f)
        // The dot is lit whenever at least one bar is, so with zero bars the whole icon is drawn
        // dimmed.
        drawCircle(color = if (bars > 0) color else dim, radius = stroke * 0.75f, center = center)
        for (i in 1 until 4) {
            // For arcs 1 to 3 the radii are 0.38, 0.58 and 0.78 of the height, so the outermost
            // arc ends near the top of the canvas.
            val radius = (i * 0.2f + 0.18f) * height
            // Compose measures angles clockwise from three o'clock, so 225 to 315 degrees is the
            // upper quarter centred straight up; arc i is lit only when bars is at least i.
            drawArc(
                color = if (bars >= i) color else dim,
                startAngle = 225f,
                sweepAngle = 90f,
                useCenter = false,
                topLeft = Offset(center.x - radius, center.y - radius),
                size = Size(radius * 2f, radius * 2f),
                style = Stroke(width = stroke, cap = StrokeCap.Round),
            )
        }
    }
}

/**
 * Lays out its single child with unbounded height and scales it down
 * (from the top-left corner) so it fits the tallest height offered so far.
 */
@Composable
fun DnsFitToHeight(content: @Composable () -> Unit) {
    // A plain IntArray rather than Compose state, so the measure policy can update it during
    // measurement without triggering recomposition; it lives as long as this composable does.
    val tallest = remember { intArrayOf(0) }
    // Keyed on the array, which is never replaced, so the same policy object serves every measure
    // pass.
    val measurePolicy = remember(tallest) {
        MeasurePolicy { measurables, constraints ->
            val placeable = measurables.first().measure(
                constraints.copy(minWidth = 0, minHeight = 0, maxHeight = Constraints.Infinity),
            )
            // Unbounded passes leave the record alone, and the record only grows, so a later,
            // smaller bound still scales to the larger height seen before.
            if (constraints.hasBoundedHeight && constraints.maxHeight > tallest[0]) {
                tallest[0] = constraints.maxHeight
            }
            // If no bounded height has been seen yet, the content's own height is used, which
            // yields a scale of 1.
            var available = tallest[0]
            if (available <= 0) available = placeable.height
            val contentHeight = placeable.height
            // Only scales down, never up: content 800 px tall with 600 px recorded gives 0.75,
            // while content 500 px tall stays at 1.
            val scale = if (contentHeight > available && contentHeight > 0) {
                available.toFloat() / contentHeight
            } else {
                1f
            }
            // The reported size is the scaled one, so the parent lays out around the shrunken box;
            // coerceAtLeast(1) keeps each dimension at one pixel or more.
            val scaledWidth = (placeable.width * scale).toInt().coerceAtLeast(1)
            val scaledHeight = (contentHeight * scale).toInt().coerceAtLeast(1)
            layout(scaledWidth, scaledHeight) {
                // Scaling is applied in a graphics layer at draw time, with its origin at the
                // top-left. The child keeps its unscaled measurement, and only its drawing shrinks
                // toward that corner.
                placeable.placeWithLayer(0, 0) {
                    scaleX = scale
                    scaleY = scale
                    transformOrigin = TransformOrigin(0f, 0f)
                }
            }
        }
    }
    Layout(content = content, measurePolicy = measurePolicy)
}

/**
 * Only writes the policy; the chips show which one is selected by comparing against
 * SecureDns.startupPolicy when they compose.
 */
private fun applyStartupPolicy(ctx: Context, policy: DnsStartupPolicy) {
    SecureDns.setPolicy(ctx, policy)
}

private fun connectProvider(
    provider: DnsProvider,
    pingMs: Map<String, Long?>,
    scanned: Map<String, Boolean>,
    ctx: Context,
    language: AppLanguage,
) {
    // Scanned and never answered from the user's own connection: refuse
    // instead of connecting to it.
    if (scanned[provider.id] == true && pingMs[provider.id] == null) {
        Toast.makeText(
            ctx,
            tr(language, R.string.does_not_respond_from_your_connection, provider.name),
            Toast.LENGTH_SHORT,
        ).show()
        return
    }
    // activate returns whether it succeeded, and the toast reports either outcome. A provider that
    // has not been scanned yet is still tried, even though its latency entry is null.
    val ok = SecureDns.activate(ctx, provider.id)
    Toast.makeText(
        ctx,
        if (ok) tr(language, R.string.connected_to, provider.name) else tr(language, R.string.could_not_connect),
        Toast.LENGTH_SHORT,
    ).show()
}

/**
 * Stores the field's text in SecureDns, then bumps the counter that keys the ping loop's
 * LaunchedEffect. That cancels the running loop and starts a fresh pass that includes the new
 * custom provider at once.
 */
private fun saveCustomDns(ctx: Context, customInput: MutableState<String>, customCount: MutableState<Int>) {
    SecureDns.setCustom(ctx, customInput.value)
    customCount.value++
}

/**
 * The power button can only turn Secure DNS off; when nothing is active, it just tells the user to
 * pick a provider from the list.
 */
private fun turnOffSecureDns(ctx: Context, language: AppLanguage) {
    if (SecureDns.activeId != null) {
        SecureDns.deactivate(ctx)
        Toast.makeText(ctx, tr(language, R.string.secure_dns_turned_off), Toast.LENGTH_SHORT).show()
    } else {
        Toast.makeText(ctx, tr(language, R.string.pick_a_dns_from_the_list), Toast.LENGTH_SHORT)
            .show()
    }
}

/**
 * Green when on and red when off; focus only raises the fill alpha and the border width. The icon
 * is 48% of size, so about 31 dp inside a 64 dp button.
 */
@Composable
private fun PowerButton(on: Boolean, size: Int, onClick: () -> Unit) {
    var focused by remember { mutableStateOf(false) }
    val tint = if (on) DnsGood else DnsBad
    Box(
        modifier = Modifier
            .size(size.dp)
            .clip(CircleShape)
            .background(tint.copy(alpha = if (focused) 0.3f else 0.18f))
            .border(if (focused) 4.dp else 3.dp, tint, CircleShape)
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            Icons.Filled.PowerSettingsNew,
            contentDescription = null,
            modifier = Modifier.size((size * 0.48f).dp),
            tint = tint,
        )
    }
}

/**
 * When unfocused, the border is zero wide and fully transparent, so focus is the only thing that
 * changes the outline; compact mode lowers the height from 42 to 36 dp.
 */
@Composable
private fun DnsSmallButton(
    text: String,
    onClick: () -> Unit,
    fillWidth: Boolean = false,
    compact: Boolean = false,
) {
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(10.dp)
    Box(
        modifier = (if (fillWidth) Modifier.fillMaxWidth() else Modifier)
            .height(if (compact) 36.dp else 42.dp)
            .clip(shape)
            .background(if (focused) LivaColors.accentLight else LivaColors.accent)
            .border(
                if (focused) 2.dp else 0.dp,
                LivaColors.textPrimary.copy(alpha = if (focused) 0.8f else 0f),
                shape,
            )
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = LivaColors.onAccent, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * For the fill, focus takes precedence over selection, while either one switches the border to the
 * 2 dp accent outline. The label is single-line and ellipsised because three chips share one row
 * by weight.
 */
@Composable
private fun DnsChip(
    text: String,
    selected: Boolean,
    compact: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(10.dp)
    Box(
        modifier = modifier
            .clip(shape)
            .background(
                when {
                    focused -> LivaColors.softFocus(LivaColors.focusedFill)
                    selected -> LivaColors.selectedFill
                    else -> LivaColors.surface
                },
            )
            .border(
                if (!focused && !selected) 1.dp else 2.dp,
                if (!focused && !selected) LivaColors.border else LivaColors.accent,
                shape,
            )
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick)
            .padding(horizontal = 6.dp, vertical = if (compact) 7.dp else 9.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text,
            color = if (selected) LivaColors.onFocusIf(focused, LivaColors.accentLight) else LivaColors.textSecondary,
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

/**
 * Three bullet points, then an accent-coloured note, with every string taken from tr for the
 * chosen language.
 */
@Composable
private fun DnsInfoBlock(language: AppLanguage, compact: Boolean) {
    val points = listOf(
        tr(language, R.string.better_connection_your_server_s_address),
        tr(language, R.string.security_dns_answers_are_encrypted_and),
        tr(language, R.string.privacy_the_addresses_galvotia_looks),
    )
    val shape = RoundedCornerShape(12.dp)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(LivaColors.surface)
            .border(1.dp, LivaColors.border, shape)
            .padding(if (compact) 9.dp else 12.dp),
    ) {
        for (point in points) {
            Row(modifier = Modifier.padding(vertical = if (compact) 2.dp else 3.dp)) {
                // Top padding of 4 or 5 dp roughly centres the 6 dp dot on the first text line:
                // (13 - 6) / 2 is about 4, and (15 - 6) / 2 is about 5.
                Box(
                    modifier = Modifier
                        .padding(top = if (compact) 4.dp else 5.dp)
                        .size(6.dp)
                        .clip(CircleShape)
                        .background(LivaColors.accent),
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    point,
                    color = LivaColors.textSecondary,
                    fontSize = if (compact) 10.sp else 11.sp,
                    lineHeight = if (compact) 13.sp else 15.sp,
                )
            }
        }
        Spacer(Modifier.height(if (compact) 5.dp else 8.dp))
        Text(
            tr(language, R.string.only_galvotia_uses_the_chosen_dns),
            color = LivaColors.accentLight,
            fontSize = if (compact) 10.sp else 11.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = if (compact) 13.sp else 15.sp,
        )
    }
}

/**
 * One provider line: signal icon, name with an optional detail, latency label and a check mark
 * when this is the active provider. A non-null focusRequester is attached so the dialog can move
 * initial focus to this row.
 */
@Composable
private fun DnsRow(
    name: String,
    detail: String?,
    pingMs: Long?,
    scanning: Boolean,
    selected: Boolean,
    compact: Boolean,
    focusRequester: FocusRequester?,
    onClick: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(12.dp)
    // While scanning, the icon and label are grey, whatever earlier value the row had.
    val barColor = if (scanning) DnsNone else latencyColor(pingMs)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(
                when {
                    // For the fill, focus wins over selection; a selected row that is not focused
                    // gets a faint green tint and a green border.
                    focused -> LivaColors.softFocus(LivaColors.focusedFill)
                    selected -> DnsGood.copy(alpha = 0.12f)
                    else -> LivaColors.surface
                },
            )
            .border(
                if (!focused && !selected) 1.dp else 2.dp,
                when {
                    focused -> LivaColors.accent
                    selected -> DnsGood
                    else -> LivaColors.border
                },
                shape,
            )
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick)
            .padding(horizontal = if (compact) 12.dp else 14.dp, vertical = if (compact) 6.dp else 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // During a scan, all three arcs are drawn in grey, which gives a full neutral icon rather
        // than an empty one.
        WifiSignal(
            bars = if (scanning) 3 else latencyBars(pingMs),
            color = barColor,
            modifier = Modifier.size(if (compact) 20.dp else 24.dp),
        )
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                name,
                color = LivaColors.onFocusIf(focused, LivaColors.textPrimary),
                fontSize = if (compact) 13.sp else 14.sp,
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            if (detail != null) {
                Text(
                    detail,
                    color = LivaColors.textMuted,
                    fontSize = (if (compact) 9 else 10).sp,
                    lineHeight = if (compact) 11.sp else 13.sp,
                )
            }
        }
        // Three states: scanning shows an ellipsis, a finished scan with no answer shows a dash,
        // and otherwise the measured time is shown, such as "42 ms".
        Text(
            text = if (scanning) "…" else if (pingMs == null) "—" else "$pingMs ms",
            color = barColor,
            fontSize = if (compact) 13.sp else 14.sp,
            fontWeight = FontWeight.SemiBold,
        )
        if (selected) {
            Spacer(Modifier.width(10.dp))
            Icon(Icons.Filled.Check, null, modifier = Modifier.size(18.dp), tint = DnsGood)
        }
    }
}

/**
 * Secure DNS settings: startup policy chips, a power button, the provider
 * list with live latency and a field for a custom DNS address.
 */
@Composable
fun SecureDnsDialog(language: AppLanguage, serverUrl: String, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val compact = isCompactDevice()
    remember { isTvDevice(context) }
    // Launched effects run after the first composition, so the SecureDns values read below in that
    // first pass come before init has run.
    LaunchedEffect(Unit) { SecureDns.init(context) }
    // Recomputed only when serverUrl changes; the host keys the ping loop and feeds the
    // poor-response check.
    val host = remember(serverUrl) { SecureDns.hostOf(serverUrl) }
    // Both maps are keyed by provider id. latency holds the last ping result, null meaning no
    // answer, and scanned marks ids measured at least once; an id missing from scanned is shown as
    // still scanning.
    val latency = remember { mutableStateMapOf<String, Long?>() }
    val scanned = remember { mutableStateMapOf<String, Boolean>() }
    // Set by the loop from serverRespondsPoorly and shown only while no provider is active.
    var problemDetected by remember { mutableStateOf(false) }
    // Local copy of the text field, seeded from SecureDns.customInput; edits stay here until Add
    // saves them.
    val customInput = remember { mutableStateOf(SecureDns.customInput) }
    // A counter whose only use is to restart the ping loop when a custom address is saved.
    val customVersion = remember { mutableStateOf(0) }
    // Read once per composition, so the power button, the status text and the row check marks all
    // use the same value.
    val activeId = SecureDns.activeId

    // Re-measures every provider periodically while the dialog is shown.
    LaunchedEffect(host, customVersion.value) {
        // Pings run on the IO dispatcher, off the main thread. The loop stops when the effect is
        // cancelled, either because the dialog leaves composition or because host or the counter
        // changes.
        withContext(Dispatchers.IO) {
            while (isActive) {
                // Rebuilt on every pass from SecureDns.customInput rather than from the field's
                // local text, so unsaved typing never enters the scan; it matches the list the
                // rows render.
                val providers = buildList {
                    addAll(SecureDns.providers)
                    SecureDns.customProvider(SecureDns.customInput)?.let { add(it) }
                }
                // Providers are pinged one after another, so rows update in list order and a slow
                // provider delays the ones after it.
                for (provider in providers) {
                    // latency is written before scanned, so a row leaves the scanning state with
                    // its result already in place.
                    latency[provider.id] = SecureDns.ping(provider)
                    scanned[provider.id] = true
                }
                problemDetected = SecureDns.serverRespondsPoorly(host)
                delay(SCAN_INTERVAL_MS)
            }
        }
    }

    // Attached only to the first provider row.
    val firstRowFocus = remember { FocusRequester() }
    LaunchedEffect(Unit) {
        // The short wait gives the dialog window time to compose before focus is requested.
        delay(220)
        // The row may not be attached yet; focus is optional.
        try {
            firstRowFocus.requestFocus()
        } catch (e: Throwable) {
        }
    }

    // usePlatformDefaultWidth = false lets the card set its own width through the fractions below.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        HideSystemBarsInDialog()
        // Wraps the whole card so it scales down, rather than being clipped, when the window is
        // short.
        DnsFitToHeight {
            val phoneLayout = isPhoneLayout()
            // Phones use 96% of the width; other layouts use 90%, capped at 960 dp. The left
            // column takes weight 1.1 and the right column takes 1.
            Row(
                modifier = (if (phoneLayout) Modifier.fillMaxWidth(0.96f) else Modifier.fillMaxWidth(0.9f).widthIn(max = 960.dp))
                    .clip(RoundedCornerShape(20.dp))
                    .background(LivaColors.surfaceDeep)
                    .border(1.dp, LivaColors.border, RoundedCornerShape(20.dp))
                    .padding(if (compact) 12.dp else 20.dp),
            ) {
                Column(modifier = Modifier.weight(1.1f)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            Icons.Filled.Security,
                            null,
                            modifier = Modifier.size(if (compact) 18.dp else 22.dp),
                            tint = LivaColors.accent,
                        )
                        Spacer(Modifier.width(8.dp))
                        Text(
                            tr(language, R.string.secure_dns),
                            color = LivaColors.textPrimary,
                            fontSize = (if (compact) 15 else 17).sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                    Spacer(Modifier.height(if (compact) 6.dp else 10.dp))
                    DnsInfoBlock(language, compact)
                    Spacer(Modifier.height(if (compact) 8.dp else 14.dp))
                    Text(
                        tr(language, R.string.when_the_app_starts_if_connected_before),
                        modifier = Modifier.fillMaxWidth(),
                        color = LivaColors.textSecondary,
                        fontSize = if (compact) 10.sp else 11.sp,
                    )
                    Spacer(Modifier.height(if (compact) 4.dp else 6.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        // Each pair maps one DnsStartupPolicy to its label. The chip whose policy
                        // equals SecureDns.startupPolicy is shown as selected, and a click calls
                        // applyStartupPolicy.
                        listOf(
                            DnsStartupPolicy.ASK to tr(language, R.string.ask),
                            DnsStartupPolicy.ALWAYS to tr(language, R.string.reconnect),
                            DnsStartupPolicy.NEVER to tr(language, R.string.turn_off),
                        ).forEach { (policy, label) ->
                            DnsChip(
                                label,
                                SecureDns.startupPolicy == policy,
                                compact,
                                Modifier.weight(1f),
                                onClick = { applyStartupPolicy(context, policy) },
                            )
                        }
                    }
                    Spacer(Modifier.height(if (compact) 10.dp else 16.dp))
                    DnsSmallButton(tr(language, R.string.close), onDismiss, fillWidth = true, compact = compact)
                }
                Spacer(Modifier.width(if (compact) 12.dp else 20.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Shown as on whenever a provider is active; its click goes only through
                        // turnOffSecureDns.
                        PowerButton(
                            on = activeId != null,
                            size = if (compact) 48 else 64,
                            onClick = { turnOffSecureDns(context, language) },
                        )
                        Spacer(Modifier.width(if (compact) 10.dp else 14.dp))
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                if (activeId != null) {
                                    // Joins the translated status word and the provider's display
                                    // name with a middle dot.
                                    tr(language, R.string.connected) + " · " + SecureDns.displayName(activeId)
                                } else {
                                    tr(language, R.string.not_connected)
                                },
                                color = if (activeId != null) DnsGood else DnsBad,
                                fontSize = if (compact) 13.sp else 14.sp,
                                fontWeight = FontWeight.SemiBold,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                            )
                            // The poor-response warning is hidden once a provider is active.
                            if (problemDetected && activeId == null) {
                                Spacer(Modifier.height(3.dp))
                                Text(
                                    tr(language, R.string.your_server_responds_poorly_with_your),
                                    color = DnsMedium,
                                    fontSize = 10.sp,
                                    fontWeight = FontWeight.Medium,
                                    lineHeight = 13.sp,
                                )
                            }
                        }
                    }
                    Spacer(Modifier.height(if (compact) 8.dp else 12.dp))
                    // Built the same way as inside the ping loop, so each row's id gets entries in
                    // latency and scanned once a pass reaches it.
                    val providers = buildList {
                        addAll(SecureDns.providers)
                        SecureDns.customProvider(SecureDns.customInput)?.let { add(it) }
                    }
                    // Only the row whose id is "custom" gets a translated detail line. scanning
                    // stays true until the loop has measured that id, and only index 0 receives
                    // the initial focus requester.
                    providers.forEachIndexed { index, provider ->
                        DnsRow(
                            name = provider.name,
                            detail = if (provider.id == "custom") tr(language, R.string.custom) else null,
                            pingMs = latency[provider.id],
                            scanning = scanned[provider.id] != true,
                            selected = activeId == provider.id,
                            compact = compact,
                            focusRequester = if (index == 0) firstRowFocus else null,
                            onClick = { connectProvider(provider, latency, scanned, context, language) },
                        )
                        Spacer(Modifier.height(if (compact) 4.dp else 6.dp))
                    }
                    Spacer(Modifier.height(if (compact) 4.dp else 8.dp))
                    Text(
                        tr(language, R.string.custom_dns_ip_or_doh_address),
                        modifier = Modifier.fillMaxWidth(),
                        color = LivaColors.textSecondary,
                        fontSize = if (compact) 10.sp else 11.sp,
                    )
                    Spacer(Modifier.height(4.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        var inputFocused by remember { mutableStateOf(false) }
                        // Remembered per context. It captures the maps and MutableState holders,
                        // which are themselves remembered, so the lambda keeps working across
                        // recompositions. Removing the custom entries first makes that row show
                        // scanning, rather than the old address's latency, until the restarted
                        // loop measures it.
                        val onAdd: () -> Unit = remember(context) {
                            {
                                latency.remove(SecureDns.CUSTOM)
                                scanned.remove(SecureDns.CUSTOM)
                                saveCustomDns(context, customInput, customVersion)
                            }
                        }
                        // Input is capped at 120 characters, and pasting longer text truncates it.
                        // The keyboard's Done action runs the same save as the Add button.
                        BasicTextField(
                            value = customInput.value,
                            onValueChange = { customInput.value = it.take(120) },
                            modifier = Modifier
                                .weight(1f)
                                .height(if (compact) 36.dp else 42.dp)
                                .clip(RoundedCornerShape(10.dp))
                                .background(LivaColors.surface)
                                .border(
                                    if (inputFocused) 2.dp else 1.dp,
                                    if (inputFocused) LivaColors.accent else LivaColors.border,
                                    RoundedCornerShape(10.dp),
                                )
                                .onFocusChanged { inputFocused = it.isFocused }
                                .padding(horizontal = 12.dp, vertical = if (compact) 9.dp else 11.dp),
                            textStyle = TextStyle(
                                color = LivaColors.textPrimary,
                                fontSize = if (compact) 12.sp else 13.sp,
                            ),
                            keyboardOptions = KeyboardOptions(
                                keyboardType = KeyboardType.Uri,
                                imeAction = ImeAction.Done,
                            ),
                            keyboardActions = KeyboardActions(onDone = { onAdd() }),
                            singleLine = true,
                            cursorBrush = SolidColor(LivaColors.accent),
                            decorationBox = { innerTextField ->
                                Box(contentAlignment = Alignment.CenterStart) {
                                    // The placeholder is drawn only while the field is empty, in
                                    // the same box as the real text field.
                                    if (customInput.value.isEmpty()) {
                                        Text(
                                            "1.1.1.1  ·  https://…/dns-query",
                                            color = LivaColors.textMuted,
                                            fontSize = (if (compact) 12 else 13).sp,
                                            overflow = TextOverflow.Ellipsis,
                                            maxLines = 1,
                                        )
                                    }
                                    innerTextField()
                                }
                            },
                        )
                        Spacer(Modifier.width(8.dp))
                        // Shares onAdd with the keyboard's Done action, so both paths clear the
                        // old results and restart the scan.
                        DnsSmallButton(tr(language, R.string.add), onAdd, compact = compact)
                    }
                }
            }
        }
    }
}

/**
 * Asks at startup whether to reconnect to the last used Secure DNS
 * provider, with a "remember my choice" toggle and explicit Yes/No.
 */
@Composable
fun SecureDnsStartupDialog(
    language: AppLanguage,
    lastProvider: String,
    onResult: (connect: Boolean, remember: Boolean) -> Unit,
) {
    // Starts unchecked; the current value is passed to onResult with either answer.
    var rememberChoice by remember { mutableStateOf(false) }
    val yesFocus = remember { FocusRequester() }
    // lastProvider is an id; displayName gives the label used in the message.
    val name = SecureDns.displayName(lastProvider)
    LaunchedEffect(Unit) {
        // Yes receives initial focus after a short delay, so a single key press can confirm it.
        delay(200)
        // The button may not be attached yet; focus is optional.
        try {
            yesFocus.requestFocus()
        } catch (e: Throwable) {
        }
    }
    // Back press, outside taps and the dismiss request all do nothing, so the dialog stays until
    // the caller handles onResult and removes it.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
        ),
    ) {
        HideSystemBarsInDialog()
        Column(
            modifier = Modifier
                .width(420.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(LivaColors.surfaceDeep)
                .border(1.dp, LivaColors.border, RoundedCornerShape(20.dp))
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(Icons.Filled.Security, null, modifier = Modifier.size(34.dp), tint = LivaColors.accent)
            Spacer(Modifier.height(8.dp))
            Text(
                tr(language, R.string.secure_dns),
                color = LivaColors.textPrimary,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = tr(language, R.string.last_time_you_used_the_app_you_were, name),
                color = LivaColors.textSecondary,
                fontSize = 13.sp,
                textAlign = TextAlign.Center,
                lineHeight = 18.sp,
            )
            Spacer(Modifier.height(12.dp))
            // The whole row toggles the checkbox, and focus gives the row a soft highlight.
            var checkFocused by remember { mutableStateOf(false) }
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .background(
                        if (checkFocused) LivaColors.softFocus(LivaColors.focusedFill) else Color.Transparent,
                    )
                    .onFocusChanged { checkFocused = it.isFocused }
                    .clickable { rememberChoice = !rememberChoice }
                    .padding(horizontal = 8.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(18.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(if (rememberChoice) LivaColors.accent else Color.Transparent)
                        .border(2.dp, LivaColors.accent, RoundedCornerShape(4.dp)),
                    contentAlignment = Alignment.Center,
                ) {
                    // The check mark is drawn only while the box is checked; otherwise just the
                    // accent outline shows.
                    if (rememberChoice) {
                        Icon(Icons.Filled.Check, null, modifier = Modifier.size(14.dp), tint = LivaColors.onAccent)
                    }
                }
                Spacer(Modifier.width(8.dp))
                Text(
                    tr(language, R.string.remember_my_choice),
                    color = LivaColors.onFocusIf(checkFocused, LivaColors.textPrimary),
                    fontSize = 12.sp,
                )
            }
            Spacer(Modifier.height(14.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                modifier = Modifier.fillMaxWidth(),
            ) {
                // No comes first in the row, but Yes holds the focus requester, so Yes is focused
                // when the dialog opens.
                StartupButton(tr(language, R.string.no), selected = false, Modifier.weight(1f)) {
                    onResult(false, rememberChoice)
                }
                StartupButton(
                    tr(language, R.string.yes),
                    selected = true,
                    Modifier.weight(1f).focusRequester(yesFocus),
                ) { onResult(true, rememberChoice) }
            }
        }
    }
}

/**
 * Its look follows focus only: a focused button fills with the accent colour and switches its text
 * to onAccent.
 */
@Composable
private fun StartupButton(
    text: String,
    selected: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(12.dp)
    Box(
        modifier = modifier
            .height(46.dp)
            .clip(shape)
            .background(if (focused) LivaColors.accent else LivaColors.surface)
            .border(
                if (focused) 2.dp else 1.dp,
                if (focused) LivaColors.accentLight else LivaColors.border,
                shape,
            )
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text,
            color = if (focused) LivaColors.onAccent else LivaColors.textPrimary,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
