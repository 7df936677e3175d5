/*
 * Opens the menu when its area is tapped. onTap sets the menu-open state to true and ignores the
 * tap position, and invoke starts tap detection with a SelectorCallback that holds the same state.
 */
package com.galvotia.player.ui.vod;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;

import unnamed.Continuation;
import unnamed.CoroutineIntrinsics;
import unnamed.GestureRunner;
import unnamed.MutableState2;
import unnamed.PackedCoordinates;
import unnamed.PointerInputScope;
import unnamed.UnitValue;

final class CatalogUiKt$CatalogArrowSelector$2$4$3$1 implements PointerInputEventHandler {
    final MutableState2 menuOpen;

    public CatalogUiKt$CatalogArrowSelector$2$4$3$1(MutableState2 menuOpen) {
        this.menuOpen = menuOpen;
    }

    public static UnitValue onTap(MutableState2 menuOpen, PackedCoordinates position) {
        return invoke$lambda$0(menuOpen, position);
    }

    private static final UnitValue invoke$lambda$0(MutableState2 menuOpen, PackedCoordinates position) {
        // This handler only ever passes true, so it can open the menu but never close it.
        CatalogUiKt.CatalogArrowSelector$lambda$47(menuOpen, true);
        return UnitValue.INSTANCE;
    }

    @Override
    public final Object invoke(PointerInputScope scope, Continuation continuation) {
        SelectorCallback selectorCallback = new SelectorCallback(0, menuOpen);
        Object result = GestureRunner.detectTaps(scope, null, selectorCallback, continuation, 7);
        // A suspended detection returns its marker as is; a finished one yields Unit.
        return result == CoroutineIntrinsics.COROUTINE_SUSPENDED ? result : UnitValue.INSTANCE;
    }
}
