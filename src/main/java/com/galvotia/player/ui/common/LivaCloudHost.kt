/*
 * Shows server-driven dialogs over the app and keeps in contact with LivaCloud while the lifecycle
 * is at least STARTED. LivaCloudHost watches the lifecycle to run a resume hello, a one-minute
 * hello loop and a change-waiting loop. It then reads LivaCloud.state and shows at most one
 * dialog, checking cases in a fixed order and returning after the first match. Every dialog is
 * built by CloudDialog, which combines a scrollable body, ScrollBar and CloudButton with D-pad
 * handling for remotes. openUpdate and openUrl start external views, and openUrl shows the link in
 * a toast when nothing can open it.
 */
package com.galvotia.player.ui.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.widget.Toast
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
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
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.galvotia.player.R
import com.galvotia.player.data.net.LivaCloud
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.theme.LivaColors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Диалог облачного сообщения: заголовок, прокручиваемый текст и одна-две кнопки.
 * Основная кнопка получает фокус сама.
 */
@Composable
private fun CloudDialog(
    language: AppLanguage,
    title: String,
    body: String,
    txtBtn: String,
    onOk: () -> Unit,
    noText: String?,
    onNo: () -> Unit,
    critical: Boolean,
) {
    // Both are keyed on title and body, so a new message gets a fresh focus target and starts
    // scrolled to the top, while recompositions with the same text keep the current position.
    val okFocus = remember(title, body) { FocusRequester() }
    val scroll = remember(title, body) { ScrollState(0) }
    val scope = rememberCoroutineScope()
    // maxValue stays 0 until the body has been laid out taller than its box, so canScroll is false
    // on the first frame and turns true once that layout happens.
    val canScroll = scroll.maxValue > 0
    // One arrow press scrolls 120dp in pixels; at density 2.0 that is 240 px.
    val stepPx = with(LocalDensity.current) { 120.dp.toPx() }
    // requestFocus может бросить, пока кнопка ещё не прикреплена — пробуем до 8 раз.
    LaunchedEffect(title, body) {
        // The worst case is 8 tries 80 ms apart, about 640 ms. If every try fails, the loop ends
        // silently and no button has focus.
        repeat(8) {
            delay(80)
            if (runCatching { okFocus.requestFocus() }.isSuccess) return@LaunchedEffect
        }
    }
    Dialog(
        // Критичный диалог не закрывается; иначе закрытие равно второй кнопке, если она есть.
        onDismissRequest = { if (!critical) (if (noText == null) onOk else onNo)() },
        properties = DialogProperties(
            dismissOnBackPress = !critical,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
        ),
    ) {
        HideSystemBarsInDialog()
        val screenHeightDp = LocalConfiguration.current.screenHeightDp
        // A screen 720 px tall at density 2.0 is 360dp, so it counts as compact and gets the
        // narrower width, smaller fonts and tighter padding.
        val compact = screenHeightDp < 480
        val tv = isTvDevice(LocalContext.current)
        // The dialog is capped at 90% of screen height; on a 400dp screen that is 360dp, and the
        // body box below gives way first.
        Column(
            Modifier
                .widthIn(max = if (compact) 420.dp else 480.dp)
                .fillMaxWidth(0.9f)
                .heightIn(max = (screenHeightDp * 0.9f).dp)
                .clip(RoundedCornerShape(16.dp))
                .background(LivaColors.surfaceDeep)
                .border(1.dp, LivaColors.border, RoundedCornerShape(16.dp))
                .padding(if (compact) 12.dp else 18.dp)
        ) {
            if (title.isNotBlank()) {
                Text(
                    title,
                    color = LivaColors.textPrimary,
                    fontSize = if (compact) 15.sp else 17.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(if (compact) 6.dp else 8.dp))
            }
            if (body.isNotBlank()) {
                // weight(fill = false) lets the body shrink when the title and buttons need room
                // inside the height cap, but never grow past the text or 260dp. Without it, a long
                // body could push the buttons out of view.
                Box(Modifier.weight(1f, fill = false).heightIn(max = 260.dp)) {
                    Text(
                        body,
                        Modifier
                            .verticalScroll(scroll)
                            .padding(end = if (canScroll) 12.dp else 0.dp),
                        color = LivaColors.textSecondary,
                        fontSize = if (compact) 12.sp else 13.sp,
                        lineHeight = if (compact) 16.sp else 18.sp,
                    )
                    if (canScroll) {
                        // matchParentSize makes the bar as tall as the visible box, not the full
                        // text, so the track matches the viewport.
                        ScrollBar(scroll, Modifier.align(Alignment.CenterEnd).matchParentSize())
                        // Затемнение снизу, пока текст не докручен до конца.
                        if (scroll.value < scroll.maxValue) {
                            Box(
                                Modifier
                                    .align(Alignment.BottomStart)
                                    .fillMaxWidth()
                                    .padding(end = 12.dp)
                                    .height(28.dp)
                                    .background(Brush.verticalGradient(listOf(Color.Transparent, LivaColors.surfaceDeep)))
                            )
                        }
                    }
                }
                // The hint appears only when isTvDevice returns true and the body overflows.
                if (canScroll && tv) {
                    Spacer(Modifier.height(6.dp))
                    Text(
                        tr(language, R.string.cloud_scroll_hint),
                        color = LivaColors.textSecondary.copy(alpha = 0.8f),
                        fontSize = 11.sp,
                        maxLines = 1,
                    )
                }
            }
            Spacer(Modifier.height(if (compact) 10.dp else 16.dp))
            Row(
                Modifier
                    .fillMaxWidth()
                    // Стрелки вверх/вниз прокручивают текст, пока фокус на кнопках.
                    .onKeyEvent {
                        // Up and down events are consumed whenever the body can scroll, so focus
                        // stays on the buttons. Only ACTION_DOWN scrolls, and a held key repeats
                        // ACTION_DOWN, so holding an arrow keeps scrolling. When the body does not
                        // scroll, false is returned and arrows move focus as usual.
                        val code = it.nativeKeyEvent.keyCode
                        val up = code == KeyEvent.KEYCODE_DPAD_UP
                        val down = code == KeyEvent.KEYCODE_DPAD_DOWN
                        if (canScroll && (up || down)) {
                            if (it.nativeKeyEvent.action == KeyEvent.ACTION_DOWN) {
                                scope.launch { scroll.scrollBy(if (up) -stepPx else stepPx) }
                            }
                            true
                        } else false
                    },
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // With Arrangement.End, the optional second button comes first, so the focused OK
                // button sits at the far right.
                if (noText != null) CloudButton(noText, onNo)
                CloudButton(txtBtn, onOk, okFocus)
            }
        }
    }
}

