/*
 * Holds category-hide state, a category list, a Context, a sort key and a search query, and
 * applies them to the list passed to invoke. The kind chosen at construction decides whether the
 * movies screen's filter or the series screen's filter runs.
 */
package unnamed;

import android.content.Context;

import com.galvotia.player.ui.common.CategoryHideState;
import com.galvotia.player.ui.vod.MoviesScreenKt;
import com.galvotia.player.ui.vod.SeriesScreenKt;

import java.util.List;

public final class CategoryFilterFunction implements Callback {
  /**
   * Selects the filter: 0 routes to the movies filter, and any other value routes to the series
   * filter.
   */
  public final int kind;

  public final CategoryHideState hideState;

  public final List categories;

  public final Context context;

  public final String sortKey;

  public final String searchQuery;

  public CategoryFilterFunction(
      CategoryHideState hideState,
      List categories,
      Context context,
      String sortKey,
      String searchQuery,
      int kind) {
    this.kind = kind;
    this.hideState = hideState;
    this.categories = categories;
    this.context = context;
    this.sortKey = sortKey;
    this.searchQuery = searchQuery;
  }

  @Override
  public final Object invoke(Object item) {
    int kind = this.kind;
    switch (kind) {
      case 0:
        {
          CategoryHideState state = this.hideState;
          List list = this.categories;
          Context ctx = this.context;
          String sort = this.sortKey;
          String query = this.searchQuery;
          // The argument must be a List. Any other type fails here with ClassCastException before
          // either filter runs.
          List result = (List) item;
          return MoviesScreenKt.applyCategoryHide(state, list, ctx, sort, query, result);
        }
      default:
        {
          CategoryHideState state = this.hideState;
          List list = this.categories;
          Context ctx = this.context;
          String sort = this.sortKey;
          String query = this.searchQuery;
          List result = (List) item;
          return SeriesScreenKt.applySeriesCategoryHide(state, list, ctx, sort, query, result);
        }
    }
  }
}
