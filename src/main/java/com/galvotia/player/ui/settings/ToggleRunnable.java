/*
 * Holds a boolean and two Action0 callbacks. When invoked, it passes all three unchanged to toggle
 * for kind 0, or to toggleAlternate for any other kind, and returns that call's result.
 */
package com.galvotia.player.ui.settings;

import unnamed.Action0;

public final class ToggleRunnable implements Action0 {
    // Selects which lambda body this instance runs.
    public final int kind;
    /**
     * Set at construction and final, so every invoke passes the same flag; a different value needs
     * a new instance.
     */
    public final boolean flag;
    public final Action0 first;
    public final Action0 second;

    public ToggleRunnable(boolean flag, Action0 first, Action0 second, int kind) {
        this.kind = kind;
        this.flag = flag;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        Object result;
        switch (this.kind) {
            case 0:
                result = CategoryManagerScreenKt$CategoryRow$4$1.toggle(this.flag, this.first, this.second);
                break;
            default:
                result = CategoryManagerScreenKt$CategoryRow$4$1.toggleAlternate(this.flag, this.first, this.second);
                break;
        }
        return result;
    }
}
