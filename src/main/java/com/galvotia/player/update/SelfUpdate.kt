/*
 * Checks a version file on a list of hosts and, when it names a newer build of this app served
 * over https, downloads that APK into the cache and hands it to the system installer. SelfUpdate
 * holds every progress and result flag as Compose snapshot state, and the composables below read
 * that state, so the dialog and the about card redraw as a check or download moves on. Checks come
 * from an hourly loop in SelfUpdateHost, from activity starts, from a server announcement, or from
 * the card's button, and each successful one sets or clears available. The update button goes
 * through requestUpdate, which may first open the install-permission page; the download then
 * resumes on window focus, on an activity resume, or from a one-second poll.
 */
package com.galvotia.player.update

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.provider.Settings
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
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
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
import androidx.core.content.FileProvider
import com.galvotia.player.R
import com.galvotia.player.data.net.LivaCloud
import com.galvotia.player.data.net.LivaHttp
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.HideSystemBarsInDialog
import com.galvotia.player.ui.settings.UpdateCheckSlot
import com.galvotia.player.ui.theme.LivaColors
import java.net.URL
import java.text.DateFormat
import java.util.Date
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Self-update: checks version.json, downloads the newer APK and hands it to the
 * system installer (ACTION_VIEW first, a PackageInstaller session as fallback).
 *
 * State lives in Compose snapshot state so the UI recomposes while the check and
 * the download run on [appScope].
 */
object SelfUpdate {
    /**
     * Id of the update notification; cleanup cancels it on the first automatic check of the
     * process.
     */
    const val NOTIFICATION_ID = 4711
    const val CHANNEL_ID = "galvotia_update"

    /**
     * One hour: 60 × 60,000 ms = 3,600,000 ms, the same span the host's periodic loop waits
     * between checks.
     */
    const val PERIODIC_CHECK_MS = 60L * 60_000L

    /**
     * Action of the broadcast that carries a PackageInstaller session result; the pending intent
     * names this package, and the receiver is registered as not exported.
     */
    private const val ACTION_STATUS = "com.galvotia.player.UPDATE_STATUS"
    /**
     * SharedPreferences file holding the pending code, the wanted code and the asked flag.
     */
    private const val PREFS = "galvotia_update"
    /**
     * Version code recorded just before the APK goes to the installer; consumePending compares it
     * with the running build on a later start.
     */
    private const val KEY_PENDING = "pending_code"
    /** The version the install-permission page was opened for. */
    private const val KEY_WANTED = "wanted_code"
    /** Minimum time between two automatic checks. */
    private const val RECHECK_MS = 15L * 60_000L

    /**
     * Set while check or recheck runs so that these two never fetch at the same time; checkNow
     * uses manualState as its guard instead.
     */
    @Volatile private var checking = false
    /**
     * Becomes true on the first automatic check, so cleanup runs at most once per process.
     */
    @Volatile private var cleaned = false
    /**
     * elapsedRealtime of the last successful read of a version file; 0 means never, which turns
     * the RECHECK_MS throttle off.
     */
    @Volatile private var lastChecked = 0L
    // Guard flags only: nothing composes them, so they need no snapshot state.
    @Volatile private var receiverRegistered = false
    /**
     * Stays false until the resume callback is really registered, so a call with a non-Application
     * context can be followed by a later one that registers it.
     */
    @Volatile private var resumeWatched = false
    @Volatile private var foregroundWatched = false

    /** What the background and manual checks last found; null while up to date. */
    var available by mutableStateOf<Info?>(null)
        /**
         * fetchFrom writes it: a newer build replaces it, while a read that finds nothing newer
         * clears it, but only when no download is running.
         */
        internal set

    /** State of a manual check. */
    var manualState by mutableStateOf(ManualState.IDLE)
        /**
         * IDLE also follows a manual check that found an update; the card then shows the update
         * layout instead.
         */
        private set

    /** When a manual check last succeeded (wall clock). */
    var manualCheckedAt by mutableLongStateOf(0L)
        /**
         * Set only when a manual check read a version file; the card shows it as a short time next
         * to UP_TO_DATE.
         */
        private set

    /** APK size read from its URL without downloading it. -1 until known. */
    var apkSize by mutableLongStateOf(-1L)
        /**
         * loadApkSize stores -1 when the HEAD request fails or reports no length, so the card
         * shows a size only for values above 0.
         */
        private set

