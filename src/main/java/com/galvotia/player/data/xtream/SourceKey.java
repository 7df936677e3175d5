/*
 * Builds composite keys "accountId:localId" and splits them back into a Pair.
 */
package com.galvotia.player.data.xtream;

import kotlin.Pair;
import kotlin.text.StringsKt;

public final class SourceKey {

    public static final int $stable = 0;

    public static final SourceKey INSTANCE = new SourceKey();

    private SourceKey() {
    }

    public static String of(SourceTag source, int localId) {
        return of(source.getAccountId(), localId);
    }

    public static String of(String accountId, int localId) {
        return accountId + ":" + localId;
    }

    public static Pair<String, Integer> parse(String key) {
        int cut = key.lastIndexOf(':');
        Object result = null;
        // Splitting at the last ':' keeps colons inside the account id. Example: "acc:1:42" gives
        // ("acc:1", 42). A key with no colon, a leading or trailing colon, or a non-integer suffix
        // returns null.
        if (cut > 0 && cut != key.length() - 1) {
            Integer parsedId = StringsKt.toIntOrNull(key.substring(cut + 1));
            if (parsedId != null) {
                int localId = parsedId.intValue();
                String accountId = key.substring(0, cut);
                result = new Pair<>(accountId, localId);
            }
        }

        return (Pair<String, Integer>) result;
    }
}
