/*
 * Steps the selection forward by one when its area is tapped. onTap calls the shared step routine
 * with 1 and ignores the tap position. invoke starts tap detection with a CatalogArrowHandler
 * built from the captured entries, selection callback, id and direction state.
 */
package com.galvotia.player.ui.vod;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;

import java.util.List;

import unnamed.Callback;
import unnamed.Continuation;
import unnamed.CoroutineIntrinsics;
import unnamed.Event;
import unnamed.GestureRunner;
import unnamed.MutableState2;
import unnamed.PackedCoordinates;
import unnamed.PointerInputScope;
import unnamed.UnitValue;

final class CatalogUiKt$CatalogArrowSelector$2$4$5$1 implements PointerInputEventHandler {
    final List<Event> entries;
    final Callback onSelect;
    final String selectedId;
    final MutableState2 direction;

    public CatalogUiKt$CatalogArrowSelector$2$4$5$1(List<Event> entries, Callback onSelect, String selectedId,
            MutableState2 direction) {
        this.entries = entries;
        this.onSelect = onSelect;
        this.selectedId = selectedId;
        this.direction = direction;
    }

    public static UnitValue onTap(List list, Callback onSelect, String selectedId, MutableState2 direction,
            PackedCoordinates position) {
        return invoke$lambda$0(list, onSelect, selectedId, direction, position);
    }

    private static final UnitValue invoke$lambda$0(List list, Callback onSelect, String selectedId,
            MutableState2 direction, PackedCoordinates position) {
        // Passing 1 matches the right key and a leftward drag of 60 or more, so all three inputs
        // agree.
        CatalogUiKt.CatalogArrowSelector$step(list, onSelect, selectedId, direction, 1);
        return UnitValue.INSTANCE;
    }

    @Override
    public final Object invoke(PointerInputScope scope, Continuation continuation) {
        Object result = GestureRunner.detectTaps(
                scope,
                null,
                new CatalogArrowHandler(entries, onSelect, selectedId, direction, 1),
                continuation,
                7
        );
        // A suspended detection returns its marker unchanged; a completed one yields Unit.
        return result == CoroutineIntrinsics.COROUTINE_SUSPENDED ? result : UnitValue.INSTANCE;
    }
}