    /** Whether the about card is currently shown. */
    var aboutCardVisible by mutableStateOf(false)
        /**
         * UpdateCheckCard sets it on entering composition and clears it on leaving; SelfUpdateHost
         * hides its dialog while it is true unless the update is forced.
         */
        internal set

    /** 0..1 download progress, -1 when not downloading. */
    var progress by mutableFloatStateOf(-1f)
        /**
         * Also works as a lock: any value of 0 or more means a download or hand-off is under way,
         * and runDownloadAndInstall and startDownload both return early while it is 0 or more.
         */
        internal set

    /** The last download failed; cleared when the next download starts. */
    var failed by mutableStateOf(false)
        /**
         * Also set when the installer's confirmation screen cannot be started, so the UI shows the
         * download-failure text and a retry button.
         */
        internal set

    /** Bytes fetched so far. */
    var downloadedBytes by mutableLongStateOf(0L)
        /**
         * Written on the IO thread after each read, so the byte count in UpdateProgress moves even
         * when the length is unknown.
         */
        internal set

    /** Server-reported size, 0 when unknown. */
    var totalBytes by mutableLongStateOf(0L)
        /**
         * Kept at 0 when the response has no usable length; UpdateProgress then shows the
         * downloaded megabytes without a total.
         */
        internal set

    /** The install-permission page was opened and its answer is still outstanding. */
    var awaitingPermission by mutableStateOf(false)
        /**
         * requestUpdate sets it after opening the permission page, and startDownload clears it;
         * while it is true the host and the card call resume once a second.
         */
        private set

    /** Handing the APK to the system failed or the system reported a failure. */
    var installFailed by mutableStateOf(false)
        /**
         * Set when neither ACTION_VIEW nor the session could take the APK, or when the session
         * broadcast reports a failure other than abort.
         */
        internal set

    /** The server did not report the APK's length. */
    var sizeUnknown by mutableStateOf(false)
        /**
         * True when contentLengthLong was 0 or below; UpdateProgress then switches to an
         * indeterminate bar.
         */
        internal set

    /**
     * SupervisorJob keeps a failed download from cancelling the scope for later launches;
     * Main.immediate puts the state writes made before each withContext on the main thread.
     */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * CHECKING doubles as the guard against a second manual check; IDLE also follows a check that
     * found an update.
     */
    enum class ManualState { IDLE, CHECKING, UP_TO_DATE, FAILED }

    data class Info(val code: Long, val name: String, val apkUrl: String, val notes: String)

    /** Clears the update notification and removes APKs that are not newer than the running build. */
    private fun cleanup(context: Context) {
        /**
         * Each step has its own runCatching, so a failure to reach the notification service does
         * not stop the file cleanup.
         */
        runCatching {
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(NOTIFICATION_ID)
        }
        runCatching {
            // Holds the running build's code. Example: with 42 running, update-41.apk and
            // update-42.apk are deleted and update-43.apk is kept; a name that does not parse as a
            // number, such as notes.txt, is deleted too.
            val downloaded = currentCode(context)
            // listFiles returns null when the folder does not exist yet, and then nothing happens.
            java.io.File(context.cacheDir, "update").listFiles()?.forEach { file ->
                val code = file.name.removePrefix("update-").removeSuffix(".apk").toLongOrNull()
                if (code == null || code <= downloaded) file.delete()
            }
        }
    }

    /**
     * On failure this yields Long.MAX_VALUE, so no offered code counts as newer, cleanup deletes
     * every cached APK, and consumePending reports any pending code as installed.
     */
    private fun currentCode(context: Context): Long =
        runCatching {
            @Suppress("DEPRECATION")
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            // From API 28 longVersionCode also carries the major part; before that only the int
            // versionCode exists.
            if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else info.versionCode.toLong()
        }.getOrDefault(Long.MAX_VALUE)

    /** Tried in order until one answers. */
    private val VERSION_URLS = listOf(
        "https://api.updates.example/v1/version.json",
        "https://updates.example/version.json",
    )

    /** VERSION_URLS, unless the setting galvotia.update.url (a base URL) points the check elsewhere (runs and tests). */
    private val versionUrls: List<String>
        get() = System.getProperty("galvotia.update.url")?.let { base -> VERSION_URLS.map { base + URL(it).path } } ?: VERSION_URLS

    /**
     * Stops at the first URL whose file could be read, even if it offers nothing newer; false only
     * when every URL failed.
     */
    private suspend fun fetch(context: Context, language: AppLanguage): Boolean {
        for (url in versionUrls) {
            if (fetchFrom(context, language, url)) return true
        }
        return false
    }

