/*
 * Two-argument callback built by two constructors that share one set of untyped fields. The first
 * constructor sets kind 0 and stores data and callbacks that invoke passes, with the received
 * composer and integer, to SeriesScreenKt.seriesScreen. The second sets kind 1 and stores values
 * that invoke passes to TextFieldDecorationsKt.TextFieldDecoration before returning Unit. The
 * field names fit kind 0; in kind 1 the same fields hold other types, so each branch must cast
 * them back to exactly what its own constructor stored.
 */
package unnamed;

import com.galvotia.player.data.xtream.XtreamSeries;
import com.galvotia.player.i18n.AppLanguage;
import com.galvotia.player.ui.vod.SeriesScreenKt;
import com.galvotia.player.ui.vod.VodStrings;

import java.util.List;

public final class SeriesScreenContent implements PageFetcher {
    public final Object badge;
    public final int columns;
    public final Object items;
    public final int kind;
    public final Object language;
    public final boolean enabled;
    public final Object series;
    /**
     * Held as a TriFunction under both kinds and passed unchanged to either renderer.
     */
    public final TriFunction scope;
    /**
     * spanCount and columns go straight to seriesScreen in kind 0. In kind 1 they are run through
     * BitMaskUtils.updateFlags first.
     */
    public final int spanCount;
    public final Object strings;
    public final Object title;
    public final Object subtitle;
    public final Object onBack;
    public final TextRef onFocus;
    public final TextRef onLongPress;
    public final Object onTap;

    public SeriesScreenContent(XtreamSeries xtreamSeries, VodStrings vodStrings, AppLanguage appLanguage, String str, String str2, String str3, boolean enabled, List list, Action0 action0, Function1 function1, TriFunction triFunction, Function1 function12, Action0 action02, int i, int i2) {
        // onTap takes the first Action0, onLongPress the first Function1, onBack the second
        // Function1 and onFocus the second Action0; the casts in invoke follow this same mapping.
        this.kind = 0;
        this.series = xtreamSeries;
        this.strings = vodStrings;
        this.language = appLanguage;
        this.title = str;
        this.subtitle = str2;
        this.badge = str3;
        this.enabled = enabled;
        this.items = list;
        this.onTap = action0;
        this.onLongPress = function1;
        this.scope = triFunction;
        this.onBack = function12;
        this.onFocus = action02;
        this.spanCount = i;
        this.columns = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.kind;
        switch (i) {
            case 0: {
                XtreamSeries xtreamSeries = (XtreamSeries) this.series;
                VodStrings vodStrings = (VodStrings) this.strings;
                AppLanguage appLanguage = (AppLanguage) this.language;
                String str = (String) this.title;
                String str2 = (String) this.subtitle;
                String str3 = (String) this.badge;
                List list = (List) this.items;
                Action0 action0 = (Action0) this.onTap;
                Function1 function1 = (Function1) this.onLongPress;
                Function1 function12 = (Function1) this.onBack;
                Action0 action02 = (Action0) this.onFocus;
                Composer composer = (Composer) obj;
                // The second argument is unboxed from Integer and forwarded as the last parameter.
                int intValue = (Integer) obj2;
                return SeriesScreenKt.seriesScreen(xtreamSeries, vodStrings, appLanguage, str, str2, str3, this.enabled,
                        list, action0, function1, this.scope, function12, action02,
                        this.spanCount, this.columns, composer, intValue);
            }
            default: {
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                // The lowest bit is forced on. Example: a stored 4 becomes 5 and a stored 5 stays
                // 5 before updateFlags.
                int flags = BitMaskUtils.updateFlags(this.spanCount | 1);
                int flags1 = BitMaskUtils.updateFlags(this.columns);
                TextFieldDecorationsKt.TextFieldDecoration((PageFetcher) this.series,
                        (PageFetcher) this.strings, this.scope, (PageFetcher) this.language,
                        (PageFetcher) this.title, (PageFetcher) this.subtitle, (PageFetcher) this.badge, this.enabled,
                        (ListItems) this.items, (FocusState) this.onTap, (SpringSpec) this.onFocus,
                        (PageFetcher) this.onLongPress, (Insets) this.onBack, composer,
                        flags, flags1);
                return UnitValue.INSTANCE;
            }
        }
    }

    /**
     * In this kind, onTap holds a FocusState, onFocus a SpringSpec, onLongPress a PageFetcher and
     * onBack an Insets, and the default branch of invoke casts them back in those positions.
     */
    public SeriesScreenContent(PageFetcher series, PageFetcher strings, TriFunction scope, PageFetcher language, PageFetcher title, PageFetcher subtitle, PageFetcher badge, boolean enabled, ListItems items, FocusState onTap, SpringSpec onFocus, PageFetcher onLongPress, Insets onBack, int i, int i2) {
        this.kind = 1;
        this.series = series;
        this.strings = strings;
        this.scope = scope;
        this.language = language;
        this.title = title;
        this.subtitle = subtitle;
        this.badge = badge;
        this.enabled = enabled;
        this.items = items;
        this.onTap = onTap;
        this.onFocus = onFocus;
        this.onLongPress = onLongPress;
        this.onBack = onBack;
        this.spanCount = i;
        this.columns = i2;
    }
}
