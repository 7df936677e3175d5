/*
 * Handles key events for an arrow selector. The left and right keys move the selection by one
 * through the shared step routine, and the confirm keys set the menu-open state to true. The
 * generic invoke unwraps the native event from its wrapper and returns whether the key was
 * consumed. Claimed keys return true on both down and up, so neither half reaches other handlers,
 * while any other key returns false and is left to the caller.
 */
package com.galvotia.player.ui.vod;

import android.view.KeyEvent;

import java.util.List;

import unnamed.Callback;
import unnamed.Event;
import unnamed.KeyEventWrapper;
import unnamed.MutableState2;

final class CatalogUiKt$CatalogArrowSelector$2$2$1 implements Callback {
    final List<Event> entries;
    final Callback onSelect;
    final String selectedId;
    final MutableState2 directionDelegate;
    final MutableState2 menuOpenDelegate;

    public CatalogUiKt$CatalogArrowSelector$2$2$1(List<Event> entries, Callback onSelect, String selectedId,
            MutableState2 directionDelegate, MutableState2 menuOpenDelegate) {
        this.entries = entries;
        this.onSelect = onSelect;
        this.selectedId = selectedId;
        this.directionDelegate = directionDelegate;
        this.menuOpenDelegate = menuOpenDelegate;
    }

    @Override
    public Object invoke(Object p1) {
        return invoke_ZmokQxo(((KeyEventWrapper) p1).nativeEvent);
    }

    public final Boolean invoke_ZmokQxo(KeyEvent keyEvent) {
        // Action 0 is KeyEvent.ACTION_DOWN; a held key sends repeated down events, so it keeps
        // stepping.
        boolean keyDown = keyEvent.getAction() == 0;
        switch (keyEvent.getKeyCode()) {
            // D-pad left / right step through the entries on key down
            case 21: {
                if (keyDown) {
                    CatalogUiKt.CatalogArrowSelector$step(entries, onSelect, selectedId, directionDelegate, -1);
                }
                return true;
            }
            case 22: {
                if (keyDown) {
                    CatalogUiKt.CatalogArrowSelector$step(entries, onSelect, selectedId, directionDelegate, 1);
                }
                return true;
            }
            // D-pad center / enter / numpad enter open the menu on key up
            case 23:
            case 66:
            case 160: {
                // Action 1 is ACTION_UP. The down half is still consumed, so each press opens the
                // menu once.
                if (keyEvent.getAction() == 1) {
                    CatalogUiKt.CatalogArrowSelector$lambda$47(menuOpenDelegate, true);
                }
                return true;
            }
            default: {
                return false;
            }
        }
    }
}
