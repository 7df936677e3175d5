package com.galvotia.player.update

import android.app.Activity
import android.view.KeyEvent
import android.view.ViewTreeObserver
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.galvotia.player.R
import com.galvotia.player.data.net.LivaCloud
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.HideSystemBarsInDialog
import com.galvotia.player.ui.settings.UpdateCheckSlot
import com.galvotia.player.ui.theme.LivaColors
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private val AboutUpdateCard: @Composable (AppLanguage) -> Unit = { language -> UpdateCheckCard(language) }

@Composable
fun SelfUpdateHost(language: AppLanguage) {
    val context = LocalContext.current
    // Set once when the host first enters composition and never cleared here.
    remember { LivaCloud.selfUpdateHandlesForced = true }

    // A missing update entry reads as 0, which disables both the recheck and the forced check
    // below.
    val minCode = LivaCloud.state.update?.minVersionCode ?: 0L
    val serverCode = LivaCloud.state.update?.versionCode ?: 0L

    // The server announced a newer build than the one already known: look again.
    LaunchedEffect(serverCode) {
        // Recheck only when the server's build is newer than the installed one and newer than the
        // build already held. For example, installed 40, server 42 and held 41 (or nothing held,
        // read as 0) rechecks, but held 42 skips.
        if (serverCode > 0L && serverCode > LivaCloud.installedCode(context)) {
            if ((SelfUpdate.available?.code ?: 0L) < serverCode) {
                SelfUpdate.recheck(context.applicationContext, language)
            }
        }
    }

    // Forced update: the installed build is below the server's minimum version.
    val forced = remember(minCode) {
        if (minCode > 0L) {
            val installed = LivaCloud.installedCode(context)
            // An installed code of 0 or below never counts as forced. With minCode 50, installed
            // 49 is forced and installed 50 is not.
            installed in 1L until minCode
        } else {
            false
        }
    }

    // Registers the same lambda instance on every host start, so the slot is not handed a new
    // object each time.
    remember { UpdateCheckSlot.card = AboutUpdateCard }

    // Periodic check: shortly after start, then every hour.
    LaunchedEffect(Unit) {
        // The first check waits 4 s after start, then repeats hourly. The loop ends only when the
        // host leaves composition.
        delay(4_000L)
        while (true) {
            SelfUpdate.check(context.applicationContext, language)
            delay(3_600_000L)
        }
    }

    // Everything above this return runs whether or not an update is known. Everything below,
    // including the focus listener and the permission polling, exists only while
    // SelfUpdate.available is non-null.
    val available = SelfUpdate.available ?: return

    // Keyed on the build code, so a newer build resets a previous "Later".
    var dismissed by remember(available.code) { mutableStateOf(false) }
    val texts = updateTexts(language)
    // A negative progress means no download is running.
    val downloading = SelfUpdate.progress >= 0f
    val awaitingPermission = SelfUpdate.awaitingPermission
    // Bumped on every window focus gain to re-trigger the focus request below.
    var focusTick by remember { mutableStateOf(0) }

    // Returning to the app (e.g. from the install permission screen) resumes the update.
    val view = LocalView.current
    DisposableEffect(view) {
        val listener = ViewTreeObserver.OnWindowFocusChangeListener { hasFocus ->
            if (hasFocus) {
                SelfUpdate.resume(context)
                focusTick += 1
            }
        }
        view.viewTreeObserver.addOnWindowFocusChangeListener(listener)
        onDispose {
            // ViewTreeObserver throws once it is no longer alive, which can happen by the time the
            // view is disposed.
            try {
                view.viewTreeObserver.removeOnWindowFocusChangeListener(listener)
            } catch (_: Throwable) {
            }
        }
    }

    // Keyed on the flag so the loop starts when it turns true. It polls the live value every
    // second and stops as soon as it clears.
    LaunchedEffect(awaitingPermission) {
        while (SelfUpdate.awaitingPermission) {
            delay(1_000L)
            SelfUpdate.resume(context)
        }
    }

    // A forced update ignores both the user's dismissal and the About card, so the dialog cannot
    // be hidden. The effects above keep running while the dialog is hidden.
    if (!forced && (dismissed || SelfUpdate.aboutCardVisible)) return

    val updateFocus = remember { FocusRequester() }
    val hideFocus = remember { FocusRequester() }

    // Keyed on focusTick as well, so regaining window focus re-runs this and puts focus back on a
    // button.
    LaunchedEffect(available.code, downloading, focusTick) {
        // Gives the dialog window time to attach before requesting focus.
        delay(200L)
        // The requester may not be attached yet.
        try {
            // requestFocus throws if the requester is not attached. During a forced download no
            // hide button exists, so this request always fails and is swallowed.
            if (downloading) hideFocus.requestFocus() else updateFocus.requestFocus()
        } catch (_: Throwable) {
        }
    }

    // For a forced update, back press, outside taps and onDismissRequest all do nothing.
    Dialog(
        onDismissRequest = { if (!forced) dismissed = true },
        properties = DialogProperties(dismissOnBackPress = !forced, dismissOnClickOutside = !forced),
    ) {
        HideSystemBarsInDialog()
        val screenHeightDp = LocalConfiguration.current.screenHeightDp
        // Short screens get a wider, tighter dialog so the notes and buttons still fit.
        val compact = screenHeightDp < 480
        val notesScroll = rememberScrollState()
        val scrollScope = rememberCoroutineScope()
        val stepPx = with(LocalDensity.current) { 100.dp.toPx() }

        Column(
            Modifier
                .widthIn(max = if (compact) 600.dp else 460.dp)
                .heightIn(max = (screenHeightDp * 0.9f).dp)
                .clip(RoundedCornerShape(18.dp))
                .background(LivaColors.surface)
                .border(1.dp, LivaColors.border, RoundedCornerShape(18.dp))
                .padding(if (compact) 14.dp else 20.dp)
        ) {
            Text(
                texts.title.format(available.name),
                color = LivaColors.textPrimary,
                fontSize = if (compact) 16.sp else 18.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(if (compact) 6.dp else 8.dp))
            if (!downloading) {
                // weight with fill = false lets the notes shrink and scroll so the status text and
                // buttons stay visible, without stretching a short dialog.
                Column(Modifier.weight(1f, fill = false).verticalScroll(notesScroll)) {
                    val notes = available.notes
                    Text(
                        if (notes.isBlank()) texts.body else notes,
                        color = LivaColors.textSecondary,
                        fontSize = 13.sp,
                        lineHeight = 18.sp,
                    )
                    Spacer(Modifier.height(6.dp))
                    Text(
                        if (awaitingPermission) texts.allow else texts.permission,
                        color = if (awaitingPermission) LivaColors.accentLight else LivaColors.textMuted,
                        fontSize = if (awaitingPermission) 12.sp else 11.sp,
                        lineHeight = 15.sp,
                    )
                }
            }
            if (downloading) {
                Spacer(Modifier.height(10.dp))
                UpdateProgress(texts, language)
            } else if (SelfUpdate.installFailed) {
                Spacer(Modifier.height(10.dp))
                Text(
                    texts.installFailed,
                    color = LivaColors.danger,
                    fontSize = 12.sp,
                    lineHeight = 16.sp,
                )
            } else if (SelfUpdate.failed) {
                Spacer(Modifier.height(10.dp))
                Text(texts.failed, color = LivaColors.danger, fontSize = 12.sp)
            }
            Spacer(Modifier.height(if (compact) 10.dp else 16.dp))
            Row(
                Modifier
                    .fillMaxWidth()
                    // D-pad up/down scrolls the notes while focus stays on the buttons.
                    .onPreviewKeyEvent { event ->
                        val keyCode = event.nativeKeyEvent.keyCode
                        val up = keyCode == KeyEvent.KEYCODE_DPAD_UP
                        val down = keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                        // Up/down are consumed only while the notes can scroll. Otherwise they
                        // fall through to normal focus movement.
                        if (notesScroll.maxValue > 0 && (up || down)) {
                            // Scrolls on key down only, but the key up is still consumed (true
                            // below) so focus never leaves the buttons. Each press moves 100 dp.
                            if (event.nativeKeyEvent.action == KeyEvent.ACTION_DOWN) {
                                scrollScope.launch {
                                    notesScroll.scrollBy(if (up) -stepPx else stepPx)
                                }
                            }
                            true
                        } else {
                            false
                        }
                    },
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // A forced download shows no button at all.
                if (downloading && forced) {
                    // A forced update cannot be hidden while it downloads.
                } else if (downloading) {
                    UpdateButton(
                        texts.hide,
                        false,
                        Modifier.weight(1f).focusRequester(hideFocus),
                        onClick = { dismissed = true },
                    )
                } else {
                    // When forced, this button quits instead. finishAffinity closes every activity
                    // in the task. If the context is not an Activity, the tap does nothing.
                    UpdateButton(
                        if (forced) tr(language, R.string.cloud_exit) else texts.later,
                        false,
                        Modifier.weight(1f),
                        onClick = {
                            if (forced) {
                                (context as? Activity)?.finishAffinity()
                            } else {
                                dismissed = true
                            }
                        },
                    )
                    // The label order is waiting, then update, then retry after any download or
                    // install failure.
                    val label = if (awaitingPermission) {
                        texts.waiting
                    } else if (!SelfUpdate.failed && !SelfUpdate.installFailed) {
                        texts.update
                    } else {
                        texts.retry
                    }
                    UpdateButton(
                        label,
                        true,
                        Modifier.weight(1f).focusRequester(updateFocus),
                        onClick = { SelfUpdate.requestUpdate(context) },
                    )
                }
            }
        }
    }
}

