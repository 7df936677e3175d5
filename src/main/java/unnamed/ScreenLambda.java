/*
 * Two-argument function object for two Compose screens. Mode 0 forwards to the login screen
 * content, and mode 1 forwards to the private categories content. The generic slots first to
 * fourth change type with the mode, while the named fields keep the same type in both.
 */
package unnamed;

import android.content.Context;

import com.galvotia.player.i18n.AppLanguage;
import com.galvotia.player.ui.live.PrivateCategoriesKt;
import com.galvotia.player.ui.login.LoginScreenKt;

import java.time.format.DateTimeFormatter;
import java.util.List;

public final class ScreenLambda implements PageFetcher {
    /**
     * The constructors assign only 0 and 1, and invoke treats any non-zero value as mode 1.
     */
    public final int mode;
    public final Object first;
    public final Object second;
    public final Object third;
    public final AppLanguage language;
    public final Action0 onAction;
    public final Callback onSelect;
    public final boolean enabled;
    public final Item item;
    public final Item secondItem;
    /**
     * Declared as Object because mode 0 stores an Item here and mode 1 a MutableState2.
     */
    public final Object fourth;
    public final MutableState2 onBack;
    public final MutableState2 onConfirm;

    public ScreenLambda(Density2 first, DateTimeFormatter second, DateTimeFormatter third,
                        AppLanguage language, Action0 onAction, Callback onSelect, boolean enabled,
                        Item item, Item secondItem, Item fourth, MutableState2 onBack,
                        MutableState2 onConfirm) {
        // Set by the constructor taking a density and two formatters.
        mode = 0;
        this.first = first;
        this.second = second;
        this.third = third;
        this.language = language;
        this.onAction = onAction;
        this.onSelect = onSelect;
        this.enabled = enabled;
        this.item = item;
        this.secondItem = secondItem;
        this.fourth = fourth;
        this.onBack = onBack;
        this.onConfirm = onConfirm;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (mode) {
            case 0: {
                Density2 density = (Density2) first;
                DateTimeFormatter formatter = (DateTimeFormatter) second;
                DateTimeFormatter formatter1 = (DateTimeFormatter) third;
                Item extraItem = (Item) fourth;
                // changed is unboxed to int, so a null argument throws NullPointerException.
                int intValue = (Integer) changed;
                // The generic slots are passed as density, two formatters and an extra item,
                // interleaved with the named fields in a fixed order.
                return LoginScreenKt.loginScreenContent(density, formatter, formatter1, language, onAction, onSelect,
                        enabled, item, secondItem, extraItem, onBack, onConfirm, (Composer) composer, intValue);
            }
            default: {
                Context context = (Context) first;
                List list = (List) second;
                MutableState2 state = (MutableState2) third;
                MutableState2 state2 = (MutableState2) fourth;
                int intValue = (Integer) changed;
                // enabled and language come first and the two state slots near the end, an order
                // that differs from the login call.
                return PrivateCategoriesKt.privateCategoriesContent(enabled, language, context, onSelect, item, list,
                        onAction, secondItem, onBack, onConfirm, state, state2, (Composer) composer, intValue);
            }
        }
    }

    /**
     * The first parameter receives a Context and the second a List; the default branch of invoke
     * casts them back to these types.
     */
    public ScreenLambda(boolean enabled, AppLanguage language, Context first, Callback onSelect, Item item,
                        List second, Action0 onAction, Item secondItem, MutableState2 onBack,
                        MutableState2 onConfirm, MutableState2 third, MutableState2 fourth) {
        mode = 1;
        this.enabled = enabled;
        this.language = language;
        this.first = first;
        this.onSelect = onSelect;
        this.item = item;
        this.second = second;
        this.onAction = onAction;
        this.secondItem = secondItem;
        this.onBack = onBack;
        this.onConfirm = onConfirm;
        this.third = third;
        this.fourth = fourth;
    }
}
