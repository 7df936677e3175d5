/*
 * Runs PlaylistHealth.checkAll over ten accounts and expects one of four states for each. The
 * accounts point at the Xtream, M3U and Stalker stub servers, a temporary M3U file, a missing file
 * and a closed port. Each result arrives through a callback, and the test then compares the
 * collected map with the expected states.
 */
package com.galvotia.player.data.settings

import com.galvotia.player.data.settings.PlaylistHealth.State
import com.galvotia.player.data.xtream.StalkerSource
import com.galvotia.player.data.xtream.StubServers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PlaylistHealthTest {
    @Test
    fun eachAccountIsReportedOkExpiredRefusedOrUnreachable() = runBlocking {
        val xtream = StubServers.base("xtream")
        val portal = StubServers.base("stalker") + "/c/"
        // A list that holds only the #EXTM3U header is enough for the file account to be reported
        // OK.
        val list = File.createTempFile("list", ".m3u").apply { writeText("#EXTM3U\n") }
        // The id is passed as both of the first two constructor arguments, and the remaining three
        // arguments are the URL, user and password.
        fun acc(id: String, url: String, user: String, pass: String) = PlaylistAccount(id, id, url, user, pass)
        // The expired URL has a trailing slash, down has no scheme and port 1, gone names an M3U
        // path that is expected to be refused, and the two Stalker accounts differ only in MAC
        // address.
        val accounts = listOf(
            acc("ok", xtream, "demo", "demo123"), acc("expired", "$xtream/", "expired", "expired123"),
            acc("banned", xtream, "banned", "banned123"), acc("wrong", xtream, "demo", "nope"),
            acc("down", "127.0.0.1:1", "demo", "demo123"),
            acc("list", "m3u:${StubServers.base("m3u")}/playlist.m3u", "m3u", "m3u"),
            acc("file", "m3u:file:" + list.absolutePath, "m3u", "m3u"), acc("gone", "m3u:file:/nowhere.m3u", "m3u", "m3u"),
            acc("mag", StalkerSource.forPortal(portal, "00:1A:79:00:00:01"), "00:1A:79:00:00:01", "stalker"),
            acc("oldmag", StalkerSource.forPortal(portal, "00:1A:79:00:00:02"), "00:1A:79:00:00:02", "stalker"),
        )
        val seen = mutableMapOf<String, State>()
        // The callback writes into the shared map under a lock on the map itself, so writes from
        // concurrent checks don't collide.
        PlaylistHealth.checkAll(accounts) { a, r -> synchronized(seen) { seen[a.id] = r.state } }
        assertEquals(
            mapOf("ok" to State.OK, "expired" to State.EXPIRED, "banned" to State.REFUSED, "wrong" to State.REFUSED,
                "down" to State.UNREACHABLE, "list" to State.OK, "file" to State.OK, "gone" to State.REFUSED,
                "mag" to State.OK, "oldmag" to State.EXPIRED),
            seen,
        )
        // The ok account's stored result carries an expiry time in the future, and the expired
        // account's result is marked surelyBroken.
        assertTrue(PlaylistHealth.resultOf("ok")!!.expiresAt!! > System.currentTimeMillis())
        assertTrue(PlaylistHealth.resultOf("expired")!!.surelyBroken)
    }
}
