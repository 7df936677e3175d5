/*
 * Checks that Warmup.INSTANCE.dispatcher runs its work on one daemon thread named galvotia-warmup.
 * Two separate withContext blocks each report their current thread, and the test compares them.
 */
package com.galvotia.player.ui.search

import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WarmupTest {
    @Test
    fun warmUpWorkRunsOnOneBackgroundDaemonThread() = runBlocking {
        val first = withContext(Warmup.INSTANCE.dispatcher) { Thread.currentThread() }
        val second = withContext(Warmup.INSTANCE.dispatcher) { Thread.currentThread() }
        assertEquals("galvotia-warmup", first.name)
        // A daemon thread does not keep the JVM running after the tests end.
        assertEquals(true, first.isDaemon)
        // One thread, reused: tasks run one at a time in the order given.
        assertEquals(first, second)
    }
}
