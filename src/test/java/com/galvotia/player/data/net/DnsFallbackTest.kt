/*
 * Checks the DNS fallback: LivaHttp connections and its stream data sources retry a host over
 * DNS-over-HTTPS when the device's lookup fails or a PHP call answers a block page, and
 * DnsFallbackDataSource switches to its fallback source when a stream path answers HTML. Hosts
 * such as "panel.test" are handed to url with a local server, and DnsFallback keeps per-host state
 * across tests in the process, so every case uses a host of its own. The last test also checks how
 * DnsFallback sorts exceptions into network failures and allows one retry per host.
 */
package com.galvotia.player.data.net

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.HttpDataSource
import androidx.media3.datasource.TransferListener
import com.galvotia.player.data.net.LocalServers.reply
import com.galvotia.player.data.net.LocalServers.url
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DnsFallbackTest {
    /**
     * Reads LocalServers.resolver so its setup runs before any test.
     */
    init { LocalServers.resolver }

    @Test
    fun deviceDnsFailureIsRetriedOverDohForCallsAndStreams() {
        val seen = ArrayList<String>()
        // Records each request's path, User-Agent and Connection; PHP paths get an empty JSON
        // object and the rest get 4096 bytes of stream.
        val server = LocalServers.http { ex ->
            seen += "${ex.requestURI.path} ${ex.requestHeaders.getFirst("User-Agent")} ${ex.requestHeaders.getFirst("Connection")}"
            if (ex.requestURI.path.endsWith(".php")) reply(ex, 200, "application/json", "{}".toByteArray())
            else reply(ex, 200, "video/mp2t", ByteArray(4096))
        }
        // "panel.test" goes through the fallback, which DnsFallback.uses then reports for that
        // host.
        val conn = LivaHttp.open(url(server, "/player_api.php", "panel.test"))
        assertEquals(200, conn.responseCode)
        assertEquals("{}", conn.inputStream.readBytes().decodeToString())
        assertTrue(DnsFallback.uses("panel.test"))

        // StreamMeter.bytes is a running total, so only the rise across this read is compared:
        // 4096 bytes.
        val before = StreamMeter.bytes
        val source = LivaHttp.dataSourceFactory("TestAgent/1").createDataSource()
        source.open(DataSpec(Uri.parse(url(server, "/live/u/p/1.ts", "tv.test"))))
        val buf = ByteArray(8192)
        var total = 0
        // Reads until the end marker; the 8192-byte buffer takes the whole 4096-byte body.
        while (true) { val n = source.read(buf, 0, buf.size); if (n == C.RESULT_END_OF_INPUT) break; total += n }
        source.close()
        assertEquals(4096, total)
        assertEquals(4096L, StreamMeter.bytes - before)
        assertTrue(DnsFallback.uses("tv.test"))
        // The stream request carries the factory's user agent and closes its connection.
        assertEquals("/live/u/p/1.ts TestAgent/1 close", seen.last())
        // The retry is logged in the journal under a DNS tag.
        assertTrue(ErrorJournal.report(RuntimeEnvironment.getApplication()).contains("[DNS]"))
        server.stop(0)
    }

    @Test
    fun phpAnsweringABlockPageIsAskedAgainOverDoh() {
        var hits = 0
        // The first answer is an HTML block page, and any later one is JSON, so getting "{}"
        // proves the call was asked a second time.
        val panel = LocalServers.http {
            if (++hits == 1) reply(it, 200, "text/html", "<html>blocked</html>".toByteArray())
            else reply(it, 200, "application/json", "{}".toByteArray())
        }
        val conn = LivaHttp.open(url(panel, "/player_api.php?username=a", "localhost"))
        assertEquals("{}", conn.inputStream.readBytes().decodeToString())
        // The block page is recorded in the journal.
        assertTrue(ErrorJournal.report(RuntimeEnvironment.getApplication()).contains("page de blocage"))
        panel.stop(0)
    }

    /**
     * A source that records open and close, answers a fixed content type and a length of 10, and
     * ends at once on read.
     */
    private class Fake(val type: String) : DataSource {
        var opened = false
        var closed = false
        override fun addTransferListener(transferListener: TransferListener) {}
        override fun open(dataSpec: DataSpec): Long { opened = true; return 10 }
        override fun read(buffer: ByteArray, offset: Int, length: Int) = C.RESULT_END_OF_INPUT
        override fun getUri(): Uri? = null
        override fun getResponseHeaders() = mapOf("content-type" to listOf(type))
        override fun close() { closed = true }
    }

    /**
     * Wraps primary, with the fallback built only when the wrapper asks for it.
     */
    private fun open(url: String, primary: Fake, fallback: Fake) {
        DnsFallbackDataSource(primary) { fallback }.open(DataSpec(Uri.parse(url)))
    }

    @Test
    fun htmlOnStreamPathsAndConnectFailuresCountAsBlocked() {
        val (p1, f1) = Fake("text/html; charset=utf-8") to Fake("video/mp2t")
        // HTML on a /live/ stream path counts as blocked: the fallback opens, the primary closes
        // and the host is marked as using the fallback.
        open("http://a.test/live/u/p/1.ts", p1, f1)
        assertTrue(f1.opened && p1.closed && DnsFallback.uses("a.test"))
        // A fallback answering HTML too is dropped; the primary stays.
        val (p2, f2) = Fake("text/html") to Fake("text/html")
        open("http://b.test/movie/u/p/2.mkv", p2, f2)
        assertTrue(f2.closed && !p2.closed && !DnsFallback.uses("b.test"))
        // Not a stream path: HTML is taken as it is.
        val (p3, f3) = Fake("text/html") to Fake("video/mp2t")
        open("http://c.test/api/list.json", p3, f3)
        assertFalse(f3.opened)

        // A 403 is an HTTP answer, so even with a connect timeout as its cause it is not a broad
        // network failure.
        val refused = HttpDataSource.InvalidResponseCodeException(403, "", SocketTimeoutException("connect timed out"), emptyMap(), DataSpec(Uri.EMPTY), ByteArray(0))
        assertFalse(DnsFallback.isBroadNetworkFailure(refused))
        // A read timeout is not a network failure, while a connect timeout, even when wrapped, is
        // one.
        assertFalse(DnsFallback.isNetworkFailure(SocketTimeoutException("Read timed out")))
        assertTrue(DnsFallback.isNetworkFailure(IOException(SocketTimeoutException("connect timed out"))))
        assertTrue(DnsFallback.isBroadNetworkFailure(IOException(SSLException("reset"))))
        // One retry per host.
        assertTrue(DnsFallback.shouldRetry("d.test", UnknownHostException()))
        assertFalse(DnsFallback.shouldRetry("d.test", UnknownHostException()))
        // An IP address has no name to resolve, so it gets no retry.
        assertFalse(DnsFallback.shouldRetry("10.0.0.1", UnknownHostException()))
    }
}
