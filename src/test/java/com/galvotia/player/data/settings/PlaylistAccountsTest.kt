package com.galvotia.player.data.settings

import android.content.Context
import com.galvotia.player.ui.common.AccountScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PlaylistAccountsTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val prefs = context.getSharedPreferences("galvotia_preferences", Context.MODE_PRIVATE)

    @Test
    fun theOldFlatSessionBecomesTheFirstAccountAndInheritsTheSharedStores() {
        prefs.edit().putString("server_url", "http://127.0.0.1:8080").putString("username", "old")
            .putString("password", "pw").putString("playlist_name", "Home").apply()
        context.getSharedPreferences("livestream_favorites", Context.MODE_PRIVATE).edit().putString("ids", "1,2").apply()
        val migrated = PlaylistAccounts.list(context).single()
        assertEquals("Home", migrated.label)
        assertEquals(migrated.id, PlaylistAccounts.activeId(context))
        // The first store opened under the migrated account's scope takes over the unscoped data.
        val scoped = AccountScope.store(context, "livestream_favorites")
        assertEquals("livestream_favorites_" + AccountScope.keyOf("http://127.0.0.1:8080", "old"), scoped)
        assertEquals("1,2", context.getSharedPreferences(scoped, Context.MODE_PRIVATE).getString("ids", null))
    }

    @Test
    fun accountsAreAddedSwitchedDeduplicatedEditedAndRemoved() {
        val a = PlaylistAccounts.add(context, " A ", "http://127.0.0.1:8080/", "ua", "pa")
        val b = PlaylistAccounts.add(context, "B", "http://127.0.0.1:8081", "ub", "pb")
        // Only the first account became active, and both wait for their category choice.
        assertEquals(a.id, PlaylistAccounts.activeId(context))
        assertEquals("http://127.0.0.1:8080", a.serverUrl)
        assertTrue(CategoryChoice.get(context, b.serverUrl, "ub").waiting)
        // Logging in again to B (other case, trailing slash) reuses it and makes it active.
        val again = PlaylistAccounts.upsertCurrent(context, "", "HTTP://127.0.0.1:8081/", "ub", "new")
        assertEquals(b.id, again.id)
        assertEquals(2, PlaylistAccounts.list(context).size)
        assertEquals("new", prefs.getString("password", null))
        assertEquals(b.id, PlaylistAccounts.duplicateOf(context, "http://127.0.0.1:8081", "ub", a.id)?.id)

        // Editing the active account moves its settings and choice to the new key and the session.
        AccountSettingsStore.updateChannels(context, again.serverUrl, "ub") { it.withRename(1, "One") }
        PlaylistAccounts.update(context, again.copy(serverUrl = "http://127.0.0.1:9000", username = "ub2"))
        assertEquals("http://127.0.0.1:9000", prefs.getString("server_url", null))
        assertEquals("One", AccountSettingsStore.peek(context, "http://127.0.0.1:9000", "ub2").channels.renames[1])
        assertTrue(CategoryChoice.get(context, "http://127.0.0.1:9000", "ub2").waiting)
        assertFalse(CategoryChoice.get(context, again.serverUrl, "ub").waiting)
        // A choice sent ahead ends the wait; the loaders read it by name.
        CategoryChoice.init(context)
        CategoryChoice.preset(context, "http://127.0.0.1:9000", "ub2", setOf("Adult"), emptySet(), emptySet())
        assertFalse(CategoryChoice.get(context, "http://127.0.0.1:9000", "ub2").waiting)
        assertEquals(setOf("Adult"), CategoryChoice.off("http://127.0.0.1:9000", "ub2", CatalogSection.LIVE))

        // Removing the active account switches to the other; removing the last one logs out.
        PlaylistAccounts.remove(context, b.id)
        assertEquals(a.id, PlaylistAccounts.activeId(context))
        PlaylistAccounts.remove(context, a.id)
        assertNull(PlaylistAccounts.active(context))
        assertFalse(prefs.getBoolean("logged_in", true))
        assertTrue(PlaylistAccounts.list(context).isEmpty())
    }
}
