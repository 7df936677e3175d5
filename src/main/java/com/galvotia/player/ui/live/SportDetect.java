/*
 * Decides whether a programme on a live channel is sport, and which SportKind it is, through
 * classify, which returns null for anything it rejects. classify first drops titles containing an
 * EXCLUDED word. It then searches for kind keywords with kindFromText in three places, in order:
 * the title, then title plus description, then the channel name and category on a channel that
 * isSportyChannel accepts. A kind found this way is kept only with a second signal, whose strength
 * depends on the kind. All lists and regexes are built once in the static initializer and only
 * read afterwards.
 */
package com.galvotia.player.ui.live;

import com.galvotia.player.data.xtream.XtreamEpgProgram;
import com.galvotia.player.data.xtream.XtreamLiveChannel;

import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.text.Regex;
import kotlin.text.RegexOption;
import kotlin.text.StringsKt;

/**
 * Whether a "now" programme is sports, decided from the programme title
 * and description, with the channel name / category as a fallback signal.
 *
 * Recap / talk-show markers are rejected up front for any programme.
 */
public final class SportDetect {
    public static final SportDetect INSTANCE = new SportDetect();

    /**
     * Applied without IGNORE_CASE to foldText output as a substring search, so "spor" already
     * matches inside "sport" or "eurosport". Only "f1" and "lig" must stand as whole words, while
     * "gol" and "liga" need only a word end.
     */
    private static final Regex SPORTY_CHANNEL = new Regex(
            "(spor|sport|bein|espn|dazn|eurosport|arena|nba|nfl|ufc|fight|"
                    + "tennis|tenis|golf|futbol|football|soccer|motor|\\bf1\\b|racing|"
                    + "exxen|tivibu|gol\\b|goal|liga\\b|\\blig\\b)");

    /** Sport kind → keywords, checked in this order. */
    private static final List<Pair> KEYWORDS;

    /**
     * Words such as highlights, studio and documentary. A title containing any of them, even
     * inside a longer word, makes classify return null before any other check; the description is
     * not screened.
     */
    private static final List<String> EXCLUDED;

    /** Programme clearly reads like an ongoing match. */
    private static final List<String> LIVE_MARKERS;

    /** "Team - Team" shaped title. */
    private static final Regex VERSUS;

    public static final int $stable;

    static {
        // One group per SportKind constant. kindFromText returns the first group with a hit, so
        // order settles overlaps: "basketbol super lig" hits BASKETBALL's "basketbol" before
        // FOOTBALL's "super lig" is tried.
        Pair[] groups = new Pair[7];
        groups[0] = new Pair<>(SportKind.BASKETBALL, CollectionsKt.listOf(new String[]{
                "basketbol", "basketball", "basket", " nba", "euroleague",
                "eurocup", " bsl ", "betclic elite", "acb"}));
        // A keyword with spaces around it, such as " atp ", matches only as a separate word;
        // kindFromText pads the text so it still hits at the very start or end.
        groups[1] = new Pair<>(SportKind.TENNIS, CollectionsKt.listOf(new String[]{
                "tenis", "tennis", " atp ", " atp:", " wta",
                "roland garros", "wimbledon", "us open", "australian open",
                "davis cup", "grand slam", "masters 1000"}));
        groups[2] = new Pair<>(SportKind.MOTOR, CollectionsKt.listOf(new String[]{
                "formula 1", "formule 1", "formula1", " f1 ", " f1:", "grand prix",
                "grand-prix", "motogp", "moto gp", "rally", "ralli", "nascar",
                "formula e", "wrc", "superbike", "indycar", "le mans"}));
        groups[3] = new Pair<>(SportKind.COMBAT, CollectionsKt.listOf(new String[]{
                "boxe", "boks", "boxing", "ufc", "mma", "kickboks", "kickboxing",
                "wrestling", " catch ", "judo", "bellator", " pfl ",
                "one championship", "gures"}));
        groups[4] = new Pair<>(SportKind.VOLLEY, CollectionsKt.listOf(new String[]{
                "voleybol", "volleyball", "volley"}));
        groups[5] = new Pair<>(SportKind.FOOTBALL, CollectionsKt.listOf(new String[]{
                "futbol", "football", "soccer", "super lig", "superlig", "ligue 1",
                "ligue 2", "premier league", "premier lig", "la liga", "laliga",
                "serie a", "bundesliga", "eredivisie", "champions league",
                "sampiyonlar ligi", "europa league", "avrupa ligi",
                "conference league", "konferans ligi", "uefa", "fifa",
                " copa ", "world cup", "dunya kupasi", "coupe du monde",
                "coupe de france", "turkiye kupasi", " tff", "1. lig",
                "liga portugal", " mls ", "carabao", "fa cup", "coppa italia",
                "dfb"}));
        groups[6] = new Pair<>(SportKind.OTHER, CollectionsKt.listOf(new String[]{
                "hentbol", "handball", "rugby", "golf", "cyclisme", "bisiklet",
                "atletizm", "athletics", "athletisme", "snooker", "darts",
                "hockey", "hokey", " nfl ", " mlb ", "yuzme", "natation",
                "swimming", " ski ", "biathlon"}));
        KEYWORDS = CollectionsKt.listOf(groups);
        EXCLUDED = CollectionsKt.listOf(new String[]{
                "ozet", "resume", "highlights", "magazin", "magazine", "studyo",
                "studio", "analiz", "analysis", "tekrar", "rediffusion",
                "belgesel", "documentary", "yorum", "debrief", "hafta sonu",
                "haftanin", "golleri", "goals of", "best of", "en iyi"});
        // Searched only in the space-padded folded title, so " mac " also matches a title that is
        // just "mac".
        LIVE_MARKERS = CollectionsKt.listOf(new String[]{
                "canli", "live", "direct", "en vivo", "na zywo", " maci", " mac "});
        // Needs a non-space character, then whitespace around a dash, en dash, em dash, "vs",
        // "vs.", "v" or "x", then another non-space. "Home - Away" and "Home vs. Away" match, but
        // "Grand-Prix" does not.
        VERSUS = new Regex("\\S\\s*(\\s-\\s|\\s\u2013\\s|\\s\u2014\\s|\\svs\\.?\\s|\\sv\\s|\\sx\\s)\\s*\\S",
                RegexOption.IGNORE_CASE);
        $stable = 8;
    }

