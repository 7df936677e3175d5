/*
 * Folds text for matching: it lowercases with the root locale, maps ı and İ to i, strips combining
 * marks after NFD decomposition, and memoizes each result in a shared concurrent map.
 */
package com.galvotia.player.ui.live;

import java.text.Normalizer;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.text.Regex;

public final class SportDataKt {
    /**
     * Matches runs of nonspacing marks (Unicode category Mn), such as the accents NFD splits off
     * letters.
     */
    private static final Regex FOLD_MARKS = new Regex("\\p{Mn}+");
    private static final java.util.concurrent.ConcurrentHashMap<java.lang.String, java.lang.String> FOLD_CACHE = new ConcurrentHashMap<>();
    
    /**
     * "FENERBAHÇE" → "fenerbahce".
     */
    @org.jetbrains.annotations.NotNull()
    public static final java.lang.String foldText(@org.jetbrains.annotations.NotNull()
    java.lang.String $this$foldText) {
        ConcurrentHashMap<String, String> cache = FOLD_CACHE;
        // Results are keyed by the unfolded input, so repeated strings skip normalization.
        String cached = cache.get($this$foldText);
        if (cached != null) {
            return cached;
        }
        // The root locale keeps lowercasing independent of the device language.
        String lower = $this$foldText.toLowerCase(Locale.ROOT);
        String dotless = lower.replace('\u0131', 'i');
        String dotted = dotless.replace('\u0130', 'i');
        String decomposed = Normalizer.normalize(dotted, Normalizer.Form.NFD);
        String folded = FOLD_MARKS.replace(decomposed, "");
        // Önbellek sınırsız büyümesin diye belirli boyutun üstünde temizlenir
        if (cache.size() > 30000) {
            cache.clear();
        }
        cache.put($this$foldText, folded);
        return folded;
    }
}
