package com.galvotia.player.ui.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.snapshots.SnapshotStateList;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

/** Estado de ocultar/mostrar categorias: menu por item, opções de grupo e seleção múltipla. */
public final class CategoryHideState {
    public static final int $stable = 0;
    /** ID da entrada em que o menu foi aberto. */
    private String origin;
    /** Entrada sob o menu de contexto (nulo = fechado). */
    private final MutableState menuFor = SnapshotStateKt.mutableStateOf(null, SnapshotStateKt.structuralEqualityPolicy());
    /** Modo de seleção múltipla. */
    private final MutableState selecting = SnapshotStateKt.mutableStateOf(false, SnapshotStateKt.structuralEqualityPolicy());
    /** IDs marcados na seleção. */
    private final SnapshotStateList<String> checked = new SnapshotStateList<>();
    /** Contador de saídas da seleção sem origem conhecida. */
    private final MutableState exits;
    /** ID a focar depois que o catálogo encolher. */
    private final MutableState focusAfter;
    /** Contador de vezes em que o foco foi pedido via focusAfter. */
    private final MutableState hideTick;

    public CategoryHideState() {
        Integer zero = 0;
        exits = SnapshotStateKt.mutableStateOf(zero, SnapshotStateKt.structuralEqualityPolicy());
        focusAfter = SnapshotStateKt.mutableStateOf(null, SnapshotStateKt.structuralEqualityPolicy());
        hideTick = SnapshotStateKt.mutableStateOf(zero, SnapshotStateKt.structuralEqualityPolicy());
    }

    public final int getExits() {
        return ((Number) exits.getValue()).intValue();
    }

    private final void setExits(int value) {
        exits.setValue(value);
    }

    public final int getHideTick() {
        return ((Number) hideTick.getValue()).intValue();
    }

    private final void setHideTick(int value) {
        this.hideTick.setValue(value);
    }

    public final String getFocusAfter() {
        return (String) focusAfter.getValue();
    }

    public final void setFocusAfter(String focusAfter) {
        this.focusAfter.setValue(focusAfter);
    }

    public final Pair<String, String> getMenuFor() {
        return (Pair<String, String>) menuFor.getValue();
    }

    public final void setMenuFor(Pair<String, String> value) {
        menuFor.setValue(value);
    }

    public final boolean getSelecting() {
        return (Boolean) selecting.getValue();
    }

    private final void setSelecting(boolean value) {
        selecting.setValue(value);
    }

    public final SnapshotStateList<String> getChecked() {
        return checked;
    }

    public final boolean isChecked(String id) {
        return checked.contains(id);
    }

    public final void openMenu(String id, String label) {
        // Only hideable entries open the menu. origin keeps this ID after the menu closes, and
        // cancel refocuses on it.
        if (CategoryGroups.INSTANCE.isHideable(id)) {
            setMenuFor(new Pair<>(id, label));
            this.origin = id;
        }
    }

    public final void toggle(String id) {
        if (!CategoryGroups.INSTANCE.isHideable(id)) return;
        // remove returns false when the ID is absent, so this flips its membership.
        if (!checked.remove(id)) checked.add(id);
    }

    public final void startSelecting() {
        // Starting a selection drops any marks left from before.
        checked.clear();
        setSelecting(true);
    }

    /**
     * Escolhe o foco ANTES de ocultar, enquanto os índices ainda apontam para os
     * alvos: o primeiro visível depois do último oculto ou, não havendo, o último
     * visível antes dele.
     */
    public final void prepareFocus(Collection<String> hideIds, List<String> visibleIds) {
        // Example: with visible [a,b,c,d,e] and hiding {b,d}, the last hidden entry is d at index
        // 3, so focus goes to e. Hiding {d,e} leaves nothing below, so focus goes back to c.
        HashSet<String> hide = CollectionsKt.toHashSet(hideIds);
        int last = -1;
        ListIterator<String> backwards = visibleIds.listIterator(visibleIds.size());
        while (backwards.hasPrevious()) {
            if (hide.contains(backwards.previous())) {
                // After previous(), nextIndex() is the index of the element just returned.
                last = backwards.nextIndex();
                break;
            }
        }
        String target = null;
        // If no hidden ID is visible, last stays -1 and focusAfter becomes null, but the tick
        // still advances.
        if (last >= 0) {
            // O vizinho é o próximo item que não será ocultado.
            List<String> tail = CollectionsKt.drop(visibleIds, last + 1);
            for (String candidate : tail) {
                if (!hide.contains(candidate)) {
                    target = candidate;
                    break;
                }
            }
            if (target == null) {
                // Nada visível abaixo: ancora no último anterior que sobrou.
                List<String> head = CollectionsKt.take(visibleIds, last);
                ListIterator<String> reversed = head.listIterator(head.size());
                while (reversed.hasPrevious()) {
                    String candidate = reversed.previous();
                    if (!hide.contains(candidate)) {
                        target = candidate;
                        break;
                    }
                }
            }
        }
        setFocusAfter(target);
        // The tick grows on every call, so the list reacts even when the target ID is the same as
        // before.
        setHideTick(getHideTick() + 1);
    }

    public final void selectAll(List<String> ids) {
        checked.clear();
        ArrayList<String> hideable = new ArrayList<>();
        // Non-hideable IDs are filtered out so they can never be checked.
        for (String id : ids) { if (CategoryGroups.INSTANCE.isHideable(id)) hideable.add(id); }
        for (String id : CollectionsKt.toList(hideable)) checked.add(id);
        setSelecting(true);
    }

    public final void cancel() {
        // Ao sair da seleção, pede à lista que refaça o foco: na origem do menu,
        // se houver, senão pelo contador exits.
        if (getSelecting()) {
            String anchor = origin;
            origin = null;
            if (anchor != null) {
                setFocusAfter(anchor);
                setHideTick(getHideTick() + 1);
            } else {
                setExits(getExits() + 1);
            }
        }
        // Checks are cleared even when selection mode was not active.
        setSelecting(false);
        checked.clear();
    }
}
