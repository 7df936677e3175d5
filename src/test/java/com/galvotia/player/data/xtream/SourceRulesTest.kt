/*
 * Checks LiveFormat in three ways: swapping a live URL between ts and m3u8, reading the server out
 * of a stream URL, and picking a preferred format from what an account allows or what is set for a
 * server.
 */
package com.galvotia.player.data.xtream

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SourceRulesTest {
    @Test
    fun liveFormatSwitchesExtensionsAndLearnsFromTheAccount() {
        // alternate keeps the query string, ignores the case of the extension, and returns null
        // for paths outside /live/.
        assertEquals("http://127.0.0.1/live/u/p/1.m3u8?t=2", LiveFormat.alternate("http://127.0.0.1/live/u/p/1.ts?t=2"))
        assertEquals("http://127.0.0.1/live/u/p/1.ts", LiveFormat.alternate("http://127.0.0.1/live/u/p/1.M3U8"))
        assertNull(LiveFormat.alternate("http://127.0.0.1/movie/u/p/1.mp4"))
        assertEquals("http://127.0.0.1:8080", LiveFormat.serverOf("http://127.0.0.1:8080/live/u/p/1.ts"))

        // A padded, upper-case HLS entry is read as m3u8, the empty entry is skipped, and a lookup
        // URL without a scheme still finds the server.
        LiveFormat.learnAllowed("http://127.0.0.2:81", listOf(" HLS ", ""))
        assertEquals("m3u8", LiveFormat.preferredFor("127.0.0.2:81/live/u/p/1.ts"))
        LiveFormat.learnAllowed("http://127.0.0.2:81", listOf("ts", "m3u8"))
        assertEquals("m3u8", LiveFormat.preferredFor("http://127.0.0.2:81"))
        // Setting mp4 for the server leaves m3u8 as the preferred format.
        LiveFormat.set("127.0.0.2:81", "mp4")
        assertEquals("m3u8", LiveFormat.preferredFor("http://127.0.0.2:81"))
    }
}
