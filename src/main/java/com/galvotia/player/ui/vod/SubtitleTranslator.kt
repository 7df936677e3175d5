package com.galvotia.player.ui.vod

import com.galvotia.player.R
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.stubs.OnDeviceTranslator
import com.galvotia.player.stubs.Task
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.Locale
import java.util.concurrent.Executor
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Translates subtitle cues on the device from [source] to [target] (two-letter codes). The model
 * is downloaded on first use (prepare); close releases it.
 */
class SubtitleTranslator(source: String?, target: String?) {
    private val model = OnDeviceTranslator(source.orEmpty(), target.orEmpty())

    suspend fun prepare() {
        awaitResult(model.downloadModelIfNeeded())
    }

    suspend fun translate(text: String): String = awaitResult(model.translate(text))

    fun close() = model.close()
}

// ISO 639-2/B bibliographic codes mapped to their two-letter codes
private val THREE_LETTER: Map<String, String> =
    // Bibliographic codes are looked up here first because Locale.getISO3Language reports
    // terminology codes ("fra", "deu"), so a tag like "fre" would never match in the locale
    // scan below.
    mapOf(
        "fre" to "fr", "ger" to "de", "dut" to "nl", "chi" to "zh",
        "cze" to "cs", "gre" to "el", "per" to "fa", "rum" to "ro",
        "slo" to "sk", "alb" to "sq", "arm" to "hy", "baq" to "eu",
        "geo" to "ka", "ice" to "is", "mac" to "mk", "may" to "ms",
        "wel" to "cy"
    )

// All three listeners run on the same executor.
private val DIRECT = Executor { it.run() }

// Suspends until the task completes: resumes with its result or failure, or cancels when the task is canceled.
internal suspend fun <T> awaitResult(task: Task<T>): T = suspendCancellableCoroutine { resumer ->
    task.addOnSuccessListener(DIRECT) { value ->
        // Once the continuation is cancelled or already resumed, a late success is dropped
        // instead of resuming it a second time.
        if (resumer.isActive) {
            resumer.resume(value)
        }
    }
    task.addOnFailureListener(DIRECT) { e ->
        if (resumer.isActive) {
            // The exception is passed as a failure so the suspended caller receives it as a
            // failed result rather than as a value.
            resumer.resumeWithException(e)
        }
    }
    task.addOnCanceledListener(DIRECT) {
        // Cancels with no cause; unlike the other two listeners, this one has no isActive
        // check.
        resumer.cancel(null)
    }
}

/** Message shown while the translation model is being prepared. */
fun translateDownloading(language: AppLanguage): String = tr(language, R.string.preparing_translation_30_mb_the_first)

/** Message shown when translation is unavailable. */
fun translateFailed(language: AppLanguage): String = tr(language, R.string.translation_unavailable_check_your)

/** Label of the translate control. */
fun translateLabel(language: AppLanguage): String = tr(language, R.string.translate)

// Reduces a language tag such as "en-US" or "ger" to a two-letter code, or null if none is known.
fun twoLetter(str: String?): String? {
    // Locale.ROOT keeps the lowercasing independent of the device locale, so "I" always
    // becomes "i".
    val tag = str?.lowercase(Locale.ROOT)?.substringBefore('-')?.substringBefore('_')?.trim()
    // Null, empty and "und" (undetermined) tags all give null.
    if (tag == null || tag.isEmpty() || tag == "und") {
        return null
    }
    // Any two-letter result is returned as is, even if it is not a real language code.
    if (tag.length == 2) {
        return tag
    }
    THREE_LETTER[tag]?.let { return it }
    // Linear scan that returns the first locale whose terminology code equals the tag, so
    // "deu" resolves to "de".
    val match = Locale.getAvailableLocales().firstOrNull { locale ->
        // getISO3Language throws when a locale has no three-letter code; any such failure
        // counts as no match and the scan goes on.
        runCatching { locale.isO3Language }.getOrNull() == tag
    }
    // A matching locale whose language is not two letters long still yields null.
    return match?.language?.takeIf { it.length == 2 }
}