    /** True when the version file was read, whether or not it offers a newer build. */
    private suspend fun fetchFrom(context: Context, language: AppLanguage, versionUrl: String): Boolean = withContext(Dispatchers.IO) {
        // Any failure here (connection, timeout, HTTP error on read, bad JSON) turns into false,
        // and fetch moves on to the next URL.
        runCatching {
            // The timestamp query and the two no-cache headers keep caches from serving an old
            // version file.
            val conn = LivaHttp.open(URL("$versionUrl?t=${System.currentTimeMillis()}"))
            // Eight seconds to connect and eight to read, per URL, so one fetch over both URLs can
            // take about 32 s at worst.
            conn.connectTimeout = 8_000
            conn.readTimeout = 8_000
            conn.useCaches = false
            conn.setRequestProperty("Cache-Control", "no-cache")
            conn.setRequestProperty("Pragma", "no-cache")
            // The connection is closed even when reading fails; the exception still reaches
            // runCatching.
            val text = try {
                conn.inputStream.bufferedReader().use { it.readText() }
            } finally {
                runCatching { conn.disconnect() }
            }
            val json = JSONObject(text)
            // A missing versionCode reads as 0, which is not above any positive installed code, so
            // nothing is offered.
            val code = json.optLong("versionCode", 0)
            // A missing apk field becomes an empty string, which fails the https test below.
            val apk = json.optString("apk", "").trim()
            // Only a newer build served over https is offered.
            if (code <= currentCode(context) || !apk.startsWith("https://")) {
                // A download in progress keeps its Info, so a check made during it does not pull
                // the dialog or the card out from under it.
                if (progress < 0f) available = null
                return@runCatching true
            }
            // Locale.ROOT keeps the language key stable under every default locale.
            val notes = json.optJSONObject("notes")
                ?.optString(language.code.lowercase(java.util.Locale.ROOT), "")
                ?.ifBlank { json.optJSONObject("notes")?.optString("en", "") }
                .orEmpty()
            // A blank versionName shows the code instead, for example "57".
            available = Info(
                code,
                json.optString("versionName", "").ifBlank { code.toString() },
                apk,
                notes,
            )
            // resume with force true starts the download at once if the user was waiting on the
            // permission page for this code, without checking the grant again.
            withContext(Dispatchers.Main) { resume(context, true) }
            true
        }.getOrDefault(false)
    }

    /**
     * Runs on appScope: the state resets and progress = 0 happen on the main thread before the IO
     * switch, so a second call during the download sees progress ≥ 0 and returns.
     */
    private suspend fun runDownloadAndInstall(context: Context) {
        // Nothing to fetch when no update is known.
        val info = available ?: return
        if (progress >= 0f) return
        failed = false
        installFailed = false
        sizeUnknown = false
        downloadedBytes = 0L
        totalBytes = 0L
        // Setting 0 here claims the lock at once and makes the UI show the progress view.
        progress = 0f
        // null means the download failed.
        val apk: java.io.File? = withContext(Dispatchers.IO) {
            runCatching {
                // The folder is emptied first, so it holds at most the one APK named after the
                // offered code.
                val dir = java.io.File(context.cacheDir, "update").apply {
                    mkdirs()
                    listFiles()?.forEach { it.delete() }
                }
                val file = java.io.File(dir, "update-${info.code}.apk")
                val conn = LivaHttp.open(URL(info.apkUrl))
                conn.connectTimeout = 15_000
                conn.readTimeout = 30_000
                conn.instanceFollowRedirects = true
                try {
                    val status = conn.responseCode
                    // A non-2xx status raises an exception, runCatching turns it into null, and
                    // the download counts as failed.
                    if (status !in 200..299) error("HTTP ${conn.responseCode}")
                    // contentLengthLong is -1 when the server sends no length.
                    val total = conn.contentLengthLong
                    sizeUnknown = total <= 0L
                    totalBytes = if (total > 0) total else 0L
                    conn.inputStream.use { input ->
                        file.outputStream().use { out ->
                            val buffer = ByteArray(65_536)
                            var done = 0L
                            while (true) {
                                val n = input.read(buffer)
                                if (n < 0) break
                                out.write(buffer, 0, n)
                                // Example: total 10,000,000 bytes, after six full 65,536-byte
                                // reads done is 393,216 and progress becomes about 0.039.
                                done += n
                                downloadedBytes = done
                                // Progress only moves when the length is known.
                                if (total > 0) progress = (done.toFloat() / total).coerceIn(0f, 1f)
                            }
                        }
                    }
                    // A body shorter or longer than the announced length fails the download; the
                    // partial file stays until the next download empties the folder.
                    if (total > 0 && file.length() != total) error("incomplete")
                } finally {
                    runCatching { conn.disconnect() }
                }
                // Only an update of this app is handed on; the installer then requires the same signing key.
                if (!isUpdateOfThisApp(context, file)) {
                    file.delete()
                    error("package")
                }
                file
            }.getOrNull()
        }
        // null covers every failure above: HTTP, I/O, wrong length and foreign package.
        if (apk == null) {
            failed = true
            progress = -1f
            return
        }
        // The bar shows full while the installer opens, also when the size was unknown and
        // progress had stayed at 0.
        progress = 1f
        // Any exception from both install paths ends as installFailed; a normal return means only
        // that the hand-off started.
        val installed = withContext(Dispatchers.IO) {
            runCatching { install(context.applicationContext, apk) }.isSuccess
        }
        if (!installed) {
            installFailed = true
            progress = -1f
        }
    }

