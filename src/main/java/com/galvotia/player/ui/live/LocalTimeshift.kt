/*
 * Keeps a rolling on-disk copy of one live stream so playback can step back in time and return to
 * the live edge. Bytes reach append either through the TeeDataSource sink, when the player itself
 * loads the active URL, or from a daemon recorder thread that opens its own HTTP connection.
 * append writes them into fixed-size segment files, adds a time-to-offset index entry at most once
 * a second and trims old data. offsetFor maps a wall-clock time to an absolute byte offset, uriFor
 * wraps that offset in a timeshift URI, and TailDataSource serves it through read, which blocks on
 * the shared lock until bytes exist. All mutable state is guarded by lock, and beginLive or clear
 * bump the generation, which ends any reader of the previous recording.
 */
package com.galvotia.player.ui.live

import android.content.Context
import android.net.Uri
import androidx.media3.common.C
import androidx.media3.datasource.BaseDataSource
import androidx.media3.datasource.DataSink
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.ResolvingDataSource
import androidx.media3.datasource.TeeDataSource
import androidx.media3.datasource.TransferListener
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import com.galvotia.player.data.net.LivaHttp
import com.galvotia.player.data.net.LivaLoadErrorPolicy
import com.galvotia.player.data.net.LiveConnections
import com.galvotia.player.data.xtream.StalkerSource
import java.io.File
import java.io.RandomAccessFile
import java.net.HttpURLConnection

/**
 * Local timeshift buffer for the selected live stream, kept as 16 MiB MPEG-TS segment files in the
 * cache dir and trimmed to at most 30 minutes / 1200 MiB.
 */
object LocalTimeshift {
    const val SCHEME = "timeshift"
    private const val MAX_SPAN_MS = 30 * 60_000L
    private const val MAX_BYTES = 1200L * 1024 * 1024
    private const val SEGMENT_BYTES = 16L * 1024 * 1024

    private val lock = Object()
    private var dir: File? = null
    private var userAgent = ""
    /**
     * Id of the oldest segment file still kept; trimLocked deletes files from here upward.
     */
    private var firstSegment = 0L
    /**
     * Count of bytes appended in this generation, which is both the next write offset and the live
     * edge readers wait on.
     */
    private var totalBytes = 0L
    /**
     * Lowest absolute offset still readable; trimLocked sets it to a segment boundary.
     */
    private var baseOffset = 0L
    /**
     * Entries are in time order, at most one per second, and each offset is totalBytes right after
     * that append.
     */
    private val index = ArrayList<LongArray>() // {epochMs, absoluteByteOffset}
    @Volatile private var recorderThread: Thread? = null
    @Volatile private var recorderStop = false

    /**
     * dir is created only on the first call, while the user agent is replaced on every call;
     * append does nothing until dir is set.
     */
    fun init(context: Context, userAgent: String) {
        this.userAgent = userAgent
        if (dir == null) {
            dir = File(context.cacheDir, "timeshift").apply { mkdirs() }
        }
    }

    /**
     * Sends `timeshift://` URIs to the local recording and everything else upstream, teeing the
     * upstream data into the recording.
     */
    class RoutingDataSource(upstream: DataSource) : DataSource {
        /**
         * Every upstream read passes through RecordingSink, which decides per open whether the
         * bytes are kept.
         */
        private val tee = TeeDataSource(upstream, RecordingSink())
        private var tail: TailDataSource? = null

        override fun addTransferListener(transferListener: TransferListener) {
            tee.addTransferListener(transferListener)
        }

        /**
         * tail records which source opened last, so read, getUri and close go to that same source.
         */
        override fun open(dataSpec: DataSpec): Long {
            return if (dataSpec.uri.scheme.equals(SCHEME, ignoreCase = true)) {
                TailDataSource().also { tail = it }.open(dataSpec)
            } else {
                tail = null
                tee.open(dataSpec)
            }
        }

        override fun read(buffer: ByteArray, offset: Int, length: Int): Int =
            tail?.read(buffer, offset, length) ?: tee.read(buffer, offset, length)

