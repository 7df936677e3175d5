/*
 * Function over a list. It passes the held account settings, category locks and context, together
 * with the list, to SearchCatalog.visibleMovieIds for kind 0 or to SearchCatalog.visibleSeriesIds
 * for any other kind, and returns that result.
 */
package unnamed;

import android.content.Context;

import com.galvotia.player.data.settings.AccountSettings;
import com.galvotia.player.data.settings.CategoryLocks;
import com.galvotia.player.ui.search.SearchCatalog;

import java.util.List;

public final class SearchFilterFunction implements Function1 {

    public final int kind;

    public final AccountSettings settings;

    public final CategoryLocks locks;

    public final Context context;

    public SearchFilterFunction(AccountSettings accountSettings, CategoryLocks categoryLocks, Context context, int i) {
        this.kind = i;
        this.settings = accountSettings;
        this.locks = categoryLocks;
        this.context = context;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.kind;
        Context context = this.context;
        CategoryLocks categoryLocks = this.locks;
        AccountSettings accountSettings = this.settings;
        // The argument is cast to List before the kind is checked, so a non-list value fails in
        // both branches.
        List list = (List) obj;
        switch (i) {
            case 0:
                return SearchCatalog.visibleMovieIds(accountSettings, categoryLocks, context, list);
            default:
                return SearchCatalog.visibleSeriesIds(accountSettings, categoryLocks, context, list);
        }
    }
}
