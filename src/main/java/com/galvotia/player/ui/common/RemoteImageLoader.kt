/*
 * Loads remote images as bitmaps scaled near a requested pixel size and memoizes them in a
 * byte-bounded in-memory LRU keyed by URL and size. On a miss, load() waits for one of four
 * semaphore permits, then decode() reads the SHA-1-named file in the posters disk directory or
 * downloads the bytes and stores them there. Failed URLs are remembered for ten minutes and
 * skipped. init() must run first for the disk tier to work, and it starts a background thread that
 * trims both disk caches.
 */
package com.galvotia.player.ui.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import com.galvotia.player.data.net.LivaHttp
import java.io.File
import java.net.HttpURLConnection
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext

/**
 * Minimal remote image loader.
 *
 * - enforces a bounded in-memory LRU cache;
 * - keeps a bounded disk cache in `cacheDir/posters` for already downloaded art;
 * - limits concurrent decodes with a semaphore;
 * - decodes each bitmap with `inSampleSize` and RGB_565 to cut per-poster footprint;
 * - moves all I/O and decoding work to a background dispatcher.
 */
internal object RemoteImageLoader {
    private const val DISK_MAX_BYTES: Long = 160L * 1024L * 1024L
    private const val DISK_TARGET_BYTES: Long = 110L * 1024L * 1024L
    /**
     * Within this window a failed URL is not fetched again; once it passes, the entry is dropped
     * and the next load retries.
     */
    private const val FAILURE_RETRY_MS: Long = 10L * 60L * 1000L

    private val failures = ConcurrentHashMap<String, Long>()

    private val limiter = Semaphore(4) // at most 4 concurrent heavy bitmap decodes

    /**
     * Stays null until init() creates the directory, and while null, disk reads and writes are
     * silently skipped.
     */
    @Volatile private var diskDir: File? = null

    private fun recentlyFailed(url: String): Boolean {
        val at = failures[url] ?: return false
        return if (System.currentTimeMillis() - at < FAILURE_RETRY_MS) {
            true
        } else {
            failures.remove(url)
            false
        }
    }

    /**
     * A heap of 256 MB gives 256/8 = 32 MB. The result is clamped to 8..48 MB, so a 512 MB heap
     * still gets only 48 MB.
     */
    private val maxCacheBytes: Int = run {
        val maxMem = Runtime.getRuntime().maxMemory()
        val budget = (maxMem / 8L).coerceIn(8L * 1024L * 1024L, 48L * 1024L * 1024L)
        budget.toInt()
    }

    private val cache: LruCache<String, Bitmap> = object : LruCache<String, Bitmap>(maxCacheBytes) {
        // Sizes entries in bytes so the LRU limit above is a byte budget, not an entry count.
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
    }

    fun init(context: Context) {
        // Once a directory is set, later calls return here without starting another trim thread.
        if (diskDir != null) return
        val appContext = context.applicationContext
        runCatching {
            val dir = File(appContext.cacheDir, "posters")
            if (!dir.exists()) dir.mkdirs()
            if (dir.isDirectory) diskDir = dir
        }
        // Trims the poster and channel-logo disk caches in the background.
        Thread({
            diskDir?.let { trimDiskCache(it, DISK_MAX_BYTES, DISK_TARGET_BYTES) }
            trimDiskCache(File(appContext.cacheDir, "channel_logos"), 120L * 1024L * 1024L, 80L * 1024L * 1024L)
        }, "LivaImageTrim").apply {
            isDaemon = true
            priority = Thread.MIN_PRIORITY
        }.start()
    }

    fun cached(url: String, targetPx: Int): Bitmap? {
        if (url.isBlank()) return null
        return cache.get(keyOf(url, targetPx))
    }

    suspend fun load(url: String, targetPx: Int): Bitmap? {
        // Only http and https URLs are fetched. Anything else returns null without being recorded
        // as a failure.
        if (url.isBlank() || !url.startsWith("http", ignoreCase = true)) return null
        cached(url, targetPx)?.let { return it }
        if (recentlyFailed(url)) return null
        // Cache hits skip this queue, so only misses compete for the four permits.
        val bitmap = limiter.withPermit {
            // Re-check after waiting in queue: another coroutine may have filled the cache.
            cached(url, targetPx) ?: decode(url, targetPx)
        }
        if (bitmap != null) {
            cache.put(keyOf(url, targetPx), bitmap)
        } else {
            // Records a failure both when the download fails and when the bytes do not decode.
            failures[url] = System.currentTimeMillis()
        }
        return bitmap
    }

    private fun readDisk(url: String): ByteArray? {
        val file = diskFile(url) ?: return null
        if (!file.isFile || file.length() <= 0L) return null
        return runCatching {
            // Touching the file on each read gives it a fresh modification time.
            file.setLastModified(System.currentTimeMillis())
            file.readBytes()
        }.getOrNull()
    }

    private fun writeDisk(url: String, bytes: ByteArray) {
        val file = diskFile(url) ?: return
        runCatching {
            // Writing to a temp file and renaming means a reader never sees a half-written file
            // under the final name.
            val tmp = File(file.parentFile, "${file.name}.tmp")
            tmp.writeBytes(bytes)
            if (!tmp.renameTo(file)) tmp.delete()
        }
    }

    private fun diskFile(url: String): File? {
        val dir = diskDir ?: return null
        return runCatching {
            val digest = MessageDigest.getInstance("SHA-1").digest(url.toByteArray())
            // Hex-encodes the 20-byte digest into a 40-character file name that is the same for
            // every use of a given URL.
            File(dir, digest.joinToString("") { "%02x".format(it) })
        }.getOrNull()
    }

    private suspend fun decode(url: String, targetPx: Int): Bitmap? = withContext(Dispatchers.IO) {
        // Uses the disk copy first. Only downloaded bytes are written back, so disk hits are not
        // rewritten.
        val bytes = readDisk(url) ?: download(url)?.also { writeDisk(url, it) } ?: return@withContext null
        runCatching {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
            val largerDim = max(bounds.outWidth, bounds.outHeight)
            // A non-positive size means the header could not be parsed, so decoding stops with
            // null.
            if (largerDim <= 0) return@runCatching null
            var sample = 1
            // For largerDim 2000 and targetPx 300: 1000 ≥ 300 gives 2, 500 ≥ 300 gives 4, then 250
            // < 300 stops. Sample 4 yields 500 px, never below the target.
            while (largerDim / (sample * 2) >= targetPx) sample *= 2
            val options = BitmapFactory.Options().apply {
                inSampleSize = sample
                inPreferredConfig = Bitmap.Config.RGB_565
            }
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
        }.getOrNull()
    }

    private fun download(url: String): ByteArray? {
        var connection: HttpURLConnection? = null
        return try {
            connection = LivaHttp.open(url)
            connection.connectTimeout = 2500
            connection.readTimeout = 6000
            connection.instanceFollowRedirects = true
            connection.useCaches = true
            connection.setRequestProperty("User-Agent", "GalvoTia/1.0 Android")
            val code = connection.responseCode
            // Non-2xx responses return null, and the finally block still disconnects.
            if (code !in 200..299) return null
            connection.inputStream.use { it.readBytes() }
        } catch (_: Exception) {
            null
        } finally {
            connection?.disconnect()
        }
    }

    /**
     * Including the size keeps separate entries per size, so a small thumbnail is never served for
     * a larger request.
     */
    private fun keyOf(url: String, targetPx: Int): String = "$url@$targetPx"
}
