package com.galvotia.player.ui.common

import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import com.galvotia.player.data.settings.LivaBackup
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLooper

/** This machine may have no site-local address: the link servers then advertise 127.0.0.1. */
@Implements(TvLink::class)
class ShadowTvLinkAddress {
    @Implementation
    fun localIpv4(): String = "127.0.0.1"
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowTvLinkAddress::class], instrumentedPackages = ["com.galvotia.player.ui.common.TvLink"])
class BackupTransferTest {
    /**
     * Ten short, distinct strings fill the page texts; the test reads none of them back.
     */
    private val texts = BackupTransfer.PageTexts("T", "si", "dl", "ri", "ch", "se", "sending", "done", "err", "retry")

    /**
     * Runs the main looper up to 500 times, 10 ms apart, and returns as soon as done holds; on
     * timeout it just returns, and the caller's next cast or assertion fails instead.
     */
    private fun await(done: () -> Boolean) {
        repeat(500) { ShadowLooper.idleMainLooper(); if (done()) return; Thread.sleep(10) }
    }

    /**
     * A body makes the call a POST; codes of 400 and above are read from the error stream, so a
     * 403 gives its code instead of an exception, and a missing stream gives an empty array.
     */
    private fun call(url: String, body: ByteArray? = null): Pair<Int, ByteArray> {
        val c = URL(url).openConnection() as HttpURLConnection
        if (body != null) { c.requestMethod = "POST"; c.doOutput = true; c.outputStream.use { it.write(body) } }
        val code = c.responseCode
        return code to ((if (code < 400) c.inputStream else c.errorStream)?.readBytes() ?: ByteArray(0))
    }

    @Test
    fun aBackupMovesBothWaysAndAWrongTokenIsRefused() {
        val file = "backup bytes".toByteArray()
        BackupTransfer.start(BackupTransfer.Mode.SEND, texts, file, "b.galvotia")
        await { BackupTransfer.state is BackupTransfer.State.Waiting }
        val url = (BackupTransfer.state as BackupTransfer.State.Waiting).url
        // The Waiting URL has the form base/?t=token; the page there links to base/file?t=token,
        // which serves the bytes.
        val base = url.substringBefore("/?t=")
        val token = url.substringAfter("/?t=")
        assertEquals(403, call("$base/file?t=nope").first)
        assertTrue(String(call(url).second).contains("/file?t=$token"))
        assertArrayEquals(file, call("$base/file?t=$token").second)
        await { BackupTransfer.state is BackupTransfer.State.Sent }

        val backup = LivaBackup.export(RuntimeEnvironment.getApplication())
        BackupTransfer.start(BackupTransfer.Mode.RECEIVE, texts)
        await { BackupTransfer.state is BackupTransfer.State.Waiting }
        val page = (BackupTransfer.state as BackupTransfer.State.Waiting).url
        val upload = page.replace("/?t=", "/upload?t=")
        // Appending x makes the token wrong, so the upload is refused with 403 before the right
        // one is sent.
        assertEquals(403, call(upload + "x", backup).first)
        assertEquals("{\"ok\":true,\"error\":\"\"}", String(call(upload, backup).second))
        await { BackupTransfer.state is BackupTransfer.State.Received }
        assertArrayEquals(backup, (BackupTransfer.state as BackupTransfer.State.Received).bytes)
        BackupTransfer.reset()
    }
}
