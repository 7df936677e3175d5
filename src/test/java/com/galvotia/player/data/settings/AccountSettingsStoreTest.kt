/*
 * Checks that per-account channel and category edits are stored by server URL and user, and are
 * kept apart between accounts. The edits must also survive a catalogue re-import in which the same
 * categories and channels come back under new ids. The reconcile steps run in order:
 * reconcileSection matches categories by name and returns the old-to-new id map. reconcileChannels
 * then takes that map, plus channel keys built from category id, category name and channel name,
 * and moves the channel edits.
 */
package com.galvotia.player.data.settings

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AccountSettingsStoreTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /** The channel manager's writes: channel edits to the account's channels, category edits to its live section. */
    private fun channels(url: String, user: String, t: (ChannelSettings) -> ChannelSettings) = AccountSettingsStore.updateChannels(context, url, user, t)
    private fun live(url: String, user: String, t: (SectionSettings) -> SectionSettings) = AccountSettingsStore.updateSection(context, url, user, CatalogSection.LIVE, t)

    @Test
    fun channelAndCategoryEditsSurviveACatalogueReimport() {
        // The user name gives this test an account of its own, apart from the other test's.
        val (url, user) = "http://127.0.0.1:8080" to "reimport"
        AccountSettingsStore.ensure(context, url, user)
        // The same key is passed for a channel before and after the re-import, so the key, not the
        // numeric id, links the two.
        val sport = SettingsReconcile.channelKey("3", "Sport", "Arena 1")
        val news = SettingsReconcile.channelKey("4", "News", "Info 24")
        // First import: categories 3 and 4, channels 10 and 11.
        AccountSettingsStore.reconcileSection(context, url, user, CatalogSection.LIVE, listOf(CategoryRef("3", "Sport"), CategoryRef("4", "News")))
        // The rename is given with spaces; "Arena" is expected when it is read back.
        channels(url, user) { it.withRename(10, " Arena ").withNumber(10, 7).withToggledHidden(11) }
        // Category 3 orders channel 10 before channel 12, which appears in neither import.
        channels(url, user) { it.copy(orders = it.orders + ("3" to listOf(10, 12))) }
        live(url, user) { it.withToggledHidden("4").withRename("3", "Sports") }
        ChannelEdits.saveCategoryOrder(context, url, user, listOf("4", "3"))
        // This first reconcile has no category map; it records which key each channel id carries.
        AccountSettingsStore.reconcileChannels(context, url, user, listOf(10 to sport, 11 to news), emptyMap())

        // The playlist is rewritten: the same categories and channels come back under new ids.
        val remapped = AccountSettingsStore.reconcileSection(context, url, user, CatalogSection.LIVE, listOf(CategoryRef("30", "Sport"), CategoryRef("40", "News")))
        // Both categories are matched by name, so 3 maps to 30 and 4 to 40.
        assertEquals(mapOf("3" to "30", "4" to "40"), remapped)
        // Channel edits follow their keys, from 10 to 100 and from 11 to 110.
        AccountSettingsStore.reconcileChannels(context, url, user, listOf(100 to sport, 110 to news), remapped)

        val s = AccountSettingsStore.peek(context, url, user)
        // peek is expected to leave the settings it read as current.
        assertEquals(AccountSettingsStore.current, s)
        assertEquals("Arena", s.channels.nameOf(100, "Arena 1"))
        assertEquals(7, s.channels.numbers[100])
        assertTrue(s.channels.isHidden(110))
        // Within the remapped order, 10 becomes 100, while 12, which has no key, stays as it was.
        assertEquals(listOf(100, 12), s.channels.orders["30"])
        assertEquals(setOf("40"), s.live.hidden)
        // arrange drops the hidden category 40 and shows 30 under its new name.
        assertEquals(listOf("Sports"), s.live.arrange(listOf(CategoryRef("30", "Sport"), CategoryRef("40", "News"))).map { it.displayName })
        // The saved category order follows the remap too.
        assertEquals(listOf("40", "30"), s.live.order)
    }

    @Test
    fun editsAreKeptPerAccountAndFollowAnEditedAccount() {
        channels("http://a.example", "u") { it.withMove(5, "9", "1").withLogo(5, "http://logo/5.png") }
        // Another server URL with the same user starts from default settings.
        assertEquals(AccountSettings(), AccountSettingsStore.peek(context, "http://b.example", "u"))
        AccountSettingsStore.copyAccount(context, "http://a.example", "u", "http://a.example:81", "u")
        // The copy is found with a trailing slash on the URL and a padded, upper-case user, so
        // both are normalised before lookup.
        val moved = AccountSettingsStore.peek(context, "http://a.example:81/", " U ")
        assertEquals("9", moved.channels.categoryOf(5, "1"))
        assertEquals("http://logo/5.png", moved.channels.logoOf(5, ""))
        // A null target clears the move, so categoryOf falls back to the given default.
        channels("http://a.example", "u") { it.withMove(5, null, "1") }
        channels("http://a.example:81", "u") { ChannelSettings() }
        assertEquals("1", AccountSettingsStore.peek(context, "http://a.example", "u").channels.categoryOf(5, "1"))
        // Clearing the move on the original and resetting the copy do not affect each other.
        assertEquals(ChannelSettings(), AccountSettingsStore.peek(context, "http://a.example:81", "u").channels)
    }
}
