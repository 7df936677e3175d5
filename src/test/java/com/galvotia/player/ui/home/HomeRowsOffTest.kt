/*
 * Checks that HomeRowsOff keeps switched-off home rows across a simulated restart. restart resets
 * the private static "loaded" flag by reflection, and ensure then loads the stored set again, so
 * each assert after it reads what set wrote to storage rather than what memory held.
 */
package com.galvotia.player.ui.home

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HomeRowsOffTest {
    private val context = RuntimeEnvironment.getApplication()

    /** Forgets what this process loaded, as a new start of the app would. */
    private fun restart() {
        // setBoolean with a null target works only on a static field, so this line fails at run
        // time if "loaded" is renamed or stops being static.
        HomeRowsOff::class.java.getDeclaredField("loaded").apply { isAccessible = true }.setBoolean(null, false)
    }

    @Test
    fun aRowSwitchedOffStaysOffAfterARestartUntilSwitchedOn() {
        assertTrue(HomeRowsOff.isShown("top_movies"))
        HomeRowsOff.set(context, "top_movies", false)
        HomeRowsOff.set(context, "live", false)
        assertFalse(HomeRowsOff.isShown("top_movies"))
        restart()
        HomeRowsOff.ensure(context)
        assertEquals(setOf("top_movies", "live"), HomeRowsOff.getOff())
        // Switching one on again keeps the other off, also on disk.
        HomeRowsOff.set(context, "top_movies", true)
        restart()
        HomeRowsOff.ensure(context)
        assertEquals(setOf("live"), HomeRowsOff.getOff())
        assertTrue(HomeRowsOff.isShown("resume"))
    }
}
