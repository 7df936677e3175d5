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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.FileProvider
import com.galvotia.player.data.net.LivaHttp
import com.galvotia.player.i18n.AppLanguage
import java.net.URL
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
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
    const val NOTIFICATION_ID = 4711
    const val CHANNEL_ID = "galvotia_update"

    /**
     * 60 × 60,000 ms = 3,600,000 ms, one hour.
     */
    const val PERIODIC_CHECK_MS = 60L * 60_000L

    private const val ACTION_STATUS = "com.galvotia.player.UPDATE_STATUS"
    private const val PREFS = "galvotia_update"
    private const val KEY_PENDING = "pending_code"
    /** The version the install-permission page was opened for. */
    private const val KEY_WANTED = "wanted_code"
    /** Minimum time between two automatic checks. */
    private const val RECHECK_MS = 15L * 60_000L

    @Volatile private var checking = false
    @Volatile private var cleaned = false
    @Volatile private var lastChecked = 0L
    // Guard flags only: nothing composes them, so they need no snapshot state.
    @Volatile private var receiverRegistered = false
    @Volatile private var resumeWatched = false
    @Volatile private var foregroundWatched = false

    /** What the background and manual checks last found; null while up to date. */
    var available by mutableStateOf<Info?>(null)
        internal set

    /** State of a manual check. */
    var manualState by mutableStateOf(ManualState.IDLE)
        private set

    /** When a manual check last succeeded (wall clock). */
    var manualCheckedAt by mutableLongStateOf(0L)
        private set

    /** APK size read from its URL without downloading it. -1 until known. */
    var apkSize by mutableLongStateOf(-1L)
        private set

    /** Whether the about card is currently shown. */
    var aboutCardVisible by mutableStateOf(false)
        internal set

    /** 0..1 download progress, -1 when not downloading. */
    var progress by mutableFloatStateOf(-1f)
        internal set

    /** The last download failed; cleared when the next download starts. */
    var failed by mutableStateOf(false)
        internal set

    /** Bytes fetched so far. */
    var downloadedBytes by mutableLongStateOf(0L)
        internal set

    /** Server-reported size, 0 when unknown. */
    var totalBytes by mutableLongStateOf(0L)
        internal set

    /** The install-permission page was opened and its answer is still outstanding. */
    var awaitingPermission by mutableStateOf(false)
        private set

    /** Handing the APK to the system failed or the system reported a failure. */
    var installFailed by mutableStateOf(false)
        internal set

    /** The server did not report the APK's length. */
    var sizeUnknown by mutableStateOf(false)
        internal set

    /**
     * Main.immediate runs launched work without redispatch when already on the main thread.
     * SupervisorJob keeps one failed launch from cancelling the others.
     */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    enum class ManualState { IDLE, CHECKING, UP_TO_DATE, FAILED }

    data class Info(val code: Long, val name: String, val apkUrl: String, val notes: String)

    /** Clears the update notification and removes APKs that are not newer than the running build. */
    private fun cleanup(context: Context) {
        runCatching {
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(NOTIFICATION_ID)
        }
        runCatching {
            val downloaded = currentCode(context)
            java.io.File(context.cacheDir, "update").listFiles()?.forEach { file ->
                val code = file.name.removePrefix("update-").removeSuffix(".apk").toLongOrNull()
                // Files whose name does not parse as update-<code>.apk are deleted too. With build
                // 42 running, update-42.apk and update-41.apk go, update-43.apk stays.
                if (code == null || code <= downloaded) file.delete()
            }
        }
    }

    private fun currentCode(context: Context): Long =
        runCatching {
            @Suppress("DEPRECATION")
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else info.versionCode.toLong()
        }.getOrDefault(Long.MAX_VALUE)

    /** Tried in order until one answers. */
    private val VERSION_URLS = listOf(
        "https://api.updates.example/v1/version.json",
        "https://updates.example/version.json",
    )

    private suspend fun fetch(context: Context, language: AppLanguage): Boolean {
        for (url in VERSION_URLS) {
            if (fetchFrom(context, language, url)) return true
        }
        return false
    }

    /** True when the version file was read, whether or not it offers a newer build. */
    private suspend fun fetchFrom(context: Context, language: AppLanguage, versionUrl: String): Boolean = withContext(Dispatchers.IO) {
        runCatching {
            // The timestamp query and the no-cache headers keep proxies and the HTTP cache from
            // serving a stale version file.
            val conn = LivaHttp.open(URL("$versionUrl?t=${System.currentTimeMillis()}"))
            conn.connectTimeout = 8_000
            conn.readTimeout = 8_000
            conn.useCaches = false
            conn.setRequestProperty("Cache-Control", "no-cache")
            conn.setRequestProperty("Pragma", "no-cache")
            val text = try {
                conn.inputStream.bufferedReader().use { it.readText() }
            } finally {
                runCatching { conn.disconnect() }
            }
            val json = JSONObject(text)
            val code = json.optLong("versionCode", 0)
            val apk = json.optString("apk", "").trim()
            // Only a newer build served over https is offered.
            if (code <= currentCode(context) || !apk.startsWith("https://")) {
                // While a download runs (progress >= 0) the offered Info is kept, so a check that
                // finds nothing newer does not pull it away mid-download.
                if (progress < 0f) available = null
                return@runCatching true
            }
            // Locale.ROOT keeps the language key stable under every default locale.
            val notes = json.optJSONObject("notes")
                ?.optString(language.code.lowercase(java.util.Locale.ROOT), "")
                ?.ifBlank { json.optJSONObject("notes")?.optString("en", "") }
                .orEmpty()
            available = Info(
                code,
                json.optString("versionName", "").ifBlank { code.toString() },
                apk,
                notes,
            )
            // Resumes a download that was waiting on the install grant once the same version is
            // seen again. The forced flag skips the canInstall test, and resume still requires
            // awaitingPermission or a matching KEY_WANTED.
            withContext(Dispatchers.Main) { resume(context, true) }
            true
        }.getOrDefault(false)
    }

    private suspend fun runDownloadAndInstall(context: Context) {
        val info = available ?: return
        // Only one download at a time; progress is -1 whenever none runs.
        if (progress >= 0f) return
        failed = false
        installFailed = false
        sizeUnknown = false
        downloadedBytes = 0L
        totalBytes = 0L
        progress = 0f
        // null means the download failed.
        val apk: java.io.File? = withContext(Dispatchers.IO) {
            runCatching {
                val dir = java.io.File(context.cacheDir, "update").apply {
                    mkdirs()
                    // Older APKs are removed first, so the directory holds at most the file being
                    // written.
                    listFiles()?.forEach { it.delete() }
                }
                val file = java.io.File(dir, "update-${info.code}.apk")
                val conn = LivaHttp.open(URL(info.apkUrl))
                conn.connectTimeout = 15_000
                conn.readTimeout = 30_000
                // HttpURLConnection does not follow redirects that switch between http and https,
                // even with this flag.
                conn.instanceFollowRedirects = true
                try {
                    val status = conn.responseCode
                    // Any error thrown inside runCatching ends as a null result, which is reported
                    // through failed.
                    if (status !in 200..299) error("HTTP ${conn.responseCode}")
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
                                done += n
                                downloadedBytes = done
                                // Progress only moves when the length is known.
                                if (total > 0) progress = (done.toFloat() / total).coerceIn(0f, 1f)
                            }
                        }
                    }
                    // With a known length, a short body is rejected. With an unknown length no
                    // such check is possible.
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
        if (apk == null) {
            failed = true
            progress = -1f
            return
        }
        // Set to 1 even when the length was unknown and progress never moved.
        progress = 1f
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
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.updates", apk)
            val intent = Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(intent)
        }.isSuccess
        if (viaSystem) {
            // The ACTION_VIEW path reports no result back, so the download is treated as finished
            // here.
            progress = -1f
            return
        }
        // Exceptions from the session path propagate to runDownloadAndInstall, which then sets
        // installFailed.
        installWithSession(context, apk)
    }

    /** Commit a PackageInstaller session; the result arrives on the [ACTION_STATUS] broadcast. */
    private fun installWithSession(context: Context, apk: java.io.File) {
        // Registered before commit so the status broadcast cannot arrive with no receiver in
        // place.
        registerReceiver(context)
        val installer = context.packageManager.packageInstaller
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
        params.setAppPackageName(context.packageName)
        val sessionId = installer.createSession(params)
        val session = installer.openSession(sessionId)
        try {
            session.openWrite("update.apk", 0, apk.length()).use { out ->
                apk.inputStream().use { it.copyTo(out) }
                // fsync makes the written bytes durable before the session is committed.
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
            session.commit(pending.intentSender)
        } finally {
            session.close()
        }
    }

    private fun markPending(context: Context, code: Long) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putLong(KEY_PENDING, code).commit()
    }

    private fun registerReceiver(context: Context) {
        // Registered at most once per process and never unregistered, so later sessions reuse it.
        if (receiverRegistered) return
        receiverRegistered = true
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent) {
                // A missing status extra counts as STATUS_FAILURE and ends in installFailed.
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
        androidx.core.content.ContextCompat.registerReceiver(
            context, receiver,
            android.content.IntentFilter(ACTION_STATUS),
            androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED,
        )
    }

    /**
     * Below API 26 there is no per-app install grant to check.
     */
    fun canInstall(context: Context): Boolean = Build.VERSION.SDK_INT < 26 || context.packageManager.canRequestPackageInstalls()

    /** Language of the last check, reused by the automatic foreground checks. */
    @Volatile private var checkLanguage: AppLanguage? = null

    /**
     * Automatic check: throttled to once per [RECHECK_MS], up to three tries a
     * minute apart.
     */
    suspend fun check(context: Context, checkLanguage: AppLanguage) {
        val ctx = context.applicationContext
        this.checkLanguage = checkLanguage
        watchForeground(ctx)
        if (checking) return
        val last = lastChecked
        // A lastChecked of 0 means never checked. elapsedRealtime is monotonic, so wall-clock
        // changes do not affect the 15-minute throttle.
        if (last != 0L && SystemClock.elapsedRealtime() - last < RECHECK_MS) return
        checking = true
        try {
            // Cleanup runs once per process, on the first automatic check.
            if (!cleaned) { cleaned = true; cleanup(ctx) }
            // Tries start at about 0 s, 60 s and 120 s plus fetch time. The return inside the
            // inline repeat leaves check itself.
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
        if (manualState == ManualState.CHECKING) return
        val ctx = context.applicationContext
        this.checkLanguage = checkLanguage
        watchForeground(ctx)
        manualState = ManualState.CHECKING
        val started = SystemClock.elapsedRealtime()
        val ok = fetch(ctx, checkLanguage)
        val elapsed = SystemClock.elapsedRealtime() - started
        // Example: a fetch taking 200 ms is followed by a 500 ms delay, so CHECKING shows for 700
        // ms.
        if (elapsed < 700L) kotlinx.coroutines.delay(700L - elapsed)
        if (ok) {
            lastChecked = SystemClock.elapsedRealtime()
            manualCheckedAt = System.currentTimeMillis()
        }
        val found = available
        manualState = when {
            !ok -> ManualState.FAILED
            // IDLE rather than UP_TO_DATE, because the found update is offered through available.
            found != null -> ManualState.IDLE
            else -> ManualState.UP_TO_DATE
        }
        if (found != null) loadApkSize(found.apkUrl)
    }

    /** True when a pending update was recorded and is now installed; the record is cleared. */
    fun consumePending(context: Context): Boolean {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val code = prefs.getLong(KEY_PENDING, 0)
        // 0 is the default and means nothing was recorded.
        if (code <= 0) return false
        // The record is removed before comparing, so a pending update is reported once at most.
        prefs.edit().remove(KEY_PENDING).apply()
        return currentCode(context) >= code
    }

    suspend fun downloadAndInstall(context: Context) {
        // CancellationException is rethrown so cancellation still propagates; kotlinx.coroutines
        // uses this same JVM class. Everything else marks the download failed.
        try { runDownloadAndInstall(context) } catch (e: CancellationException) { progress = -1f; throw e } catch (_: Throwable) { failed = true; progress = -1f }
    }

    private var apkSizeUrl: String? = null

    /** One HEAD request, no body. Only a real size is cached per URL. */
    suspend fun loadApkSize(url: String) {
        // Only a positive size counts as cached. A URL that gave -1 or 0 is asked again.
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
                    if (status in 200..299) conn.contentLengthLong else -1L
                } finally {
                    runCatching { conn.disconnect() }
                }
            }.getOrDefault(-1L)
        }
        // The URL and size are stored even when the size is -1, so apkSize always belongs to the
        // last URL asked.
        apkSizeUrl = url
        apkSize = size
    }

    /** Single unthrottled check; skipped while another check runs. */
    suspend fun recheck(context: Context, checkLanguage: AppLanguage) {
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
        watchResume(ctx)
        val prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // The permission page is opened at most once. Afterwards the download starts even without
        // the grant, and the installer deals with it.
        val asked = awaitingPermission || prefs.getBoolean(KEY_ASKED, false)
        if (canInstall(ctx) || asked) {
            startDownload(ctx)
            return
        }
        if (openInstallPermission(context)) {
            awaitingPermission = true
            prefs.edit().putBoolean(KEY_ASKED, true)
                .also { e -> available?.let { e.putLong(KEY_WANTED, it.code) } }
                .apply()
        } else {
            startDownload(ctx)
        }
    }

    private const val KEY_ASKED = "install_permission_asked"

    /** Return from Settings → straight back into the update. */
    fun resume(context: Context, force: Boolean = false) {
        val ctx = context.applicationContext
        val info = available ?: return
        val prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val wanted = prefs.getLong(KEY_WANTED, 0)
        // Continues only when the page was opened in this process or was opened earlier for
        // exactly this version.
        if (!awaitingPermission && wanted != info.code) return
        // Without force, the download waits until the grant is actually given.
        if (!force && !canInstall(ctx)) return
        startDownload(ctx)
    }

    private fun watchResume(context: Context) {
        if (resumeWatched) return
        // Only an Application context can register. Otherwise the flag stays false and a later
        // call may try again.
        val test = context as? Application ?: return
        resumeWatched = true
        test.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                // Forced: returning from the settings page starts the download even if the grant
                // was refused.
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
        // The waiting state is cleared even when a download is already running, so it is not
        // started twice.
        awaitingPermission = false
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_WANTED).apply()
        // A download is already running.
        if (progress >= 0f) return
        appScope.launch { downloadAndInstall(context) }
    }

    /** Runs the automatic check whenever an activity starts. */
    private fun watchForeground(context: Context) {
        if (foregroundWatched) return
        val test = context as? Application ?: return
        foregroundWatched = true
        test.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                val language = checkLanguage ?: return
                // check throttles itself, so starting it on every activity start costs little; its
                // exceptions are swallowed here.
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
        // The package: URI opens the page for this app only, not the general list.
        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }.isSuccess
}
