/*
 * Loads live-channel logos through three layers: an in-memory LRU of decoded bitmaps, a disk
 * directory of raw image bytes, and HTTP download, with a failure map that suppresses retries for
 * ten minutes. ChannelLogo checks memory synchronously, then in a LaunchedEffect takes a download
 * permit and calls loadChannelLogo, which gets bytes from readLogoBytes (disk first, then network)
 * and decodes them downsampled towards 96 px. The warmup functions fill the memory or disk layer
 * ahead of display under a shared two-permit limiter. Disk paths stay off until initLogoDiskCache
 * succeeds; until then logoDiskFile returns null and logos come only from the network.
 */
package com.galvotia.player.ui.live

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.data.net.LivaHttp
import com.galvotia.player.data.net.StreamGate
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.ui.theme.LivaColors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap

const val LOGO_CACHE_MAX_ENTRIES = 180
/**
 * Thirty days: 30 * 24 * 60 * 60,000 ms = 2,592,000,000 ms, measured against the file's
 * lastModified time.
 */
const val LOGO_DISK_TTL_MS = 30L * 24 * 60 * 60_000L
/**
 * Ten minutes, measured from the timestamp stored in channelLogoFailures.
 */
const val LOGO_FAILURE_RETRY_MS = 10L * 60_000L
/**
 * Downloads that pass this total are abandoned while still streaming.
 */
private const val LOGO_MAX_FILE = 20L * 1024 * 1024
/**
 * Largest byte array held in memory; bigger disk files and downloads are downscaled first.
 */
private const val LOGO_MAX_IN_MEMORY = 2L * 1024 * 1024
const val LOGO_TARGET_PX = 96

// Sized in bytes: an eighth of the heap, kept between 4 MB and 24 MB.
val channelLogoCache = object : LruCache<String, Bitmap>(
    (Runtime.getRuntime().maxMemory() / 8L)
        .coerceAtMost(24L * 1024 * 1024)
        .coerceAtLeast(4L * 1024 * 1024)
        .toInt()
) {
    // Capacity is counted in bytes, so a 96x96 ARGB_8888 bitmap uses 36,864 of it.
    override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
}
/**
 * Maps a URL to the epoch-millisecond time of its last failed load.
 */
val channelLogoFailures = ConcurrentHashMap<String, Long>()
/**
 * Caps on-screen logo loads at four at a time.
 */
val logoDownloadLimiter = Semaphore(4)
val logoWarmupLimiter = Semaphore(2)
/**
 * Volatile so a directory set on one thread is seen by IO threads; null disables disk caching.
 */
@Volatile var logoDiskDir: File? = null

/**
 * Returns at once when already set; if creation fails the field stays null and a later call tries
 * again.
 */
fun initLogoDiskCache(context: Context) {
    if (logoDiskDir != null) return
    runCatching {
        val dir = File(context.applicationContext.cacheDir, "channel_logos")
        if (!dir.exists()) dir.mkdirs()
        if (dir.isDirectory) logoDiskDir = dir
    }
}

/**
 * Returns 0 when there is no directory or listing fails.
 */
fun logoDiskCacheBytes(context: Context): Long {
    initLogoDiskCache(context)
    val dir = logoDiskDir ?: return 0L
    return runCatching { dir.listFiles()?.sumOf { it.length() } ?: 0L }.getOrDefault(0L)
}

/**
 * Also empties the memory cache and failure map, so every logo can be fetched again at once; each
 * step has its own runCatching so one failure does not skip the rest.
 */
fun clearLogoDiskCache(context: Context) {
    initLogoDiskCache(context)
    val dir = logoDiskDir ?: return
    runCatching { dir.listFiles()?.forEach { it.delete() } }
    runCatching { channelLogoCache.evictAll() }
    runCatching { channelLogoFailures.clear() }
}

