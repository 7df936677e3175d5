/*
 * Starts MainActivity through AppHost and checks that the consent screen's welcome title shows in
 * the expected language in three cases: after each pick from the screen's language menu, after a
 * restart, and on first start from the device's locale. startShows both waits for the title and
 * asserts it, steps drives the main looper one task at a time while a menu is open, and
 * AppHost.closeAll between two starts ends the first activity so the second start is a new one.
 */
package com.galvotia.player

import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The language jobs from the program's start: chosen on the consent screen, and the device's. */
@RunWith(RobolectricTestRunner::class)
class LanguageTest {
    @After
    fun close() = AppHost.closeAll()

    /**
     * waitForText itself fails after 15 s, so the assertion that follows restates the same
     * condition as a check.
     */
    private fun startShows(language: AppLanguage, locale: String? = null): MainActivity {
        val activity = AppHost.start(locale = locale).get()
        AppHost.waitForText(activity, tr(language, R.string.legal_welcome_title))
        assertTrue(AppHost.texts(activity).contains(tr(language, R.string.legal_welcome_title)))
        return activity
    }

    /**
     * Runs 200 queued main-looper tasks one by one, a bounded amount of work, where idling would
     * never finish.
     */
    private fun steps() = repeat(200) { shadowOf(Looper.getMainLooper()).runOneTask() }

    @Test
    fun eachLanguageChosenOnTheConsentScreenShowsAtOnceAndAfterARestart() {
        val activity = startShows(AppLanguage.ENGLISH)
        var shown = AppLanguage.ENGLISH
        // Every language except English, then French again, so the loop always ends with French
        // chosen, the language the restart below expects to find.
        for (language in AppLanguage.entries.filter { it != AppLanguage.ENGLISH } + AppLanguage.FRENCH) {
            // An open menu polls its place every frame, so the looper is never idle: it runs by steps.
            AppHost.click(activity, "${shown.flag}  ${shown.code}", 0)
            steps()
            // The menu lists each language under its native name.
            AppHost.click(activity, language.nativeName, 0)
            steps()
            assertTrue(AppHost.texts(activity).contains(tr(language, R.string.legal_welcome_title)))
            shown = language
        }
        AppHost.closeAll()
        // The new start gets no locale, so French can only come from the choice made before the
        // restart.
        startShows(AppLanguage.FRENCH)
    }

    @Test
    fun aDeviceInASupportedLanguageStartsInItAndAnUnsupportedOneInEnglish() {
        // "de-rDE" joins the screen qualifiers as the device's language.
        startShows(AppLanguage.GERMAN, "de-rDE")
        AppHost.closeAll()
        startShows(AppLanguage.ENGLISH, "ja-rJP")
    }
}
