package com.galvotia.player.data.xtream;

import unnamed.Event;
import unnamed.NumberParser;
import unnamed.StringHelpers;

public final class SourceKey {

    public static final int $stable = 0;

    public static final SourceKey INSTANCE = new SourceKey();

    private SourceKey() {
    }

    public final String of(SourceTag source, int localId) {
        return this.of(source.getAccountId(), localId);
    }

    /**
     * Produces "accountId:localId". For example, "acc:42".
     */
    public final String of(String accountId, int localId) {
        return accountId + ":" + localId;
    }

    /**
     * Splits at the last ':', so account ids may contain ':'. For example, "a:b:7" gives ("a:b",
     * 7). Returns null when there is no ':', the account part is empty, nothing follows the ':',
     * or the suffix is not an int.
     */
    public final Event parse(String key) {
        int cut = StringHelpers.lastIndexOfChar(key, ':', 0, 6);
        Object result = null;
        if (cut > 0 && cut != key.length() - 1) {
            Integer parsedId = NumberParser.toIntOrNull(key.substring(cut + 1));
            if (parsedId != null) {
                int localId = parsedId.intValue();
                String accountId = key.substring(0, cut);
                result = new Event(accountId, localId);
            }
        }

        return (Event) result;
    }
}