    /** True when the archive declares this app's package name. */
    private fun isUpdateOfThisApp(context: Context, apk: java.io.File): Boolean {
        @Suppress("DEPRECATION")
        val archive = context.packageManager.getPackageArchiveInfo(apk.path, 0) ?: return false
        return archive.packageName == context.packageName
    }

    /**
     * Hand the APK to the system installer; falls back to a PackageInstaller session
     * when the ACTION_VIEW intent cannot be started.
     */
    private fun install(context: Context, apk: java.io.File) {
        // Remembered so the next start can tell that the update was installed.
        available?.let { markPending(context, it.code) }
        val viaSystem = runCatching {
            // The authority is the package name plus ".updates"; if the file cannot be mapped to a
            // content URI, the call throws and the session path is used.
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.updates", apk)
            val intent = Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // Success means only that an activity was started; the install result is not observed
            // on this path, so the lock is released at once.
            context.startActivity(intent)
        }.isSuccess
        if (viaSystem) {
            progress = -1f
            return
        }
        // Exceptions from the session path propagate to runDownloadAndInstall, which sets
        // installFailed.
        installWithSession(context, apk)
    }

    /** Commit a PackageInstaller session; the result arrives on the [ACTION_STATUS] broadcast. */
    private fun installWithSession(context: Context, apk: java.io.File) {
        // Registered before commit, so the status broadcast finds a receiver.
        registerReceiver(context)
        val installer = context.packageManager.packageInstaller
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
        // Limits the session to this app's own package name.
        params.setAppPackageName(context.packageName)
        // The session id is also used as the PendingIntent request code, so each session gets its
        // own pending intent.
        val sessionId = installer.createSession(params)
        val session = installer.openSession(sessionId)
        try {
            // The declared length is the file's size, and fsync flushes the bytes before commit.
            session.openWrite("update.apk", 0, apk.length()).use { out ->
                apk.inputStream().use { it.copyTo(out) }
                session.fsync(out)
            }
            // MUTABLE (API 31+) lets the system fill in the install result.
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
            val pending = PendingIntent.getBroadcast(
                context,
                sessionId,
                Intent(ACTION_STATUS).setPackage(context.packageName),
                flags,
            )
            // The result comes back on the receiver; until then progress stays at 1 and the
            // progress view stays up.
            session.commit(pending.intentSender)
        } catch (e: Throwable) {
            // A session that failed while being written is abandoned before the error is rethrown;
            // close runs in every case.
            runCatching { session.abandon() }
            throw e
        } finally {
            session.close()
        }
    }