@Composable
fun ChannelLogo(
    channel: XtreamLiveChannel,
    modifier: Modifier = Modifier
) {
    // An empty Spacer still takes the modifier's size, keeping row layout unchanged.
    if (!SettingsStore.current.showChannelLogos) {
        Spacer(modifier = modifier)
        return
    }

    val logoUrl = channel.streamIcon.trim()
    // Keyed on the URL, so a new URL starts from a fresh cache lookup; the synchronous read lets a
    // cached logo show on the first frame.
    val memoryBitmap = remember(logoUrl) { mutableStateOf<android.graphics.Bitmap?>(cachedChannelLogo(logoUrl)) }
    LaunchedEffect(logoUrl) {
        if (logoUrl.isBlank() || memoryBitmap.value != null) return@LaunchedEffect
        if (!logoUrl.startsWith("http", ignoreCase = true)) return@LaunchedEffect
        if (logoRecentlyFailed(logoUrl)) return@LaunchedEffect
        val loaded = logoDownloadLimiter.withPermit {
            // Checks the cache again inside the permit, since another caller may have loaded the
            // same URL while this one waited.
            cachedChannelLogo(logoUrl) ?: loadChannelLogo(logoUrl)
        }
        if (loaded != null) {
            channelLogoCache.put(logoUrl, loaded)
            memoryBitmap.value = loaded
        } else {
            // Recording the failure stops this composable and both warmups from retrying for
            // LOGO_FAILURE_RETRY_MS.
            channelLogoFailures[logoUrl] = System.currentTimeMillis()
        }
    }
    val bitmap = memoryBitmap.value

    Box(
        modifier = modifier
            .clip(logoShape)
            .background(logoPlaceholderBrush)
            .border(1.dp, borderDark, logoShape),
        contentAlignment = Alignment.Center
    ) {
        if (bitmap != null) {
            Image(
                bitmap = remember(bitmap) { bitmap.asImageBitmap() },
                contentDescription = channel.name,
                modifier = Modifier.padding(3.dp)
            )
        } else {
            // Initials of the first two words, e.g. "Sky News HD" gives "SN"; a blank name gives
            // an empty string.
            Text(
                text = channel.name
                    .trim()
                    .split(" ")
                    .filter { it.isNotBlank() }
                    .take(2)
                    .joinToString("") { part -> part.first().uppercase() }
                    .take(3),
                color = LivaColors.onLogoPlate,
                fontSize = 9.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

fun cachedChannelLogo(url: String): Bitmap? {
    if (url.isBlank()) return null
    return channelLogoCache.get(url)
}

/**
 * The name is the 40-character hex SHA-1 of the UTF-8 URL, so any URL becomes a fixed-length name
 * with no path characters.
 */
fun logoDiskFile(url: String): File? {
    val dir = logoDiskDir ?: return null
    return runCatching {
        val digest = MessageDigest.getInstance("SHA-1").digest(url.toByteArray(Charsets.UTF_8))
        File(dir, digest.joinToString("") { "%02x".format(it) })
    }.getOrNull()
}

/**
 * Same freshness test as readLogoBytes: a non-empty file modified within LOGO_DISK_TTL_MS.
 */
fun logoAlreadyOnDisk(url: String): Boolean {
    val file = logoDiskFile(url) ?: return false
    return file.isFile && file.length() > 0 && System.currentTimeMillis() - file.lastModified() < LOGO_DISK_TTL_MS
}

/**
 * Expired entries are removed when read, so the map shrinks as URLs are retried.
 */
fun logoRecentlyFailed(url: String): Boolean {
    val failedAt = channelLogoFailures[url] ?: return false
    if (System.currentTimeMillis() - failedAt < LOGO_FAILURE_RETRY_MS) return true
    channelLogoFailures.remove(url)
    return false
}

/**
 * Reads the bounds first, then picks the largest power-of-two sample that keeps the longer side at
 * or above 96 px: for 500 px, 250 and 125 both pass, 62 does not, so the sample is 4 and the
 * result is about 125 px.
 */
suspend fun loadChannelLogo(url: String): Bitmap? = withContext(Dispatchers.IO) {
    val bytes = readLogoBytes(url) ?: return@withContext null
    runCatching {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        val largestSide = maxOf(bounds.outWidth, bounds.outHeight)
        // A non-positive size means the bytes could not be read as an image, so the result is
        // null.
        if (largestSide <= 0) return@runCatching null
        var sampleSize = 1
        while (largestSide / (sampleSize * 2) >= LOGO_TARGET_PX) sampleSize *= 2
        BitmapFactory.decodeByteArray(
            bytes,
            0,
            bytes.size,
            BitmapFactory.Options().apply {
                inSampleSize = sampleSize
                inPreferredConfig = android.graphics.Bitmap.Config.ARGB_8888
            }
        )
    }.getOrNull()
}

/**
 * A fresh disk file up to 2 MB is returned as it is; a larger one is shrunk and written back so
 * later reads stay small. If the read or shrink fails, or no fresh file exists, the code downloads
 * the logo and writes it to disk, which also restarts the TTL.
 */
fun readLogoBytes(url: String): ByteArray? {
    val file = logoDiskFile(url)
    if (file != null && file.isFile && file.length() > 0 && System.currentTimeMillis() - file.lastModified() < LOGO_DISK_TTL_MS) {
        if (file.length() <= LOGO_MAX_IN_MEMORY) {
            runCatching { return file.readBytes() }
        } else {
            val shrunk = shrinkLogoFile(file)
            if (shrunk != null) {
                runCatching { file.writeBytes(shrunk) }
                return shrunk
            }
        }
    }
    val bytes = downloadLogoBytes(url) ?: return null
    runCatching { file?.writeBytes(bytes) }
    return bytes
}

/**
 * Decodes with the same sampling rule as loadChannelLogo, then re-encodes as lossless PNG; recycle
 * frees the pixels straight after encoding.
 */
private fun shrinkLogoFile(file: File): ByteArray? = runCatching {
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(file.absolutePath, bounds)
    val largestSide = maxOf(bounds.outWidth, bounds.outHeight)
    if (largestSide <= 0) return@runCatching null
    var sampleSize = 1
    while (largestSide / (sampleSize * 2) >= LOGO_TARGET_PX) sampleSize *= 2
    val bitmap = BitmapFactory.decodeFile(file.absolutePath, BitmapFactory.Options().apply { inSampleSize = sampleSize })
        ?: return@runCatching null
    val output = ByteArrayOutputStream()
    bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, output)
    bitmap.recycle()
    output.toByteArray().takeIf { it.isNotEmpty() }
}.getOrNull()

/**
 * Any non-2xx status or any thrown error gives null, and the connection is always disconnected in
 * finally.
 */
fun downloadLogoBytes(url: String): ByteArray? {
    var connection: HttpURLConnection? = null
    return try {
        connection = LivaHttp.open(url).apply {
            connectTimeout = 2500
            readTimeout = 5000
            instanceFollowRedirects = true
            useCaches = true
            setRequestProperty("User-Agent", "GalvoTia/1.0 Android")
        }
        if (connection.responseCode !in 200..299) return null
        connection.inputStream.use { input -> readLogoStream(input) }
    } catch (_: Throwable) {
        null
    } finally {
        connection?.disconnect()
    }
}

// Oversized downloads spill to a temp file and get downscaled; anything past LOGO_MAX_FILE is dropped.
@Throws(IOException::class)
private fun readLogoStream(input: InputStream): ByteArray? {
    // Chunks build up in memory until the running total passes LOGO_MAX_IN_MEMORY.
    val output = ByteArrayOutputStream()
    val chunk = ByteArray(16 * 1024)
    var totalBytes = 0L
    while (true) {
        val read = input.read(chunk)
        if (read < 0) break
        totalBytes += read.toLong()
        // Moves the buffered bytes and the current chunk to a temp file, then streams the rest
        // there; a 5 MB download spills at about 2 MB and is shrunk to PNG.
        if (totalBytes > LOGO_MAX_IN_MEMORY) {
            val temp = File.createTempFile("logo", ".tmp")
            return try {
                val complete = temp.outputStream().use { stream ->
                    output.writeTo(stream)
                    stream.write(chunk, 0, read)
                    output.reset()
                    while (true) {
                        val more = input.read(chunk)
                        if (more < 0) break
                        totalBytes += more.toLong()
                        // Returning false closes the stream, and the partial download then gives
                        // null.
                        if (totalBytes > LOGO_MAX_FILE) return@use false
                        stream.write(chunk, 0, more)
                    }
                    true
                }
                if (complete) shrinkLogoFile(temp) else null
            } finally {
                // The temp file is deleted on every path, including a failed shrink.
                temp.delete()
            }
        }
        output.write(chunk, 0, read)
    }
    // An empty response gives null rather than an empty array.
    return output.toByteArray().takeIf { it.isNotEmpty() }
}

/**
 * Fills the memory cache ahead of display through loadChannelLogo, so the disk layer is read and
 * filled along the way. ensureActive stops the loop on cancellation; skipped URLs return before
 * the delay and cost no pause.
 */
suspend fun warmChannelLogoBitmaps(context: Context, logoUrls: List<String>) {
    initLogoDiskCache(context)
    withContext(Dispatchers.IO) {
        logoUrls.forEach { raw ->
            coroutineContext.ensureActive()
            val url = raw.trim()
            if (url.isBlank() || !url.startsWith("http", ignoreCase = true)) return@forEach
            if (cachedChannelLogo(url) != null) return@forEach
            if (logoRecentlyFailed(url)) return@forEach
            logoWarmupLimiter.withPermit {
                val loaded = cachedChannelLogo(url) ?: loadChannelLogo(url)
                if (loaded != null) channelLogoCache.put(url, loaded) else channelLogoFailures[url] = System.currentTimeMillis()
            }
            delay(6)
        }
    }
}

/**
 * Fetches raw bytes straight to disk without decoding, waiting on StreamGate.awaitIdle before each
 * download. It does nothing when no disk directory is available, and oversized files are shrunk
 * later by readLogoBytes.
 */
suspend fun warmChannelLogoFiles(context: Context, logoUrls: List<String>) {
    initLogoDiskCache(context)
    if (logoDiskDir == null) return
    withContext(Dispatchers.IO) {
        logoUrls.forEach { raw ->
            coroutineContext.ensureActive()
            val url = raw.trim()
            if (url.isBlank() || !url.startsWith("http", ignoreCase = true)) return@forEach
            if (logoAlreadyOnDisk(url) || logoRecentlyFailed(url)) return@forEach
            StreamGate.awaitIdle()
            logoWarmupLimiter.withPermit {
                val bytes = downloadLogoBytes(url)
                if (bytes == null) channelLogoFailures[url] = System.currentTimeMillis()
                else runCatching { logoDiskFile(url)?.writeBytes(bytes) }
            }
            delay(8)
        }
    }
}
