package unnamed;

import com.galvotia.player.ui.common.CategoryHideState;
import com.galvotia.player.ui.common.CategoryHidingKt;
import com.galvotia.player.ui.live.LiveBrowserKt;
import com.galvotia.player.ui.vod.MoviesScreenKt;
import com.galvotia.player.ui.vod.SeriesScreenKt;

public final class CategoryHideSupplier implements Action0 {
    public final int kind;
    public final CategoryHideState state;

    public CategoryHideSupplier(CategoryHideState state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override public Object invoke() {
        switch (kind) {
            case 0: return CategoryHidingKt.cancelSelecting(state);
            case 1: return CategoryHidingKt.beginSelecting(state);
            case 2: return CategoryHidingKt.dismissMenu(state);
            case 3: return LiveBrowserKt.resolveCategoryHide(state);
            case 4: return MoviesScreenKt.toggleCategoryHide(state);
            // Any kind other than 0 to 4, including negative values, falls through to the series
            // toggle, so an unexpected kind is not rejected.
            default: return SeriesScreenKt.toggleCategoryHide(state);
        }
    }
}