    /**
     * commit() writes synchronously, so the code is on disk before the installer is started.
     */
    private fun markPending(context: Context, code: Long) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putLong(KEY_PENDING, code).commit()
    }

    /**
     * Registers at most once per process, on the application context that install receives.
     */
    private fun registerReceiver(context: Context) {
        if (receiverRegistered) return
        receiverRegistered = true
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent) {
                // A broadcast without a status reads as STATUS_FAILURE and falls through to
                // installFailed.
                when (intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)) {
                    // The system needs the user's confirmation: launch its dialog.
                    PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                        @Suppress("DEPRECATION")
                        val confirm: Intent? = if (Build.VERSION.SDK_INT >= 33) {
                            intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)
                        } else {
                            intent.getParcelableExtra(Intent.EXTRA_INTENT)
                        }
                        if (confirm != null) {
                            confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            // If the confirmation screen cannot be started, the failure shows as
                            // failed; a missing confirmation intent just releases the lock.
                            runCatching { ctx.startActivity(confirm) }.onFailure { failed = true }
                        }
                        progress = -1f
                    }
                    PackageInstaller.STATUS_SUCCESS -> progress = -1f
                    // Aborted by the user: not reported as a failure.
                    PackageInstaller.STATUS_FAILURE_ABORTED -> progress = -1f
                    else -> { installFailed = true; progress = -1f }
                }
            }
        }
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering this action to the receiver.
        androidx.core.content.ContextCompat.registerReceiver(
            context, receiver,
            android.content.IntentFilter(ACTION_STATUS),
            androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED,
        )
    }

    /**
     * Before API 26 there is no per-app install grant to check, so true is returned.
     */
    fun canInstall(context: Context): Boolean = Build.VERSION.SDK_INT < 26 || context.packageManager.canRequestPackageInstalls()

    /** Language of the last check, reused by the automatic foreground checks. */
    @Volatile private var checkLanguage: AppLanguage? = null

    /**
     * Automatic check: throttled to once per [RECHECK_MS], up to three tries a
     * minute apart.
     */
    suspend fun check(context: Context, checkLanguage: AppLanguage) {
        // The application context outlives any activity, and the lifecycle watchers need an
        // Application.
        val ctx = context.applicationContext
        this.checkLanguage = checkLanguage
        // Registers the activity-start watcher once; from then on every activity start calls check
        // again, subject to the throttle.
        watchForeground(ctx)
        if (checking) return
        val last = lastChecked
        // Example with RECHECK_MS = 900,000: last at 100,000 and now 700,000 gives 600,000, so the
        // check is skipped; now 1,100,000 gives 1,000,000, so it runs.
        if (last != 0L && SystemClock.elapsedRealtime() - last < RECHECK_MS) return
        checking = true
        try {
            if (!cleaned) { cleaned = true; cleanup(ctx) }
            // Up to three fetches, with 60 s before the second and the third; lastChecked is set
            // only on success, so three failures leave the throttle open.
            repeat(3) { attempt ->
                if (attempt > 0) kotlinx.coroutines.delay(60_000L)
                if (fetch(ctx, checkLanguage)) {
                    lastChecked = SystemClock.elapsedRealtime()
                    return
                }
            }
        } finally { checking = false }
    }

    /**
     * Manual check: reports CHECKING for at least 700 ms, then FAILED, UP_TO_DATE
     * or IDLE when an update was found, and loads that update's size.
     */
    suspend fun checkNow(context: Context, checkLanguage: AppLanguage) {
        // A tap during a running manual check is ignored.
        if (manualState == ManualState.CHECKING) return
        val ctx = context.applicationContext
        this.checkLanguage = checkLanguage
        watchForeground(ctx)
        manualState = ManualState.CHECKING
        val started = SystemClock.elapsedRealtime()
        val ok = try {
            val fetched = fetch(ctx, checkLanguage)
            val elapsed = SystemClock.elapsedRealtime() - started
            // Example: a fetch that took 250 ms waits another 450 ms, so the spinner shows for 700
            // ms in all.
            if (elapsed < 700L) kotlinx.coroutines.delay(700L - elapsed)
            fetched
        } catch (e: CancellationException) {
            manualState = ManualState.IDLE
            throw e
        }
        if (ok) {
            lastChecked = SystemClock.elapsedRealtime()
            manualCheckedAt = System.currentTimeMillis()
        }
        // A failed check leaves available as it was, so found may come from an earlier check;
        // FAILED still wins below.
        val found = available
        manualState = when {
            !ok -> ManualState.FAILED
            found != null -> ManualState.IDLE
            else -> ManualState.UP_TO_DATE
        }
        // Also runs after a failed check if an earlier result is still held.
        if (found != null) loadApkSize(found.apkUrl)
    }

    /** True when a pending update was recorded and is now installed; the record is cleared. */
    fun consumePending(context: Context): Boolean {
        // 0 means nothing is recorded. The record is removed whatever the outcome. Example:
        // recorded 57 with 57 running gives true; with 56 running it gives false and the record is
        // gone.
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val code = prefs.getLong(KEY_PENDING, 0)
        if (code <= 0) return false
        prefs.edit().remove(KEY_PENDING).apply()
        return currentCode(context) >= code
    }

    /**
     * Cancellation releases the lock and is rethrown; any other exception ends as failed.
     */
    suspend fun downloadAndInstall(context: Context) {
        try { runDownloadAndInstall(context) } catch (e: CancellationException) { progress = -1f; throw e } catch (_: Throwable) { failed = true; progress = -1f }
    }

    /**
     * The URL whose size apkSize holds.
     */
    private var apkSizeUrl: String? = null

    /** One HEAD request, no body. Only a real size is cached per URL. */
    suspend fun loadApkSize(url: String) {
        // Only a size above 0 is reused; -1 or 0 is fetched again on the next call.
        if (apkSizeUrl == url && apkSize > 0) return
        val size = withContext(Dispatchers.IO) {
            runCatching {
                val conn = LivaHttp.open(URL(url))
                conn.requestMethod = "HEAD"
                conn.connectTimeout = 8_000
                conn.readTimeout = 8_000
                conn.useCaches = false
                try {
                    val status = conn.responseCode
                    // contentLengthLong is -1 without a length header, and any non-2xx status also
                    // gives -1.
                    if (status in 200..299) conn.contentLengthLong else -1L
                } finally {
                    runCatching { conn.disconnect() }
                }
            }.getOrDefault(-1L)
        }
        // Both fields are written after the request returns, even when the size is -1.
        apkSizeUrl = url
        apkSize = size
    }

    /** Single unthrottled check; skipped while another check runs. */
    suspend fun recheck(context: Context, checkLanguage: AppLanguage) {
        // Unlike check, this skips the RECHECK_MS throttle and the retries and does not register
        // the foreground watcher.
        val ctx = context.applicationContext
        this.checkLanguage = checkLanguage
        if (checking) return
        checking = true
        try {
            if (fetch(ctx, checkLanguage)) lastChecked = SystemClock.elapsedRealtime()
        } finally {
            checking = false
        }
    }

    /**
     * The update button. Without the install grant, and when it was not asked
     * for before, the system permission page is opened first and the download
     * starts once the viewer returns.
     */
    fun requestUpdate(context: Context) {
        val ctx = context.applicationContext
        // Registers the resume watcher once, so returning from the permission page can start the
        // download.
        watchResume(ctx)
        val prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Once the page has been opened, in this run or an earlier one, later presses download
        // straight away, whether or not the grant was given.
        val asked = awaitingPermission || prefs.getBoolean(KEY_ASKED, false)
        if (canInstall(ctx) || asked) {
            startDownload(ctx)
            return
        }
        // The original context is used to start the settings page, which may be an activity.
        if (openInstallPermission(context)) {
            // KEY_WANTED is stored in the preferences, so resume can still match the offered code
            // after awaitingPermission has been lost with the process.
            awaitingPermission = true
            prefs.edit().putBoolean(KEY_ASKED, true)
                .also { e -> available?.let { e.putLong(KEY_WANTED, it.code) } }
                .apply()
        } else {
            // When the page cannot be opened, the download starts anyway.
            startDownload(ctx)
        }
    }

    /**
     * Nothing in this object removes this flag once it is set.
     */
    private const val KEY_ASKED = "install_permission_asked"

    /** Return from Settings → straight back into the update. */
    fun resume(context: Context, force: Boolean = false) {
        // Example: available code 57, stored wanted code 57, awaitingPermission false after a
        // restart, force false, grant present: the download starts. With wanted 0 and no waiting
        // flag, nothing happens.
        val ctx = context.applicationContext
        val info = available ?: return
        val prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val wanted = prefs.getLong(KEY_WANTED, 0)
        if (!awaitingPermission && wanted != info.code) return
        // force skips the grant test; the callers that pass true reach this point only after the
        // user was asked for the grant or was already waiting on it.
        if (!force && !canInstall(ctx)) return
        startDownload(ctx)
    }

    private fun watchResume(context: Context) {
        if (resumeWatched) return
        // A context that is not an Application registers nothing and leaves resumeWatched false,
        // so a later call can try again.
        val test = context as? Application ?: return
        resumeWatched = true
        test.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                if (awaitingPermission) resume(activity, true)
            }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    private fun startDownload(context: Context) {
        // The waiting state is cleared before the lock test, so a trigger during a running
        // download still ends the wait.
        awaitingPermission = false
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_WANTED).apply()
        // A download is already running.
        if (progress >= 0f) return
        // Launched on appScope so the download outlives the composable whose button started it.
        appScope.launch { downloadAndInstall(context) }
    }

    /** Runs the automatic check whenever an activity starts. */
    private fun watchForeground(context: Context) {
        if (foregroundWatched) return
        val test = context as? Application ?: return
        foregroundWatched = true
        test.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                // Until some check has stored a language, activity starts do nothing.
                val language = checkLanguage ?: return
                // runCatching keeps an exception from one check from reaching appScope.
                appScope.launch { runCatching { check(activity.applicationContext, language) } }
            }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /** Opens the system "install unknown apps" page for this app. True if it opened. */
    fun openInstallPermission(context: Context): Boolean = runCatching {
        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }.isSuccess
}


