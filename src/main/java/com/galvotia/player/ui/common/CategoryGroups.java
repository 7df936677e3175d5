package com.galvotia.player.ui.common;

import com.galvotia.player.ui.live.UserLive;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import java.util.Collections;
import java.util.Objects;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;

/**
 * Reconhece o "grupo base" de uma categoria a partir do próprio label — sem
 * nenhum nome fixo de provedor. Se o label tem um código de 2 ou mais letras/dígitos
 * na frente (ex.: "US: Movies HD", "|PT| FILMES", "[NL] News") ou uma bandeira
 * regional (pares de emoji), ele vira um alvo de ocultar/mostrar.
 */
public final class CategoryGroups {
    public static final CategoryGroups INSTANCE = new CategoryGroups();

    /** IDs especiais que nunca se ocultam. */
    private static final Set<String> SPECIAL_IDS = SetsKt.setOf(new String[]{"FAVORITES", "ALL", "RECENT",
            "__ALL__", "__EVERY__"});
    public static final int $stable;

    static {
        $stable = 8;
    }

    private CategoryGroups() {}

    /**
     * Two regional indicator symbols at the start become their letters: U+1F1E7 then U+1F1F7 gives
     * "BR". Each symbol is a surrogate pair, so a flag needs at least 4 chars.
     */
    private static String flagCode(String label) {
        if (label.length() < 4) return null;
        int first = label.codePointAt(0);
        if (first < 0x1F1E6 || first >= 0x1F200) return null;
        int second = label.codePointAt(Character.charCount(first));
        if (second < 0x1F1E6 || second >= 0x1F200) return null;
        return "" + (char) ('A' + (first - 0x1F1E6)) + (char) ('A' + (second - 0x1F1E6));
    }

    /**
     * Código do grupo base no label (ou nulo) e o prefixo cru como aparece no label
     * (`us`, `uhd`, `pv`), para que o grupo fique legível no diálogo de ocultar.
     */
    public static Pair<String, String> codeOf(String label) {
        String value = label;
        if (value.length() == 0) return null;
        // Bandeira regional no início: o código são as duas letras que ela representa.
        String flag = flagCode(value);
        if (flag != null) return new Pair<>(flag, flag);
        // Pula símbolos de borda ([, |, espaço, *) até a primeira palavra.
        int s = 0;
        while (s < value.length() && !Character.isLetterOrDigit(value.charAt(s))) s++;
        if (s >= value.length()) return null;
        // A primeira palavra é o prefixo; uma letra só não conta como código.
        int e = s;
        while (e < value.length() && Character.isLetterOrDigit(value.charAt(e))) e++;
        // Examples: "US: Movies HD" gives ("US", "US"), "|pt| filmes" gives ("PT", "pt"), and "A
        // Movies" gives null. Groups compare the uppercased code, so "us" and "US" match.
        String prefix = value.substring(s, e);
        if (prefix.length() < 2) return null;
        return new Pair<>(prefix.toUpperCase(Locale.ROOT), prefix);
    }

    /**
     * Blank IDs, the special IDs and user categories are never hideable. The menu, toggle and
     * select-all all go through this check.
     */
    public static boolean isHideable(String id) {
        if (StringsKt.isBlank(id)) return false;
        if (SPECIAL_IDS.contains(id)) return false;
        // Categorias do usuário não entram.
        if (UserLive.INSTANCE.isUserCategory(id)) return false;
        return true;
    }

    /**
     * IDs de todas as entradas visíveis que pertencem ao mesmo grupo base que a
     * entrada focada — mesma chave de PlaylistGroups E mesmo prefixo.
     */
    public static List<String> sameGroup(String focusedId, String focusedLabel, List<Pair<String, String>> visibleEntries) {
        Pair<String, String> focusedCode = codeOf(focusedLabel);
        // Without a code in the focused label nothing is grouped, and the result is empty.
        if (focusedCode == null || focusedCode.getFirst() == null) return Collections.emptyList();
        String code = focusedCode.getFirst();
        String focusedGroup = PlaylistGroups.INSTANCE.keyOf(focusedId);
        ArrayList<Pair<String, String>> matching = new ArrayList<>();
        for (Pair<String, String> e : visibleEntries) {
            String id = e.getFirst();
            String label = e.getSecond();
            // The focused entry passes these checks too, so it is included when it is hideable.
            if (!isHideable(id)) continue;
            if (!Objects.equals(PlaylistGroups.INSTANCE.keyOf(id), focusedGroup)) continue;
            Pair<String, String> c = codeOf(label);
            // An entry whose label has no code never matches, since the focused code is non-null
            // here.
            if (!Objects.equals(c != null ? c.getFirst() : null, code)) continue;
            matching.add(e);
        }
        ArrayList<String> ids = new ArrayList<>(matching.size());
        for (Pair<String, String> e : matching) ids.add(e.getFirst());
        return CollectionsKt.toList(ids);
    }
}
