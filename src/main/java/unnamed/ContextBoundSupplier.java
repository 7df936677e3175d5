/*
 * A no-argument action that holds a Context and a MutableState2 and passes both to one of fifteen
 * screen-level handlers, chosen by the integer kind fixed at construction. The handlers cover the
 * fullscreen player, home, movies, playlist picker, series, system settings and VOD player. invoke
 * returns whatever the selected handler returns, so one class serves every one of these actions.
 */
package unnamed;

import android.content.Context;

import com.galvotia.player.ui.common.PlaylistPickerKt;
import com.galvotia.player.ui.home.HomeScreenKt;
import com.galvotia.player.ui.live.FullscreenPlayerKt;
import com.galvotia.player.ui.settings.SystemSectionKt;
import com.galvotia.player.ui.vod.MoviesScreenKt;
import com.galvotia.player.ui.vod.SeriesScreenKt;
import com.galvotia.player.ui.vod.VodPlayerScreenKt;

public final class ContextBoundSupplier implements Action0 {
  /**
   * Dispatch index: 0 to 13 each map to a named handler. Every other value, including negatives,
   * reaches the default branch.
   */
  public final int kind;

  public ContextBoundSupplier(Context context, MutableState2 state, int kind) {
    this.kind = kind;
    this.context = context;
    this.state = state;
  }

  public final Context context;

  public final MutableState2 state;

  @Override
  public final Object invoke() {
    int sel = this.kind;
    Context ctx = this.context;
    MutableState2 st = this.state;
    switch (sel) {
      case 0:
        return FullscreenPlayerKt.handleContextClick(ctx, st);
      case 1:
        return FullscreenPlayerKt.renderHintBar(ctx, st);
      case 2:
        return HomeScreenKt.acceptLowPerformanceOffer(ctx, st);
      case 3:
        return HomeScreenKt.declineLowPerformanceOffer(ctx, st);
      case 4:
        return MoviesScreenKt.onFilterClick(ctx, st);
      case 5:
        return MoviesScreenKt.onPlayClick(ctx, st);
      case 6:
        return PlaylistPickerKt.playlistPickerDialogAction(ctx, st);
      case 7:
        return SeriesScreenKt.onSeriesAction(ctx, st);
      case 8:
        return SeriesScreenKt.createHeaderItem(ctx, st);
      case 9:
        return SystemSectionKt.clearWatchHistory(ctx, st);
      case 10:
        return SystemSectionKt.clearFavourites(ctx, st);
      case 11:
        return VodPlayerScreenKt.showPlaybackErrorDialog(ctx, st);
      case 12:
        return VodPlayerScreenKt.handleContextState(ctx, st);
      case 13:
        return VodPlayerScreenKt.openSettingsSheet(ctx, st);
      // Reached for kind 14 and for any value outside 0 to 13, so an unexpected kind binds the
      // resize mode instead of throwing.
      default:
        return VodPlayerScreenKt.bindResizeMode(ctx, st);
    }
  }
}