/**
 * Handed to UpdateCheckSlot.card when the host first composes.
 */
private val AboutUpdateCard: @Composable (AppLanguage) -> Unit = { language -> UpdateCheckCard(language) }

@Composable
fun SelfUpdateHost(language: AppLanguage) {
    val context = LocalContext.current
    // Runs once, when the host first enters composition.
    remember { LivaCloud.selfUpdateHandlesForced = true }

    // Without update data from LivaCloud both codes are 0, which turns off the recheck and the
    // forced mode below.
    val minCode = LivaCloud.state.update?.minVersionCode ?: 0L
    val serverCode = LivaCloud.state.update?.versionCode ?: 0L

    // The server announced a newer build than the one already known: look again.
    LaunchedEffect(serverCode) {
        // Example: server announces 58, installed is 57, and available is null or holds 57: one
        // unthrottled recheck runs.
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
            installed in 1L until minCode
        } else {
            false
        }
    }

    // Runs once, when the host first enters composition.
    remember { UpdateCheckSlot.card = AboutUpdateCard }

    // Periodic check: shortly after start, then every hour.
    LaunchedEffect(Unit) {
        delay(4_000L)
        while (true) {
            SelfUpdate.check(context.applicationContext, language)
            delay(3_600_000L)
        }
    }

    // The effects above are set up before this return, so the checks keep running while no update
    // is known.
    val available = SelfUpdate.available ?: return

    // Keyed by the version code, so a newer offer brings the dialog back after Later was pressed.
    var dismissed by remember(available.code) { mutableStateOf(false) }
    val texts = updateTexts(language)
    val downloading = SelfUpdate.progress >= 0f
    val awaitingPermission = SelfUpdate.awaitingPermission
    // Bumped when the window regains focus, which reruns the focus effect below.
    var focusTick by remember { mutableStateOf(0) }

    // Returning to the app (e.g. from the install permission screen) resumes the update.
    val view = LocalView.current
    // Without force, resume starts the download only once the grant is really present.
    DisposableEffect(view) {
        val listener = ViewTreeObserver.OnWindowFocusChangeListener { hasFocus ->
            if (hasFocus) {
                SelfUpdate.resume(context)
                focusTick += 1
            }
        }
        view.viewTreeObserver.addOnWindowFocusChangeListener(listener)
        // The observer may already be dead when the view is disposed, and removing the listener
        // then throws; that is ignored.
        onDispose {
            try {
                view.viewTreeObserver.removeOnWindowFocusChangeListener(listener)
            } catch (_: Throwable) {
            }
        }
    }

    // Restarts whenever the waiting flag changes and loops only while it is true; once resume
    // starts the download, startDownload clears the flag and the loop ends.
    LaunchedEffect(awaitingPermission) {
        while (SelfUpdate.awaitingPermission) {
            delay(1_000L)
            SelfUpdate.resume(context)
        }
    }

    // A forced update shows even when dismissed or while the about card is visible.
    if (!forced && (dismissed || SelfUpdate.aboutCardVisible)) return

    val updateFocus = remember { FocusRequester() }
    val hideFocus = remember { FocusRequester() }

    // Reruns for a new offer, at the start or end of a download, and on each window-focus return;
    // the 200 ms delay gives the buttons time to attach their requesters.
    LaunchedEffect(available.code, downloading, focusTick) {
        delay(200L)
        // The requester may not be attached yet.
        try {
            // In a forced download the hide button does not exist, so the request throws and is
            // ignored.
            if (downloading) hideFocus.requestFocus() else updateFocus.requestFocus()
        } catch (_: Throwable) {
        }
    }

    // In forced mode back and outside taps do nothing, and only Exit leaves the dialog.
    Dialog(
        onDismissRequest = { if (!forced) dismissed = true },
        properties = DialogProperties(dismissOnBackPress = !forced, dismissOnClickOutside = !forced),
    ) {
        HideSystemBarsInDialog()
        val screenHeightDp = LocalConfiguration.current.screenHeightDp
        // Screens under 480 dp high get a wider card, smaller text and tighter spacing.
        val compact = screenHeightDp < 480
        val notesScroll = rememberScrollState()
        val scrollScope = rememberCoroutineScope()
        // One D-pad press scrolls the notes by 100 dp, converted to pixels for scrollBy.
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
                // fill = false lets the notes shrink and scroll while the buttons stay visible
                // under the 90% height cap.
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
            // Order of what is shown: progress first, then the install failure, then the download
            // failure.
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
                        // Keys are taken only when the notes can scroll; otherwise the D-pad moves
                        // focus normally. Both the down and the up events are consumed, but only
                        // ACTION_DOWN scrolls, so one press moves one step.
                        if (notesScroll.maxValue > 0 && (up || down)) {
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
                // Nothing is shown in this case, so a forced update stays on screen until the
                // install takes over.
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
                    // In forced mode the left button closes every activity of the task; if the
                    // context is not an Activity, the tap does nothing.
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
                    // Waiting overrides everything; any earlier failure turns the label into
                    // retry.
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

/**
 * Focus drives both the fill and the border; a primary button keeps the accent fill and gets a
 * white 3 dp border when focused.
 */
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

/**
 * Has two layouts: a tappable check row while no update is known, and a summary with an update
 * button once one is.
 */
@Composable
private fun UpdateCheckCard(language: AppLanguage) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val texts = updateTexts(language)
    val checkTexts = checkTexts(language)

    // While this card is shown, the floating update dialog stays hidden.
    DisposableEffect(Unit) {
        // The floating dialog in SelfUpdateHost stays hidden while this is true, unless the update
        // is forced.
        SelfUpdate.aboutCardVisible = true
        onDispose { SelfUpdate.aboutCardVisible = false }
    }

    // A missing or blank versionName, or a failed lookup, shows as "1.0".
    val installedVersion = remember(context) {
        runCatching {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        }.getOrDefault("").ifBlank { "1.0" }
    }

    val available = SelfUpdate.available
    val manualState = SelfUpdate.manualState
    val downloading = SelfUpdate.progress >= 0f
    val awaitingPermission = SelfUpdate.awaitingPermission

    // Keyed by the APK URL, so the size is fetched again only when the offer changes.
    LaunchedEffect(available?.apkUrl) {
        if (available != null) {
            SelfUpdate.loadApkSize(available.apkUrl)
        }
    }

    // The same one-second poll as in the host; either of them may start the download first, and
    // the lock in startDownload keeps it to one.
    LaunchedEffect(awaitingPermission) {
        while (SelfUpdate.awaitingPermission) {
            delay(1_000L)
            SelfUpdate.resume(context)
        }
    }

    // 1,048,576 bytes per MB, with the language's decimal separator. Example: 5,242,880 bytes
    // gives "5.0 MB".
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
                    // Taps during a running check are ignored; the check runs in this card's scope
                    // and stops if the card leaves composition.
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
                // The icon follows the same state order as the text: checking, up to date, failed,
                // then idle.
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
                    // manualCheckedAt is a wall-clock time, shown in the short time format of the
                    // app language.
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
                    // Example: "<installed> → <name> · <size label> 12.3 MB"; the size part is
                    // left out until apkSize is above 0.
                    val versionLine = buildString {
                        append(installedVersion)
                        append(" \u2192 ")
                        append(available.name)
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
            // During a download the notes and the permission hint give way to the progress view.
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
                // The same label rule as in the dialog: waiting, then update, then retry after any
                // failure.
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
    // Clamped so the -1 idle value draws as 0.
    val progress = SelfUpdate.progress.coerceIn(0f, 1f)
    val animated by animateFloatAsState(progress, label = "updateProgress")
    val shape = CircleShape

    // Same megabyte formula as the card, but without the unit, so the caller can put one "MB"
    // after a pair.
    fun mb(bytes: Long): String = "%.1f".format(language.locale, bytes / 1048576f)

    // With no length to go by, an indeterminate bar replaces the percentage bar.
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
        // Example: progress 0.374 gives 37 %, because toInt truncates.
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
        // Shown only after the first bytes arrive: "3.2 / 10.0 MB" with a known total, "3.2 MB"
        // without one.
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
 * The arguments are positional, so their order decides which field each string fills; they are
 * looked up again on every call.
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
 * Called on each recomposition of the host and the card, so a change of language shows up at once;
 * the order again decides which field each string fills.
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
