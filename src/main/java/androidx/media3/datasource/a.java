/*
 * Condition whose apply branches on the kind fixed at construction: kind 0 tests a map entry, and
 * any other kind tests a string, both through DefaultHttpDataSource.NullFilteringHeadersMap.
 */
package androidx.media3.datasource;

import java.util.Map;

import unnamed.Condition;

public final class a implements Condition {
    public final int d;

    public a(int kind) {
        this.d = kind;
    }

    @Override
    public final boolean apply(Object object) {
        switch (d) {
            case 0:
                return DefaultHttpDataSource.NullFilteringHeadersMap.b((Map.Entry) object);
            default:
                return DefaultHttpDataSource.NullFilteringHeadersMap.c((String) object);
        }
    }
}