@Composable
private fun UpdateButton(text: String, primary: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(12.dp)
    Box(
        modifier
            .clip(shape)
            .background(
                if (primary) LivaColors.accent
                else if (focused) LivaColors.selectedFill
                else LivaColors.surfaceDeep
            )
            .border(
                if (focused) 3.dp else 1.dp,
                if (focused && primary) Color.White
                else if (focused) LivaColors.accentLight
                else LivaColors.border,
                shape,
            )
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text,
            color = if (primary) LivaColors.onAccent else LivaColors.textPrimary,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

@Composable
private fun UpdateCheckCard(language: AppLanguage) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val texts = updateTexts(language)
    val checkTexts = checkTexts(language)

    // While this card is shown, the floating update dialog stays hidden.
    DisposableEffect(Unit) {
        SelfUpdate.aboutCardVisible = true
        onDispose { SelfUpdate.aboutCardVisible = false }
    }

    val installedVersion = remember(context) {
        runCatching {
            // Falls back to "1.0" when versionName is null, blank or the lookup throws.
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        }.getOrDefault("").ifBlank { "1.0" }
    }

    val available = SelfUpdate.available
    val manualState = SelfUpdate.manualState
    val downloading = SelfUpdate.progress >= 0f
    val awaitingPermission = SelfUpdate.awaitingPermission

    // Re-fetched only when the APK URL changes, not on every recomposition.
    LaunchedEffect(available?.apkUrl) {
        if (available != null) {
            SelfUpdate.loadApkSize(available.apkUrl)
        }
    }

    LaunchedEffect(awaitingPermission) {
        while (SelfUpdate.awaitingPermission) {
            delay(1_000L)
            SelfUpdate.resume(context)
        }
    }

    // 1048576 is 1024 × 1024. For example, 15728640 bytes gives "15.0 MB", and the decimal
    // separator follows the language's locale.
    fun mb(bytes: Long): String = "%.1f MB".format(language.locale, bytes / 1048576f)

    val shape = RoundedCornerShape(11.dp)
    if (available == null) {
        var focused by remember { mutableStateOf(false) }
        val checking = manualState == SelfUpdate.ManualState.CHECKING
        Row(
            Modifier
                .fillMaxWidth()
                .background(if (focused) LivaColors.focusedFill else LivaColors.surface, shape)
                .border(
                    if (focused) 2.dp else 1.dp,
                    if (focused) LivaColors.accent else LivaColors.border,
                    shape,
                )
                .onFocusChanged { focused = it.isFocused }
                .clickable {
                    // Taps during a running check are ignored, so checks never overlap.
                    if (!checking) {
                        scope.launch { SelfUpdate.checkNow(context, language) }
                    }
                }
                .padding(horizontal = 13.dp, vertical = 11.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            val upToDate = manualState == SelfUpdate.ManualState.UP_TO_DATE
            val failed = manualState == SelfUpdate.ManualState.FAILED
            Box(
                Modifier
                    .size(34.dp)
                    .background(
                        if (upToDate) LivaColors.success.copy(alpha = 0.16f) else LivaColors.surfaceDeep,
                        RoundedCornerShape(9.dp),
                    ),
                contentAlignment = Alignment.Center,
            ) {
                if (checking) {
                    CircularProgressIndicator(
                        Modifier.size(18.dp),
                        color = LivaColors.accent,
                        strokeWidth = 2.dp,
                    )
                } else if (upToDate) {
                    Icon(Icons.Filled.CheckCircle, null, Modifier.size(20.dp), tint = LivaColors.success)
                } else if (failed) {
                    Icon(Icons.Filled.ErrorOutline, null, Modifier.size(19.dp), tint = LivaColors.danger)
                } else {
                    Icon(Icons.Filled.SystemUpdate, null, Modifier.size(18.dp), tint = LivaColors.accent)
                }
            }
            Spacer(Modifier.width(11.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    if (checking) checkTexts.checking
                    else if (upToDate) checkTexts.upToDate
                    else if (failed) checkTexts.failed
                    else checkTexts.check,
                    color = if (upToDate) LivaColors.success
                    else if (focused) LivaColors.accentLight
                    else LivaColors.textPrimary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                )
                Spacer(Modifier.height(2.dp))
                val subtitle = if (upToDate) {
                    val checkedAt = DateFormat.getTimeInstance(DateFormat.SHORT, language.locale)
                        .format(Date(SelfUpdate.manualCheckedAt))
                    checkTexts.checkedAt.format(installedVersion, checkedAt)
                } else if (failed) {
                    checkTexts.failedHint
                } else {
                    checkTexts.installed.format(installedVersion)
                }
                Text(
                    subtitle,
                    color = LivaColors.textMuted,
                    fontSize = 13.sp,
                    lineHeight = 17.sp,
                )
            }
        }
    } else {
        Column(
            Modifier
                .fillMaxWidth()
                .background(LivaColors.surface, shape)
                .border(1.dp, LivaColors.accent.copy(alpha = 0.6f), shape)
                .padding(horizontal = 13.dp, vertical = 12.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier
                        .size(34.dp)
                        .background(LivaColors.accent.copy(alpha = 0.16f), RoundedCornerShape(9.dp)),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Icons.Filled.SystemUpdate, null, Modifier.size(18.dp), tint = LivaColors.accent)
                }
                Spacer(Modifier.width(11.dp))
                Column(Modifier.weight(1f)) {
                    Text(
                        texts.title.format(available.name),
                        color = LivaColors.textPrimary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    val apkSize = SelfUpdate.apkSize
                    val versionLine = buildString {
                        append(installedVersion)
                        append(" \u2192 ")
                        append(available.name)
                        // The size part is appended only once a positive size is known.
                        if (apkSize > 0L) {
                            append(" \u00b7 ")
                            append(checkTexts.size)
                            append(" ")
                            append(mb(apkSize))
                        }
                    }
                    Text(
                        versionLine,
                        color = LivaColors.accent,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
            if (!downloading) {
                Spacer(Modifier.height(8.dp))
                val notes = available.notes
                Text(
                    if (notes.isBlank()) texts.body else notes,
                    color = LivaColors.textSecondary,
                    fontSize = 13.sp,
                    lineHeight = 18.sp,
                )
                Spacer(Modifier.height(6.dp))
                Text(
                    if (awaitingPermission) texts.allow else texts.permission,
                    color = if (awaitingPermission) LivaColors.accentLight else LivaColors.textMuted,
                    fontSize = if (awaitingPermission) 12.sp else 11.sp,
                    lineHeight = 15.sp,
                )
            }
            if (downloading) {
                Spacer(Modifier.height(10.dp))
                UpdateProgress(texts, language)
            } else {
                if (SelfUpdate.installFailed) {
                    Spacer(Modifier.height(8.dp))
                    Text(
                        texts.installFailed,
                        color = LivaColors.danger,
                        fontSize = 12.sp,
                        lineHeight = 16.sp,
                    )
                } else if (SelfUpdate.failed) {
                    Spacer(Modifier.height(8.dp))
                    Text(texts.failed, color = LivaColors.danger, fontSize = 12.sp)
                }
                Spacer(Modifier.height(12.dp))
                val label = if (awaitingPermission) {
                    texts.waiting
                } else if (!SelfUpdate.failed && !SelfUpdate.installFailed) {
                    texts.update
                } else {
                    texts.retry
                }
                UpdateButton(
                    label,
                    true,
                    Modifier.fillMaxWidth(),
                    onClick = { SelfUpdate.requestUpdate(context) },
                )
            }
        }
    }
}

@Composable
private fun UpdateProgress(texts: UpdateTexts, language: AppLanguage) {
    val sizeUnknown = SelfUpdate.sizeUnknown
    // Clamped because progress uses negative values for "not downloading".
    val progress = SelfUpdate.progress.coerceIn(0f, 1f)
    val animated by animateFloatAsState(progress, label = "updateProgress")
    val shape = CircleShape

    fun mb(bytes: Long): String = "%.1f".format(language.locale, bytes / 1048576f)

    // With no known total size, the bar is indeterminate instead of showing a fraction.
    if (sizeUnknown) {
        LinearProgressIndicator(
            modifier = Modifier.fillMaxWidth().height(10.dp).clip(shape),
            color = LivaColors.accent,
            trackColor = LivaColors.border,
            strokeCap = StrokeCap.Butt,
            gapSize = 0.dp,
        )
    } else {
        Box(
            Modifier
                .fillMaxWidth()
                .height(10.dp)
                .clip(shape)
                .background(LivaColors.border)
        ) {
            Box(
                Modifier
                    .fillMaxHeight()
                    .fillMaxWidth(if (animated < 0.02f) 0.02f else animated)
                    .clip(shape)
                    .background(Brush.horizontalGradient(listOf(LivaColors.accent, LivaColors.accentLight)))
            )
        }
    }
    Spacer(Modifier.height(8.dp))
    Row(Modifier.fillMaxWidth()) {
        // Uses the clamped, unanimated value and truncates, so 0.999 shows "99 %".
        val label = if (!sizeUnknown) {
            "${texts.downloading} ${(100f * progress).toInt()} %"
        } else {
            texts.downloading
        }
        Text(
            label,
            Modifier.weight(1f),
            color = LivaColors.textPrimary,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium,
        )
        val downloadedBytes = SelfUpdate.downloadedBytes
        val totalBytes = SelfUpdate.totalBytes
        // The byte counter appears only after the first bytes arrive, and the total only when it
        // is positive. For example, 5242880 of 20971520 bytes shows "5.0 / 20.0 MB".
        if (downloadedBytes > 0L) {
            val downloaded = mb(downloadedBytes)
            Text(
                if (totalBytes > 0L) "$downloaded / ${mb(totalBytes)} MB" else "$downloaded MB",
                color = LivaColors.textSecondary,
                fontSize = 12.sp,
            )
        }
    }
}

/**
 * The arguments are positional, so their order must match the CheckTexts constructor's parameter
 * order.
 */
private fun checkTexts(language: AppLanguage): CheckTexts = CheckTexts(
    tr(language, R.string.check_for_updates),
    tr(language, R.string.installed_version_s),
    tr(language, R.string.checking_for_updates),
    tr(language, R.string.galvotia_is_up_to_date),
    tr(language, R.string.version_checked_at),
    tr(language, R.string.couldn_t_check_for_updates),
    tr(language, R.string.check_your_internet_connection_and_try),
    tr(language, R.string.size),
)

/**
 * The arguments are positional, so their order must match the UpdateTexts constructor's parameter
 * order.
 */
private fun updateTexts(language: AppLanguage): UpdateTexts = UpdateTexts(
    tr(language, R.string.new_version_s_available),
    tr(language, R.string.update_to_get_the_latest_improvements),
    tr(language, R.string.update),
    tr(language, R.string.later),
    tr(language, R.string.downloading),
    tr(language, R.string.download_failed_please_try_again),
    tr(language, R.string.android_may_ask_you_to_allow_galvotia),
    tr(language, R.string.installation_failed_free_some_space_and),
    tr(language, R.string.on_the_screen_that_opens_allow),
    tr(language, R.string.waiting_for_permission),
    tr(language, R.string.in_background),
    tr(language, R.string.try_again),
)
