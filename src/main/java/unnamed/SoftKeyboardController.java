/*
 * Shows and hides the on-screen keyboard for an attached View through the window's
 * WindowInsetsController. Hiding uses the base class only when there is no view or no controller.
 * Showing always runs the base implementation as well, after asking the controller to show the IME
 * when a controller exists.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.inputmethod.InputMethodManager;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SoftKeyboardController extends SoftInputController {
  /**
   * May be null. With no view, both methods end up in the base class.
   */
  public View view;

  @Override
  public final void hideSoftInput() {
    View view = this.view;
    WindowInsetsController controller = null;
    if (view != null) {
      controller = view.getWindowInsetsController();
    }
    if (controller != null) {

      // The flag is handed to the listener. If it is still false once registration returns,
      // InputMethodManager hides the keyboard by window token before the controller is asked to
      // hide the IME.
      AtomicBoolean flag = new AtomicBoolean(false);
      ControllableInsetsListener listener = new ControllableInsetsListener(flag);
      controller.addOnControllableInsetsChangedListener(listener);

      if (!flag.get() && view != null) {
        InputMethodManager manager =
            (InputMethodManager)
                view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
      }

      controller.removeOnControllableInsetsChangedListener(listener);
      // The listener is removed before the IME is hidden, so it only affects this one call.
      controller.hide(WindowInsets.Type.ime());
    } else {
      super.hideSoftInput();
    }
  }

  @Override
  public final void showSoftInput() {
    View view = this.view;
    if (view != null && Build.VERSION.SDK_INT < 33) {
      InputMethodManager manager =
          (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      boolean active = manager.isActive();
    }
    WindowInsetsController controller = null;
    if (view != null) {
      controller = view.getWindowInsetsController();
    }
    if (controller != null) {
      // Asks the insets controller to show the IME when one is available. The base showSoftInput
      // runs next, with or without a controller.
      controller.show(WindowInsets.Type.ime());
    }
    super.showSoftInput();
  }

  public SoftKeyboardController(int mode, Object owner) {
    super(mode, owner);
  }
}