        override fun getUri(): Uri? = tail?.getUri() ?: tee.uri

        /**
         * Local reads have no HTTP response, so they report no headers.
         */
        override fun getResponseHeaders(): Map<String, List<String>> =
            if (tail == null) tee.responseHeaders else emptyMap()

        override fun close() {
            tail?.also { it.close(); tail = null } ?: tee.close()
        }
    }

    class RecordingSink : DataSink {
        private var writing = false
        override fun open(dataSpec: DataSpec) {
            val url = activeUrl
            // Only the active live URL is recorded, and only while the recorder thread is not
            // already writing it.
            writing = url != null && dataSpec.uri.toString() == url && !isRecorderRunning()
        }

        override fun write(buffer: ByteArray, offset: Int, length: Int) {
            if (writing) append(buffer, offset, length)
        }

        override fun close() { writing = false }
    }

    /**
     * Serves `timeshift://` URIs from the local segment files, waiting for the recorder when
     * reading at the live edge.
     */
    class TailDataSource : BaseDataSource(false) {
        private var uri: Uri? = null
        private var owner = -1L
        private var position = 0L

        override fun open(dataSpec: DataSpec): Long {
            uri = dataSpec.uri
            owner = dataSpec.uri.pathSegments.firstOrNull()?.toLongOrNull() ?: currentGeneration()
            // The stream starts at the "o" offset plus the DataSpec position, so o=1000 with
            // position 500 reads from 1500.
            position = (dataSpec.uri.getQueryParameter("o")?.toLongOrNull() ?: 0L) +
                dataSpec.position
            transferInitializing(dataSpec)
            transferStarted(dataSpec)
            // Length is unknown because the recording may still be growing.
            return C.LENGTH_UNSET.toLong()
        }

        override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
            if (length == 0) return 0
            // If trimming has raised the floor past the current position, reading jumps forward to
            // it and the position keeps counting from there.
            position = position.coerceAtLeast(floor())
            return read(position, buffer, offset, length, owner).also {
                if (it > 0) {
                    position += it
                    bytesTransferred(it)
                }
            }
        }

        override fun getUri(): Uri? = uri

