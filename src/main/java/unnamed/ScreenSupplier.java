package unnamed;

import com.galvotia.player.data.xtream.XtreamLiveChannel;
import com.galvotia.player.ui.live.CategorySelectionState;
import com.galvotia.player.ui.live.FullscreenPlayerKt;
import com.galvotia.player.ui.live.LiveBrowserKt;
import com.galvotia.player.ui.settings.ChannelManagerScreenKt;
import com.galvotia.player.ui.vod.CatalogUiKt;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

public final class ScreenSupplier implements Action0 {
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;
    public final Object fourthArg;
    public final MutableState2 fifthArg;
    public final MutableState2 sixthArg;
    public final Object seventhArg;
    public final Object eighthArg;
    public final int caseIndex;

    /**
     * This case 0 constructor puts the string in seventhArg and the item in eighthArg, the
     * positions invoke reads them from for the handler.
     */
    public ScreenSupplier(List firstArg, Event secondArg, Callback thirdArg, Selector fourthArg, String seventhArg, MutableState2 fifthArg, MutableState2 sixthArg, Item eighthArg) {
        this.caseIndex = 0;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.fourthArg = fourthArg;
        this.seventhArg = seventhArg;
        this.fifthArg = fifthArg;
        this.sixthArg = sixthArg;
        this.eighthArg = eighthArg;
    }
    /**
     * In this case 1 constructor, parameter order differs from field order: the third parameter
     * lands in fifthArg and the fifth in thirdArg. invoke mirrors that mapping.
     */
    public ScreenSupplier(LinkedHashMap firstArg, ChannelItem secondArg, MutableState2 fifthArg, MutableState2 sixthArg, MutableState2 thirdArg, MutableState2 fourthArg, MutableState2 seventhArg, MutableState2 eighthArg) {
        this.caseIndex = 1;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.fifthArg = fifthArg;
        this.thirdArg = thirdArg;
        this.fourthArg = fourthArg;
        this.seventhArg = seventhArg;
        this.eighthArg = eighthArg;
        this.sixthArg = sixthArg;
    }
    /**
     * This case 2 constructor stores the action in secondArg and the list in firstArg, and invoke
     * passes secondArg first to restore the parameter order.
     */
    public ScreenSupplier(Action0 secondArg, List firstArg, HashSet thirdArg, XtreamLiveChannel fourthArg, List seventhArg, MutableState2 fifthArg, MutableState2 sixthArg, MutableState2 eighthArg) {
        this.caseIndex = 2;
        this.secondArg = secondArg;
        this.firstArg = firstArg;
        this.thirdArg = thirdArg;
        this.fourthArg = fourthArg;
        this.seventhArg = seventhArg;
        this.fifthArg = fifthArg;
        this.sixthArg = sixthArg;
        this.eighthArg = eighthArg;
    }
    /**
     * This case 3 constructor stores its two items swapped between eighthArg and seventhArg, and
     * invoke passes eighthArg before seventhArg to undo the swap.
     */
    public ScreenSupplier(CoroutineScopeHolder firstArg, CategorySelectionState secondArg, MutableState2 fifthArg, rg1 thirdArg, MutableState2 sixthArg, mx2 fourthArg, Item eighthArg, Item seventhArg) {
        this.caseIndex = 3;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.fourthArg = fourthArg;
        this.seventhArg = seventhArg;
        this.fifthArg = fifthArg;
        this.sixthArg = sixthArg;
        this.eighthArg = eighthArg;
    }

    @Override public Object invoke() {
        Object raw;
        switch (caseIndex) {
            case 0: {
                // Each case casts from Object, and the fixed caseIndex set by each constructor
                // keeps every cast matching the types stored.
                raw = CatalogUiKt.CategorySelector$lambda$0((List)firstArg, (Event)secondArg, (Callback)thirdArg, (Selector)fourthArg, (String)seventhArg, fifthArg, sixthArg, (Item)eighthArg);
                break;
            }
            case 1: {
                raw = ChannelManagerScreenKt.categoryOrderRows$lambda$51$lambda$50((LinkedHashMap)firstArg, (ChannelItem)secondArg, fifthArg, sixthArg, (MutableState2)thirdArg, (MutableState2)fourthArg, (MutableState2)seventhArg, (MutableState2)eighthArg);
                break;
            }
            case 2: {
                raw = FullscreenPlayerKt.renderChannelFilter$lambda$4((Action0)secondArg, (List)firstArg, (HashSet)thirdArg, (XtreamLiveChannel)fourthArg, (List)seventhArg, fifthArg, sixthArg, (MutableState2)eighthArg);
                break;
            }
            default: {
                // The default branch serves caseIndex 3, the only value left, since the four
                // constructors set 0 to 3.
                raw = LiveBrowserKt.handleCategoryClick((CoroutineScopeHolder)firstArg, (CategorySelectionState)secondArg, fifthArg, (rg1)thirdArg, sixthArg, (mx2)fourthArg, (Item)eighthArg, (Item)seventhArg);
                break;
            }
        }
        return raw;
    }
}
