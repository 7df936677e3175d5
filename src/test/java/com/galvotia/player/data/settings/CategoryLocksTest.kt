/*
 * Checks when categories count as locked and as closed. A lock needs a 4-digit parental code, and
 * adult names are locked through lockAdult. An opened category stays open either for the session
 * or until the category changes. After a re-import, a lock follows the category's name to its new
 * id. Locks are keyed as kind|account id|category id and stored in galvotia_preferences.
 */
package com.galvotia.player.data.settings

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CategoryLocksTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun locksFollowTheCodeTheAdultNamesAndTheOpenRules() {
        val acc = PlaylistAccounts.add(context, "Locks", "http://127.0.0.1:8082", "kid", "pw")
        SettingsStore.update(context) { it.copy(parentalPin = "", lockAdult = true, parentalAskEveryTime = false) }
        CategoryLocks.lock(context, "live", "5", "Kids")
        // Without a 4-digit code nothing is locked.
        assertFalse(CategoryLocks.isLocked(context, "live", "5", "Kids"))
        SettingsStore.update(context) { it.copy(parentalPin = "1234") }
        // With a code set, the earlier lock now holds.
        assertTrue(CategoryLocks.isClosed(context, "live", "5", "Kids"))
        // The adult name locks this movie category, though it was never locked by hand.
        assertTrue(CategoryLocks.isLocked(context, "movie", "8", "Yetişkin 18+"))
        // The ALL category is not locked, even under an adult name.
        assertFalse(CategoryLocks.isLocked(context, "movie", "ALL", "XXX"))
        assertFalse(CategoryLocks.isLocked(context, "live", "6", "News"))

        // Opened once, everything stays open for the session until closeAll.
        CategoryLocks.open(context, "live", "5")
        assertFalse(CategoryLocks.isClosed(context, "live", "5", "Kids"))
        CategoryLocks.closeAll()
        assertTrue(CategoryLocks.isClosed(context, "live", "5", "Kids"))
        // Asked every time: only the opened category is open, and leaving it locks it again.
        SettingsStore.update(context) { it.copy(parentalAskEveryTime = true) }
        CategoryLocks.open(context, "live", "5")
        assertFalse(CategoryLocks.isClosed(context, "live", "5", "Kids"))
        // Moving to category 6 closes 5 again.
        CategoryLocks.onCategoryChanged(context, "live", "6")
        assertTrue(CategoryLocks.isClosed(context, "live", "5", "Kids"))

        // After a re-import the lock follows the category's name to its new id.
        CategoryLocks.publishNames(context, acc.serverUrl, acc.username, "live", listOf(CategoryRef("5", "Children")))
        // The match ignores case: "children" finds the lock on 5 and moves it to 50, while 60
        // matches nothing.
        CategoryLocks.reconcile(context, "live", listOf("50" to "children", "60" to "News"))
        assertEquals(setOf("live|${acc.id}|50"), CategoryLocks.locked)
        // The stored display name keeps its original case.
        assertEquals("Children", CategoryLocks.names["live|${acc.id}|50"])
        CategoryLocks.unlock(context, "live", "50")
        // Unlocking the last category leaves an empty saved set, not a missing one.
        assertTrue(context.getSharedPreferences("galvotia_preferences", Context.MODE_PRIVATE).getStringSet("locked_categories", null)!!.isEmpty())
    }
}
