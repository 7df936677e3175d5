/*
 * Immutable description of one backup option: a title, a description text and the action to run
 * when it is chosen.
 */
package com.galvotia.player.ui.settings;

import kotlin.jvm.functions.Function0;

public final class BackupChoice {
    private final String description;
    private final Function0<?> onClick;
    private final String title;

    public BackupChoice(String title, String description, Function0<?> onClick) {
        // Each `getClass` call throws `NullPointerException` for a null argument, so none of the
        // three values is ever null.
        title.getClass();
        description.getClass();
        onClick.getClass();
        this.title = title;
        this.description = description;
        this.onClick = onClick;
    }

    public final String getDescription() {
        return this.description;
    }

    public final Function0<?> getOnClick() {
        return this.onClick;
    }

    public final String getTitle() {
        return this.title;
    }
}
