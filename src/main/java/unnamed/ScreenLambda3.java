package unnamed;

import android.content.Context;

import com.galvotia.player.data.settings.CatalogSection;
import com.galvotia.player.data.settings.UserCategory;
import com.galvotia.player.i18n.AppLanguage;
import com.galvotia.player.ui.live.LiveBrowserKt;
import com.galvotia.player.ui.live.UserLiveKt;
import com.galvotia.player.ui.settings.CategoryManagerScreenKt;

import java.util.HashSet;
import java.util.List;

public final class ScreenLambda3 implements Callback {
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;
    public final Object fourthArg;
    public final Object fifthArg;
    public final Object sixthArg;

    public ScreenLambda3(List secondArg, Callback firstArg, String thirdArg, MutableState2 fourthArg, MutableState2 fifthArg, Item sixthArg) {
        // caseIndex is declared further down, but as a final field it must still be set exactly
        // once in every constructor.
        this.caseIndex = 2;
        this.secondArg = secondArg;
        this.firstArg = firstArg;
        this.thirdArg = thirdArg;
        this.fourthArg = fourthArg;
        this.fifthArg = fifthArg;
        this.sixthArg = sixthArg;
    }

    public ScreenLambda3(Object firstArg, Object secondArg, Object thirdArg, Object fourthArg, Object fifthArg, Object sixthArg, int caseIndex) {
        this.caseIndex = caseIndex;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.fourthArg = fourthArg;
        this.fifthArg = fifthArg;
        this.sixthArg = sixthArg;
    }
    public final int caseIndex;

    @Override public Object invoke(Object p1) {
        int kind = this.caseIndex;
        Object result;
        switch (kind) {
            case 0: {
                ChildSlot[] slots = (ChildSlot[]) firstArg;
                List measurables = (List) secondArg;
                // The third value is cast to RequestFactory but used only through densityScope,
                // for the layout direction.
                densityScope scope = (RequestFactory) thirdArg;
                Dimen boxWidth = (Dimen) fourthArg;
                Dimen boxHeight = (Dimen) fifthArg;
                tr policy = (tr) sixthArg;
                Marker marker = (Marker) p1;
                int index = 0;
                // Places every child slot with its matching measurable from the list
                for (ChildSlot slot : slots) {
                    qr.d(marker, slot, (lq1) measurables.get(index), scope.getLayoutDirection(), boxWidth.d, boxHeight.d, policy.a);
                    index++;
                }
                result = UnitValue.a;
                break;
            }
            case 1: result = CategoryManagerScreenKt.CategoryManagerScreen$lambda$43((Context)firstArg, (String)secondArg, (String)thirdArg, (CatalogSection)fourthArg, (HashSet)fifthArg, (String)sixthArg, (SearchQuery)p1);
            break;
            case 2: result = LiveBrowserKt.arrowSelectorItems$lambda$9((List)secondArg, (Callback)firstArg, (String)thirdArg, (MutableState2)fourthArg, (MutableState2)fifthArg, (Item)sixthArg, (String)p1);
            break;
            // Every caseIndex other than 0, 1 and 2 reaches the user live handler, including any
            // value given to the general constructor.
            default: result = UserLiveKt.UserLiveScreen$lambda$22((AppLanguage)firstArg, (Context)secondArg, (UserCategory)thirdArg, (Action0)fourthArg, (MutableState2)fifthArg, (MutableState2)sixthArg, (NameSaveResult)p1);
            break;
        }
        return result;
    }
}
