/*
 * Zero-argument action that captures a category, context, language, category list and follow-up
 * action. On invoke it forwards all of them to a function in PrivateCategoriesKt and returns that
 * call's result: variant 0 calls chooseCategoryFromList, and any other variant calls
 * chooseAndDismiss.
 */
package unnamed;

import android.content.Context;

import com.galvotia.player.data.settings.UserCategory;
import com.galvotia.player.i18n.AppLanguage;
import com.galvotia.player.ui.live.PrivateCategoriesKt;

import java.util.List;

public final class PrivateCategoriesLambda implements Action0 {
    public final Context context;
    public final AppLanguage language;
    public final Action0 onSelected;
    public final List categories;
    public final UserCategory category;
    public final int variant;

    public PrivateCategoriesLambda(UserCategory category, Context context, AppLanguage language, List categories, Action0 onSelected, int variant) {
        this.variant = variant;
        this.category = category;
        this.context = context;
        this.language = language;
        this.categories = categories;
        this.onSelected = onSelected;
    }

    @Override
    public final Object invoke() {
        int currentVariant = this.variant;
        Action0 onSel = this.onSelected;
        List cats = this.categories;
        AppLanguage lang = this.language;
        Context ctx = this.context;
        UserCategory cat = this.category;

        // Only 0 is special; 1, -1 or any other value takes the dismiss path.
        switch (currentVariant) {
            case 0:
                return PrivateCategoriesKt.chooseCategoryFromList(ctx, lang, cats, onSel, cat);
            default:
                return PrivateCategoriesKt.chooseAndDismiss(ctx, lang, cats, onSel, cat);
        }
    }
}
