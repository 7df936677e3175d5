package unnamed;

import android.content.Context;

import com.galvotia.player.i18n.AppLanguage;
import com.galvotia.player.ui.vod.MoviesScreenKt;
import com.galvotia.player.ui.vod.SeriesScreenKt;

public final class CategoryRouter implements Callback {
    public final int kind;
    public final Context context;
    public final AppLanguage language;
    public final MutableState2 onSelect;

    public CategoryRouter(Context context, AppLanguage language, MutableState2 onSelect, int kind) {
        this.kind = kind;
        this.context = context;
        this.language = language;
        this.onSelect = onSelect;
    }

    @Override public Object invoke(Object p1) {
        // A non-string argument throws ClassCastException here, before any handler runs; null
        // passes through unchanged.
        Object raw = (String) p1;
        switch (kind) {
            case 0: return MoviesScreenKt.onLanguageSelected(context, language, onSelect, (String)raw);
            // Every kind other than 0 routes to the series handler.
            default: return SeriesScreenKt.onLanguageSelected(context, language, onSelect, (String)raw);
        }
    }
}
