/*
 * Compares every string resource in every AppLanguage with its English text: the sorted lists of
 * placeholders, meaning printf specs such as %1$s or %d and {name} tokens, must be equal. A
 * translation may reorder placeholders but not drop, add or change one, and all mismatches are
 * gathered as "code name" and reported in one assertion.
 */
package com.galvotia.player.i18n

import com.galvotia.player.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TranslatedTextsTest {
    private val placeholder = Regex("""%(\d+\$)?[-#+ 0,(]*\d*(\.\d+)?[a-zA-Z%]|\{\w+}""")

    private fun placeholders(text: String) = placeholder.findAll(text).map { it.value }.sorted().toList()

    @Test
    fun everyTranslatedStringKeepsThePlaceholdersOfItsDefault() {
        val wrong = mutableListOf<String>()
        for (field in R.string::class.java.fields) {
            val id = field.getInt(null)
            val expected = placeholders(tr(AppLanguage.ENGLISH, id))
            for (language in AppLanguage.entries) {
                if (placeholders(tr(language, id)) != expected) wrong += "${language.code} ${field.name}"
            }
        }
        assertEquals(emptyList<String>(), wrong)
    }
}