    private SportDetect() {}

    /** First kind (in KEYWORDS order) with a keyword in the space-padded text, or null. */
    private static SportKind kindFromText(String text) {
        // The search is case-sensitive and stops at the first hit, so group order decides the
        // kind, not how many words of each group appear.
        String padded = " " + text + " ";
        for (Pair pair : KEYWORDS) {
            SportKind kind = (SportKind) pair.getFirst();
            List words = (List) pair.getSecond();
            for (Object word : words) {
                if (StringsKt.contains(padded, (String) word, false)) {
                    return kind;
                }
            }
        }
        return null;
    }

    /** Sport kind of the programme, or null. */
    public static SportKind classify(XtreamLiveChannel channel, String categoryName, XtreamEpgProgram program) {
        String title = SportDataKt.foldText(program.getTitle());
        for (String word : EXCLUDED) {
            if (StringsKt.contains(title, word, false)) {
                return null;
            }
        }

        boolean sporty = isSportyChannel(channel, categoryName);
        // Only the first 240 description characters are used, cut before folding.
        String text = title + " "
                + SportDataKt.foldText(StringsKt.take(program.getDescription(), 240));
        boolean hasVersus = VERSUS.containsMatchIn(" " + program.getTitle() + " ");
        boolean liveWords = false;
        for (String marker : LIVE_MARKERS) {
            if (StringsKt.contains(" " + title + " ", marker, false)) {
                liveWords = true;
                break;
            }
        }

        // The first stage that finds a kind wins; channel name and category are consulted only on
        // a sporty channel.
        SportKind kind = kindFromText(" " + title + " ");
        if (kind == null) {
            kind = kindFromText(" " + text + " ");
            if (kind == null && sporty) {
                // neutral guide titles → channel name and category
                kind = kindFromText(" "
                        + SportDataKt.foldText(channel.getName() + " " + (categoryName == null ? "" : categoryName))
                        + " ");
            }
        }

        // A versus-shaped title on a sports channel counts as football on its own…
        if (kind == null && sporty && hasVersus) {
            return SportKind.FOOTBALL;
        }
        if (kind == null) {
            return null;
        }
        // …but kind words need a second signal.
        boolean confirmed;
        // For these kinds the sporty channel alone confirms. For example, a neutral title on a
        // channel whose folded name contains "tennis" gets TENNIS from the name and is kept.
        if (kind == SportKind.TENNIS || kind == SportKind.MOTOR || kind == SportKind.COMBAT) {
            confirmed = hasVersus || liveWords || sporty;
        } else {
            // Other kinds on a sporty channel must also appear in the title itself. A neutral
            // title whose description says "premier league" gets FOOTBALL from the description.
            // The title recheck then finds nothing, so without versus or live words the result is
            // null.
            confirmed = hasVersus || liveWords
                    || sporty && kindFromText(" " + title + " ") != null;
        }
        return confirmed ? kind : null;
    }

    /** Channel name or category says this is a sports channel. */
    public static boolean isSportyChannel(XtreamLiveChannel channel, String categoryName) {
        Regex regex = SPORTY_CHANNEL;
        // Name and category are folded and tested separately, and either match is enough; a null
        // category leaves the name as the only signal.
        if (regex.containsMatchIn(SportDataKt.foldText(channel.getName()))) {
            return true;
        }
        if (categoryName == null) {
            return false;
        }
        return regex.containsMatchIn(SportDataKt.foldText(categoryName));
    }
}
