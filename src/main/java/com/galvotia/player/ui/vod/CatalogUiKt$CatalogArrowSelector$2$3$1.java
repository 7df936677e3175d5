/*
 * Turns a horizontal drag into at most one selection step. Each time the pointer-input block runs,
 * invoke creates a fresh accumulator. onDragStart zeroes it, onDrag adds each delta to it, and
 * onDragEnd compares the total with a threshold to choose the direction. That direction goes to
 * the shared step routine together with the entries, the selection callback, the current id and
 * the direction state captured at construction.
 */
package com.galvotia.player.ui.vod;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;

import java.util.List;

import unnamed.Callback;
import unnamed.Continuation;
import unnamed.CoroutineIntrinsics;
import unnamed.DragDetector;
import unnamed.Event;
import unnamed.MutableFlow;
import unnamed.MutableState2;
import unnamed.PackedCoordinates;
import unnamed.PointerEvent;
import unnamed.PointerInputScope;
import unnamed.UnitValue;

final class CatalogUiKt$CatalogArrowSelector$2$3$1 implements PointerInputEventHandler {
    final List<Event> entries;
    final Callback onSelect;
    final String selectedId;
    final MutableState2 direction;

    public CatalogUiKt$CatalogArrowSelector$2$3$1(List<Event> entries, Callback onSelect, String selectedId,
            MutableState2 direction) {
        this.entries = entries;
        this.onSelect = onSelect;
        this.selectedId = selectedId;
        this.direction = direction;
    }

    public static UnitValue onDragStart(MutableFlow offset, PackedCoordinates position) {
        return invoke$lambda$0(offset, position);
    }

    public static UnitValue onDrag(MutableFlow offset, PointerEvent change, float delta) {
        return invoke$lambda$2(offset, change, delta);
    }

    public static UnitValue onDragEnd(MutableFlow offset, List list, Callback onSelect, String selectedId,
            MutableState2 direction) {
        return invoke$lambda$1(offset, list, onSelect, selectedId, direction);
    }

    private static final UnitValue invoke$lambda$0(MutableFlow offset, PackedCoordinates position) {
        // Zeroing here stops a previous gesture's distance from carrying over into this one.
        offset.element = 0.0F;
        return UnitValue.INSTANCE;
    }

    private static final UnitValue invoke$lambda$1(MutableFlow offset, List list, Callback onSelect,
            String selectedId, MutableState2 direction) {
        // For example, deltas of -25, -20 and -20 sum to -65, so the selection steps forward; a
        // total anywhere from -59 to 59 changes nothing.
        float total = offset.element;
        // A drag of at least 60 to the left steps forward, to the right steps back
        if (total <= -60.0F) {
            CatalogUiKt.CatalogArrowSelector$step(list, onSelect, selectedId, direction, 1);
        } else if (total >= 60.0F) {
            CatalogUiKt.CatalogArrowSelector$step(list, onSelect, selectedId, direction, -1);
        }
        return UnitValue.INSTANCE;
    }

    private static final UnitValue invoke$lambda$2(MutableFlow offset, PointerEvent change, float delta) {
        offset.element += delta;
        return UnitValue.INSTANCE;
    }

    @Override
    public final Object invoke(PointerInputScope scope, Continuation continuation) {
        MutableFlow offset = new MutableFlow();
        // The start callback, the end thunk below and the delta lambda all hold this same
        // accumulator, so they see each other's writes.
        SelectorCallback startCallback = new SelectorCallback(2, offset);
        List<Event> list = entries;
        Callback callback = onSelect;
        String id = selectedId;
        MutableState2 directionState = direction;
        Object result = DragDetector.detectHorizontalDrags(scope, startCallback,
                new CatalogSelectorThunk(offset, list, callback, id, directionState),
                (change, delta) -> onDrag(offset, (PointerEvent) change, (Float) delta), continuation, 4);
        // A suspension marker is handed straight back so the caller can resume the detection
        // later; otherwise the handler completes with Unit.
        if (result == CoroutineIntrinsics.COROUTINE_SUSPENDED) {
            return result;
        }
        return UnitValue.INSTANCE;
    }
}