        override fun close() {
            if (uri != null) {
                uri = null
                transferEnded()
            }
        }
    }

    fun mediaSourceFactory(
        context: Context,
        userAgent: String,
        recordLive: Boolean,
        connectionPool: LiveConnections? = null,
    ): MediaSource.Factory {
        init(context, userAgent)
        val network =
            LivaHttp.dataSourceFactory(
                userAgent,
                15_000,
                20_000,
                connectionPool,
            )
        val upstream = DefaultDataSource.Factory(context, network)
        // Each created source wraps its own fresh upstream source and tee.
        val routing = DataSource.Factory { RoutingDataSource(upstream.createDataSource()) }
        val factory =
            ResolvingDataSource.Factory(routing) { dataSpec ->
                // stalker:// links are resolved to a playable URL with the portal's headers.
                if (dataSpec.uri.scheme.equals("stalker", ignoreCase = true)) {
                    dataSpec.withUri(Uri.parse(StalkerSource.resolveBlocking(dataSpec.uri)))
                        .withAdditionalHeaders(StalkerSource.mediaHeaders(dataSpec.uri))
                } else {
                    dataSpec
                }
            }
        return DefaultMediaSourceFactory(factory).setLoadErrorHandlingPolicy(LivaLoadErrorPolicy())
    }

    /**
     * The recorder is always stopped and not restarted here. History is kept only when
     * preserveExisting is true and url equals the current activeUrl; otherwise activeUrl becomes
     * url (or null) and the recording resets.
     */
    fun beginLive(url: String?, preserveExisting: Boolean) {
        stopRecorder()
        synchronized(lock) {
            val newUrl = url?.takeIf { preserveExisting }
            if (newUrl != activeUrl || newUrl == null) {
                activeUrl = newUrl
                resetLocked()
            }
        }
    }

    /** Stops the recorder and drops the recorded history. */
    fun clear() {
        stopRecorder()
        synchronized(lock) {
            activeUrl = null
            resetLocked()
        }
    }

    fun isRecorderRunning(): Boolean = recorderThread?.isAlive == true

    /**
     * Does nothing without an active URL or while the recorded thread is still alive.
     */
    fun startRecorder() {
        val url = activeUrl ?: return
        if (isRecorderRunning()) return
        recorderStop = false
        val thread = Thread({ recordStream(url) }, "LivaTimeshiftRecorder").apply {
            isDaemon = true
        }
        recorderThread = thread
        thread.start()
    }

    /**
     * Clearing recorderThread also ends the old loop, which checks that it is still the registered
     * thread.
     */
    fun stopRecorder() {
        recorderStop = true
        recorderThread?.interrupt()
        recorderThread = null
    }

    private fun recordStream(url: String) {
        var connection: HttpURLConnection? = null
        try {
            connection = LivaHttp.open(url)
            connection.connectTimeout = 15_000
            connection.readTimeout = 20_000
            connection.instanceFollowRedirects = true
            if (userAgent.isNotBlank()) connection.setRequestProperty("User-Agent", userAgent)
            val input = connection.inputStream
            val buffer = ByteArray(64 * 1024)
            while (!recorderStop && recorderThread === Thread.currentThread()) {
                val count = input.read(buffer)
                // The loop also stops at end of stream or once activeUrl has changed, so bytes of
                // another URL are never appended.
                if (count < 0 || activeUrl != url) break
                append(buffer, 0, count)
            }
        } catch (_: Exception) {
        } finally {
            try {
                connection?.disconnect()
            } catch (_: Throwable) {
            }
        }
    }

    @Volatile var activeUrl: String? = null
        private set

    // Bumped on every reset; segment file names and `timeshift://` URIs carry it, so stale readers
    // and old files are told apart from the current recording.
    private var generation = System.currentTimeMillis()


    /**
     * Files are listed before the generation bump, so only earlier files are deleted, and that
     * happens on a background thread while new writes use new names. notifyAll wakes waiting
     * readers so they see the changed generation and end.
     */
    private fun resetLocked() {
        val oldFiles = dir?.listFiles()
        generation += 1L
        if (!oldFiles.isNullOrEmpty()) {
            Thread { oldFiles.forEach { runCatching { it.delete() } } }
                .apply {
                isDaemon = true
                start()
                }
        }
        firstSegment = 0L
        totalBytes = 0L
        baseOffset = 0L
        index.clear()
        lock.notifyAll()
    }

    /**
     * Reads recorded bytes at absolute [offset], waiting up to about 20 s for the recorder at the
     * live edge. Returns -1 when [owner] is no longer the current generation or nothing arrived.
     */
    internal fun read(
        offset: Long,
        buffer: ByteArray,
        out: Int,
        size: Int,
        owner: Long,
    ): Int = synchronized(lock) {
        // The wait releases lock so append can proceed. Each pass adds 250 ms even when woken
        // early, so the loop gives up after 81 passes, at most about 20 s.
        var waited = 0L
        while (offset >= totalBytes) {
            if (owner != generation) return C.RESULT_END_OF_INPUT
            if (waited > 20_000L) return C.RESULT_END_OF_INPUT
            lock.wait(250L)
            waited += 250L
        }
        if (owner != generation) return C.RESULT_END_OF_INPUT
        // Offsets below the retained floor skip forward to the earliest retained byte.
        val safeOffset = offset.coerceAtLeast(baseOffset)
        // Reads never cross a segment boundary: with safeOffset 20 MiB, seg is 1, inSeg is 4 MiB
        // and at most 12 MiB are returned from that file.
        val seg = safeOffset / SEGMENT_BYTES
        val inSeg = (safeOffset % SEGMENT_BYTES).toInt()
        val avail = minOf(totalBytes - safeOffset, (SEGMENT_BYTES - inSeg).toLong()).toInt()
        val want = minOf(avail, size)
        return runCatching {
            RandomAccessFile(segmentFile(seg), "r").use { raf ->
                raf.seek(inSeg.toLong())
                raf.read(buffer, out, want)
            }
        }.getOrDefault(-1)
    }

    /**
     * Age of the oldest retained index entry, or 0 before anything is indexed.
     */
    fun spanMs(): Long = synchronized(lock) {
        val first = index.firstOrNull() ?: return@synchronized 0L
        System.currentTimeMillis() - first[0]
    }

    fun startTime(): Long? = synchronized(lock) { index.firstOrNull()?.get(0) }

    /**
     * Absolute byte offset of the last index entry at or before `ms`, backed off 256 KiB and
     * aligned to a 188-byte TS packet; the live end when nothing is indexed yet.
     */
    fun offsetFor(ms: Long): Long = synchronized(lock) {
        // Before any append there is no history, so the live end is returned.
        if (index.isEmpty()) return@synchronized totalBytes
        var off = index.first()[1]
        for (e in index) {
            // If ms is earlier than every entry, the first entry's offset is used.
            if (e[0] <= ms) off = e[1] else break
        }
        // Example: off 300000 minus 262144 gives 37856, and 37856 minus 68 gives 37788, which is
        // 201 packets of 188 bytes.
        val start = (off - 256L * 1024L).coerceAtLeast(baseOffset)
        start - (start % 188)
    }

    /** URI of the local recording at byte `offset` in the current generation. */
    fun uriFor(offset: Long): String = "$SCHEME://local/$generation?o=$offset"

    /**
     * One call may span segments: at totalBytes of 16 MiB minus 1000, a 65536-byte call writes
     * 1000 bytes to segment 0 and 64536 to segment 1.
     */
    fun append(buffer: ByteArray, offset: Int, count: Int) {
        if (count <= 0) return
        synchronized(lock) {
            val dir = dir ?: return
            if (!dir.exists()) dir.mkdirs()
            var consumed = 0
            while (consumed < count) {
                val absolute = totalBytes
                val seg = absolute / SEGMENT_BYTES
                val inSeg = (absolute % SEGMENT_BYTES).toInt()
                val chunk = minOf((SEGMENT_BYTES - inSeg).toInt(), count - consumed)
                runCatching {
                    RandomAccessFile(segmentFile(seg), "rw").use { raf ->
                        raf.seek(inSeg.toLong())
                        raf.write(buffer, offset + consumed, chunk)
                    }
                }.onFailure { return }
                consumed += chunk
                totalBytes += chunk
            }
            val now = System.currentTimeMillis()
            val last = index.lastOrNull()
            if (last == null || now - last[0] >= 1000L) {
                index.add(longArrayOf(now, totalBytes))
            }
            trimLocked(now)
            // Wakes readers waiting in read at the live edge.
            lock.notifyAll()
        }
    }

    /**
     * Drops the oldest index entries while they are over 30 minutes old or the retained bytes
     * exceed the cap. Only segments wholly before the next entry's segment are deleted: a next
     * offset of 40 MiB gives nextSeg 2, so segments 0 and 1 go and baseOffset becomes 32 MiB.
     * Because whole segments are kept, the size can stay above the cap.
     */
    private fun trimLocked(now: Long) {
        while (true) {
            val first = index.firstOrNull() ?: return
            val tooOld = (now - first[0]) > MAX_SPAN_MS
            val tooBig = (totalBytes - baseOffset) > MAX_BYTES
            if (!tooOld && !tooBig) return
            index.removeAt(0)
            val nextOffset = index.firstOrNull()?.get(1) ?: totalBytes
            val nextSeg = nextOffset / SEGMENT_BYTES
            while (firstSegment < nextSeg) {
                segmentFile(firstSegment).delete()
                firstSegment++
            }
            baseOffset = maxOf(baseOffset, firstSegment * SEGMENT_BYTES)
        }
    }

    /**
     * The generation in the name keeps files of different recordings apart in the same directory.
     */
    private fun segmentFile(id: Long) = File(dir, "seg_${generation}_$id.ts")
    internal fun currentGeneration(): Long = synchronized(lock) { generation }
    internal fun floor(): Long = synchronized(lock) { baseOffset }
}
