package com.galvotia.player.ui.search

import java.text.Normalizer
import java.util.Locale
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

/**
 * Accent-folded, ranked search over folded titles, with a one-edit fuzzy fallback when few titles
 * match the query.
 */
object SearchRank {

    /** A query after normalisation. */
    class Query(val full: String, val words: List<String>) {
        /**
         * A query made only of punctuation folds to "" and counts as empty.
         */
        val isEmpty: Boolean get() = full.isEmpty()
    }

    /**
     * Fold a string for matching: lower-case, strip diacritics, collapse whitespace.
     * "Střelená   kráska" -> "strelena kraska".
     *
     * Non-ASCII characters are memoised, so the Normalizer runs at most once per distinct character.
     */
    fun fold(raw: String): String {
        val out = StringBuilder(raw.length)
        var lastWasSpace = true // so leading whitespace is dropped
        for (ch in raw) {
            val f = foldChar(ch)
            if (f == ' ') {
                if (!lastWasSpace) out.append(' ')
                lastWasSpace = true
            } else {
                out.append(f)
                lastWasSpace = false
            }
        }
        // Only one trailing space can remain, because runs are already collapsed: "a  " -> "a".
        if (out.isNotEmpty() && out[out.length - 1] == ' ') out.setLength(out.length - 1)
        return out.toString()
    }

    private fun foldChar(c: Char): Char {
        // The common case: ASCII letters and digits; any other ASCII character separates words.
        if (c in 'a'..'z' || c in '0'..'9') return c
        if (c in 'A'..'Z') return (c.code + 32).toChar()
        // Other ASCII characters become separators: "x-men" -> "x men".
        if (c.code < 0x80) return ' '
        val memo = table[c.code]
        if (memo != '\u0000') return memo
        val mapped = when (c) {
            // Specials that have no NFD decomposition to a base letter.
            'Æ', 'æ' -> 'a'
            'Ø', 'ø' -> 'o'
            'ß' -> 's'
            'Đ', 'đ' -> 'd'
            'İ', 'ı' -> 'i'
            'Ł', 'ł' -> 'l'
            else -> {
                // Decompose what is left: "é" (NFC) -> "e" + combining accent -> "e".
                val nfd = Normalizer.normalize(c.toString().lowercase(Locale.ROOT), Normalizer.Form.NFD)
                var kept: Char? = null
                for (k in nfd) {
                    // Keeps the first character that is not a combining mark.
                    if (Character.getType(k) != Character.NON_SPACING_MARK.toInt()) {
                        kept = k
                        break
                    }
                }
                // Symbols with no letter or digit base become word separators.
                if (kept == null || !kept.isLetterOrDigit()) ' ' else kept
            }
        }
        // Indexed by the UTF-16 code unit, so the 0x10000 table covers every Char.
        table[c.code] = mapped
        return mapped
    }

    // Memo of folded non-ASCII characters; '\u0000' means not folded yet.
    private val table = CharArray(0x10000)

    /**
     * Fold [raw] and split it into words.
     *
     * Words are what make "cnn news" match "CNN International News" — `contains` would need the
     * exact adjacent phrase. Every word must appear somewhere in the title.
     */
    fun query(raw: String): Query {
        // fold leaves single spaces only, so splitting on ' ' is enough. The filter drops the lone
        // "" that an empty string splits into.
        val folded = fold(raw)
        return Query(
            folded,
            folded.split(' ').filter { it.isNotEmpty() },
        )
    }

    /**
     * Score the folded title [s] against [q]; lower is better.
     *  - 0  exact title match
     *  - 1  title starts with the query
     *  - 2  a word of the title starts with the query
     *  - 3  every query word starts a word of the title
     *  - 4  the query only occurs inside words (only when [loose])
     *
     * Items the query does not match at all score -1 and are dropped.
     */
    fun score(s: String, q: Query, loose: Boolean): Int {
        if (s.isEmpty()) return -1
        val full = q.full
        val words = q.words

        // AND semantics: every word must occur somewhere in the title.
        if (words.size > 1) {
            for (w in words) if (s.indexOf(w) < 0) return -1
            if (s == full) return 0
            if (s.startsWith(full)) return 1
            // Starts at 1 because position 0 was already covered by startsWith.
            if (startsWord(s, full, 1)) return 2
            if (words.all { startsWord(s, it, 0) }) return 3
            return if (loose) 4 else -1
        }

        val p = s.indexOf(full)
        if (p < 0) return -1
        if (p == 0) return if (s.length == full.length) 0 else 1
        // Preceded by a space means a word of the title starts with the query.
        if (s[p - 1] == ' ') return 2
        // Looks for a later occurrence that starts a word: "abar bar" with "bar" finds index 5 and
        // scores 2.
        return if (startsWord(s, full, p + 1)) 2 else if (loose) 4 else -1
    }

    /**
     * Packed `(score << 56) | (title length << 32) | index`, the length capped at 24 bits.
     *
     * Sorting the packed values orders by score first, then shorter titles, then index.
     */
    private fun pack(score: Int, length: Int, index: Int): Long =
        (score.toLong() shl 56) or (length.coerceAtMost(0xFFFFFF).toLong() shl 32) or index.toLong()

    /** True if [sub] begins a space-delimited word of [s], searching from [from]. */
    private fun startsWord(s: String, sub: String, from: Int): Boolean {
        var at = from
        while (true) {
            val p = s.indexOf(sub, at)
            if (p < 0) return false
            if (p == 0 || s[p - 1] == ' ') return true
            at = p + 1
        }
    }

