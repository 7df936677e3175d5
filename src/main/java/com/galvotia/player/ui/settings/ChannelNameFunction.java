/*
 * Turns a one-argument text callback into a call to onCategoryTextInput. The call gets the
 * captured category row, context, language, two states and two strings, followed by the incoming
 * value. That value is cast to String, so a non-string value throws ClassCastException, while null
 * passes through.
 */
package com.galvotia.player.ui.settings;

import android.content.Context;

import com.galvotia.player.i18n.AppLanguage;

import unnamed.Callback;
import unnamed.MutableState2;
import unnamed.ReadableState;

public final class ChannelNameFunction implements Callback {
    public final CategoryHeaderRow categoryHeaderRow;
    public final Context context;
    public final AppLanguage language;
    public final ReadableState readableState;
    public final MutableState2 state;
    public final String first;
    public final String second;

    /**
     * The readableState parameter is declared as MutableState2 but kept in a ReadableState field,
     * so callers must supply a mutable state even though the field exposes it only through the
     * readable type.
     */
    public ChannelNameFunction(CategoryHeaderRow categoryHeaderRow, Context context, AppLanguage language, MutableState2 readableState, MutableState2 state, String first, String second) {
        this.categoryHeaderRow = categoryHeaderRow;
        this.context = context;
        this.language = language;
        this.readableState = readableState;
        this.state = state;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object obj) {
        return ChannelManagerScreenKt.onCategoryTextInput(this.categoryHeaderRow, this.context, this.language, this.readableState, this.state, this.first, this.second, (String) obj);
    }
}
