@file:JvmName("L10nKt")

package com.galvotia.player.i18n

/**
 * Returns the translated UI string, formatted with [args] in the language's locale.
 */
fun tr(language: AppLanguage, resId: Int, vararg args: Any?): String =
    // The language's locale, not the device's, decides digit and decimal formatting, so
    // numbers match the translated text.
    if (args.isEmpty()) L10n.text(language, resId)
    else String.format(language.locale, L10n.text(language, resId), *args)

/**
 * Returns the translated UI string; the receiver form of [tr].
 */
@JvmName("trOf")
fun AppLanguage.tr(resId: Int, vararg args: Any?): String = tr(this, resId, *args)

/**
 * Returns the quantity string for [count] in [language], formatted with [count].
 */
fun trPlural(language: AppLanguage, resId: Int, count: Int): String {
    val plural = L10n.resources(language).getQuantityString(resId, count)
    // The plural form is chosen from count, and count is also the only format argument, so the
    // string needs a single integer placeholder. Example: 3 with "%d items" gives "3 items".
    return String.format(language.locale, plural, count)
}
