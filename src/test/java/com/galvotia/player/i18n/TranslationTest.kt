/*
 * Checks that tr and trPlural resolve texts through the app's resources, filling format arguments
 * and choosing plural forms by count, and how a stored language code is turned into an
 * AppLanguage.
 */
package com.galvotia.player.i18n

import com.galvotia.player.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TranslationTest {
    @Test
    fun textsResolveThroughTheLanguagesResources() {
        assertEquals("GalvoTia", tr(AppLanguage.ENGLISH, R.string.app_name))
        assertEquals("Your subscription ends in 3 days", AppLanguage.ENGLISH.tr(R.string.your_subscription_ends_in_days, 3))
        assertEquals("1 season", trPlural(AppLanguage.ENGLISH, R.plurals.season_count, 1))
        assertEquals("4 seasons", trPlural(AppLanguage.ENGLISH, R.plurals.season_count, 4))
    }

    @Test
    fun storedCodeFallsBackToTheDeviceLanguageThenEnglish() {
        // The stored code is trimmed; an unknown code with a Japanese default locale ends at
        // English, and a null code with a German default locale takes German.
        assertEquals(AppLanguage.FRENCH, AppLanguage.fromStoredCode(" fr "))
        java.util.Locale.setDefault(java.util.Locale.JAPANESE)
        assertEquals(AppLanguage.ENGLISH, AppLanguage.fromStoredCode("xx"))
        java.util.Locale.setDefault(java.util.Locale.GERMANY)
        assertEquals(AppLanguage.GERMAN, AppLanguage.fromStoredCode(null))
    }
}