    /**
     * Indices of the folded [titles] that match [query], best first, capped at [limit]. Organic
     * matches always outrank near-misses, so the suggestion rows only ever appear beneath real hits.
     * Titles whose index [filter] rejects are skipped.
     *
     * Checks for cancellation every 4096 rows.
     */
    suspend fun rank(
        titles: Array<String>,
        query: Query,
        limit: Int,
        filter: ((Int) -> Boolean)? = null,
    ): IntArray {
        // An empty query returns no rows rather than every row.
        if (query.isEmpty || titles.isEmpty() || limit <= 0) return IntArray(0)
        // Matches inside a word only count once the query has at least two characters.
        val loose = query.full.length >= 2

        val heap = LongArrayBuilder()
        for (t in titles.indices) {
            // True at rows 0, 4096, 8192 and so on.
            if ((t and 0xFFF) == 0) coroutineContext.ensureActive()
            if (filter != null && !filter(t)) continue
            val sc = score(titles[t], query, loose)
            if (sc < 0) continue
            // The score is at most 5 and the index is non-negative, so the sign bit stays clear.
            // Score 2, length 10, index 7 -> (2 << 56) | (10 << 32) | 7.
            heap.add(pack(sc, titles[t].length, t))
        }

        // With few hits, add near-misses (one edit per long word), ranked below every real match.
        // Only for queries of four or more characters.
        if (heap.size < FUZZY_BELOW && query.full.length >= 4) {
            // Skip titles that already matched.
            val matched = HashSet<Int>()
            // The low 32 bits hold the index.
            for (n in 0 until heap.size) matched.add((heap[n] and 0xFFFFFFFFL).toInt())
            // The budget counts organic hits too, and it is checked after each title.
            val budget = limit * 4
            for (t in titles.indices) {
                if ((t and 0xFFF) == 0) coroutineContext.ensureActive()
                if (t in matched) continue
                if (filter != null && !filter(t)) continue
                if (fuzzy(titles[t], query)) {
                    // A score of 5 sorts after every organic score (0 to 4).
                    heap.add(pack(5, titles[t].length, t))
                }
                // Bound the fuzzy tail.
                if (heap.size >= budget) break
            }
        }

        val packed = heap.toSortedArray()
        val n = minOf(limit, packed.size)
        // Ascending order: best score, then shortest title, then lowest index.
        return IntArray(n) { (packed[it] and 0xFFFFFFFFL).toInt() }
    }

    /** Growable primitive long buffer, so packed scores are never boxed. */
    class LongArrayBuilder {
        private var data = LongArray(64)
        var size = 0
            private set

        fun add(value: Long) {
            if (size == data.size) data = data.copyOf(size * 2)
            data[size++] = value
        }

        operator fun get(index: Int): Long = data[index]

        fun toSortedArray(): LongArray {
            // Trimming to size matters: unused zero slots would sort first and read as index 0
            // with score 0.
            val out = data.copyOf(size)
            out.sort() // primitive long - no boxing
            return out
        }
    }

    private const val FUZZY_BELOW = 12

    private fun fuzzy(s: String, q: Query): Boolean {
        if (s.isEmpty()) return false
        // Only a near-miss if at least one long word had to be matched loosely.
        var fuzzed = false
        for (w in q.words) {
            // Short words must appear whole — fuzzing "is" or "hd" matches almost anything.
            if (w.length < 4) {
                if (s.indexOf(w) < 0) return false
                continue
            }
            // Every word must match *some* word of the title. Words are tokens (no ' ' within), so
            // the token is exactly the span from i to the next space — no substring allocation
            // until the cheap length/first-char tests have passed.
            var ok = false
            var i = 0
            while (i < s.length) {
                val sep = s.indexOf(' ', i)
                val end = if (sep < 0) s.length else sep
                // The first letter must match exactly. The token must be at least one shorter than
                // w.
                if (s[i] == w[0] && end - i + 1 >= w.length &&
                    nearPrefix(s.substring(i, end), w)
                ) {
                    ok = true; break
                }
                i = end + 1
            }
            if (!ok) return false
            fuzzed = true
        }
        // False when every word is short, so whole-word containment alone never counts as a
        // near-miss.
        return fuzzed
    }

    /**
     * A misspelling is usually a stray keystroke: insertion, deletion or substitution — all within
     * one edit.
     */
    private fun nearPrefix(token: String, query: String): Boolean {
        if (token.length + 1 < query.length) return false
        // The token's prefix of the query's length, one shorter or one longer, must be within one edit.
        return withinOne(token.take(query.length), query) ||
            withinOne(token.take(query.length - 1), query) ||
            withinOne(token.take(query.length + 1), query)
    }

    private fun withinOne(a: String, b: String): Boolean {
        if (a == b) return true
        val la = a.length
        val lb = b.length
        // A length gap of two or more needs at least two edits.
        if (kotlin.math.abs(la - lb) > 1) return false
        var edits = 0
        var i = 0
        var j = 0
        while (i < la && j < lb) {
            if (a[i] == b[j]) { i++; j++; continue }
            edits++
            if (edits > 1) return false
            // On a mismatch, skip in the longer string (insertion or deletion), or in both
            // (substitution). "movei" against "movie" needs two substitutions, so it fails.
            if (la > lb) i++ else if (lb > la) j++ else { i++; j++ }
        }
        // Unmatched tail characters each cost one edit: "abc" against "ab" adds 1.
        edits += (la - i) + (lb - j)
        return edits <= 1
    }
}