/**
 * Показывает облачные диалоги по приоритету: бан, обязательное обновление, техработы,
 * запрос отчёта, объявления. Пока приложение на экране, поддерживает связь с облаком.
 */
@Composable
fun LivaCloudHost(language: AppLanguage, lifecycle: Lifecycle, plain: Boolean) {
    val context = LocalContext.current
    val app = context.applicationContext
    // load runs once for the lifetime of this composition; its result is not used here.
    remember { LivaCloud.load(app) }
    var resumeBeat by remember { mutableIntStateOf(0) }
    var onTop by remember { mutableStateOf(false) }

    // Every lifecycle event recomputes onTop from currentState, and each ON_RESUME bumps
    // resumeBeat. An observer added while the lifecycle is already resumed receives the catch-up
    // events, so resumeBeat reaches 1 at once and the resume hello fires.
    DisposableEffect(lifecycle) {
        val o = LifecycleEventObserver { _, e: Lifecycle.Event ->
            if (e == Lifecycle.Event.ON_RESUME) resumeBeat++
            onTop = lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
        }
        lifecycle.addObserver(o)
        onDispose { lifecycle.removeObserver(o) }
    }
    // Каждый возврат в приложение — внеочередной hello.
    LaunchedEffect(resumeBeat) { if (resumeBeat != 0) LivaCloud.hello(app, language.webCode) }
    // Пока приложение на экране — hello раз в минуту, каждый пятый с флагом true.
    LaunchedEffect(onTop) {
        // When onTop changes, the effect restarts and the old loop is cancelled. Going to the
        // background stops the ticks, and coming back restarts n from 0.
        if (!onTop) return@LaunchedEffect
        var n = 0
        while (true) {
            delay(60_000)
            // With n counting minutes, ticks 5, 10, 15 and so on send the flag as true.
            n++
            LivaCloud.hello(app, language.webCode, n % 5 == 0)
        }
    }
    // Ожидание изменений на сервере; null — пауза 15 с перед повтором.
    LaunchedEffect(onTop) {
        if (!onTop) return@LaunchedEffect
        while (true) {
            // waitForChange is called on the IO dispatcher. true bumps the relay inbox nudge and
            // sends a flagged hello, false loops straight away, and null waits 15 s before the
            // next call.
            val eco = withContext(Dispatchers.IO) { LivaCloud.waitForChange(app) }
            when (eco) {
                true -> {
                    RemoteRelay.inboxNudge++
                    LivaCloud.hello(app, language.webCode, true)
                }
                false -> {}
                null -> delay(15_000)
            }
        }
    }
    // The relay inbox lives beside the cloud, which nudges it.
    RemoteInboxHost(language)
    // Dialogs appear in priority order, and each branch returns, so a lower case shows only after
    // every higher one has cleared.
    val s = LivaCloud.state
    val scope = rememberCoroutineScope()
    val b = s.banned
    // Only bans at level "app" block here; other levels fall through to the next checks.
    if (b != null && b.level == "app") {
        val body = if (b.reason != null) "${tr(language, R.string.cloud_banned_body)}\n\n${b.reason}"
                   else tr(language, R.string.cloud_banned_body)
        CloudDialog(language, tr(language, R.string.cloud_banned_title), body, tr(language, R.string.cloud_exit),
            onOk = { (context as? Activity)?.finishAffinity() },
            noText = null, onNo = {}, critical = true)
        return
    }
    // The dialog appears when an update is required and either self-update does not cover forced
    // updates or isPlay returns true.
    if (LivaCloud.updateRequired(app) && (!LivaCloud.selfUpdateHandlesForced || LivaCloud.isPlay())) {
        val up = s.update
        // The !! cannot fail: notes being non-blank means up is not null.
        val body = if (!up?.notes.isNullOrBlank()) "${tr(language, R.string.cloud_update_body)}\n\n${up!!.notes}"
                   else tr(language, R.string.cloud_update_body)
        CloudDialog(language, tr(language, R.string.cloud_update_title), body, tr(language, R.string.cloud_update_button),
            onOk = { openUpdate(context, up?.apk) },
            noText = tr(language, R.string.cloud_exit),
            onNo = { (context as? Activity)?.finishAffinity() },
            critical = true)
        return
    }
    val note = s.maintenance
    // gone is keyed on note, so a new maintenance text shows again even after an earlier one was
    // closed, while the same text stays hidden.
    var gone by remember(note) { mutableStateOf(false) }
    if (note != null && !gone) {
        CloudDialog(language, tr(language, R.string.cloud_maintenance_title), note, tr(language, R.string.close),
            onOk = { gone = true }, noText = null, onNo = {}, critical = false)
        return
    }
    if (s.reportRequested) {
        CloudDialog(language, tr(language, R.string.cloud_report_request_title), tr(language, R.string.cloud_report_request_body),
            tr(language, R.string.cloud_send),
            onOk = {
                scope.launch {
                    // sendReport runs on IO, and the toast then shows the result on the main
                    // thread; the success text includes RemoteRelay.myMac.
                    val sent = withContext(Dispatchers.IO) { LivaCloud.sendReport(app, true) }
                    val msg = if (sent) tr(language, R.string.cloud_report_sent, RemoteRelay.myMac(app))
                              else tr(language, R.string.cloud_report_failed)
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
                }
            },
            noText = tr(language, R.string.cloud_no),
            onNo = { scope.launch(Dispatchers.IO) { LivaCloud.declineReport(app) } },
            critical = false)
        return
    }
    // Id объявлений, закрытых в этом сеансе.
    val seen = remember { mutableStateListOf<Int>() }
    // Adding an id changes seen.size, which reruns the query and moves to the next pending
    // announcement. When none are left, the host returns and shows nothing.
    val pending = remember(s.announcements, seen.size) {
        LivaCloud.pendingAnnouncements(app, seen.toSet()).firstOrNull()
    } ?: return

    fun close() {
        seen.add(pending.id)
        LivaCloud.markSeen(app, pending.id)
    }

    // With a URL there are two buttons: OK opens the link and closes, and Close only closes.
    // Without a URL there is one button, and a back press goes through onOk.
    CloudDialog(
        language = language,
        title = pending.title,
        body = pending.body,
        txtBtn = pending.button ?: tr(language, R.string.close),
        onOk = {
            pending.url?.let { openUrl(context, it) }
            close()
        },
        noText = if (pending.url != null) tr(language, R.string.close) else null,
        onNo = { close() },
        critical = false,
    )
}

