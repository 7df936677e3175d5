/*
 * Wraps another key listener so that delete and forward-delete presses are tried first by a custom
 * routine. Every other key callback, and any press that routine does not handle, goes straight to
 * the wrapped listener.
 */
package unnamed;

import android.text.Editable;
import android.text.method.KeyListener;
import android.text.method.MetaKeyKeyListener;
import android.view.KeyEvent;
import android.view.View;

public final class KeyListenerDelegate implements KeyListener {
    public final KeyListener delegate;

    public KeyListenerDelegate(KeyListener keyListener) {
        this.delegate = keyListener;
    }

    @Override // android.text.method.KeyListener
    public final void clearMetaKeyState(View view, Editable editable, int i) {
        this.delegate.clearMetaKeyState(view, editable, i);
    }

    @Override // android.text.method.KeyListener
    public final int getInputType() {
        return this.delegate.getInputType();
    }

    @Override // android.text.method.KeyListener
    public final boolean onKeyDown(View view, Editable editable, int i, KeyEvent keyEvent) {
        boolean handled;
        // Key code 67 is KeyEvent.KEYCODE_DEL and 112 is KEYCODE_FORWARD_DEL. The two calls differ
        // only in the last flag: false for 67, true for 112.
        if (i == 67) {
            handled = CanvasBuilder.handleDeleteKey(editable, keyEvent, false);
        } else if (i != 112) {
            handled = false;
        } else {
            handled = CanvasBuilder.handleDeleteKey(editable, keyEvent, true);
        }
        if (!handled) {
            return this.delegate.onKeyDown(view, editable, i, keyEvent);
        }
        // After a handled delete, the meta key state is adjusted as for a normal key press.
        // Returning true keeps the wrapped listener from also acting on the key.
        MetaKeyKeyListener.adjustMetaAfterKeypress(editable);
        return true;
    }

    @Override // android.text.method.KeyListener
    public final boolean onKeyOther(View view, Editable editable, KeyEvent keyEvent) {
        return this.delegate.onKeyOther(view, editable, keyEvent);
    }

    @Override // android.text.method.KeyListener
    public final boolean onKeyUp(View view, Editable editable, int i, KeyEvent keyEvent) {
        return this.delegate.onKeyUp(view, editable, i, keyEvent);
    }
}
