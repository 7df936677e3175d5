/*
 * A one-argument callback that holds a boolean and a MutableState2 and passes them, unchanged and
 * ahead of the incoming SelectionEvent, to a focus handler. The handler comes from the category
 * manager, channel manager or settings screen, chosen by kind. The argument must be a
 * SelectionEvent, or the cast throws ClassCastException.
 */
package unnamed;

import com.galvotia.player.ui.settings.CategoryManagerScreenKt;
import com.galvotia.player.ui.settings.ChannelManagerScreenKt;
import com.galvotia.player.ui.settings.SettingsScreenKt;

public final class FlagCallback implements Callback {
  /**
   * 0 selects the category manager handler, 1 the channel manager handler, and anything else the
   * settings handler.
   */
  public final int kind;

  public final boolean flag;

  public final MutableState2 state;

  public FlagCallback(boolean flag, MutableState2 state, int kind) {
    this.kind = kind;
    this.flag = flag;
    this.state = state;
  }

  @Override
  public final Object invoke(Object p1) {
    int kind = this.kind;
    boolean flag = this.flag;
    MutableState2 state = this.state;
    switch (kind) {
      case 0:
        {
          SelectionEvent e = (SelectionEvent) p1;
          boolean eventVal = flag;

          return CategoryManagerScreenKt.onFocusEvent(eventVal, state, e);
        }
      case 1:
        {
          SelectionEvent e = (SelectionEvent) p1;
          boolean eventVal = flag;

          return ChannelManagerScreenKt.focusRingToggle(eventVal, state, e);
        }
      default:
        {
          SelectionEvent e = (SelectionEvent) p1;
          boolean eventVal = flag;

          return SettingsScreenKt.onFocusEvent(eventVal, state, e);
        }
    }
  }
}
