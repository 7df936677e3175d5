/*
 * Packs the arguments of one of three screen-rendering calls into a single two-argument function
 * object, so the call can be replayed later with a composer and an integer. The constructor used
 * fixes kind, and the shared slots first through seventh hold differently typed values per kind.
 * For example, fourth is a List for kind 0, a PageController for kind 1 and an ActionHolder for
 * kind 2. invoke casts the slots back according to kind and forwards them, with p1 as the
 * UiComposer, to the home screen, panel or settings renderer.
 */
package unnamed;

import com.galvotia.player.ui.home.HomeScreenKt;

import java.util.List;

public final class BinaryCallComposable implements BinaryFunction {
    public final Callback callback;
    /**
     * changed and changed2 are passed on to the renderer. Kinds 1 and 2 first run them through
     * BitMaskUtils.updateFlags, while kind 0 passes them raw.
     */
    public final int changed;
    public final int changed2;
    public final boolean flag;
    public final Object fourth;
    public final Object fifth;
    public final Modifier modifier;
    public final Object sixth;
    public final Object seventh;

    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    /**
     * Panel constructor (kind 1). It stores PanelState in first through ContentHolder in seventh,
     * in the same order that case 1 casts them back.
     */
    public BinaryCallComposable(PanelState panelState, Modifier modifier, LoginState loginState, ItemStyle itemStyle, PageController pageController, Holder holder, ActionHolder actionHolder, boolean flag, ContentHolder contentHolder, Callback callback, int changed, int changed2) {
        this.kind = 1;
        this.first = panelState;
        this.modifier = modifier;
        this.second = loginState;
        this.third = itemStyle;
        this.fourth = pageController;
        this.fifth = holder;
        this.sixth = actionHolder;
        this.flag = flag;
        this.seventh = contentHolder;
        this.callback = callback;
        this.changed = changed;
        this.changed2 = changed2;
    }

    @Override // unnamed.BinaryFunction
    public final Object invoke(Object p1, Object p2) {
        // All seven slots are read up front as plain Objects. Each case then casts them to the
        // types its own constructor stored, so a slot must never be read with another kind's
        // types.
        int i = this.kind;
        Unit unit = Unit.a;
        int changed = this.changed;
        Object obj = this.seventh;
        Object obj2 = this.sixth;
        Object obj3 = this.fifth;
        Object obj4 = this.fourth;
        Object obj5 = this.third;
        Object obj6 = this.second;
        Object obj7 = this.first;
        switch (i) {
            // Kind 0 is the only case that passes p2 on as an int. It is also the only one that
            // returns the renderer's own result instead of Unit.
            case 0: {
                String str = (String) obj7;
                String str2 = (String) obj6;
                String str3 = (String) obj5;
                List list = (List) obj4;
                Action action = (Action) obj3;
                UiEffect effect = (UiEffect) obj2;
                UiEffect effect2 = (UiEffect) obj;
                UiComposer composer = (UiComposer) p1;
                int intValue = (Integer) p2;
                return HomeScreenKt.homeScreen(flag, str, str2, str3, list, this.callback, action, effect, effect2, modifier, this.changed, changed2, composer, intValue);
            }
            // Kind 1 only null-checks p2 and ignores its value.
            case 1: {
                PanelState panelState = (PanelState) obj7;
                LoginState loginState = (LoginState) obj6;
                ItemStyle itemStyle = (ItemStyle) obj5;
                PageController pageController = (PageController) obj4;
                Holder holder = (Holder) obj3;
                ActionHolder actionHolder = (ActionHolder) obj2;
                ContentHolder contentHolder = (ContentHolder) obj;
                UiComposer composer = (UiComposer) p1;
                ((Integer) p2).getClass();
                // The low bit of changed is forced on before the update. For example, changed 4
                // becomes 5 before BitMaskUtils.updateFlags sees it. changed2 is passed through
                // unchanged here.
                int flags = BitMaskUtils.updateFlags(changed | 1);
                PanelContent.render(panelState, modifier, loginState, itemStyle, pageController, holder, actionHolder, flag, contentHolder, this.callback, composer, flags, changed2);
                return unit;
            }
            // Any kind other than 0 or 1 takes this branch. Only the settings constructor sets
            // kind 2.
            default: {
                LoginState loginState2 = (LoginState) obj7;
                SettingsState settingsState = (SettingsState) obj6;
                ItemStyle itemStyle2 = (ItemStyle) obj5;
                ActionHolder actionHolder2 = (ActionHolder) obj4;
                ContentHolder contentHolder2 = (ContentHolder) obj3;
                PageController pageController2 = (PageController) obj2;
                Holder holder2 = (Holder) obj;
                UiComposer composer = (UiComposer) p1;
                ((Integer) p2).getClass();
                int flags = BitMaskUtils.updateFlags(changed | 1);
                // Unlike kind 1, the settings path also updates changed2, without setting its low
                // bit.
                int flags2 = BitMaskUtils.updateFlags(changed2);
                SettingsContent.render(modifier, loginState2, settingsState, itemStyle2, actionHolder2, flag, contentHolder2, pageController2, holder2, this.callback, composer, flags, flags2);
                return unit;
            }
        }
    }

    /**
     * Settings constructor (kind 2). Its slot order differs from the panel one: fourth holds the
     * ActionHolder and sixth the PageController, matching the casts in the default case.
     */
    public BinaryCallComposable(Modifier modifier, LoginState loginState, SettingsState settingsState, ItemStyle itemStyle, ActionHolder actionHolder, boolean flag, ContentHolder contentHolder, PageController pageController, Holder holder, Callback callback, int changed, int changed2) {
        this.kind = 2;
        this.modifier = modifier;
        this.first = loginState;
        this.second = settingsState;
        this.third = itemStyle;
        this.fourth = actionHolder;
        this.flag = flag;
        this.fifth = contentHolder;
        this.sixth = pageController;
        this.seventh = holder;
        this.callback = callback;
        this.changed = changed;
        this.changed2 = changed2;
    }

    /**
     * Home constructor (kind 0). The callback, modifier and the two change values go into
     * dedicated fields, and the rest into first through seventh.
     */
    public BinaryCallComposable(boolean flag, String first, String second, String third, List fourth, Callback callback, Action action, UiEffect effect, UiEffect effect2, Modifier modifier, int changed, int changed2) {
        this.kind = 0;
        this.flag = flag;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.callback = callback;
        this.fifth = action;
        this.sixth = effect;
        this.seventh = effect2;
        this.modifier = modifier;
        this.changed = changed;
        this.changed2 = changed2;
    }
}
