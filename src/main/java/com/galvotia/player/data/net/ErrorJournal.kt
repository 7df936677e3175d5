package com.galvotia.player.data.net

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.os.Build
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.json.JSONArray

/**
 * The app's error journal: short tagged lines (START, STALL, HTTP, DNS, ...) kept in memory and
 * mirrored to a file, so a report also covers the session that crashed. Each line carries the
 * screen and the playlist kind of the moment. The lines of this process also go to the cloud
 * (LivaCloud.sendErrors), in batches on the uploader thread.
 */
object ErrorJournal {

    private const val FILE = "error_journal.log"
    private const val MAX_LINES = 1500
    private const val BATCH = 20
    private const val MAX_UNSENT = 500
    private const val UPLOAD_EVERY_MS = 60_000L

    /** Screen shown now, set by MainActivity. */
    @Volatile var screen: String = ""

    /** Kind of the active playlist ("xtream", "m3u", "stalker" or ""). */
    @Volatile var playlistKind: String = ""

    private val lines = ArrayDeque<String>()
    @Volatile private var file: File? = null
    private val writer = Executors.newSingleThreadExecutor { newWriterThread(it) }

    /** Lines not yet sent to the cloud, oldest first. */
    private val unsent = ArrayDeque<String>()
    private var logged = 0
    @Volatile private var context: Context? = null
    private val uploader = Executors.newSingleThreadScheduledExecutor { newUploaderThread(it) }

    /**
     * Loads the journal of earlier sessions and records uncaught crashes from now on; once a
     * process, it also starts the stability watch and hands it how the previous process ended.
     */
    fun install(activity: Activity) {
        val target = File(activity.applicationContext.filesDir, FILE)
        context = activity.applicationContext
        if (file != null) return
        file = target
        uploader.scheduleWithFixedDelay(::upload, UPLOAD_EVERY_MS, UPLOAD_EVERY_MS, TimeUnit.MILLISECONDS)
        val previous = runCatching { if (target.isFile) target.readLines() else emptyList() }.getOrDefault(emptyList())
        synchronized(lines) {
            lines.addAll(0, previous.takeLast(MAX_LINES))
            while (lines.size > MAX_LINES) lines.removeFirst()
        }
        StabilityWatch.INSTANCE.install(activity)
        if (Build.VERSION.SDK_INT >= 30) activity.getSystemService(ActivityManager::class.java)
            ?.getHistoricalProcessExitReasons(null, 0, 1)?.firstOrNull()
            ?.let { StabilityWatch.INSTANCE.onPreviousExit(activity, it.reason, it.timestamp) }
        val chained = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, error ->
            // Written on the crashing thread: the writer thread may not run again.
            val line = line("CRASH", "${thread.name}: $error" + causes(error))
            synchronized(lines) { lines.addLast(line) }
            runCatching { target.appendText(line + "\n") }
            StabilityWatch.INSTANCE.onCrash()
            chained?.uncaughtException(thread, error)
        }
    }

    fun log(tag: String, message: String) {
        val line = line(tag, message)
        synchronized(lines) {
            lines.addLast(line)
            while (lines.size > MAX_LINES) lines.removeFirst()
        }
        val target = file ?: return
        // Sent every minute, and at once whenever another batch of lines has been logged.
        synchronized(unsent) {
            unsent.addLast(line)
            while (unsent.size > MAX_UNSENT) unsent.removeFirst()
            if (++logged % BATCH == 0) uploader.execute(::upload)
        }
        writer.execute {
            runCatching {
                // The file is rewritten from memory once it holds twice the kept lines.
                if (target.length() > MAX_LINES * 2L * 120L) {
                    target.writeText(synchronized(lines) { lines.joinToString("\n", postfix = "\n") })
                } else {
                    target.appendText(line + "\n")
                }
            }
        }
    }

    /** Sends the unsent lines in batches; a batch the cloud did not take waits for the next round. */
    private fun upload() {
        val ctx = context ?: return
        while (true) {
            val batch = synchronized(unsent) { List(minOf(BATCH, unsent.size)) { unsent.removeFirst() } }
            if (batch.isEmpty()) return
            if (!LivaCloud.sendErrors(ctx, JSONArray(batch))) {
                synchronized(unsent) {
                    unsent.addAll(0, batch)
                    while (unsent.size > MAX_UNSENT) unsent.removeFirst()
                }
                return
            }
        }
    }

    fun error(message: String, t: Throwable) {
        log("ERROR", "$message: $t" + causes(t))
    }

    /** The causes below [t], each as " ← Type: message"; "" when it has none. */
    fun causes(t: Throwable): String {
        val out = StringBuilder()
        var cause = t.cause
        var depth = 0
        while (cause != null && cause !== t && depth < 6) {
            out.append(" ← ").append(cause.javaClass.simpleName)
            cause.message?.let { out.append(": ").append(it) }
            cause = cause.cause
            depth++
        }
        return out.toString()
    }

    /** Plain-text report: app, device and the journal lines, oldest first. */
    fun report(context: Context): String {
        val version = runCatching {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        }.getOrNull() ?: "?"
        val head = "GalvoTia $version · ${Build.MANUFACTURER} ${Build.MODEL} · Android ${Build.VERSION.RELEASE} " +
            "(SDK ${Build.VERSION.SDK_INT}) · ${stamp(System.currentTimeMillis())}\n"
        return head + synchronized(lines) { lines.joinToString("\n") }
    }

    private fun line(tag: String, message: String): String {
        val where = listOf(screen, playlistKind).filter { it.isNotEmpty() }.joinToString("/")
        return "${stamp(System.currentTimeMillis())} [$tag] ${message.replace('\n', ' ')}" +
            if (where.isEmpty()) "" else " {$where}"
    }

    private fun stamp(ms: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date(ms))

    @JvmStatic
    fun newWriterThread(r: Runnable): Thread = Thread(r, "error-journal").apply { isDaemon = true }

    @JvmStatic
    fun newUploaderThread(r: Runnable): Thread = Thread(r, "error-journal-upload").apply { isDaemon = true }
}