/**
 * Вне Google Play открывает APK по ссылке; иначе страницу приложения в маркете,
 * а если маркета нет — веб-страницу Google Play.
 */
private fun openUpdate(ctx: Context, apkUrl: String?) {
    // The APK link is used only when isPlay returns false and a link was given; every other case
    // goes to the store.
    if (!LivaCloud.isPlay() && apkUrl != null) return openUrl(ctx, apkUrl)
    val pkg = ctx.packageName
    val raw = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkg"))
    if (runCatching { ctx.startActivity(raw.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }.isSuccess) return
    openUrl(ctx, "https://play.google.com/store/apps/details?id=$pkg")
}

private fun openUrl(ctx: Context, url: String) {
    // FLAG_ACTIVITY_NEW_TASK is required when ctx is not an Activity. Any failure to start is
    // caught, including a malformed URL with no handler.
    val ok = runCatching {
        ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }.isSuccess
    // Открыть нечем — показываем саму ссылку.
    if (!ok) Toast.makeText(ctx, url, Toast.LENGTH_LONG).show()
}

/**
 * Вертикальная полоса прокрутки для [scroll]: дорожка на всю высоту и ползунок,
 * размер которого пропорционален видимой части.
 */
@Composable
private fun ScrollBar(scroll: ScrollState, modifier: Modifier = Modifier) {
    BoxWithConstraints(modifier) {
        val track = maxHeight
        val max = scroll.maxValue.toFloat()
        val viewport = scroll.viewportSize.toFloat().coerceAtLeast(1f)
        // Content height is viewport + maxValue, so the thumb share is viewport / (viewport +
        // max). For example, viewport 400 and max 600 give 0.4, which is 80dp on a 200dp track.
        // The share never drops below 12%.
        val thumb = track * (viewport / (viewport + max)).coerceIn(0.12f, 1f)
        // The offset moves the thumb across the free track in step with the scroll fraction. With
        // value 300 of max 600, the thumb sits at 0.5 × (200 − 80) = 60dp.
        val offset = if (max <= 0f) 0.dp else (track - thumb) * (scroll.value / max)
        Box(
            Modifier
                .align(Alignment.TopEnd)
                .width(4.dp)
                .fillMaxHeight()
                .clip(RoundedCornerShape(2.dp))
                .background(LivaColors.border)
        )
        Box(
            Modifier
                .align(Alignment.TopEnd)
                .offset(y = offset)
                .width(4.dp)
                .height(thumb)
                .clip(RoundedCornerShape(2.dp))
                .background(LivaColors.accent)
        )
    }
}

/**
 * Кнопка облачных диалогов. В фокусе заливается акцентным цветом; срабатывает
 * и по клику, и по OK/Enter на пульте.
 */
@Composable
private fun CloudButton(text: String, onClick: () -> Unit, focusRequester: FocusRequester? = null) {
    // focused is set from onFocusChanged below and switches the fill, text and border colours.
    var focused by remember { mutableStateOf(false) }
    val bg = if (focused) LivaColors.accent else LivaColors.surface
    val fg = if (focused) LivaColors.onAccent else LivaColors.textPrimary
    val shape = RoundedCornerShape(10.dp)
    val m = Modifier
        .widthIn(max = 220.dp)
        .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
        .clip(shape)
        .background(bg)
        .border(1.dp, if (focused) LivaColors.accent else LivaColors.border, shape)
        .onFocusChanged { focused = it.isFocused }
        // Нажатие срабатывает на отпускание клавиши.
        .onKeyEvent {
            val code = it.nativeKeyEvent.keyCode
            // All three confirm keys are consumed on both down and up, but onClick fires only on
            // ACTION_UP, so one press gives one call.
            val fired = code == KeyEvent.KEYCODE_DPAD_CENTER ||
                        code == KeyEvent.KEYCODE_ENTER ||
                        code == KeyEvent.KEYCODE_NUMPAD_ENTER
            if (fired && it.nativeKeyEvent.action == KeyEvent.ACTION_UP) onClick()
            fired
        }
        .clickable(onClick = onClick)
        .padding(horizontal = 18.dp, vertical = 10.dp)
    Text(
        text,
        color = fg,
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
        maxLines = 1,
        softWrap = false,
        overflow = TextOverflow.Ellipsis,
        modifier = m,
    )
}
